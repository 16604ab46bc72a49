// Stand-in for the spring menu library (not served by any registry): only the members this app
// calls.
package com.jpeng.jpspringmenu;

public interface MenuListener {
    void onMenuOpen();

    void onMenuClose();

    // percent runs from 0 (closed) to 1 (open).
    void onProgressUpdate(float percent, boolean isOpening);
}
