package com.live.tobebeauty.view.tagview;

/**
 * One chip of a TagView. The state code (-1 from every caller) is not used.
 */
public class Tag {
    private final String text;

    public Tag(String text, int state) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
