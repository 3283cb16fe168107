/*
 * Follows the launch chain one activity at a time. Each intent the current activity starts is
 * built and set up in turn, after the previous activity is paused and stopped, until an activity
 * starts nothing. The last screen's visible texts are printed by a recursive walk of its view
 * tree. Its decor view is then drawn into a bitmap and saved as a PNG.
 */
package br.com.mirovan.isenhas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity through the
 * manifest and the real application, follows the activities the app itself starts until one
 * stays, prints that screen's visible texts and writes a PNG of it to target/start.png.
 * Run it with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = launchActivity(launch);
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            // The old activity is paused and stopped before the next is built, as happens when one
            // screen covers another.
            controller.pause().stop();
            controller = launchActivity(next);
            // Idling runs work the new activity posted, which may start yet another screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);

        // Sizes of at least 1 keep createBitmap from rejecting a view that was never measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launchActivity(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so every followed intent must name its
        // component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void printTexts(View view) {
        // A view that is not visible ends the walk of its whole subtree.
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
