/*
 * The start: runs the app as Android starts it, under Robolectric (`mvn -B -Pstart test`). The
 * settings stand-in serves stubs/settings.json, the manifest's launcher activity starts, and once
 * the splash shows Continue the screen's text is printed and a screenshot is written to
 * target/start-screen.png.
 */
package com.lorraria.slowmotionvideo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * It runs as a JUnit test so that Robolectric builds the app, and it fails if Continue never
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Device setup runs before the settings server and the launch, so the activity starts on
        // the prepared device.
        Device.setUp();
        // The settings are served for the whole run and the server is stopped in finally, even
        // when the wait fails.
        SettingsServer server = new SettingsServer(Files.readAllBytes(Paths.get("stubs/settings.json")));
        try {
            // The launcher activity is read from the manifest through the package manager and
            // loaded by class name, so whichever activity the manifest names is the one started.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The wait allows up to 60 seconds of wall time. Each pass sleeps 20 ms so background
            // work can progress, then idles the main looper to run what it posted.
            long end = System.currentTimeMillis() + 60000;
            while (activity.findViewById(R.id.btnContinue).getVisibility() != View.VISIBLE) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the splash did not show Continue");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The decor view covers the whole window, so the printout and the picture include
            // everything on screen.
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(screen);
            // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality of
            // 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all its children. Only text a user
        // could see is printed, depth-first, one line per TextView with non-empty text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
