// Stand-in for the sliding-root-nav library (not served by any registry): only the members this
// app calls.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {
    SlidingRootNavLayout getLayout();

    void closeMenu();
}
