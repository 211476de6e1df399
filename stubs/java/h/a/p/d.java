/* droidninja FilePicker's Media (a picked image or video) under the name the app's code uses. */
package h.a.p;

import android.os.Parcel;
import android.os.Parcelable;

public class d extends a {
    public d() {
    }

    protected d(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<d> CREATOR = new Parcelable.Creator<d>() {
        @Override
        public d createFromParcel(Parcel in) {
            return new d(in);
        }

        @Override
        public d[] newArray(int size) {
            return new d[size];
        }
    };
}
