/*
 * Builds the app's settings screen. The activity takes its services and preference store from the
 * application's AppComponent, then places SettingsFragment in the content view. The fragment loads
 * the preferences from XML, looks each one up by key and attaches click or change listeners to it.
 * Ringtone picker results come back through onActivityResult and are handed to the preference
 * change listeners, which save the URI in shared preferences and refresh the summaries. Contact
 * backup and key work runs on background threads and posts its results to the UI thread; exit and
 * logout stop the service and kill the process.
 */
package com.gartanex.qtconnect.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.EnterpriseConfiguration;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity;
import com.gartanex.qtconnect.ui.logcat.LogCatActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;
import com.gartanex.qtconnect.ui.test.TestActivityTwo;

import app.lock.preference.PasscodeSettingsFragment;
import app.lock.preference.ResetSessionCallback;
import app.lock.preference.ServerKeyCallback;
import app.base.BaseActivity;
import app.core.common.ui.mail.MailBodyBuilder;
import app.data.PreferenceStore;
import app.di.AppComponent;
import app.eventbus.AppConfig;
import app.eventbus.TimeUtilsKt;
import app.notify.Notifier;
import app.service.ContactBackup;
import app.service.KeyUpdater;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import k.a0.a0;

public class SettingsActivity extends BaseActivity
{
    /**
     * ContactBackup taken from appComponent.sessionState(); uploadContactBackup reads it through
     * the activity.
     */
    public ContactBackup backupService;
    /**
     * KeyUpdater taken from appComponent.serviceRegistry(); backupContacts uses it to fetch server
     * info.
     */
    public KeyUpdater contactBackupManager;

    /**
     * Preference store the fragment reads ringtone URIs, the server URL and the last backup time
     * from.
     */
    public PreferenceStore prefs;

    /**
     * The back stack holds an entry only after PasscodeClickListener pushes the passcode fragment,
     * so up pops that first. Otherwise it returns to MainActivity with CLEAR_TOP, which removes
     * activities above an existing MainActivity instance, and finishes this activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager m = getSupportFragmentManager();
        int backStackEntryCount = m.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            m.popBackStack();
        } else {
            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
       return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent appComponent = ((QTConnectApp) this.getApplication()).appComponent;
        // messageService, callManager and settings are not declared here, so they are fields
        // inherited from BaseActivity.
        messageService = appComponent.messageService();
        callManager = appComponent.chatState();
        settings = appComponent.preferenceStore();
        backupService = appComponent.sessionState();
        prefs = appComponent.preferenceStore();
        contactBackupManager = appComponent.serviceRegistry();
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Display the fragment as the main content.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(android.R.id.content, new SettingsFragment());
        mFragmentTransaction.commit();
    }

    @Override
    public void onCallServiceReady() {

    }


    /**
     * Preference screen that wires every setting to its action. Request codes 999 and 888 mean the
     * call and message ringtone, 15 and 16 mean the contact backup setup and password reset flows,
     * and 14 means the server URL screen.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
    {
        /**
         * A single Toast is kept and reused, so a new message replaces the one showing instead of
         * queueing behind it.
         */
        public Toast toast;
        public Preference callRingtonePreference;
        public Preference serverUrlPreference;
        public Preference logsPreference;
        public SettingsActivity activity;
        public Preference messageRingtonePreference;
        public Preference resetSessionPreference;
        public UserPreference profileCategory;
        public Preference relaunchPreference;
        public Preference exitPreference;
        public Preference reLoginPreference;
        public Preference contactBackupResetPreference;
        public Preference debugPreference;
        /**
         * Counts taps on the About entry; onAboutClick resets it to 0 on the fifth tap.
         */
        public int clickCount = 0;

        public Preference passcodePreference;
        public Preference contactBackupUploadPreference;

        /**
         * Static helper called from the backup onError callback; it refreshes the last-backup
         * summary even when the upload failed.
         */
        public static void updateBackupTimeOnFailure(SettingsFragment fragment) {
            fragment.updateLastBackupTime();
        }

