/*
 * Uploads and downloads the user's encrypted contact and group backup through the authenticated
 * web API. storeBackup gathers contacts and active groups and turns them into JSON with Gson. It
 * gzips that JSON, seals it with libsodium secretbox under the password's SHA-256, then wraps it
 * in a SecureChannel request to store.json, and StoreCallback handles the reply. retrieveBackup
 * posts a request to retrieve.json, decrypts and parses the reply, and records the outcome in
 * shared preferences. Both requests read the Account singleton when called and send the same auth
 * header derived from it.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.QTBackupModel;
import com.gartanex.qtconnect.model.RetrieveResponseModel;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupDetail_Table;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.data.PreferenceStore;
import app.eventbus.AppUtils;
import app.eventbus.ByteArrayJsonAdapter;
import app.eventbus.ByteModelJsonAdapter;
import app.eventbus.SecureChannel;
import app.group.packet.GroupPacket;
import app.network.ApiClient;

import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import org.json.JSONObject;
import org.libsodium.jni.SodiumJNI;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Holds no account of its own; each method fetches Account.Companion.getInstance() at call time,
 * and StoreCallback reads sharedPrefs from this object.
 */
public final class ContactBackup {

    public ApiClient webServiceApi;
    public PreferenceStore sharedPrefs;

    public ContactBackup(ApiClient webServiceApi, PreferenceStore sharedPrefsHelper) {
        this.webServiceApi = webServiceApi;
        this.sharedPrefs = sharedPrefsHelper;
    }

    /**
     * Snake_case mapping means a JSON key such as updated_at fills the field updatedAt; dates must
     * match the millisecond pattern with a literal trailing Z.
     */
    public final RetrieveResponseModel parseRetrieveResponse(String retrieveJson) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        RetrieveResponseModel retrieveResponseModel = builder.create().fromJson(retrieveJson, RetrieveResponseModel.class);

