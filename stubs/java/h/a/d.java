/* droidninja FilePicker's PickerManager (the picker's settings) under the names the app's code
 * uses. FilePickerActivity reads them. */
package h.a;

import android.net.Uri;

import java.util.ArrayList;

public class d {
    /** Most files that may be picked; -1 means no limit. */
    public static int a = -1;
    /** Picked media, picked documents, offered file types. */
    public static final ArrayList<Uri> c = new ArrayList<>();
    public static final ArrayList<Uri> d = new ArrayList<>();
    public static final ArrayList<Object> e = new ArrayList<>();
    /** Theme of the picker screen, 0 for the app's. */
    public static int f;
    /** Title of the picker screen. */
    public static String g_3;
    /** Camera offered (no camera here: not used). */
    public static boolean h_3;
    /** Videos offered besides images. */
    public static boolean j = true;
    /** Screen orientation. */
    public static h.a.q.h_2 k = h.a.q.h_2.UNSPECIFIED;
    /** GIF images offered. */
    public static boolean l = true;
    /** FileProvider authority for camera files. */
    public static String m;
}
