/*
 * Plain holder of three spelling strings, each starting as empty rather than null.
 */
package com.live.tobebeauty.view.country_view;

public class CountrySortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
    public String chName = "";
}
