/* AwesomeQRCode with its render options and callback under the names the app's code uses. */
package e.j.c.a;

import android.graphics.Bitmap;

public class a extends com.github.sumimakito.awesomeqr.AwesomeQRCode {
    /** Callback: a on success, b on failure. */
    public interface a_2 {
        void a(b renderer, Bitmap bitmap);

        void b(b renderer, Exception e);
    }

    /** Renderer (render options). */
    public static class b {
        /** contents */
        public String a;
        /** size in pixels */
        public int b = 800;
        /** dotScale */
        public float d = 0.3f;
    }
}
