package com.mitebex.playerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: serves the server stand-in on loopback and runs the app from its launcher screen
 * under Robolectric, which plays the host. The host's part is to start each screen the app asks
 * for and to report the splash video as playing. Prints the screen reached and saves a
 * screenshot of it to target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MApplication.class, qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // Set before the first screen is built, so every ApiClient request goes to the loopback
        // server.
        System.setProperty(ApiClient.SERVER, server.start());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reports the splash video as prepared, as a device would. The splash screen waits for
        // that before it moves on.
        shadowOf(splash.splash).getOnPreparedListener().onPrepared(null);
        Activity screen = splash;
        long quietSince = System.currentTimeMillis();
        // Runs until no new screen has been asked for in two seconds.
        while (System.currentTimeMillis() - quietSince < 2000) {
            // Runs 200 ms of main looper time. The short real sleep gives the background request
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component, such as an install request, are left alone.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen is built from the received intent, so its extras reach it. The
                // earlier screen is kept as it is.
                screen = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("Reached screen: " + screen.getClass().getName());

        View root = screen.getWindow().getDecorView();
        // The decor size comes from the w960dp-h540dp qualifiers. Drawing real pixels needs the
        // NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }
}
