/* droidninja FilePicker's Document (a picked document) under the name the app's code uses. */
package h.a.p;

import android.os.Parcel;
import android.os.Parcelable;

public class b extends a {
    public b() {
    }

    protected b(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<b> CREATOR = new Parcelable.Creator<b>() {
        @Override
        public b createFromParcel(Parcel in) {
            return new b(in);
        }

        @Override
        public b[] newArray(int size) {
            return new b[size];
        }
    };
}
