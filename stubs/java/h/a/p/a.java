/* droidninja FilePicker's BaseFile under the name the app's code uses. */
package h.a.p;

import android.os.Parcel;

public abstract class a extends droidninja.filepicker.models.BaseFile {
    protected a() {
    }

    protected a(Parcel in) {
        super(in);
    }
}
