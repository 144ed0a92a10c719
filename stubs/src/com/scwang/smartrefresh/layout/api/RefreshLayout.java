/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not served: members this app calls. */
package com.scwang.smartrefresh.layout.api;

/** What the listeners are handed: the layout that fired them. */
public interface RefreshLayout {
}
