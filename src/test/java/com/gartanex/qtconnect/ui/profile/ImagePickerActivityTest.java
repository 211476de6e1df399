/*
 * Checks the image picker as the profile screen launches it: locked to a 1:1 ratio and capped at
 * 100 by 100 pixels. The start helper builds that intent for a given option. The gallery test
 * feeds a picked PNG back through the shadow activity result and decodes the returned file. It
 * then shows that clearCache deletes that file. The cancel test returns no data and expects a
 * cancelled result.
 */
package com.gartanex.qtconnect.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The profile picture picker: a gallery pick comes back square and capped, as the profile screen asks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ImagePickerActivityTest {

    /**
     * The option selects the source: 1 starts an ACTION_PICK request, as the gallery test checks,
     * and 0 starts the request the second test cancels. The other extras ask for a square crop and
     * a 100-pixel cap on both sides.
     */
    private ActivityController<ImagePickerActivity> start(int option) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ImagePickerActivity.class)
                .putExtra("image_picker_option", option)
                .putExtra("lock_aspect_ratio", true)
                .putExtra("aspect_ratio_x", 1)
                .putExtra("aspect_ratio_Y", 1)
                .putExtra("set_bitmap_max_width_height", true)
                .putExtra("max_width", 100)
                .putExtra("max_height", 100);
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup();
    }

    @Test
    public void galleryPickIsCroppedSquareAndCapped() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File source = new File(app.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The source is 400 by 200 pixels, so the result has to be both cropped and scaled.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImagePickerActivity activity = start(1).get();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image comes back as a file URI in the result's data, just as a gallery app
        // would return it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri path = shadow.getResultIntent().getParcelableExtra("path");
        assertNotNull(path);
        Bitmap result = BitmapFactory.decodeFile(path.getPath());
        // A square taken from a 400 by 200 image is 200 by 200, and the 100-pixel cap scales it
        // down to 100 by 100.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());

        // clearCache removes the cropped output, so the returned path no longer exists.
        ImagePickerActivity.clearCache(app);
        assertTrue(!new File(path.getPath()).exists());
    }

    @Test
    public void cancelledPickReturnsNoPicture() {
        ImagePickerActivity activity = start(0).get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;

        // A cancelled result with no data must end the picker and return a cancelled result, with
        // no path attached.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
