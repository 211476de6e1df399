/*
 * Stand-in for droidninja FilePicker's FilePickerActivity (droidninja.filepicker): lists the
 * device's images (and videos, GIFs as PickerManager h.a.d says) from MediaStore, newest first,
 * lets the user tick up to the maximum count and returns them as "SELECTED_PHOTOS", a list of
 * picked media (h.a.p.d). The ticks given in "SELECTED_PHOTOS" start ticked.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends AppCompatActivity {
    public static final String SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private final List<h.a.p.d> items = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (h.a.d.f != 0) {
            setTheme(h.a.d.f);
        }
        super.onCreate(savedInstanceState);
        if (h.a.d.g_3 != null) {
            setTitle(h.a.d.g_3);
        }
        loadMedia();
        List<String> names = new ArrayList<>();
        for (h.a.p.d item : items) {
            names.add(item.q);
        }
        // A plain ListView of display names with check marks takes the place of the library's grid
        // of thumbnails, with no folder view and no camera tile, which FilePicker can show.
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (h.a.d.a >= 0 && list.getCheckedItemCount() > h.a.d.a) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "Cannot select more than " + h.a.d.a + " items", Toast.LENGTH_SHORT).show();
            }
        });
        ArrayList<h.a.p.d> selected = getIntent().getParcelableArrayListExtra(SELECTED_PHOTOS);
        if (selected != null) {
            for (h.a.p.d picked : selected) {
                int index = items.indexOf(picked);
                if (index >= 0) {
                    list.setItemChecked(index, true);
                }
            }
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> returnSelection());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done);
        setContentView(root);
    }

    private void loadMedia() {
        Uri files = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + (h.a.d.j ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" : "");
        String[] args = h.a.d.j
                ? new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}
                : new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE};
        // The MediaStore query runs right here, before the view is built, whereas FilePicker loads
        // its media through a loader in the background.
        try (Cursor cursor = getContentResolver().query(files, columns, selection, args,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String mime = cursor.getString(5);
                if (!h.a.d.l && "image/gif".equals(mime)) {
                    continue;
                }
                boolean video = cursor.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                h.a.p.d item = new h.a.p.d();
                item.v = ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                item.q = cursor.getString(1);
                item.r = cursor.getString(2);
                item.u = cursor.getString(3);
                item.o = video ? 1 : 0;
                int dot = item.q == null ? -1 : item.q.lastIndexOf('.');
                item.s = dot < 0 ? "" : item.q.substring(dot + 1).toUpperCase();
                items.add(item);
            }
        }
    }

    private void returnSelection() {
        ArrayList<h.a.p.d> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                picked.add(items.get(i));
            }
        }
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(SELECTED_PHOTOS, picked));
        finish();
    }
}
