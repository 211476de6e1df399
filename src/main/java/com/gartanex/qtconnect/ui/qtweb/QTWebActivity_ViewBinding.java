/*
 * Looks up the QR scanner view by its resource id and assigns it to the activity's field, then on
 * unbind nulls that field and the stored activity reference.
 */
package com.gartanex.qtconnect.ui.qtweb;

import android.view.View;

import butterknife.Unbinder;

import com.gartanex.qtconnect.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import butterknife.internal.Utils;

public class QTWebActivity_ViewBinding implements Unbinder {
    private QTWebActivity target;

    public QTWebActivity_ViewBinding(QTWebActivity activity, View view) {
        this.target = activity;
        activity.mScannerView = Utils.findRequiredViewAsType(view, R.id.qr_scanner_view, "field 'mScannerView'", ZXingScannerView.class);
    }

    @Override
    public void unbind() {
        // The null check makes a second unbind call do nothing.
        if (target != null) {
            target.mScannerView = null;
            target = null;
        }
    }
}
