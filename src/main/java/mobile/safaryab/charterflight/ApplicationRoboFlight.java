package mobile.safaryab.charterflight;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

/**
 * The application: registers the FontAwesome icons the screens draw with IconDrawable, and keeps
 * which screen is in front (screens set activityName in onResume and clear it in onPause).
 */
public class ApplicationRoboFlight extends Application {
    public static String activityName = "";
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new FontAwesomeModule());
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
