/*
 * Runs the app headless, starting from the launcher. Robolectric only records activity starts. So
 * the loop takes each recorded start and builds that screen itself, restarting a 4-second quiet
 * timer each time. When nothing new has started for that long, it walks the last screen's views
 * for their texts and draws the decor view into a bitmap. NATIVE graphics mode lets that drawing
 * produce real pixels.
 */
package com.torralor.guke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, starts the
 * launcher, follows the screens it opens while time passes, then prints the texts of the screen
 * it reaches and saves a screenshot to target/start-screen.png. It clicks nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LoadingHelpActivity.class).setup().get();
        // quiet is the wall-clock time of the last new screen. The loop ends once 4000 ms pass
        // with no new start.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 4000;) {
            waitFor(() -> true);
            // Starts are read from the application's shadow, so a start made by any activity is
            // seen, not only by the current screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // asSubclass throws if the started class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                quiet = System.currentTimeMillis();
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    /**
     * Walks depth first. It skips a view that is not VISIBLE, together with everything under it,
     * and prints each non-empty text indented by two spaces. Buttons print too, since they are
     * TextViews.
     */
    private static void printTexts(View view) {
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
