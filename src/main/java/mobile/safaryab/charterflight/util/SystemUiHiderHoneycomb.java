package mobile.safaryab.charterflight.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI through the anchor view's system-UI visibility flags, and tells
 * the listener each time the visibility changes, whether by hide() and show() or by the system
 * (e.g. the user bringing the bars back).
 */
public class SystemUiHiderHoneycomb extends SystemUiHider {
    /**
     * Flags set on the anchor view while the system UI is shown and while it is hidden.
     */
    private int mShowFlags = View.SYSTEM_UI_FLAG_VISIBLE;
    private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /**
     * A visibility change carrying any of these flags means the system UI is hidden.
     */
    private int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private boolean mVisible = true;

    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
        // FLAG_HIDE_NAVIGATION holds FLAG_FULLSCREEN's bit, so hiding the navigation also goes
        // full screen.
        if ((mFlags & FLAG_FULLSCREEN) != 0) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((mFlags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setVisible((visibility & mTestFlags) == 0);
            }
        });
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
        setVisible(false);
    }

    @Override
    public void show() {
        mAnchorView.setSystemUiVisibility(mShowFlags);
        setVisible(true);
    }

    /**
     * The listener hears only real changes, so the system's own report of a change made here
     * does not reach it twice.
     */
    private void setVisible(boolean visible) {
        if (visible != mVisible) {
            mVisible = visible;
            mOnVisibilityChangeListener.onVisibilityChange(visible);
        }
    }
}
