/*
 * Starts the launcher activity the way the system would, and its test renders the first screen to
 * a PNG. Other tests also call launch, which starts no service, so each of them needs its own
 * StubService rule.
 */
package com.cyvetec.scanapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android does, through the manifest's MAIN/LAUNCHER activity, with the
 * certification service stand-in running, and writes a picture of the first screen to
 * target/home.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StubService stub = new StubService();

    /** The activity that the launcher starts, created, started and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        // Limiting the intent to the app's package means only this app's manifest entries can
        // answer it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This is null when the manifest declares no MAIN/LAUNCHER activity, and the next line
        // then fails with NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and laid out.
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        // This relies on the layout done by setup(), because a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the grid's layout animation. Robolectric draws no frames
        // that would run it, so it is ended before the second.
        screen.draw(new Canvas(picture));
        ViewGroup grid = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).clearAnimation();
        }
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the run must start in the project's
        // folder, where the target folder already exists.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ScanApp started: " + activity.getClass().getSimpleName() + ", picture in target/home.png");
    }
}