        return retrieveResponseModel;
    }

    /**
     * The request JSON gets key contactBackup with no value, the only difference from the store
     * request body; results reach the listener solely through the callback below.
     */
    public final void retrieveBackup(RetrieveListener listener) {
        Account account = Account.Companion.getInstance();
        JSONObject jsonObjectRequest = k.a0.a0.b1(account);
        // A failed put is only logged, and the request still goes out without the key.
        try {
            jsonObjectRequest.put("key", "contactBackup");
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }

        byte[] json = jsonObjectRequest.toString().getBytes();
        // The JSON bytes use the platform default charset and are sealed for the account before
        // posting.
        byte[] payload = SecureChannel.encryptPayload(account, json);

        ApiClient.Callback retrieveCallbackListener = new ApiClient.Callback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    new StringBuilder().append("response code ").append(response != null ? Integer.valueOf(response.code()) : null).toString();
                    ResponseBody body = response != null ? response.body() : null;
                    byte[] responseBytes = body.bytes();
                    // Decryption uses the account current when the reply arrives, not the one
                    // captured when the request was built.
                    String restoreData = SecureChannel.decryptPayload(responseBytes, Account.Companion.getInstance());

                    RetrieveResponseModel retrieveResponseModel = parseRetrieveResponse(restoreData);

                    // A non-empty backup saves its update time in epoch millis, sets
                    // restore-on-launch and caches the decrypted JSON under contact_backup_data
                    // before the listener is called; an empty one clears the flag and reports code
                    // 2.
                    if (!retrieveResponseModel.isEmpty) {
                        // SimpleDateFormat treats the quoted Z as plain text, so the time is read
                        // in the device's default zone rather than UTC.
                        Date c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).parse(retrieveResponseModel.updatedAt);

                        sharedPrefs.preferences.edit().putLong("contact_backup_last_time", c.getTime()).apply();
                        sharedPrefs.preferences.edit().putBoolean("should_redirect_to_restore_on_launch", true).apply();
                        sharedPrefs.preferences.edit().putBoolean("should_redirect_to_restore_on_launch", true).apply();
                        sharedPrefs.preferences.edit().putString("contact_backup_data", restoreData).apply();

                        listener.onRetrieved(retrieveResponseModel);
                    } else {
                        sharedPrefs.preferences.edit().putBoolean("should_redirect_to_restore_on_launch", false).apply();
                        listener.onError(2);
                    }
                } catch (Exception e) {
                    // Any exception, from a null body to an unparsable date, reports code 1 and
                    // leaves restore-on-launch true, unlike the empty-backup case.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    timber.log.Timber.e(e);
                    listener.onError(1);
                    sharedPrefs.preferences.edit().putBoolean("should_redirect_to_restore_on_launch", true).apply();
                }
            }

            @Override
            public void onError(int code) {
                // Transport failures pass the ApiClient code through unchanged and also set
                // restore-on-launch true.
                sharedPrefs.preferences.edit().putBoolean("should_redirect_to_restore_on_launch", true).apply();
                listener.onError(code);
            }
        };

        // auth: sha256(sha256(reLinkCode) + sha256(serverComponent)) + authIdentitySign
        webServiceApi.postWithAuth("application/chlorium-box",
                AppUtils.encodeBase64(Encryption.concatArrays(Encryption.sha256(Encryption.concatArrays(Encryption.sha256(account.reLinkCode), Encryption.sha256(account.serverComponent))), account.authIdentitySign)),
                payload,
                webServiceApi.buildHttpsUrl("retrieve.json"), retrieveCallbackListener);
    }

    /**
     * Every early exit reports through onError; only the account-data failure also calls
     * onFinished, and success calls it via StoreCallback.
     */
    public final void storeBackup(String pass, StoreListener listener) {
        byte[] encryptPayload;

        // An empty password is rejected before any database work.
        if (pass.length() == 0) {
            listener.onError("Password is empty");
            return;
        }

        Account account = Account.Companion.getInstance();

        List<Contact> contactList = new k_2<>(new t_2(new e.l.a.a.f.f.a0.a[0]), Contact.class).o();

        // groups whose status is neither -4 nor -5
        y groupQuery = new y(new k_2<>(new t_2(new e.l.a.a.f.f.a0.a[0]), GroupDetail.class), new s_2[]{GroupDetail_Table.group_status.o(-4)});
        p_2 removedCondition = GroupDetail_Table.group_status.o(-5);
        // The second status condition is joined with AND, so a group must pass both filters to be
        // listed.
        groupQuery.s.E("AND", removedCondition);
        List<GroupDetail> groupDetails = groupQuery.o();

        // This check runs after both queries, so they execute even when the backup is refused.
        if (account.isRestorePending) {
            listener.onError("Restore pending");
            return;
        }

        // A list holding only inactive groups still passes here, but amInBackups stays false,
        // byteModel is nulled and the "No contact available" message is sent.
        if (!contactList.isEmpty() || !groupDetails.isEmpty()) {
            final ArrayList<QTBackupModel.ContactData> contactDataList = new ArrayList<>();
            final ArrayList<QTBackupModel.GroupData> groupDataList = new ArrayList<>();
            // Becomes true for any contact, or for any active group whose meta-version lookup does
            // not throw, even if that lookup returns null and adds nothing.
            boolean amInBackups = false;
            for (Contact contact : contactList) {
                amInBackups = true;
                contactDataList.add(new QTBackupModel.ContactData(contact.getDisplayName(), contact.qtPin, contact.status));
            }

            for (GroupDetail groupDetail : groupDetails) {
                // Inactive groups are skipped; a failure for one group is logged with its key and
                // the remaining groups are still backed up.
                if (groupDetail.isActive()) {
                    try {
                        GroupMetaVersionInfoV2 groupMetaVersionInfoV2 = QTConnectService.instance.groupStore.getLatestGroupMetaVersion(groupDetail.groupIdentityKey);
                        amInBackups = true;
                        if (groupMetaVersionInfoV2 != null) {
                            QTBackupModel.GroupData groupData = new QTBackupModel.GroupData(groupDetail, groupMetaVersionInfoV2);
                            groupDataList.add(groupData);
                        }
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().log("Unable to create backup for group details " + groupDetail.groupIdentityKey);
                    }
                }
            }

            QTBackupModel qtBackupModel = new QTBackupModel(contactDataList, null, groupDataList, 2);

            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            // Fields marked SkipSerialisation are omitted; byte arrays and GroupPacket values go
            // through the custom adapters.
            gsonBuilder.addSerializationExclusionStrategy(new SkipSerialisationStrategy());
            gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter());
            gsonBuilder.registerTypeAdapter(GroupPacket.class, new ByteModelJsonAdapter());


            byte[] byteModel = null;
            try {
                String jsonBackupData = gsonBuilder.create().toJson(qtBackupModel);

                // Closing the gzip stream writes its trailer, so toByteArray must come after
                // close; any serialisation or compression error is logged and leaves byteModel
                // null.
                if (jsonBackupData != null && jsonBackupData.length() != 0) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(os);
                    gz.write(jsonBackupData.getBytes(Charset.forName("UTF-8")));
                    gz.flush();
                    gz.close();
                    byteModel = os.toByteArray();
                }

            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
            byteModel = amInBackups ? byteModel : null;
            timber.log.Timber.d("backup size %d", byteModel != null ? byteModel.length : 0);

            if (byteModel != null) {

                // nonce and key are both taken from the SHA-256 of the password
                byte[] nonce = new byte[SodiumJNI.crypto_secretbox_noncebytes()];
                // Secretbox output is the plaintext length plus the MAC; with libsodium's 16-byte
                // MAC a 1000-byte gzip yields 1016 bytes.
                byte[] output = new byte[(byteModel.length + SodiumJNI.crypto_secretbox_macbytes())];
                byte[] nonceHash256 = AppUtils.sha256(pass.getBytes(kotlin.text.Charsets.UTF_8));
                // The nonce takes the first noncebytes (24 in libsodium) of the 32-byte digest,
                // and the key below is the whole digest.
                System.arraycopy(nonceHash256, 0, nonce, 0, SodiumJNI.crypto_secretbox_noncebytes());

                byte[] key = AppUtils.sha256(pass.getBytes(kotlin.text.Charsets.UTF_8));

                if (SodiumJNI.crypto_secretbox_easy(output, byteModel, byteModel.length, nonce, key) != 0) {
                    output = null;
                }

                encryptPayload = output;

                // The password is stored on the account first; the upload happens only if
                // applyBackupPassword returns true.
                if (applyBackupPassword(pass)) {

                    String contactData = AppUtils.encodeBase64(encryptPayload);

                    // Same request shape as retrieveBackup, plus the base64 ciphertext under
                    // value.
                    JSONObject jsonObjectRequest = k.a0.a0.b1(account);
                    try {
                        jsonObjectRequest.put("key", "contactBackup");
                        jsonObjectRequest.put("value", contactData);
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                    }

                    byte[] json = jsonObjectRequest.toString().getBytes();
                    byte[] payload = SecureChannel.encryptPayload(account, json);


                    ApiClient.Callback callback = new StoreCallback(this, listener);

                    webServiceApi.postWithAuth("application/chlorium-box",
                            AppUtils.encodeBase64(Encryption.concatArrays(Encryption.sha256(Encryption.concatArrays(Encryption.sha256(account.reLinkCode), Encryption.sha256(account.serverComponent))), account.authIdentitySign)),
                            payload,
                            webServiceApi.buildHttpsUrl("store.json"), callback);

                } else {
                    listener.onError("Error storing account data. Can not backup");
                    listener.onFinished();
                }
            } else {
                listener.onError("No contact available for backup");
            }

        } else {
            listener.onError("No contact available for backup");
        }
    }

    /**
     * The password stays assigned to the account even when the following d() call returns false.
     */
    public final boolean applyBackupPassword(String pass) {
        Account account = Account.Companion.getInstance();
        account.contactBackupPassword = pass;
        return Account.Companion.getInstance().d();
    }

    /**
     * onError carries a readable message; onFinished follows a successful upload or the
     * account-data failure.
     */
    public interface StoreListener {
        void onFinished();

        void onError(String message);
    }

    /**
     * onError receives 1 for a local failure, 2 for an empty backup, or the ApiClient code for a
     * transport error.
     */
    public interface RetrieveListener {

        void onRetrieved(RetrieveResponseModel retrieveResponseModel);

        void onError(int code);
    }

}
