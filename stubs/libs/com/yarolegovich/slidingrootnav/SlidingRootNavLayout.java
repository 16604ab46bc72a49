// Stand-in for the sliding-root-nav library (not served by any registry): only the members this
// app calls.
package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yarolegovich.slidingrootnav.callback.DragStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu under the activity's content. Opening shows the menu and moves the content aside
 * towards the side away from the gravity; closing moves it back and hides the menu. The change is
 * applied at once (no drag, no animation), and the listeners hear onDragStart then onDragEnd.
 */
public class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav {
    // Share of the layout's width the content moves aside by while the menu is open.
    private static final float CONTENT_SHIFT = 0.6f;

    private final List<DragStateListener> dragStateListeners = new ArrayList<>();
    private final View menuView;
    private final View contentView;
    private final SlideGravity gravity;
    private final boolean contentClickableWhenMenuOpened;
    boolean menuOpened;

    SlidingRootNavLayout(Context context, View menuView, View contentView, SlideGravity gravity,
                         boolean contentClickableWhenMenuOpened, boolean menuOpened) {
        super(context);
        this.menuView = menuView;
        this.contentView = contentView;
        this.gravity = gravity;
        this.contentClickableWhenMenuOpened = contentClickableWhenMenuOpened;
        this.menuOpened = menuOpened;
        addView(menuView);
        addView(contentView);
        applyState();
    }

    public boolean isMenuClosed() {
        return !menuOpened;
    }

    public void openMenu(boolean animated) {
        setMenuOpened(true);
    }

    public void closeMenu(boolean animated) {
        setMenuOpened(false);
    }

    @Override
    public void closeMenu() {
        closeMenu(true);
    }

    @Override
    public SlidingRootNavLayout getLayout() {
        return this;
    }

    public void addDragStateListener(DragStateListener listener) {
        dragStateListeners.add(listener);
    }

    private void setMenuOpened(boolean opened) {
        if (opened == menuOpened)
            return;
        for (DragStateListener listener : dragStateListeners)
            listener.onDragStart();
        menuOpened = opened;
        applyState();
        for (DragStateListener listener : dragStateListeners)
            listener.onDragEnd(opened);
    }

    private void applyState() {
        menuView.setVisibility(menuOpened ? VISIBLE : INVISIBLE);
        contentView.setTranslationX(menuOpened ? gravity.contentDirection * CONTENT_SHIFT * getWidth() : 0f);
    }

    // The shift depends on the width, which is known only once the layout is measured.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    /**
     * When the content must not be clickable while the menu is open, touches on the content are
     * kept here, and lifting the finger closes the menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuOpened && !contentClickableWhenMenuOpened
                && ev.getX() >= contentView.getX() && ev.getX() < contentView.getX() + contentView.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onInterceptTouchEvent(ev))
            return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP)
            closeMenu(true);
        return true;
    }
}
