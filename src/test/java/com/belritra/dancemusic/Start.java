/*
 * Finds the launcher activity class by name from the package manager's launch intent, so no screen
 * is fixed in the code, and builds it through its whole setup lifecycle. The main looper is then
 * drained, so work posted during setup has run before the view tree is read. Texts are printed
 * depth first in child order, and the decor view is then laid out and drawn onto a bitmap of a
 * fixed size.
 */
package com.belritra.dancemusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StationServer;

/**
 * The app's start, Robolectric being its host: starts the stand-in station and last.fm server,
 * launches the activity the manifest marks LAUNCHER, prints the texts on the screen and saves its
 * picture as target/screen.png. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StationServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Without this step, work posted to the main thread during setup would not be reflected in
        // the printed texts or the picture.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + ":");
        printTexts(screen);

        // Measuring and laying out at exactly the bitmap's size makes the drawing fill the 1080 by
        // 1920 picture, whatever display size the run uses.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder has to exist there;
        // the stream closes even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
