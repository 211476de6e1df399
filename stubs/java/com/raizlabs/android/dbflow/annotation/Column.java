// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), written from this app's callers; runs over Android's SQLite.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Column {

}
