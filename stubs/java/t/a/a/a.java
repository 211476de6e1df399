/* MediaTranscoder and its listener under the names the app's code uses. */
package t.a.a;

import net.ypresto.androidtranscoder.MediaTranscoder;

public class a extends MediaTranscoder {
    private static a instance;

    /** getInstance */
    public static synchronized a b() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** cancel */
    public void a() {
        cancel();
    }

    /** Listener */
    public interface b extends MediaTranscoder.Listener {
    }
}
