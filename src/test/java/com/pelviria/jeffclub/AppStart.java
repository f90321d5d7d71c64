package com.pelviria.jeffclub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): Robolectric hosts the app and the club's web-service stand-in runs
 * in-process. It launches the manifest's launcher activity, lets the main looper and the network
 * calls run, starts each activity the app asks for in turn, and for each screen prints its activity,
 * title and visible texts and saves a PNG under target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (the stand-in takes -Dstub.latestVersion=2.2.0 for an optional update, -Dstub.minVersion=2.2.0 for a mandatory one).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    private static final int MAX_SCREENS = 6;
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Club web-service stand-in: " + context.getString(R.string.endpoint));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<Dialog> seen = new ArrayList<>();
        for (int screen = 1; intent != null && intent.getComponent() != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The app's own work: io threads and the main looper, until it asks for another screen or 5 s pass.
            for (int wait = 0; wait < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; wait++) {
                run(100);
            }
            run(1000);
            ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("\n=== Screen " + screen + ": " + activity.getClass().getName()
                    + "\n  title: " + (bar != null && bar.getTitle() != null ? bar.getTitle() : activity.getTitle()));
            print(name, activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!seen.contains(dialog) && dialog.isShowing()) {
                    seen.add(dialog);
                    System.out.println("--- dialog over " + activity.getClass().getSimpleName());
                    print(name + "-dialog" + seen.size(), dialog.getWindow().getDecorView());
                }
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                System.out.println("--> the app asks for " + (intent.getComponent() != null
                        ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData())
                        + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            }
        }
        System.out.println("\nScreens saved in " + screens.getAbsolutePath());
    }

    /** Lets the main looper's clock and the io threads run for about that long. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Prints the texts the user sees in the view tree and saves it as a PNG. */
    private void print(String name, View root) throws Exception {
        Rect rect = new Rect();
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView text : texts) {
            if (text.isShown() && text.getText().length() > 0 && text.getGlobalVisibleRect(rect)) {
                System.out.println("  " + text.getText().toString().replace('\n', ' '));
            }
        }
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            width = root.getMeasuredWidth();
            height = root.getMeasuredHeight();
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [" + file.getPath() + "]");
    }

    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
