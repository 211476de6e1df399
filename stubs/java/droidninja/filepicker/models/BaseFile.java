/*
 * Stand-in for droidninja FilePicker's BaseFile (droidninja.filepicker.models): one picked file,
 * passed between screens as a Parcelable. Field names are the ones the app's code uses.
 */
package droidninja.filepicker.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseFile implements Parcelable {
    /** File type: 0 image, 1 video, 10 audio, 3 pdf, 4 other, 6 word, 7 powerpoint, 8 excel, 9 archive. */
    public int o;
    /** Display name. */
    public String q;
    /** Path on the device, when known. */
    public String r;
    /** Extension, upper case. */
    public String s;
    /** Caption typed for it. */
    public String t;
    /** Size in bytes, as text. */
    public String u;
    /** Content or file uri. */
    public Uri v;

    protected BaseFile() {
    }

    protected BaseFile(Parcel in) {
        o = in.readInt();
        q = in.readString();
        r = in.readString();
        s = in.readString();
        t = in.readString();
        u = in.readString();
        v = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getPath() {
        return r;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(o);
        dest.writeString(q);
        dest.writeString(r);
        dest.writeString(s);
        dest.writeString(t);
        dest.writeString(u);
        dest.writeParcelable(v, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BaseFile && v != null && v.equals(((BaseFile) other).v);
    }

    @Override
    public int hashCode() {
        return v == null ? 0 : v.hashCode();
    }
}
