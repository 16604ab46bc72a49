// Stand-in for the sliding-root-nav library (not served by any registry): only the members this
// app calls.
package com.yarolegovich.slidingrootnav.callback;

public interface DragStateListener {
    void onDragStart();

    void onDragEnd(boolean isMenuOpened);
}
