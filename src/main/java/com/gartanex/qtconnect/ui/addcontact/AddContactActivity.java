/*
 * Lets the user add a new contact, rename an existing one or accept a pending one, from typed
 * fields, a scanned QR code in a bottom sheet, or an opened share link. onCreate builds the
 * presenter from the app component, then reads the intent action to prefill the fields or open the
 * scanner. addNewContact validates the fields and then branches on the pendingContact and
 * editContact flags set in onCreate: it launches a pending-contact task, saves and bulk-sends a
 * renamed contact, or asks the contact service to add the contact. The presenter reports back
 * through view callbacks such as showLoading, showMessage and close, which post their work with
 * runOnUiThread.
 */
package com.gartanex.qtconnect.ui.addcontact;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity;

import app.data.PreferenceStore;
import app.di.AppComponent;
import app.service.AddPendingContactTask;
import app.service.AmigoRequestHandler;
import app.service.CallManager;
import app.contact.add.AddContactCallback;
import app.contact.add.AddContactPresenter;
import app.contact.add.AddContactPresenterFactory;
import app.contact.add.AddContactView;
import app.contact.add.AddContactViewFactory;
import app.contact.add.AddContactViewModule;
import app.contact.add.ContactServiceFactory;
import app.contact.add.MessageServiceFactory;
import app.contact.add.PrefsProviderFactory;
import app.contact.add.UpdateContactCallback;
import app.base.BaseActivity;
import app.eventbus.AppUtils;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import k.a0.a0;


import me.dm7.barcodescanner.zxing.ZXingScannerView;



/**
 * Serves as both the view the presenter drives and the scanner's result handler, so a decoded QR
 * code goes into the same submit path as the add button.
 */
public class AddContactActivity extends BaseActivity implements AddContactView, ZXingScannerView.ResultHandler {

	@BindView(R.id.smallProgress)
	public ContentLoadingProgressBar mSmallProgressBar;

	@BindView(R.id.edit_contact_id)
	public EditText editContactId;
	@BindView(R.id.edit_contact_name)
	public EditText editContactName;
	@BindView(R.id.btn_add_contact)
	public Button btnAddContact;
	@BindView(R.id.qr_scanner_view)
	public ZXingScannerView mScannerView;
	@BindView(R.id.ll_contact_name)
	public LinearLayout llConatactName;
	@BindView(R.id.text_slide_up)
	public TextView tvSlideUp;
	/**
	 * Not bound by annotation; onCreate finds it by id and installs it as the support action bar.
	 */
	public Toolbar toolbar;
	/**
	 * onCreate starts the scanner sheet hidden, and only the scan_contact action makes it
	 * non-hideable and collapsed, which is the state onBackPressed checks for.
	 */
	public BottomSheetBehavior bottomSheetBehavior;
	/**
	 * Set by the pending_contact action; addNewContact tests this flag first and sends the submit
	 * to AddPendingContactTask.
	 */
	public boolean pendingContact = false;
	/**
	 * Set by the edit_contact action; the submit then renames the roster contact locally and
	 * bulk-sends it instead of making a new add request.
	 */
	public boolean editContact = false;
	/**
	 * Keeps the slide-up hint blink to at most one delayed start from the collapse callback;
	 * scan_contact sets it up front because that branch starts the blink itself.
	 */
	public boolean slideHintShown = false;
	public Animation blinkAnimation;

	public AddContactPresenter presenter;

	/**
	 * Locks or unlocks both fields and the button together; addNewContact disables them before
	 * validating and enables them again when validation fails.
	 */
	@Override
	public void setButtonsEnabled(boolean enabled) {
		runOnUiThread(() -> {
			editContactId.setEnabled(enabled);
			editContactName.setEnabled(enabled);
			btnAddContact.setEnabled(enabled);
		});
	}

	@Override
	public void showShortResourceToastOnUiThread(final int message) {
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
	}

	/**
	 * Enables only the button, not the fields, before the toast; e.g. after the offline error in
	 * addNewContact the fields stay disabled.
	 */
	@Override
	public void showMessage(int resId) {
		runOnUiThread(() -> {
			btnAddContact.setEnabled(true);
			showShortResourceToastOnUiThread(resId);
		});
	}

