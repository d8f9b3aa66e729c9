/*
 * Starts the launcher activity and follows each activity the app asks to start, handing each one
 * its intent, until none is pending. The last screen's texts are printed depth-first. Its decor
 * view is then laid out at 480x800 and drawn into a PNG file.
 */
package hu.fenravo.velrolin;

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
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import hu.fenravo.velrolin.ui.LaunchActivity;

/**
 * The start (README): plays the phone's part. The stub servers and the manifest's Application are up
 * (JobTest); this launches the launcher activity, follows its restart and the splash to the home
 * screen, prints the home screen's texts and saves its picture as target/home.png.
 * Run by the README's start command only; the test command leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Activity screen = start(LaunchActivity.class);
        Intent next;
        // Any screen may start another. Three seconds of looper time lets delayed starts, such as
        // the splash's, be posted before the next check.
        while ((next = nextStarted()) != null) {
            // The class is resolved from the intent's component name, so any activity in the chain
            // can be started without being known in advance.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = start(type, next);
            System.out.println("started " + type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        View root = screen.getWindow().getDecorView();
        print(root);
        // No real window sizes the decor view, so it is measured and laid out by hand at the same
        // 480x800 size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for lossless PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Visibility is checked on each view only, so a visible text inside a hidden group is
        // still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