        /**
         * Callers may be on background threads, so the toast is posted to the UI thread. It is
         * skipped if the fragment is detached, and it uses the application context so it does not
         * depend on the activity staying alive.
         */
        public static void showToastSafely(SettingsFragment fragment, String message) {
            if (fragment.isAdded() && fragment.getActivity() != null)
                fragment.getActivity().runOnUiThread(() ->
                        Toast.makeText(fragment.getActivity().getApplication(), message, Toast.LENGTH_SHORT).show());
        }

        /**
         * Asks the KeyUpdater to bring the current account's keys up to date and reports back
         * through a ResetSessionCallback bound to this fragment.
         */
        public static void updateSessionKeys(SettingsFragment fragment, KeyUpdater keyUpdater) {
            keyUpdater.ensureKeysUpToDate(Account.instance, new ResetSessionCallback(fragment));
        }

        /**
         * Replaces the "Updating..." summary set by the reset-session click with a string
         * resource. Like the other helpers, it does nothing once the fragment is detached.
         */
        public static void showResetStatus(SettingsFragment fragment, int stringId) {
             if (fragment.isAdded() && fragment.getActivity() != null)
                 fragment.getActivity().runOnUiThread(() ->
                         fragment.resetSessionPreference.setSummary(fragment.getString(stringId)));
        }

        public static void showToastResource(SettingsFragment fragment, int stringId) {
            if (fragment.isAdded() && fragment.getActivity() != null)
                fragment.getActivity().runOnUiThread(() ->
                        Toast.makeText(fragment.getActivity().getApplication(), stringId, Toast.LENGTH_SHORT).show());
        }

