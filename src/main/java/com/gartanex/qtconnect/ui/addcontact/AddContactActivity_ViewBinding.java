/*
 * Binds AddContactActivity's views for ButterKnife.bind. The constructor finds each required view
 * by id, casts it, and assigns it to the activity's public fields. It also wires the add button to
 * addNewContact and the cancel button to finish.
 */
package com.gartanex.qtconnect.ui.addcontact;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartanex.qtconnect.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AddContactActivity_ViewBinding implements Unbinder {
	public AddContactActivity_ViewBinding(AddContactActivity target, View source) {
		target.mSmallProgressBar = Utils.findRequiredViewAsType(source, R.id.smallProgress, "field 'mSmallProgressBar'", ContentLoadingProgressBar.class);
		target.editContactId = Utils.findRequiredViewAsType(source, R.id.edit_contact_id, "field 'editContactId'", EditText.class);
		target.editContactName = Utils.findRequiredViewAsType(source, R.id.edit_contact_name, "field 'editContactName'", EditText.class);
		// The button is found once and used for both the field and the click listener; the
		// debouncing listener drops rapid repeat taps.
		View view = Utils.findRequiredView(source, R.id.btn_add_contact, "field 'btnAddContact' and method 'addNewContact'");
		target.btnAddContact = Utils.castView(view, R.id.btn_add_contact, "field 'btnAddContact'", Button.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View clicked) {
				target.addNewContact();
			}
		});
		target.mScannerView = Utils.findRequiredViewAsType(source, R.id.qr_scanner_view, "field 'mScannerView'", ZXingScannerView.class);
		target.llConatactName = Utils.findRequiredViewAsType(source, R.id.ll_contact_name, "field 'llConatactName'", LinearLayout.class);
		target.tvSlideUp = Utils.findRequiredViewAsType(source, R.id.text_slide_up, "field 'tvSlideUp'", TextView.class);
		// The cancel button is not kept in a field. Tapping it finishes the activity straight
		// away, without the backup prompt that close can show.
		Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancelTheScreenI'").setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View clicked) {
				target.finish();
			}
		});
	}

	public void unbind() {
		throw new IllegalStateException("Bindings already cleared.");
	}
}
