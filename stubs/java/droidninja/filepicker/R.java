/* droidninja FilePicker's resources: as with the generated R of each library package, they are the app's merged ones. */
package droidninja.filepicker;
public final class R {
    public static class string extends com.gartanex.qtconnect.R.string {}
}
