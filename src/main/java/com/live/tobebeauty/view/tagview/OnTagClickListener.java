package com.live.tobebeauty.view.tagview;

public interface OnTagClickListener {
    /**
     * Called before a chip toggles; returning false keeps it as it is.
     */
    boolean onTagClick(int position, Tag tag);
}
