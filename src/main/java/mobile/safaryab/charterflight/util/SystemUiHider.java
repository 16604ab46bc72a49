package mobile.safaryab.charterflight.util;

import android.app.Activity;
import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar.
 */
public abstract class SystemUiHider {
    /**
     * A flag for {@link #SystemUiHider(Activity, View, int)} that indicates
     * that the user of the utility expects the UI elements to display over
     * system UI components when possible.
     *
     * @see #SystemUiHider(Activity, View, int)
     */
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;

    /**
     * A flag for {@link #SystemUiHider(Activity, View, int)}
     * that requests full-screen behaviour.
     *
     * @see #SystemUiHider(Activity, View, int)
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * A flag for {@link #SystemUiHider(Activity, View, int)}
     * that indicates that the user of the utility expects the system UI
     * (navigation/system bar) to be hidden. Combines
     * {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION} and
     * {@link View#SYSTEM_UI_FLAG_FULLSCREEN}.
     *
     * @see #SystemUiHider(Activity, View, int)
     */
    public static final int FLAG_HIDE_NAVIGATION =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * A callback interface that will be notified when the visibility of the
     * system UI changes.
     */
    public interface OnVisibilityChangeListener {
        /**
         * Called when the visibility of the system UI changes.
         *
         * @param visible True if the system UI is visible.
         */
        public void onVisibilityChange(boolean visible);
    }

    /**
     * A dummy no-op callback for use when there is no other listener set.
     */
    private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        // Does nothing, so callers may always invoke mOnVisibilityChangeListener without a null
        // check.
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    /**
     * Creates and returns a {@link SystemUiHiderHoneycomb} instance.
     *
     * @param activity The activity whose window's system UI should be
     * controlled by this class.
     * @param anchorView The view whose system UI visibility will be controlled.
     * @param flags Either 0 or {@link #FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES}.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        // Always returns the Honeycomb implementation whatever the flags or platform level.
        return new SystemUiHiderHoneycomb(activity, anchorView, flags);
    }

    protected Activity mActivity;
    protected View mAnchorView;
    protected int mFlags;
    /**
     * Starts as the no-op listener, so it is never null before a listener is registered.
     */
    protected OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    /**
     * Stores the arguments only; no system UI change happens until setup() is called.
     */
    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * Sets up the system UI to behave according to the preferences set with
     * {@link #SystemUiHider(Activity, View, int)}.
     */
    public abstract void setup();

    /**
     * Returns true if the system UI is visible.
     */
    public abstract boolean isVisible();

    /**
     * Hide the system UI.
     */
    public abstract void hide();

    /**
     * Show the system UI.
     */
    public abstract void show();

    /**
     * Toggle the visibility of the system UI.
     */
    public void toggle() {
        // Decides from the current visibility, so two quick toggles return the UI to its starting
        // state.
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Registers a listener that will be notified when the system UI visibility
     * changes.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // A null listener is replaced with the no-op one, which keeps the field non-null and
        // doubles as a way to unregister.
        if (listener == null) {
            listener = sDummyListener;
        }

        mOnVisibilityChangeListener = listener;
    }
}
