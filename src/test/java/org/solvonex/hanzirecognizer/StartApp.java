package org.solvonex.hanzirecognizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvonex.hanzirecognizer.hkr.RecognizeHanziActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as its host, and shows the screen the
 * user sees: prints it and saves it as target/start-screen.png. Not a test of a job; run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A phone's shared storage is mounted; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the same intent the launcher sends to the main screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(RecognizeHanziActivity.class, launch)
                .setup().get();
        // The main screen hands the user on (the resource download on a first run): follow it.
        Intent next;
        // Follow the hand-offs as long as the current screen is finishing and has started another.
        // The loop stops on the first screen that stays open.
        while (activity.isFinishing()
                && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        print(root);

        // Fixed 480x800 measure and layout, so the drawing matches the bitmap size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png system property overrides the output file. A relative path resolves
        // against the working directory.
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints only visible views. A hidden group skips its whole subtree, and empty texts are left
     * out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons are printed here too, with their own label.
            String kind = view instanceof Button ? "Button" : "Text";
            System.out.println(kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