	@Override
	public void showLoading() {
		runOnUiThread(() -> mSmallProgressBar.setVisibility(ContentLoadingProgressBar.VISIBLE));
	}
	/**
	 * With no contact backup password set, asks whether to turn backup on: yes opens
	 * ContactBackupActivity, which also finishes this screen, and no cancels the presenter's
	 * backup job and finishes. With a password set it just finishes.
	 */
	@Override
	public void close() {
		runOnUiThread(() -> {
			if (Account.instance.getContactBackupPassword().isEmpty()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialogue_enable_contact_backup_title));
				builder.setMessage(getString(R.string.dialogue_enable_contact_backup));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> openContactBackup());
				builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
					presenter.cancelBackupJob();
					finish();
				});
				Dialog alert = builder.create();
				// The dialog is shown only while the activity is not finishing, since by then its
				// window may already be gone.
				if (!isFinishing()) {
					alert.show();
				}
			} else {
				finish();
			}
		});
	}

	@Override
	public void hideLoading() {
		runOnUiThread(() -> mSmallProgressBar.setVisibility(ContentLoadingProgressBar.INVISIBLE));
	}

	/**
	 * Only prefills the fields: a non-empty pin is written and the id field is locked, and a
	 * non-empty name is written. Null or empty values leave a field as it is. Unlike the other
	 * view callbacks this runs on the calling thread.
	 */
	@Override
	public void showDialog(String pin, String name) {
		if (pin != null && !pin.isEmpty()) {
			editContactId.setText(pin);
			editContactId.setEnabled(false);
		}

		if (name != null && !name.isEmpty()) {
			editContactName.setText(name);
		}

	}

	@Override
	public void onCallServiceReady() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_with_qr);
		ButterKnife.bind(this);

		// Builds the presenter by hand from factories over the app component; DoubleCheck.provider
		// caches the instance, and get is called once below.
		AppComponent applicationComponent = ((QTConnectApp) getApplication()).appComponent;
		AddContactViewModule viewModule = new AddContactViewModule(this);
		a0.H(viewModule, AddContactViewModule.class);
		a0.H(applicationComponent, AppComponent.class);
		AddContactViewFactory viewFactory = new AddContactViewFactory(viewModule);
		PrefsProviderFactory prefsProviderFactory = new PrefsProviderFactory(applicationComponent);
		ContactServiceFactory serviceProviderFactory = new ContactServiceFactory(applicationComponent);
		MessageServiceFactory messageServiceFactory = new MessageServiceFactory(applicationComponent);
		Provider<AddContactPresenter> addContactPresenter = DoubleCheck.provider(new AddContactPresenterFactory(viewFactory, prefsProviderFactory, serviceProviderFactory, messageServiceFactory));

		// Stores the app component's message service, call manager and preference store on fields
		// inherited from BaseActivity.
		MessageService service = applicationComponent.messageService();
		a0.K(service, "Cannot return null from a non-@Nullable component method");
		this.messageService = service;
		CallManager callManager = applicationComponent.chatState();
		a0.K(callManager, "Cannot return null from a non-@Nullable component method");
		this.callManager = callManager;
		PreferenceStore preferenceStore = applicationComponent.preferenceStore();
		a0.K(preferenceStore, "Cannot return null from a non-@Nullable component method");
		this.settings = preferenceStore;

		// The presenter must exist before the intent handling below, since the link branch reaches
		// its view through qrPresenter.
		this.presenter = addContactPresenter.get();

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.add_contact);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

		// The camera follows the sheet's state: started while dragging, stopped on collapse.
		bottomSheetBehavior = BottomSheetBehavior.from((ViewGroup) findViewById(R.id.bottom_sheet));
		BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// Starting the camera while the user drags gets the preview going before the sheet
				// is fully open, and the hint blink stops.
				if (newState == BottomSheetBehavior.STATE_DRAGGING) {
					mScannerView.startCamera();
					tvSlideUp.clearAnimation();
				} else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
					editContactId.setError(null);
					editContactName.setError(null);
					checkCameraPermission();
					mScannerView.setResultHandler(AddContactActivity.this);
					ArrayList<BarcodeFormat> formats = new ArrayList<>();
					formats.add(BarcodeFormat.QR_CODE);
					mScannerView.setFormats(formats);
				} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					mScannerView.stopCamera();
					if (!slideHintShown) {
						final Handler handler = new Handler();
						handler.postDelayed(() -> {
							tvSlideUp.startAnimation(blinkAnimation);
							slideHintShown = true;
						}, 300);
					}

				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		};
		// Replaces all existing callbacks with this one
		bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

		Intent intent = getIntent();
		String action = intent.getAction();
		// Hidden by default; only the scan_contact branch below shows it.
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

		if (action != null) {
			// The edit, pending and new actions expect a Contact parcel under the data key, since
			// each reads its pin and display name.
			Contact contact = intent.getParcelableExtra("data");
			switch (action) {
				case "edit_contact":
					editContact = true;
					showDialog(contact.getFullQtPin(), contact.getDisplayName());
					// Only the edit branch relabels the button; the pending and new branches keep
					// the default label.
					btnAddContact.setText(getString(R.string.update));
					break;
				case "pending_contact":
					pendingContact = true;
					showDialog(contact.getFullQtPin(), contact.getDisplayName());
					break;
				case "new_contact":
					showDialog(contact.getFullQtPin(), contact.getDisplayName());
					break;
				case "scan_contact":
					// Not hideable means back collapses an open scanner instead of leaving the
					// screen.
					bottomSheetBehavior.setHideable(false);
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					slideHintShown = true;
					tvSlideUp.startAnimation(blinkAnimation);
					break;
				default:
					// A shared contact link carries its query Base64-encoded after the "?"
					AddContactPresenter qrPresenter = presenter;
					String viewAction = intent.getAction();
					String dataString = intent.getDataString();
					// Any other action is treated as an opened share link. The text after the last
					// ? is Base64-decoded as UTF-8 and put back in place, so the rebuilt Uri
					// exposes contactId and contactName as plain query parameters for prefilling.
					if (Intent.ACTION_VIEW.equals(viewAction) && dataString != null) {
						try {
							// If there is no ?, lastIndexOf returns -1 and the whole data string
							// is taken as the encoded part.
							String encodedQuery = dataString.substring(dataString.lastIndexOf("?") + 1);
							byte[] decodedQuery = Base64.decode(encodedQuery, Base64.DEFAULT);
							Uri uri = Uri.parse(dataString.replace(encodedQuery, new String(decodedQuery, StandardCharsets.UTF_8)));
							String contactId = uri.getQueryParameter("contactId");
							String contactName = uri.getQueryParameter("contactName");
							qrPresenter.view.showDialog(contactId, contactName);
						} catch (Exception e) {
							qrPresenter.view.showTextToastOnUiThread("Error in contact QR", Toast.LENGTH_LONG);
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					} else {
						timber.log.Timber.e("Invalid Intent, Action %s DataString %s ", viewAction, dataString);
					}
					break;
			}
		}

		// Checked apart from the action, so a pin passed this way overwrites and locks the id
		// field even after a branch above filled it; the empty name leaves the name field
		// untouched.
		if (intent.hasExtra("add_contact_qt_pin")) {
			showDialog(intent.getStringExtra("add_contact_qt_pin"), "");
		}

	}

	@OnClick(R.id.btn_add_contact)
	public void addNewContact() {
		setButtonsEnabled(false);
		EditText number = editContactId;
		EditText nameText = editContactName;

		final String contactText = number.getText().toString().trim();
		final String contactName = nameText.getText().toString().trim();

		// cancel ends up true only when every check passes, and true is what lets the submit go
		// ahead.
		boolean cancel = false;

		// Check for a valid contact id.
		if (contactText.isEmpty()) {
			number.setError(getString(R.string.error_contact_id_empty));
			cancel = false;
		} else if (contactText.length() < 1) {
			number.setError(getString(R.string.error_contact_length));
			cancel = false;
		} else if (contactText.length() != 10) {
			number.setError(getString(R.string.error_contact_min_length));
			cancel = false;
		} else {
			cancel = true;
		}
		// While the name row is visible, the id must also be digits only and the name must not be
		// empty.
		if (llConatactName.getVisibility() == View.GONE) {
			// the id checks above decide alone
		} else if (!contactText.matches("[0-9]+")) {
			// While the name row is shown, an id like 12345abcde passes the length check but fails
			// here.
			number.setError(getString(R.string.error_contact_digit));
			cancel = false;
		} else if (contactName.isEmpty()) {
			nameText.setError(getString(R.string.error_contact_name_empty));
			cancel = false;
		}

		// On invalid input the controls are enabled again at the end; on valid input they stay
		// disabled until the presenter or showMessage responds.
		if (cancel) {
			// Offline submits stop here with a toast that enables only the button.
			if (AppUtils.isNetworkConnected(this)) {
				// Pending contact: finds the roster entry by pin and runs AddPendingContactTask on
				// an IO-dispatcher coroutine, which reports to UpdateContactCallback with the
				// typed name.
				if (pendingContact) {
					AddContactPresenter presenter = this.presenter;
					String pin = editContactId.getText().toString().trim();
					String name = editContactName.getText().toString().trim();
					presenter.view.showLoading();
					Contact contact = Account.instance.roster.findContact(pin);
					AmigoRequestHandler requestHandler = presenter.contactService;
					UpdateContactCallback callback = new UpdateContactCallback(presenter, name);
					// Calling the Kotlin launch from Java needs the scope, the empty context and
					// the DEFAULT start passed explicitly.
					kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
							kotlinx.coroutines.CoroutineStart.DEFAULT, new AddPendingContactTask(requestHandler, callback, name, contact, null));
				} else if (editContact) {
					// Edit: renames the roster contact with no server add, but only while the
					// account is ONLINE; otherwise the presenter's showError is called with code
					// 5.
					AddContactPresenter presenter = this.presenter;
					String pin = editContactId.getText().toString().trim();
					String name = editContactName.getText().toString().trim();
					Contact contact = Account.instance.roster.findContact(pin);
					AmigoRequestHandler requestHandler = presenter.contactService;
					requestHandler.autoSync = true;
					if (Account.Companion.getInstance().status != Account.State.ONLINE) {
						timber.log.Timber.e("Account Status %s ", Account.Companion.getInstance().status);
						AddContactPresenter.showError(presenter, 5);
					} else {
						// Saves the new name, uploads the contact backup since autoSync was just
						// set, and sends the one contact in bulk on the message service's
						// executor, off the UI thread.
						contact.setContactName(name);
						contact.save();
						if (requestHandler.autoSync) {
							requestHandler.uploadContactBackup();
						}
						List<Contact> contacts = a0.l4(new Contact[]{contact});
						MessageService service = requestHandler.messageService;
						service.executor.execute(() -> service.sendContactsBulk(contacts));
						presenter.view.showShortResourceToastOnUiThread(R.string.main_contact_update);
						contact.save();
						// After the toast, contact listeners are notified and close runs, which
						// may show the backup prompt.
						presenter.messageService.notifyContactsChanged(false);
						presenter.view.close();
					}
				} else {
					// New contact: the contact service sends the add request with the pin and
					// name, and AddContactCallback carries the name back to the presenter.
					AddContactPresenter presenter = this.presenter;
					String pin = editContactId.getText().toString().trim();
					String name = editContactName.getText().toString().trim();
					presenter.view.showLoading();
					AmigoRequestHandler requestHandler = presenter.contactService;
					AddContactCallback callback = new AddContactCallback(presenter, name);
					requestHandler.autoSync = true;
					requestHandler.addContact(pin, name, callback, false);
				}
			} else {
				showMessage(R.string.error_network_unavailable);
			}
		} else {
			setButtonsEnabled(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only grantResults[0] is checked. An empty array, as from a cancelled request, counts as
		// denied, so the sheet collapses and the camera stops.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			mScannerView.startCamera();
			checkCameraPermission();
			mScannerView.setResultHandler(this);
			ArrayList<BarcodeFormat> formats = new ArrayList<>();
			formats.add(BarcodeFormat.QR_CODE);
			mScannerView.setFormats(formats);
		} else {
			showShortResourceToastOnUiThread(R.string.error_camera_permission);
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			if (mScannerView != null) {
				mScannerView.stopCamera();
			}
		}
	}

	/**
	 * Accepts codes shaped QTC:<id>:<name> and submits them through addNewContact. Because split
	 * uses a limit of 3, later colons stay in the name: QTC:0123456789:Ann:B gives id 0123456789
	 * and name Ann:B. QTC:abc has only two parts and falls through to the invalid branch.
	 */
	@Override
	public void handleResult(Result rawResult) {
		String qrResult = rawResult.getText();

		if (qrResult.length() >= 7 && qrResult.substring(0, 4).equals("QTC:")) {
			String[] parts = qrResult.split(":", 3);
			if (parts.length >= 3 && parts[1] != null && parts[2] != null) {
				if (mScannerView != null) {
					mScannerView.stopCamera();
				}
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				final EditText mPhoneNumberField = editContactId;
				mPhoneNumberField.setText(parts[1]);
				mPhoneNumberField.setSelection(parts[1].length());
				final EditText nameText = editContactName;
				nameText.setText(parts[2]);
				setButtonsEnabled(false);
				addNewContact();
				return;
			}
		}
		// Resume scanning with this activity as the result handler
		mScannerView.resumeCameraPreview(this);
		// showMessage also enables the add button again.
		showMessage(R.string.invalid_qr_code);
	}

	/**
	 * Releases the camera whenever the screen leaves the foreground; only dragging the sheet or a
	 * permission grant starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mScannerView != null) {
			mScannerView.stopCamera();
		}
	}

	/**
	 * The toolbar up arrow goes through onBackPressed, so an open scanner collapses before the
	 * screen closes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back collapses the sheet only in scan mode, where it is not hideable, and only when it is
	 * not already collapsed; otherwise back closes the screen as normal.
	 */
	@Override
	public void onBackPressed() {
		if (bottomSheetBehavior != null && !bottomSheetBehavior.isHideable()
			&& bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Finishes this screen after starting backup, so leaving the backup screen does not return
	 * here.
	 */
	public final void openContactBackup() {
		Intent intent = new Intent(this, ContactBackupActivity.class);
		intent.setAction("backup");
		startActivity(intent);
		finish();
	}
}
