/* TextDrawable and its builder under the names and member names the app's code uses. */
package e.c.a;

import com.amulyakhare.textdrawable.TextDrawable;

public class a extends TextDrawable {
    public a(String text, int color, int width, int height) {
        super(text, color, width, height);
    }

    /** builder */
    public static b a() {
        return new b();
    }

    /** TextDrawable.Builder */
    public static class b {
        /** height */
        public int d = -1;
        /** width */
        public int e = -1;

        /** build a tile of the given text and colour */
        public a a(String text, int color) {
            return new a(text, color, e, d);
        }
    }
}
