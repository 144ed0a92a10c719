/* Stand-in for QiYu customer service (com.qiyukf.unicorn.api), not served: members this app calls. */
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public UICustomization uiCustomization;
}
