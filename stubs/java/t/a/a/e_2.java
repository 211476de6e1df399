/* MediaTranscoder's transcode job under the name the app's code uses. */
package t.a.a;

import android.os.Handler;

import java.io.FileDescriptor;

public class e_2 extends net.ypresto.androidtranscoder.MediaTranscoder.Job {
    public e_2(a transcoder, Handler handler, a.b listener, FileDescriptor input, String outputPath,
               t.a.a.h.a strategy) {
        super(transcoder, handler, listener, input, outputPath, strategy);
    }
}