        /**
         * Change listener for the local transport preference: it casts the new value to Boolean
         * and stores it in AppConfig.offlineMode. Returning true lets the preference keep the new
         * value.
         */
        public static boolean setDebugEnabled(Preference preference, Object value) {
            AppConfig.offlineMode = (Boolean) value;
            return true;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Runs after the view exists; updateLastBackupTime also checks isAdded before it
            // touches the preferences.
            updateLastBackupTime();
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {

            // Every field below is looked up by key after this inflation, so a key missing from
            // the XML leaves its field null.
            setPreferencesFromResource(R.xml.setting, rootKey);
            activity = ((SettingsActivity) getActivity());
            callRingtonePreference = findPreference(getString(R.string.key_setting_notifications_call));
            messageRingtonePreference = findPreference(getString(R.string.key_setting_notifications_message));
            passcodePreference = findPreference(getString(R.string.key_passcode_screen));
            serverUrlPreference = findPreference(getString(R.string.key_config_server_url));
            logsPreference = findPreference(getString(R.string.key_setting_logs));
            resetSessionPreference = findPreference(getString(R.string.key_reset_secure_session));
            contactBackupUploadPreference = findPreference(getString(R.string.key_contact_backup_upload));
            contactBackupResetPreference = findPreference(getString(R.string.key_contact_backup_reset));
            relaunchPreference = findPreference(getString(R.string.key_relaunch));
            exitPreference = findPreference(getString(R.string.key_exit_app));
            reLoginPreference = findPreference(getString(R.string.key_re_login_app));
            debugPreference = findPreference(getString(R.string.key_setting_debug));
            // The profile entry is looked up by a literal key and cast to UserPreference, which
            // onResume uses to refresh it.
            profileCategory = (UserPreference) findPreference("preference_category_profile");
            profileCategory.setOnPreferenceClickListener(this::onProfileClick);

            // Tester options are hidden unless the flag is set
            if (!AppConfig.useCache) {
                // When the flag is off, both tester entries are removed and then their category.
                // The debugPreference field still holds the removed object, so the listener below
                // is attached but cannot be reached.
                Preference localTransport = findPreference(getString(R.string.key_setting_local_transport));
                PreferenceCategory testerCategory = (PreferenceCategory) findPreference(getString(R.string.key_pref_category_tester));
                testerCategory.removePreference(localTransport);
                testerCategory.removePreference(debugPreference);
                getPreferenceScreen().removePreference(testerCategory);
            }

            if (debugPreference != null) {
                debugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), TestActivityTwo.class);
                        startActivity(intent);
                        return true;
                    }
                });
            }


            // 888 and 999 are reused as selectors: updateRingtoneSummary and saveRingtoneUri treat
            // 999 as the call ringtone and anything else as the message ringtone.
            Uri message_ringtone = getRingtoneUri("message_ringtone_uri", Settings.System.DEFAULT_NOTIFICATION_URI);
            updateRingtoneSummary(message_ringtone, 888);

            Uri ringtone_uri = getRingtoneUri("call_ringtone_uri", Settings.System.DEFAULT_RINGTONE_URI);
            updateRingtoneSummary(ringtone_uri, 999);

            if(getActivity() !=null) {
                if(((SettingsActivity) getActivity()).prefs != null){
                // The default "Set server url" contains "Set", so an unset value shows a
                // placeholder; any stored value containing "Set" is treated the same way.
                String url =
                        ((SettingsActivity) getActivity()).prefs.preferences.getString("webservice_url", "Set server url");
                if(url.contains("Set")){
                    url = "Set server url ";
                }else {
                    if(url.isEmpty()){
                        // An empty stored value falls back to AppConfig.storageFileName before the
                        // scheme is added.
                        url =AppConfig.storageFileName;
                    }
                    Uri uri = new Uri.Builder().scheme("https").encodedAuthority(url).build();
                   url = uri.toString();
                }
                serverUrlPreference.setSummary( url);
            } }
            // The key passed here is the only one PasscodeClickListener accepts; any other key
            // throws AssertionError.
            passcodePreference.setOnPreferenceClickListener(new PasscodeClickListener("preference_category_app_passcode"));

            callRingtonePreference.setOnPreferenceClickListener(preference -> {

                Uri existingUri = getRingtoneUri( "call_ringtone_uri", Settings.System.DEFAULT_RINGTONE_URI);
                // Type 1 is RingtoneManager.TYPE_RINGTONE and type 2 below is TYPE_NOTIFICATION.
                // The current URI is passed so the picker opens with it selected.
                pickRingtone("Call ringtone",1, existingUri, 999);
                return true;
            });

            messageRingtonePreference.setOnPreferenceClickListener(preference -> {

                Uri existingUri = getRingtoneUri( "message_ringtone_uri", Settings.System.DEFAULT_NOTIFICATION_URI);
                pickRingtone("Message ringtone", 2, existingUri, 888);

                return true;
            });
            // Called by hand from onActivityResult with the picked Uri. It returns false so the
            // Preference does not store the value itself, because saveRingtoneUri has already
            // written it. Either branch ends as "None": a re-pick becomes null and a silent pick
            // becomes EMPTY, and both are stored as the EMPTY string.
            callRingtonePreference.setOnPreferenceChangeListener((preference, newValue) -> {

                Uri uri = (Uri) newValue;
                Uri ringtone = getRingtoneUri("call_ringtone_uri", Settings.System.DEFAULT_RINGTONE_URI);
                // Picking the current ringtone again clears it
                if (ringtone != null && ringtone.equals(uri))
                    uri = null;
                else if (uri == null)
                    uri = Uri.EMPTY;
                saveRingtoneUri(uri, 999);
                updateRingtoneSummary(uri, 999);
                return false;
            });

            // The message ringtone needs its own handler because on Android O and later it must
            // also rebuild the notification channel.
            messageRingtonePreference.setOnPreferenceChangeListener(this::onMessageRingtoneChanged);

            serverUrlPreference.setOnPreferenceClickListener(this::onServerUrlClick);
            logsPreference.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), LogCatActivity.class));
                return true;
            });

            String appVersion = "4.3.3";
            // The version string is passed as a format argument into the logs summary resource.
            logsPreference.setSummary( getResources().getString(R.string.setting_logs_summary, appVersion));

            // The reset entry shows "Updating..." at once and then runs backupContacts on a new
            // thread, so the network work stays off the UI thread.
            if(resetSessionPreference != null)
                resetSessionPreference.setOnPreferenceClickListener(pref -> {
                    resetSessionPreference.setSummary("Updating...");
                    new Thread(this::backupContacts).start();
                    return true;
                });
            // Enabled states are set before the listeners are attached; onBackupClick relies on
            // the reset entry's enabled state.
            refreshBackupPreferences();
           if(contactBackupUploadPreference != null) contactBackupUploadPreference.setOnPreferenceClickListener(this::onBackupClick);
           if(contactBackupResetPreference != null) contactBackupResetPreference.setOnPreferenceClickListener(this::onBackupPasswordReset);
            if(relaunchPreference != null) relaunchPreference.setOnPreferenceClickListener(this::onRelaunchClick);
            // Exit goes through restartApp, which stops the service and kills the process without
            // launching anything again.
            if(exitPreference != null) exitPreference.setOnPreferenceClickListener(preference -> {
                restartApp();
                return true;
            });
            if(reLoginPreference != null) reLoginPreference.setOnPreferenceClickListener(this::onLogoutClick);

            Preference aboutPreference = findPreference(getString(R.string.key_setting_about));
            aboutPreference.setSummary(appVersion + "(v189)");

            // The same local transport key as the tester entry; it only gets a listener when
            // useCache is true, because otherwise it was removed above.
            Preference checkUpdate = findPreference(getString(R.string.key_setting_local_transport));
            aboutPreference.setOnPreferenceClickListener(this::onAboutClick);

            if (AppConfig.useCache) {
                if (checkUpdate != null) {
                    checkUpdate.setOnPreferenceChangeListener(SettingsFragment::setDebugEnabled);
                }
            }

            Preference contactUsPreference = findPreference(getString(R.string.key_setting_contact_us));
            contactUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The mail body comes from MailBodyBuilder. The message/rfc822 type narrows
                    // the chooser to mail apps, and the support address comes from a string
                    // resource.
                    String messageBody = MailBodyBuilder.build(getActivity());
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            getString(R.string.text_qt_support_email)
                    });
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    return false;
                }
            });

        }

        /**
         * Opens the system ringtone picker with silent and default entries shown. The result
         * reaches onActivityResult under requestCode. The false return value is not used by the
         * click listeners.
         */
        public final boolean pickRingtone(String title, int ringtoneType, Uri existingUri, int requestCode) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
            startActivityForResult(intent, requestCode);
            return false;
        }

        public boolean onRelaunchClick(Preference preference) {
            Intent intent = new Intent(activity, MainActivity.class);
            // ProcessPhoenix kills the current process and starts a new one that opens
            // MainActivity.
            ProcessPhoenix.triggerRebirth(activity, intent);
            return true;
        }

        /**
         * Marks the account as logged out with error code 1006 and saves it before killing the
         * process, so the next launch sees the logged-out state.
         */
        public boolean onLogoutClick(Preference preference) {
            FirebaseCrashlytics.getInstance().log("Manual logout");
            Account account = Account.instance;
            account.isLoginSuccess = false;
            account.errorCode = 1006;
            account.save();
            restartApp();
            return true;
        }
        /**
         * Assumes QTConnectService.instance is set. The service is unbound and stopped first, then
         * every activity in the task is finished, and finally the process kills itself.
         */
        public final void restartApp(){
            QTConnectService.instance.onUnbind(new Intent(activity, QTConnectService.class));
            QTConnectService.instance.stopService(new Intent(activity, QTConnectService.class));
            if (activity != null) {
                activity.finishAffinity();
            }
            Process.killProcess(Process.myPid());
        }

        // Five taps on "About" share a copy of the local database
        public boolean onAboutClick(Preference preference) {
            // Tap 1 shows nothing; taps 2, 3 and 4 show 3, 2 and 1 taps remaining; tap 5 starts
            // the copy on a worker thread and sets the count back to 0.
            clickCount++;
            if (clickCount == 5) {
                showToast("Coping...");
                Executors.newCachedThreadPool().execute(this::shareDatabaseCopy);
                clickCount = 0;
            } else if (clickCount > 1 &&  clickCount < 5)
                showToast("Click " + (5 - clickCount) + " times more to copy");
            return false;
        }

        /**
         * A disabled reset entry means no backup password exists yet (see
         * refreshBackupPreferences), so the setup flow opens with request 15. Otherwise the upload
         * runs on a worker thread.
         */
        public boolean onBackupClick(Preference preference) {
           if (!contactBackupResetPreference.isEnabled()) {
                  startActivityForResult(new Intent(getActivity(), ContactBackupActivity.class).setAction("backup"), 15);
            } else {
                contactBackupUploadPreference.setSummary("Uploading backup...");
                Executors.newCachedThreadPool().execute(()->uploadContactBackup());
            }
            return true;
        }

        /**
         * Because of operator precedence, the editor opens if the enterprise config allows profile
         * pictures or if the bio is editable. The extra carries only the picture permission, so
         * the editor can allow bio editing alone.
         */
        public boolean onProfileClick(Preference preference) {
            EnterpriseConfiguration enterpriseConfig = QTConnectService.instance.messageService.enterpriseConfig;
            if (enterpriseConfig != null && enterpriseConfig.isProfilePictureAllow || Account.instance.isBioEditable) {
                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                intent.putExtra("bundle_is_profile_pic_allow",
                        enterpriseConfig != null && enterpriseConfig.isProfilePictureAllow);
                startActivity(intent);
            } else
                ((SettingsActivity) getActivity()).showShortResourceToastOnUiThread(R.string.activity_profile_feature_not_allow_picture);
            return false;
        }
        public boolean onBackupPasswordReset(Preference preference) {
            // The result comes back as request 16, which refreshes the backup time and enabled
            // states.
            startActivityForResult(new Intent(getActivity(), ContactBackupActivity.class).setAction("backup_password_reset"), 16);
            return true;
        }

       /**
        * An inner, non-static class so it can call the fragment's getActivity when it pushes the
        * passcode screen.
        */
       public class PasscodeClickListener implements Preference.OnPreferenceClickListener
        {
            public final String categoryKey;

            public PasscodeClickListener(String parentId) {
                this.categoryKey = parentId;
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if ("preference_category_app_passcode".equals(categoryKey)) {
                    Fragment fragment = new PasscodeSettingsFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);

                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(android.R.id.content, fragment);
                    // Adding to the back stack lets onSupportNavigateUp and Back return to this
                    // screen.
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                } else {
                    throw new AssertionError();
                }
                return true;
            }
        }
        /**
         * Safe to call from worker threads. The first call creates the toast with its message;
         * later calls reuse it and only change text, position and duration.
         */
        public void showToast(String message) {
            activity.runOnUiThread(() -> {
                if(toast == null){
                    toast =  Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            });
        }
        /**
         * On Android O and later the message sound is read from the service's notification
         * channel, because the channel owns it. Otherwise the value comes from shared preferences:
         * "file:" URIs are replaced by the default, the EMPTY string means no sound and gives
         * null, and any exception also gives null.
         */
        public Uri getRingtoneUri(String key, Uri default_value) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && key.equals("message_ringtone_uri") && QTConnectService.instance != null) {

                    return QTConnectService.instance.notificationHelper.getNotificationChannel().getSound();
                }
                PreferenceStore prefs = ((SettingsActivity) getActivity()).prefs;
                String value = prefs.preferences.getString(key, default_value.toString());
                if (value != null && value.startsWith("file:")) {
                    value = default_value.toString();
                }
                if (value.equals(Uri.EMPTY.toString()))
                    return null;
                return Uri.parse(value);
            } catch (Exception e) {
                return null;
            }

        }
        /**
         * Runs on an executor thread and stores the backup with the account's saved password. Both
         * callbacks reach the UI only through the guarded static helpers, and both refresh the
         * last-backup summary.
         */
        public final void uploadContactBackup() {

            ContactBackup backupService = ((SettingsActivity) getActivity()).backupService;
            String password = Account.instance.contactBackupPassword;
            backupService.storeBackup(password, new ContactBackup.StoreListener() {

                @Override
                public void onFinished() {
                    showToastSafely(SettingsFragment.this,
                            QTConnectApp.instance.getString(R.string.backup_upload_success));
                    SettingsFragment.this.updateLastBackupTime();
                }

                @Override
                public void onError(String status) {
                    updateBackupTimeOnFailure(SettingsFragment.this);
                    showToastSafely(SettingsFragment.this, status);
                }
            });
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (999 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    callRingtonePreference.getOnPreferenceChangeListener().onPreferenceChange(callRingtonePreference, uri);
                }
            } else if (888 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    messageRingtonePreference.getOnPreferenceChangeListener().onPreferenceChange(messageRingtonePreference, uri);
                }
            } else if (15 == requestCode || 16 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    updateLastBackupTime();
                    refreshBackupPreferences();
                }
            }
        }

        /**
         * A null pick becomes EMPTY and a re-pick of the current sound becomes null, so both are
         * saved as "None".
         */
        public boolean onMessageRingtoneChanged(Preference preference, Object newValue) {
            Uri uri = (Uri) newValue;
            Uri ringtone = getRingtoneUri("message_ringtone_uri", Settings.System.DEFAULT_NOTIFICATION_URI);
            // Picking the current ringtone again clears it
            if (ringtone != null && ringtone.equals(uri))
                uri = null;
            else if (uri == null)
                uri = Uri.EMPTY;

            // Channel sounds are fixed once created, so the channel is recreated with the new sound
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The replacement channel copies the old channel's name, importance, description,
                // lights and vibration, and gets an id from refreshChannelId. The old channel is
                // deleted only after the copy is built from it.
                NotificationChannel channel = QTConnectService.instance.notificationHelper.getNotificationChannel();
                Notifier notificationHelper = QTConnectService.instance.notificationHelper;
                NotificationChannel cn = new NotificationChannel(notificationHelper.refreshChannelId(), channel.getName(), channel.getImportance());
                cn.setDescription(channel.getDescription());

                cn.setSound(uri, channel.getAudioAttributes());
                cn.enableLights(channel.shouldShowLights());
                cn.setLightColor(channel.getLightColor());
                cn.enableVibration(channel.shouldVibrate());
                cn.setVibrationPattern(channel.getVibrationPattern());
                notificationHelper.getNotificationManager().deleteNotificationChannel(channel.getId());
                QTConnectService.instance.notificationHelper.getNotificationManager().createNotificationChannel(cn);
            }

            saveRingtoneUri(uri, 888);
            updateRingtoneSummary(uri, 888);
            return false;
        }
        /**
         * Looks for "temp-qtconnect.db" in the app's database directory and returns null if it
         * does not exist, so the caller can show the not-found toast.
         */
        public Intent buildDbShareIntent(Context context) {
           File dbFile = new QTConnectFile(activity.getDatabasePath("temp-qtconnect.db").getPath());
            if(dbFile.exists()){
            Uri fileUri = a0.A2(context, dbFile );
            Intent shareIntent = new Intent();
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType(h.a.q.g.d(context, fileUri));
            shareIntent.setAction(Intent.ACTION_SEND);
            return shareIntent;
            }
            return null;
        }
        /**
         * Runs on the executor thread started by onAboutClick. Any exception is printed and
         * reported with the shared toast on the UI thread.
         */
        public final void shareDatabaseCopy()
        {
            try {
                Intent shareIntent = buildDbShareIntent(activity.getApplicationContext());
                if (shareIntent != null) {
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_with)));
                } else {
                    showToast(activity.getString(R.string.file_share_error_file_not_exist));
                }
            } catch (Exception e){
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    if(toast == null){
                        toast =  Toast.makeText(getActivity(), "Error in db copy", Toast.LENGTH_LONG);
                    }
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setText("Error in db copy");
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                });
            }
        }

        /**
         * Null is saved as the EMPTY string, which getRingtoneUri reads back as null. Request code
         * 999 selects the call key; any other code selects the message key.
         */
        public final void saveRingtoneUri(Uri uri, int requestCode) {
            if (uri == null)
                uri = Uri.EMPTY;
            String key = 999 == requestCode ? "call_ringtone_uri"
                    : "message_ringtone_uri";
            PreferenceStore prefs = ((SettingsActivity) getActivity()).prefs;
            prefs.preferences.edit().putString(key, uri.toString()).apply();

        }
        /**
         * RingtoneManager may return null for the URI, and then the summary is left as it was. A
         * null or EMPTY URI shows "None" instead of the ringtone's title.
         */
        public final boolean updateRingtoneSummary(Uri uri, int requestCode) {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
            if (ringtone != null) {
                String summary = ringtone.getTitle(getActivity());
                if (uri == null || Uri.EMPTY.equals(uri))
                    summary = "None";
                if (requestCode == 999)
                    callRingtonePreference.setSummary(summary);
                else
                    messageRingtonePreference.setSummary(summary);
            }
            return  true;
        }
        public final void updateLastBackupTime() {
            if (isAdded() && getActivity() != null) {
                SettingsActivity activity = ((SettingsActivity) getActivity());

                // A stored time of 0, which is also the default when nothing was saved, shows
                // "Never"; any other value is formatted as a chat timestamp.
                long time = activity.prefs.preferences.getLong("contact_backup_last_time", 0);
                getActivity().runOnUiThread(() -> {
                    String timeString = time != 0 ? TimeUtilsKt.formatChatTimestamp(getActivity(), time) : "Never";
                    contactBackupUploadPreference.setSummary(getString(R.string.setting_contact_backup_upload_summary, timeString));

                });
            }
        }
        /**
         * With a saved password, both backup entries are enabled. Without one, reset is disabled
         * and upload is enabled only if the roster has contacts. A null account leaves both
         * unchanged.
         */
        public final void refreshBackupPreferences() {
            Account account = Account.instance;
            if (account != null) {
                if (!account.contactBackupPassword.isEmpty()) {
                    contactBackupUploadPreference.setEnabled(true);
                    contactBackupResetPreference.setEnabled(true);
                } else {
                    contactBackupResetPreference.setEnabled(false);
                    List<Contact> contacts = account.roster.getContacts();
                    contactBackupUploadPreference.setEnabled(!contacts.isEmpty());
                }
            }
        }
        @Override
        public void onResume() {
            super.onResume();
           ((SettingsActivity) getActivity()).getSupportActionBar().setTitle("Settings");
            if(profileCategory != null)
                profileCategory.refreshProfile();
        }

        /**
         * Runs on the thread started by the reset-session click. It asks the KeyUpdater for the
         * account's server info and passes itself and the updater to ServerKeyCallback.
         */
        public void backupContacts() {

            KeyUpdater context = ((SettingsActivity) getActivity()).contactBackupManager;
            context.fetchServerInfo(Account.instance, new ServerKeyCallback(this, context));

        }

        public boolean onServerUrlClick(Preference preference) {

            Activity activity1 = getActivity();

            Intent newActivity = new Intent(activity1, ServerUrlActivity.class);
            newActivity.putExtra("is_from_settings", true);
            // Started through the activity, so request 14's result goes to the activity's
            // onActivityResult, not this fragment's.
            activity1.startActivityForResult(newActivity, 14);
            return true;
        }

    }

}
