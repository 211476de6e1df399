/* android-transcoder's format strategy under the name the app's code uses. */
package t.a.a.h;

public class a extends net.ypresto.androidtranscoder.format.MediaFormatStrategy {
}
