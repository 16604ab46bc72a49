// Stand-in for the sliding-root-nav library (not served by any registry): only the members this
// app calls.
package com.yarolegovich.slidingrootnav;

public enum SlideGravity {
    // The menu's side; the content slides the other way (LEFT: to the right, RIGHT: to the left).
    LEFT(1), RIGHT(-1);

    final int contentDirection;

    SlideGravity(int contentDirection) {
        this.contentDirection = contentDirection;
    }
}
