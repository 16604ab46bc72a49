// Stand-in for the sliding-root-nav library (not served by any registry): only the members this
// app calls.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingRootNavBuilder {
    // Key of the menu's open state in the activity's saved instance state.
    private static final String EXTRA_MENU_OPENED = "sliding_root_nav_menu_opened";

    private final Activity activity;
    private int menuLayoutRes;
    private SlideGravity gravity = SlideGravity.LEFT;
    private boolean menuOpened;
    private boolean contentClickableWhenMenuOpened = true;
    private Bundle savedState;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickableWhenMenuOpened = clickable;
        return this;
    }

    // A state saved by an earlier instance of the activity wins over withMenuOpened.
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        savedState = state;
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        menuLayoutRes = layoutRes;
        return this;
    }

    /**
     * Takes the view set by setContentView out of android.R.id.content and puts it back inside a
     * SlidingRootNavLayout, beside the inflated menu. The open state is then written into the
     * activity's saved instance state until the activity is destroyed.
     */
    public SlidingRootNav inject() {
        ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        View contentView = contentRoot.getChildAt(0);
        contentRoot.removeView(contentView);
        View menuView = LayoutInflater.from(activity).inflate(menuLayoutRes, contentRoot, false);
        boolean opened = savedState != null ? savedState.getBoolean(EXTRA_MENU_OPENED, menuOpened) : menuOpened;
        final SlidingRootNavLayout layout = new SlidingRootNavLayout(activity, menuView, contentView,
                gravity, contentClickableWhenMenuOpened, opened);
        contentRoot.addView(layout);

        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                if (a == activity)
                    outState.putBoolean(EXTRA_MENU_OPENED, layout.menuOpened);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity)
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }
        });
        return layout;
    }
}
