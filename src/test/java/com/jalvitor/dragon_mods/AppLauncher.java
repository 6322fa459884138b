/*
 * Launches MainActivity under Robolectric the way the launcher would, then waits for its startup
 * lookup to be handled. It then prints the action bar title and every visible non-empty text, and
 * paints the decor view plus any dialog still showing onto one bitmap. It also prints the lines
 * logged under the "StartApp" tag and writes the bitmap to target/screen.png. MainActivityTest
 * reuses launch() so that its tests start from the same settled state.
 */
package com.jalvitor.dragon_mods;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would launch it, with Robolectric as its host, and prints what the
 * screen shows; writes the screen to target/screen.png. Run by name (see README); the default
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();

        System.out.println("== Screen: " + activity.getSupportActionBar().getTitle());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, so it matches what setup() measured,
        // and ARGB_8888 keeps full colour for the PNG.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        // Dialogs live in their own windows outside the activity's decor view, so each one still
        // showing is drawn separately on top of the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                View window = dialog.getWindow().getDecorView();
                printTexts(window);
                canvas.save();
                // Centres the dialog on the screen; for example, a 1080x1920 screen and a 900x600
                // dialog give an offset of (90, 660).
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        System.out.println("== Ad SDK log");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp")) {
            System.out.println(item.msg);
        }
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Wrote target/screen.png");
    }

    /** Builds MainActivity as Android launches it and waits until its startup lookup is handled. */
    static MainActivity launch() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        awaitLookup(activity);
        return activity;
    }

    /** Idles the main looper until the worker's lookup is handled, then past the rate dialog's delay. */
    private static void awaitLookup(MainActivity activity) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper each time so
        // that results posted by the worker get run; if regionInfo stays null it still moves on.
        // The 300 ms idleFor then advances the clock past the rate dialog's delay.
        for (int i = 0; i < 500 && activity.regionInfo == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Walks the tree depth first; an invisible or gone view is skipped together with all of its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
