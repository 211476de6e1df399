/*
 * Binds ShareProfileActivity's optional QR image. It also makes the share label build a contact
 * link from the account's pin and display name and pass it to a share chooser. The link's query is
 * Base64-encoded, the form AddContactActivity decodes when such a link is opened. When the
 * activity's QR code file exists on disk, the image is shared along with the text; otherwise plain
 * text is sent.
 */
package com.gartanex.qtconnect.ui.addcontact;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import k.a0.a0;

import kotlin.text.StringsKt;

public final class ShareProfileActivity_ViewBinding implements Unbinder {

	public ShareProfileActivity_ViewBinding(final ShareProfileActivity target, View source) {
		// An optional lookup leaves imgQRCode null when the layout lacks this view, instead of
		// throwing.
		target.imgQRCode = Utils.findOptionalViewAsType(source, R.id.img_qr_code, "field 'imgQRCode'", ImageView.class);
		Utils.findRequiredView(source, R.id.text_share, "method 'shareDetails'")
			.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					ShareProfileActivity activity = target;
					String qtPin = Account.Companion.getInstance().qtPin;
					String userDisplayName = Account.Companion.getInstance().userDisplayName;
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https").authority("links.example").appendPath("contacts")
						.appendQueryParameter("contactId", qtPin).appendQueryParameter("contactName", userDisplayName);
					String link = builder.build().toString();
					try {
						// The query part of the shared link is Base64-encoded
						String query = link.substring(link.lastIndexOf("?") + 1);
						Charset charset = StandardCharsets.UTF_8;
						byte[] bytes = query.getBytes(charset);
						// NO_WRAP keeps the encoded text on one line, with no trailing line break.
						String encodedQuery = Base64.encodeToString(bytes, Base64.NO_WRAP);
						// clearQuery keeps the scheme, host and path, so the shared link is that
						// base, then ?, then the encoded text that replaces
						// contactId=…&contactName=….
						builder.clearQuery();
						String shareLink = builder + "?" + encodedQuery;
						String shareText = "Add me on Talkline using this link \n" + shareLink;
						if (activity.qrCodeFile != null) {
							File file = activity.qrCodeFile;
							if (file.exists()) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Uri uri;
								try {
									// Turning the file into a shareable Uri can throw
									// SecurityException; a toast is then shown and nothing is
									// shared.
									uri = a0.A2(activity, activity.qrCodeFile);
								} catch (SecurityException e) {
									activity.showShortResourceToastOnUiThread(R.string.error_no_permission_to_access_x);
									return;
								}
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
								intent.putExtra(Intent.EXTRA_SUBJECT, "Share contact ");
								// The read grant lets the receiving app open the image Uri.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								activity.startActivity(Intent.createChooser(intent,
									activity.getString(R.string.share_using)));
								return;
							}
						}
						// Reached when there is no QR file or the file no longer exists.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share contact ");
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
						activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_using)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}


	@Override
	public void unbind() {
		throw new IllegalStateException("Bindings already cleared.");
	}
}
