/*
 * Adds a PreviewFragment to a bare FragmentActivity, with an argument item that points at a small
 * file in the cache directory, then checks the video player. For type 1 the player view is visible
 * and shows the fragment's player, and that player is null once the activity is paused and
 * stopped. For type 0 the view is gone and no player exists.
 */
package app.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.gartanex.qtconnect.R;
import com.google.android.exoplayer2.ui.PlayerView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The upload preview page: a picked video plays in the player, which is let go when the screen stops; an image gets none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewFragmentTest {

    /**
     * Both tests get the same 16-byte file; only the type value passed in differs.
     */
    private PreviewFragment show(ActivityController<FragmentActivity> controller, int type) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File file = new File(app.getCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        h.a.p.d item = new h.a.p.d();
        item.o = type;
        item.r = file.getAbsolutePath();
        item.v = Uri.fromFile(file);
        Bundle args = new Bundle();
        args.putParcelable(PreviewFragment.ITEM, item);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists by the time show
        // returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void videoPlaysInThePlayerUntilTheScreenStops() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PreviewFragment fragment = show(controller, 1);

        PlayerView playerView = fragment.requireView().findViewById(R.id.video_player_view);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertNotNull(fragment.getPlayer());
        assertSame(fragment.getPlayer(), playerView.getPlayer());

        // Pausing and then stopping the activity carries the fragment through its own pause and
        // stop, after which getPlayer must return null.
        controller.pause().stop();
        assertNull(fragment.getPlayer());
    }

    @Test
    public void imageGetsNoPlayer() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PreviewFragment fragment = show(controller, 0);

        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.video_player_view).getVisibility());
        assertNull(fragment.getPlayer());
    }
}
