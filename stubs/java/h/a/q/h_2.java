/* droidninja FilePicker's orientation setting under the name the app's code uses. */
package h.a.q;

public enum h_2 {
    UNSPECIFIED
}
