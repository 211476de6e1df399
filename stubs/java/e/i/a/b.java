/* record_view's OnRecordListener under the names the app's code uses: b = failed to record (error
 * id), c = cancelled or shorter than a second, d = finished with the recording. */
package e.i.a;

public interface b {
    void b(int id);

    void c();

    void d(s_2 result);
}
