/*
 * Launches the app from its launcher intent against the class's backend, builds each screen that
 * the current one starts, and records the last one. No input is typed, so the walk stops wherever
 * the app waits for the user. The recorded screen's title and visible texts go to a text file, and
 * its drawn window goes to a PNG.
 */
package tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.eventbus.AppConfig;
import backend.BackendRule;

/**
 * The README's start command: starts the backend stand-in, then the app from its launcher under
 * Robolectric, follows the screens it opens, and writes what the last one shows to
 * target/screen.txt (title and visible texts) and target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    @Test
    public void launch() throws Exception {
        // Set before the first screen is built, so the app has the backend's root key from its
        // start.
        AppConfig.bootTrapRootKey = BACKEND.backend.rootKeyBase64();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Only intents that name a component are followed; the loop ends at the first activity
        // that started nothing or started an intent with no component, and that activity is the
        // one recorded.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        StringBuilder out = new StringBuilder()
                .append("Backend stand-in host: ").append(BACKEND.backend.host()).append('\n')
                .append("Screen: ").append(activity.getClass().getName()).append('\n')
                .append("Title: ").append(activity.getTitle()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        // Files.write needs the target directory to exist, and it replaces any earlier screen.txt.
        Files.write(Paths.get("target", "screen.txt"), out.toString().getBytes(StandardCharsets.UTF_8));

        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out can be 0 by 0, and createBitmap rejects a zero
        // size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(Paths.get("target", "screen.png").toFile())) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Walks the tree depth first, and a view that isn't VISIBLE is skipped together with all its
     * children. An empty EditText reports its hint and any other TextView its text; empty results
     * are left out.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
