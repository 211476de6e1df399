// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.data;

/** The bytes of a BLOB column. */
public class Blob {
    public byte[] a;

    public Blob() {
    }

    public Blob(byte[] blob) {
        this.a = blob;
    }

    public byte[] getBlob() {
        return a;
    }

    public void setBlob(byte[] blob) {
        this.a = blob;
    }
}
