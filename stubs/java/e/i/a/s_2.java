/* record_view's recording result under the names the app's code uses. */
package e.i.a;

public class s_2 {
    /** Path of the recorded audio file. */
    public final String p;
    /** Length of the recording in milliseconds. */
    public final long r;

    public s_2(String path, long durationMillis) {
        this.p = path;
        this.r = durationMillis;
    }
}
