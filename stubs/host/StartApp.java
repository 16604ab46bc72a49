// Stand-in for the Android device that runs the app: Robolectric does the host's part and no
// more. It launches the LAUNCHER activity (SplashScreen) with the stand-in agency server running,
// runs the main looper while the app's background requests finish, builds each activity and
// service the app starts, and prints what each screen shows (a PNG of it in target/screens/);
// -Dtap=<view id>,... then taps those views on the last screen. Run it with the README's start
// command.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobile.safaryab.charterflight.AppTestRunner;
import mobile.safaryab.charterflight.SplashScreen;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity front = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(front);
        // Until the app has started nothing new for five seconds.
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("== service started: " + type.getSimpleName());
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
                quiet = 0;
            } else if (next != null) {
                System.out.println("== intent started: " + next);
            }
            Thread.sleep(100);
            if (quiet == 0 && front != null) show(front);
        }
        show(front);
        // -Dtap=name,name...: a person taps the views with these ids on the screen in front.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) continue;
            front.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
            System.out.println("== tapped " + name);
            show(front);
        }
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screens) + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(indent + "[page] " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
