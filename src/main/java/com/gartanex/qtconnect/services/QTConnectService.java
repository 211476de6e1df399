package com.gartanex.qtconnect.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.profile.ProfilePicResponse;
import com.gartanex.qtconnect.model.profile.ProfilePicsRequest;

import app.network.ApiClient;
import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.transfer.FileTransferManager;
import app.listener.CountListener;
import app.service.MqttTransport;
import app.service.PreferenceWrapper;
import app.service.ProfilePicCallback;
import app.service.FileSendService;
import app.service.KeyUpdater;
import app.service.AmigoRequestHandler;
import app.service.CallManager;
import app.packet.handler.PacketDispatcher;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.eventbus.TimeUtilsKt;
import app.group.message.PacketFactory;
import app.notify.Notifier;
import app.upload.transfer.MediaTransfer;
import k.a0.a0;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.WorkManager;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.Call;
import okhttp3.Request;

/**
 * Foreground service that owns the MQTT connection, the broadcast receivers, the JobScheduler jobs
 * and the metadata retry loop. The static instance is set in onCreate and stays null until then.
 */
public class QTConnectService extends Service {

    public static QTConnectService instance;
    // Binder given to clients
    public final IBinder binder = new ServiceBinder();
    public MessageService messageService;
    public GroupService groupService;
    public PacketFactory topicResolver;
    public PacketDispatcher packetRouter;
    public PreferenceWrapper messageDispatcher;
    public FileSendService workerThread;
    public Notifier notificationHelper;
    public app.service.PacketDispatcher connectionRegistry;
    public PreferenceStore preferences;
    public CallManager storage;
    public MessageRepository groupStore;
    public AmigoRequestHandler eventHandler;
    public FileTransferManager connectivityHelper;
    public MediaTransfer fetchState;
    public ApiClient apiClient;
    public MqttTransport mqttConnection;
    public EventReceiver eventReceiver = new EventReceiver();
    public IdleReceiver idleReceiver = new IdleReceiver();
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public boolean foregroundStarted = false;
    /**
     * Set only by startFetchAttempt while the network is up. It is cleared by every success and
     * failure callback, and while it is set, runMetadataFetch and the "ui" action do nothing.
     */
    public boolean fetchInProgress = false;
    /**
     * Created with no explicit Looper, so it binds to the thread that constructs the service, the
     * main thread. Metadata retries therefore run there.
     */
    public final Handler handler = new Handler();
    /**
     * Failure count behind the back-off in onFetchFailure and IdleReceiver.onRetryFailure. Every
     * success callback resets it to 0.
     */
    public int retryCount = 0;
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initPowerManager();
        }
    };


    public static QTConnectService getInstance() {
        return instance;
    }

    /**
     * One Runnable instance is kept so that handler.removeCallbacks can cancel a pending retry. A
     * fresh method reference would not match the posted one and would leave duplicates queued.
     */
    public Runnable metadataFetchTask = this::runMetadataFetch;

    private void initPowerManager() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    // Posted on the main-thread handler as the delayed metadata retry
    public final void runMetadataFetch() {
        // Each guard returns silently. A skipped run posts no further retry, so the loop only
        // resumes on the next failure or trigger.
        if (fetchInProgress) return;
        if (!isLoggedIn()) return;
        if (!AppUtils.isDbMigrated(preferences)) return;
        if (!Account.instance.isRestorePending && AppUtils.isNetworkConnected(this)) {
            if (Account.instance.status != Account.State.ONLINE) {
                // Update flag 2 blocks every metadata fetch: here, in onStartCommand and in
                // IdleReceiver. initBackgroundWork clears it.
                if (Account.instance.isUpdateFlagSet(2)) {
                    timber.log.Timber.e("Force update to true please update the app", new Object[0]);
                } else {
                    GroupDataService.instance.fetchMetadata(
                            () -> startFetchAttempt(false),
                            this::onUserActiveSuccess,
                            this::onFetchFailure);
                }
            }
        }
    }

    /**
     * Logs whether a JobScheduler job was successfully scheduled.
     *
     * @param result   value returned by JobScheduler.schedule() —
     *                 equals JobScheduler.RESULT_SUCCESS (1) on success.
     * @param jobName  human-readable name of the job being scheduled,
     *                 used only in the log message.
     */
    public final void logJobScheduled(int result, String jobName) {
        if (result == JobScheduler.RESULT_SUCCESS) {
            timber.log.Timber.d("Successfully scheduled %sJobS at %s", new Object[]{jobName, TimeUtilsKt.formatNow()});
        } else {
            timber.log.Timber.d("Could not schedule %sJobS ", new Object[]{jobName});
        }
    }

    /**
     * Connects to the MQTT broker if the account is logged in.
     *
     * <p><b>First call (MQTT not yet initialised):</b> creates a new
     * {@link MqttConnection} from {@link #getServerDetails()}, registers its
     * event and packet listeners, sets up the subscriptions via
     * {@link #setupMqttSubscriptions(MqttQueryModel)}, adds it to the
     * application's registry and connects.</p>
     *
     * <p><b>Subsequent calls:</b> if the MQTT details were updated the
     * connection is reconnected with the new details, otherwise a simple
     * reconnect is performed.</p>
     */
    public void connectMqtt() {
        // Nothing is created or reconnected unless the account is logged in and isStatusOk holds.
        if (!isLoggedIn() || !Account.instance.isStatusOk()) return;

        // Check whether a live MqttConnection object already exists.
        MqttTransport mqtt = mqttConnection;

        // The field is read once into a local so the branches below act on a single object even if
        // onDestroy nulls the field meanwhile.
        if (mqtt == null) {
            // ── First initialisation ──────────────────────────────────────
            synchronized (this) {
                MqttQueryModel serverDetails = getServerDetails();
                if (serverDetails == null) {
                    timber.log.Timber.e("Server connection details is null", new Object[0]);
                    // Returning here leaves mqttConnection null, so the next call attempts the
                    // full initialisation again.
                    return;
                }

                mqttConnection = new MqttTransport(
                        this,
                        serverDetails
                );

                // ── Event listeners ──────────────────────────────────────
                mqttConnection.subscribeMany(messageService, 20);
                mqttConnection.subscribeMany(groupService, 20);
                // On every code 20 event, a non-forced profile fetch runs, which covers only
                // recently active conversations.
                mqttConnection.subscribeMany(
                        (EventBus.NoArgListener) event -> fetchProfilePictures(false),
                        20
                );
                mqttConnection.subscribeMany(messageService, 230);
                mqttConnection.subscribeMany(messageService, 240);
                mqttConnection.subscribeMany(groupService, 230);
                mqttConnection.subscribeMany(groupService, 240);

                // ── Packet listeners (called through their onEvent methods) ──
                mqttConnection.subscribe(210, new QTConnectService$2(this));
                mqttConnection.subscribe(250, new QTConnectService$3(this));

                // ── Connection lifecycle listener ─────────────────────────
                // Updates account status and propagates UI state changes
                // on each event: 10=CONNECTING, 20=CONNECTED, 30=DISCONNECTED
                EventBus.NoArgListener onConnectionEventListener = event -> {
                    // Events can arrive off the main thread. Status changes and the notification
                    // update are posted to the main looper so they happen in event order.
                    new Handler(Looper.getMainLooper()).post(() -> { // Re-post to main thread
                        switch (event) {
                            case 10:
                                getAccount().setStatus(Account.State.CONNECTING);
                                break;
                            case 20:
                                // Subscriptions are issued again on every connect, not only at
                                // first initialisation.
                                setupMqttSubscriptions(serverDetails);
                                getAccount().setStatus(Account.State.ONLINE);
                                getAccount().setLastOnline(System.currentTimeMillis());
                                groupStore.clearMessageTable(getAccount());
                                break;
                            case 30:
                                // Last-online is stamped and the message table cleared only when
                                // the drop ends an ONLINE period. A drop while CONNECTING keeps
                                // the earlier timestamp.
                                if (Account.instance.getStatus() == Account.State.ONLINE) {
                                    getAccount().setLastOnline(System.currentTimeMillis());
                                    groupStore.clearMessageTable(getAccount());
                                }
                                // ERROR means the broker dropped while the device still has a
                                // network. NO_INTERNET means the device has none.
                                getAccount().setStatus(AppUtils.isNetworkConnected(this) ?
                                        Account.State.ERROR : Account.State.NO_INTERNET);
                                break;
                        }
                        notifyStateChanged();// Notify listeners after the main-thread state change
                    });
                };

                mqttConnection.subscribeMany(onConnectionEventListener, 20, 30, 10);

                // ── Subscribe to MQTT topics ──────────────────────────────
                setupMqttSubscriptions(serverDetails);

                // Register the connection with the application's registry, once
                QTConnectApp.instance.settingsStore.listeners.remove(mqttConnection);
                QTConnectApp.instance.settingsStore.listeners.add(mqttConnection);
            }
            // Runs outside the lock and reads the server details again, so connect uses the latest
            // stored values.
            mqttConnection.updateModel(getServerDetails());
            // A newly built connection already uses the current details, so any pending update
            // flag is consumed here.
            Account.instance.isMqttInfoUpdated = false;
        } else if (Account.instance.isMqttInfoUpdated) {
            // ── Reconnect with updated server details ─────────────────────
            mqtt.updateModel(getServerDetails());
            // Cleared only after connect is called with the new details, so a throw in connect
            // leaves the flag for the next call.
            Account.instance.isMqttInfoUpdated = false;
        } else {
            // ── Simple reconnect with existing connection details ──────────
            mqtt.reconnect();
        }
    }

    /**
     * Schedules the {@link ValidateDateJobService} job that checks the device date.
     */
    public final void scheduleDateValidityJob() {
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = 333;
        // Cancelling job 333 first replaces any pending instance instead of adding one. onDestroy
        // cancels the same id.
        js.cancel(jobId);
        // Latency and deadline are both 10 ms, so the job runs as soon as any network is
        // available. Retries back off exponentially from 30 000 ms, and the job survives reboots.
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(this, ValidateDateJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(10)
                .setOverrideDeadline(10)
                .setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setPersisted(true)
                .build();
        int res = js.schedule(job);
        logJobScheduled(res, "DateValidity");
    }

    public void scheduleContactBackup() {
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = 444;
        js.cancel(jobId);
        // Job 444 runs after 10 * 1000 = 10 000 ms with the same network and back-off rules. It is
        // built against the application context.
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(QTConnectApp.instance, UploadContactBackupJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(10 * 1000)
                .setOverrideDeadline(10 * 1000)
                .setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setPersisted(true)
                .build();
        int res = js.schedule(job);
        logJobScheduled(res, "ContactBackup");
    }

    /**
     * Runs {@link KeyUpdater#update} for the current account.
     *
     * <p>Called from {@link #onStartCommand} when the network becomes
     * available and the signature certificate is no longer valid.</p>
     */
    public void fetchGroupMetadata() {
        // Despite its name, this method runs only a KeyUpdater.update for the current account,
        // with a null second argument.
        KeyUpdater keyUpdate = new KeyUpdater();
        keyUpdate.ensureKeysUpToDate(Account.instance, null);
    }

    /**
     * Requests profile pictures for contacts on a background thread: every
     * roster contact when forced, otherwise the contacts of conversations
     * with a message from the last two days.
     **/
    public void fetchProfilePictures(boolean isForceFetch) {
        // Each call starts a new raw Thread rather than using the executor. A forced call walks
        // the whole roster.
        Thread thread = isForceFetch ? new Thread(() -> {
            for (Contact pin : Account.instance.getRoster().getContacts()) {
                requestProfileUpdate(pin);
            }
        }) : new Thread(() -> {
            List<Conversation> conversations = messageService.getConversations();
            for (Conversation conversation : conversations) {
                long daysAgo = TimeUtilsKt.daysBetween(conversation.getLastDisplayableMessage().getTimeCreation(), System.currentTimeMillis());
                // Only conversations whose last displayable message is fewer than 2 days old by
                // TimeUtilsKt.daysBetween are refreshed.
                if (daysAgo < 2) {
                    Contact pin = conversation.loadContact();
                    requestProfileUpdate(pin);
                }
            }
        });
        thread.start();
    }

    /**
     * Requests a profile picture fetch for a contact that is neither deleted
     * nor deleted by the peer.
     */
    public void requestProfileUpdate(Contact contact) {
        // Null, deleted and peer-deleted contacts are skipped, so callers may pass loadContact
        // results unchecked.
        if (contact == null || contact.isDeleted() || contact.isDeletedByAmigo()) return;
        QTConnectApp.instance.settingsStore.onContactCertPacket(
                topicResolver.buildProbe(contact), contact);
    }

    /**
     * Fetches the MQTT topic strings of the groups from the local
     * database and subscribes to them with {@code mqttConnection.subscribeAll()}.
     *
     * <p>Called from {@link #setupMqttSubscriptions(MqttQueryModel)}.</p>
     */
    public void fetchGroupTopics() {
        // Guard: MQTT client must exist before we can subscribe to group topics
        if (mqttConnection == null) return;

        // Run on the executor to keep the database query off the main thread
        executor.execute(() -> {

            // The database read runs on the executor, away from the caller's thread.
            List<GroupDetail> groups = groupStore.getGroupsWithMqttTopic();

            // Collect the MQTT topic string from each group
            List<String> topicsList = new ArrayList<>();
            for (GroupDetail group : groups) {
                topicsList.add(group.mQTTTopic);
            }

            String[] topics = topicsList.toArray(new String[topicsList.size()]);

            // Subscribe to all group topics in one batch call with QoS 1
            if (topics.length > 0) {
                mqttConnection.subscribeTopicsAsync(topics, 1);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called by Android when the service is first created.
     *
     * <p>Lifecycle summary:</p>
     * <ol>
     *   <li>Inject the dependencies from the application component.</li>
     *   <li>Call {@link #startForeground(int, android.app.Notification)}.</li>
     *   <li>Register broadcast receivers for connectivity, time, screen, and
     *       Doze idle changes.</li>
     *   <li>If the user is already logged in, submit {@link #initBackgroundWork()}
     *       to the thread-pool.</li>
     * </ol>
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Inject the dependencies from the application component
        ((QTConnectApp) getApplication()).appComponent.injectService(this);
        // Set before any background work is submitted. initBackgroundWork reads instance and needs
        // it to be this service.
        instance = this; // Store the static reference for external callers

        // Notification id 2000 is also used by onStartCommand, so promoting the service again
        // replaces the same notification instead of adding one.
        startForeground(2000, notificationHelper.buildServiceNotification(Account.instance));
        foregroundStarted = true;

        // Register a broadcast receiver for network connectivity and time/date changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(eventReceiver, filter);

        // Register a broadcast receiver for screen on/off
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        // Register Doze-mode broadcast receiver on Android M+ so metadata
        // fetches can be triggered on idle-mode changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter idleFilter = new IntentFilter();
            idleFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            registerReceiver(idleReceiver, idleFilter);
        }

        // Only run background initialisation when there is an active user session.
        if (isLoggedIn()) {
            // Queue restore, job scheduling and worker enqueueing run off the main thread. Without
            // a session, none of it starts here.
            executor.execute(this::initBackgroundWork);
        }
    }

    /**
     * Returns the in-memory {@link Account} singleton.
     *
     * @return the current {@link Account} instance.
     */
    public Account getAccount() {
        return Account.instance;
    }

    /**
     * Returns the {@link Notifier} helper used to post
     * status notifications.
     *
     * @return the {@link Notifier} instance.
     */
    public Notifier getNotificationHelper() {
        return notificationHelper;
    }

    /**
     * Unregisters a {@link BroadcastReceiver} without crashing on the
     * {@link IllegalArgumentException} thrown when the receiver was never
     * registered.
     *
     * @param receiver the {@link BroadcastReceiver} to unregister.
     */
    public final void unregisterSafely(BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which happens for idleReceiver below API 23.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a new profile picture for one contact or all contacts.
     *
     * @return true if the operation succeeded.
     */
    public boolean fetchContactProfile(Contact contact) {
        // Returns true when there was nothing to request, when a request for all contacts
        // succeeded, or when the given contact's picture changed. Returns false when logged out,
        // when the request fails, or when the given contact's picture is unchanged.
        timber.log.Timber.d("Start profile fetcher...", new Object[0]);
        if (isLoggedIn()) {
            List<ProfilePicsRequest.PeerId> peerList = new ArrayList<>();
            // A null contact means every contact still in the roster. Each contact sends its last
            // fetch time and private channel.
            if (contact == null) {
                for (Contact contactIt : Account.instance.roster.getContacts()) {
                    if (contactIt.isInRoster()) {
                        peerList.add(new ProfilePicsRequest.PeerId(contactIt.profileImageLastFetchTime, contactIt.privateChannel));
                    }
                }
            } else if (contact.isInRoster()) {
                peerList.add(new ProfilePicsRequest.PeerId(contact.profileImageLastFetchTime, contact.privateChannel));
            }
            // An empty peer list sends no request and counts as success.
            if (!peerList.isEmpty()) {
                String encryptedMessage = a0.d1(peerList, Account.instance);
                String getDp = apiClient.buildHttpsUrl("get_dp_for.json");
                Response response = null;
                try {
                    timber.log.Timber.d("WebUrl %s", new Object[]{getDp});
                    Request.Builder builder = new Request.Builder();
                    builder.addHeader("Content-Type", "application/json");
                    builder.url(getDp);
                    builder.method("POST", okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryptedMessage));
                    Request request = builder.build();
                    // Any exception while building or executing the request is only logged. The
                    // response stays null and the error branch below runs.
                    response = apiClient.client.newCall(request).execute();
                } catch (Exception e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                }
                if (null != response && response.isSuccessful()) {//Success response
                    try {
                        String strResponse = response.body().string();
                        timber.log.Timber.d("fetchNewProfile: %s", new Object[]{strResponse});
                        ProfilePicResponse profilePicResponse = new Gson().fromJson(strResponse, ProfilePicResponse.class);
                        if (null != profilePicResponse && profilePicResponse.success) {
                            for (ProfilePicResponse.PeersData peer : profilePicResponse.peersData) {
                                Contact peerContact = Account.instance.roster.getContactByPrivateChannel(peer.peerId);
                                if (peer.dpChanged) {
                                    if (null != peerContact) {
                                        peerContact.setProfileImageUrl(peer.dpNormalUrl);
                                        peerContact.profileImageLastFetchTime = System.currentTimeMillis();
                                        peerContact.save();
                                        messageService.refreshChats();
                                        // For a single-contact request, the method returns as soon
                                        // as that contact's new picture is saved.
                                        if (contact != null && peerContact.qtPin.equals(contact.qtPin)) {
                                            return true;
                                        }
                                    }
                                } else if (peerContact != null && !peer.success && peer.reason.equals("peer_does_not_exist_or_no_dp")) {
                                    peerContact.setProfileImageUrl("");
                                    peerContact.profileImageLastFetchTime = System.currentTimeMillis();
                                    peerContact.save();
                                }
                            }
                            // A full-roster request counts as success once the response was
                            // processed, whether or not any picture changed.
                            return contact == null;
                        } else {
                            timber.log.Timber.e("ProfilePicResponse is null or false", new Object[0]);
                        }
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        timber.log.Timber.e(e);
                    }
                } else {
                    if (response != null) {
                        timber.log.Timber.e("Error fetchNewProfile %s", new Object[]{response.code()});
                        response.close();
                    } else
                        timber.log.Timber.e("Error fetchNewProfile", new Object[0]);
                }
            } else return true;
        }
        return false;
    }

    /**
     * Returns the current {@link MqttQueryModel} stored in the
     * local {@link MessageRepository}.
     *
     * @return the current {@link MqttQueryModel} instance, or {@code null}.
     */
    public MqttQueryModel getServerDetails() {
        // Returns null until groupStore is injected. connectMqtt treats null as "cannot connect
        // yet".
        return groupStore != null ? groupStore.getMqttQueryModel() : null;
    }

    /**
     * Returns the injected {@link FileTransferManager}.
     *
     * @return the {@link FileTransferManager} instance.
     */
    public FileTransferManager getConnectivityHelper() {
        return connectivityHelper;
    }

    /**
     * Initialises the background components of a logged-in user.
     * Called from {@link #onCreate()} inside {@code executor}.
     *
     * <p>Steps performed in order:</p>
     * <ol>
     *   <li>Restore the local transport preference when {@link AppConfig#useCache} is set.</li>
     *   <li>Restore the {@link MessageService} state and start the
     *       {@link MessageService}, {@link GroupService} and
     *       {@link FileSendService} threads.</li>
     *   <li>Register both services as observers with {@link PacketDispatcher}.</li>
     *   <li>Clear update flags 1 and 2 and save the account.</li>
     *   <li>Schedule the {@link GetInfoJobService}, {@link UpdateOwnKeyJobService}
     *       and {@link DailyJobService} jobs.</li>
     *   <li>Schedule the date-validity job if automatic time is disabled or
     *       the time is not in sync.</li>
     *   <li>Enqueue the daily periodic {@link ProfileFetchWorker},
     *       {@link FriendRequestWorker} and {@link ChannelPassWorker}.</li>
     *   <li>If the account has no profile picture URL, request it.</li>
     * </ol>
     */
    public final void initBackgroundWork() {
        // offlineMode is refreshed from preferences only when useCache is set. Otherwise it keeps
        // its current value.
        if (AppConfig.useCache) {
            // Read back whether the user enabled "local transport"
            AppConfig.offlineMode = preferences.readFlag(getString(R.string.key_setting_local_transport),
                    getResources().getBoolean(R.bool.local_transport));
        }

        MessageService messageService = this.messageService;

        // State is restored under the service lock before the worker threads start below, so they
        // begin with the restored queues and conversations.
        synchronized (messageService.lock) {
            messageService.restoreQueues();
            messageService.restoreConversations();
            messageService.restoreState();
        }

        messageService.refreshChats();

        // Start the 1:1 message worker thread if it is not already running
        if (!this.messageService.isAlive()) {
            this.messageService.start();
        }

        // Start the group-message worker thread if it is not already running
        if (!groupService.isAlive()) {
            groupService.start();
        }

        // Start the file-send worker thread if it is not already running
        if (!workerThread.isAlive()) {
            workerThread.start();
        }

        // Register messageService as an observer of incoming packets;
        // remove first to avoid duplicate registrations
        packetRouter.handlers.remove(this.messageService);
        packetRouter.handlers.add(this.messageService);

        // Register groupService as an observer of incoming group packets
        packetRouter.topicListeners.remove(groupService);
        packetRouter.topicListeners.add(groupService);

        // Flag 2 is the one checked before every metadata fetch, so clearing it here lets fetches
        // run again.
        Account.instance.clearUpdateFlag(1);
        Account.instance.clearUpdateFlag(2);

        Account.instance.save();

        // Get the system JobScheduler to schedule background tasks
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null, in which case no jobs are scheduled.
        if (js != null) {
            // Reschedule the GetInfoJobService
            js.cancel(222);
            // Jobs 222, 111 and 555 are cancelled and then rescheduled, and onDestroy cancels the
            // same ids. These use a linear 30 000 ms back-off, unlike the exponential one for 333
            // and 444.
            JobInfo.Builder builder = new JobInfo.Builder(222, new ComponentName(this, GetInfoJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(10L).setOverrideDeadline(10L).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR)
                            .setPersisted(true);
                    int res = js.schedule(builder.build());
            logJobScheduled(res, "Info");

            js.cancel(111);// Reschedule the UpdateOwnKeyJobService
            builder = new JobInfo.Builder(111, new ComponentName(this, UpdateOwnKeyJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(10L).setOverrideDeadline(10L).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR)
                            .setPersisted(true);
            res = js.schedule(builder.build());
            js.cancel(555);// Reschedule the DailyJobService
            // The daily job first runs after one minute, using DateUtils.MINUTE_IN_MILLIS = 60 000
            // ms for both latency and deadline.
            builder = new JobInfo.Builder(555, new ComponentName(this, DailyJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(DateUtils.MINUTE_IN_MILLIS).setOverrideDeadline(DateUtils.MINUTE_IN_MILLIS).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR)
                            .setPersisted(true);
                    js.schedule(builder.build());
            logJobScheduled(res, "UpdateKey");
        }
        // If the device's automatic date/time is disabled or the time is not
        // in sync, schedule the date validation job.
        if (!AppUtils.isTimeAutomatic(getApplicationContext()) || !preferences.preferences.getBoolean("time_in_sync", true)) {
            // "time_in_sync" defaults to true, so a missing key does not trigger the job. Only an
            // explicit false or automatic time being off does.
            scheduleDateValidityJob();
        }

        // Constraints for the periodic workers
        androidx.work.ExistingPeriodicWorkPolicy keepPolicy = androidx.work.ExistingPeriodicWorkPolicy.KEEP;
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(androidx.work.NetworkType.CONNECTED);
        constraintsBuilder.setRequiresBatteryNotLow(true);
        // The same constraints object is shared by all three periodic requests.
        Constraints profileConstraints = constraintsBuilder.build();

        // Daily periodic request that fetches profile pictures
        PeriodicWorkRequest.Builder profileWorkBuilder =
                new PeriodicWorkRequest.Builder(ProfileFetchWorker.class, 1L, TimeUnit.DAYS).setInitialDelay(1L, TimeUnit.MINUTES);
        profileWorkBuilder.setConstraints(profileConstraints);
        PeriodicWorkRequest profileFetch = profileWorkBuilder.build();

        // Same constraints and daily cycle for friend requests
        PeriodicWorkRequest.Builder friendRequestWorkBuilder =
                new PeriodicWorkRequest.Builder(FriendRequestWorker.class, 1L, TimeUnit.DAYS).setInitialDelay(2L, TimeUnit.MINUTES);
        friendRequestWorkBuilder.setConstraints(profileConstraints);
        PeriodicWorkRequest requestConnect = friendRequestWorkBuilder.build();

        // Same constraints and daily cycle for channel passes
        PeriodicWorkRequest.Builder channelUpdateWorkBuilder =
                new PeriodicWorkRequest.Builder(ChannelPassWorker.class, 1L, TimeUnit.DAYS).setInitialDelay(3L, TimeUnit.MINUTES);
        channelUpdateWorkBuilder.setConstraints(profileConstraints);
        PeriodicWorkRequest channelUpdate = channelUpdateWorkBuilder.build();

        WorkManager workManager = WorkManager.getInstance(getApplicationContext());

        // Enqueue all three periodic workers as unique work
        com.google.common.util.concurrent.ListenableFuture<Operation.State.SUCCESS> enqueue =
                workManager.enqueueUniquePeriodicWork("profile_fetch", androidx.work.ExistingPeriodicWorkPolicy.REPLACE, profileFetch).getResult();

        com.google.common.util.concurrent.ListenableFuture<Operation.State.SUCCESS> enqueue1 =
                workManager.enqueueUniquePeriodicWork("friendRequest", keepPolicy, requestConnect).getResult();

        com.google.common.util.concurrent.ListenableFuture<Operation.State.SUCCESS> enqueue2 =
                workManager.enqueueUniquePeriodicWork("channelPassRequest", keepPolicy, channelUpdate).getResult();

        // Request the account's own profile picture if it is not known yet
        if (Account.instance.profilePicUrl.isEmpty()) {
            // Uses the static instance. When called from onCreate it is this service, because
            // instance is set before the work is submitted.
            QTConnectService service = instance;
            timber.log.Timber.d("Start account profile fetcher...", new Object[0]);
            if (service.isLoggedIn()) {
                MqttQueryModel model = service.groupStore.getMqttQueryModel();
                ArrayList<ProfilePicsRequest.PeerId> peerList = new ArrayList<>();
                // The account's own channel is sent with a last fetch time of 0, unlike contacts,
                // which send their stored profileImageLastFetchTime.
                peerList.add(new ProfilePicsRequest.PeerId(0L, model.privateChannel));
                if (!peerList.isEmpty()) {
                    String requestBody = a0.d1(peerList, Account.instance);
                    ApiClient client = service.apiClient;
                    ProfilePicCallback callback = new ProfilePicCallback(service);
                    // Unlike fetchContactProfile, this request is asynchronous. Its result is
                    // handled by ProfilePicCallback.
                    client.postWithType(requestBody, client.buildHttpsUrl("get_dp_for.json"), "POST", callback);
                }
            }
        }
    }

    /**
     * Returns whether an account exists and its login succeeded.
     */
    public final boolean isLoggedIn() {
        Account account = Account.instance;
        // A missing Account counts as logged out.
        return account != null && account.isLoginSuccess;
    }

    /**
     * Called when the service is being torn down.
     *
     * <p>Cleans up system resources:</p>
     * <ul>
     *   <li>Unregister {@link EventReceiver} (connectivity + time receiver).</li>
     *   <li>Unregister the Doze {@link IdleReceiver}.</li>
     *   <li>Unregister the screen on/off receiver.</li>
     *   <li>Remove the MQTT connection from the registry and disconnect it.</li>
     *   <li>Cancel the JobScheduler jobs ({@code GetInfoJobService},
     *       {@code UpdateOwnKeyJobService},
     *       {@code UploadContactBackupJobService},
     *       {@link ValidateDateJobService},
     *       {@code DailyJobService}).</li>
     * </ul>
     */
    @Override
    public void onDestroy() {

        // Unregister the connectivity / time-change receiver to avoid leaks
        unregisterSafely(eventReceiver);

        // Unregister the Doze idle receiver
        unregisterSafely(idleReceiver);

        // Unregister the screen on/off receiver
        unregisterSafely(screenReceiver);

        // Shares the lock with connectMqtt's initialisation, so a half-built connection is never
        // torn down.
        synchronized (this) {
            if (mqttConnection != null) {
                // Remove the connection from the application's registry
                QTConnectApp.instance.settingsStore.listeners.remove(mqttConnection);
                // Disconnect from the MQTT broker on the connection's handler
                MqttTransport connection = mqttConnection;
                // isClosing is set before the disconnect is posted. The disconnect then runs on
                // the connection's own handler, which ensureHandler creates if needed.
                connection.stopped = true;
                connection.ensureStarted();
                connection.handler.post(() -> connection.closeClient());
                // Nulling the field makes the next connectMqtt build and register a fresh
                // connection.
                mqttConnection = null;

            }
        }
        // These ids must match the ones used when scheduling, otherwise jobs stay scheduled after
        // the service is gone.
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            // Cancel job id 222 (GetInfoJobService)
            js.cancel(222);

            // Cancel job id 111 (UpdateOwnKeyJobService)
            js.cancel(111);

            // Cancel job id 444 (contact backup upload)
            js.cancel(444);

            // Cancel job id 333 (date validity check)
            js.cancel(333);

            // Cancel job id 555 (DailyJobService)
            js.cancel(555);
        }
        // Clear the foreground flag and remove the foreground notification
        foregroundStarted = false;
        // true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Called by the OS each time a client calls {@code startService()} or
     * {@code startForegroundService()} on this service.
     *
     * <p>Ensures the service is in the foreground, then routes by intent action:</p>
     * <ul>
     *   <li>{@code "ui"} — runs the metadata fetch and MQTT connect sequence.</li>
     *   <li>{@code CONNECTIVITY_ACTION} — on network, resends pending messages,
     *       fetches metadata and connects; without network, disconnects MQTT.</li>
     *   <li>{@code "CONVERSATION OPENED"} — requests the contact's profile picture.</li>
     *   <li>{@code ACTION_DATE_CHANGED} / {@code ACTION_TIME_CHANGED} — reschedules the
     *       date-validity JobScheduler job.</li>
     * </ul>
     *
     * @param intent  The intent supplied to {@link Context#startService(Intent)},
     *                may be null on a redelivered START_STICKY restart.
     * @param flags   Additional data about this start request.
     * @param startId A unique integer representing this specific start request.
     * @return {@link Service#START_STICKY}, or {@link Service#START_NOT_STICKY}
     *         when the user is not logged in.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the service is no longer in the foreground state, promote it back
        if (!foregroundStarted) {
            // After the not-logged-in path clears the flag, a later start promotes the service
            // again with the same notification id.
            startForeground(2000, notificationHelper.buildServiceNotification(Account.instance));
            foregroundStarted = true;
        }

        // A null intent means the OS restarted the service after a kill (START_STICKY)
        if (intent == null) {
            // Nothing to do without an intent; fall through to return value
        } else if (intent.getAction() == null) {
            // A null action is also invalid — fall through to return value
        } else if (!isLoggedIn()) {
            // User is not authenticated — shut down the service immediately
            foregroundStarted = false;
            // NOT_STICKY stops the system from recreating a service that has no session.
            stopSelf();
            return Service.START_NOT_STICKY;
        } else {
            // A null action is handled above. Switching on a null String would throw
            // NullPointerException.
            String action = intent.getAction();
            // Route the incoming intent by its action string
            switch (action) {
                case "ui":
                    // Same gates as runMetadataFetch. An account that is already ONLINE skips the
                    // fetch.
                    if (fetchInProgress || !isLoggedIn() || !AppUtils.isDbMigrated(preferences) || Account.instance.isRestorePending ||
                            !AppUtils.isNetworkConnected(this) || Account.instance.status == Account.State.ONLINE)
                        return Service.START_STICKY;
                    if (Account.instance.isUpdateFlagSet(2)) {
                        timber.log.Timber.e("Force update to true please update the app", new Object[0]);
                        return Service.START_STICKY;
                    }
                    GroupDataService.instance.fetchMetadata(
                            () -> startFetchAttempt(false),
                            this::onUserActiveSuccess,
                            this::onFetchFailure);
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (!isLoggedIn() || Account.instance.isRestorePending || !AppUtils.isDbMigrated(preferences))
                        break;
                    if (AppUtils.isNetworkConnected(this)){ // Network is up
                        if (Account.instance.isUpdateFlagSet(2)) {
                            timber.log.Timber.e("Force update to true please update the app", new Object[0]);
                            return Service.START_STICKY;
                        }
                        // Pending messages are resent before any key update or metadata fetch
                        // begins.
                        messageService.resendPending(null);
                        // An invalid signature certificate triggers the key update on the executor
                        // instead of the profile refresh.
                        if (!AppUtils.isCurrentlyValid(Account.instance.getSignatureCertificate())) {
                            executor.execute(this::fetchGroupMetadata);
                        } else { // Check for the new Dp to fetch once
                            fetchProfilePictures(false);
                        } // Post the queue processing on the message service's handler
                        android.os.Handler handler = messageService.handler;
                        // Queue processing is skipped when the message service has no handler.
                        if (handler != null) {
                            handler.post(() -> messageService.processQueue());
                        }
                        timber.log.Timber.d("Network available", new Object[0]);
                        GroupDataService.instance.fetchMetadata(
                                () -> startFetchAttempt(false),
                                this::onNetworkChangeSuccess,
                                this::onFetchFailure);
                    } else {
                        // No network — disconnect MQTT
                        MqttTransport connection = mqttConnection;
                        // Unlike onDestroy, the field is kept, so the next network-up reuses this
                        // connection through connect.
                        if (connection != null) {
                            connection.stopped = true;
                            connection.ensureStarted();
                            connection.handler.post(() -> connection.closeClient());
                        }
                        Account.instance.setStatus(Account.State.NO_INTERNET);
                        notifyStateChanged();
                    }
                }
                    break;

                case "CONVERSATION OPENED":
                    // Intents without the conversation extra are ignored.
                    if (intent.hasExtra("BUNDLE_CONVERSATION")) {
                        // Extract the conversation UUID from the intent bundle
                        String convoUuid = intent.getStringExtra("BUNDLE_CONVERSATION");
                        Conversation convo = messageService.findConversation(convoUuid);
                        if (convo != null) {
                            // Request the contact's latest profile picture
                            Contact contact = convo.loadContact();
                            requestProfileUpdate(contact);
                        } else {
                            timber.log.Timber.e("Conversation object is null for conversation uuid %s", new Object[]{convoUuid});
                        }
                    }
                    break;
                // Sent by a notification's clear intent: with a conversation uuid that
                // conversation's notification goes, without one the summary.
                case "clear_notification": {
                    Conversation cleared = intent.hasExtra("uuid") ? messageService.findConversationByUuid(intent.getStringExtra("uuid")) : null;
                    if (cleared != null) {
                        notificationHelper.removeConversation(cleared);
                    } else {
                        notificationHelper.clear();
                    }
                }
                    break;
                // Both clock changes reschedule job 333, replacing any pending instance.
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    // Device clock was modified — reschedule the date-validity job
                    scheduleDateValidityJob();
                    break;
            }
        }
        // START_STICKY: the OS will recreate the service (with a null intent)
        // after termination.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        e.j.b.a.a.m.e_2.b();
        if (e.j.b.a.a.m.e_2.b.e()) {
            e.j.b.a.a.m.e_2.b();
            e.j.b.a.a.m.e_2.b.f(true);
        }
    }

    /**
     * On success, fetchInProgress and the back-off are reset, and then an existing connection is
     * reconnected with fresh details or a new one is built.
     */
    public void onNetworkChangeSuccess() {
        timber.log.Timber.d("Success group api performNetworkChangeActions", new Object[0]);
        fetchInProgress = false;
        retryCount = 0;
        MqttTransport connection = mqttConnection;
        if (connection == null) {
            connectMqtt();
        } else {
            connection.updateModel(getServerDetails());
        }
    }

    public void onUserActiveSuccess() {

        timber.log.Timber.d("Success group api performUserActiveActions", new Object[0]);
        fetchInProgress = false;
        retryCount = 0;
        MqttTransport connection = mqttConnection;
        if (connection != null) {
            connection.updateModel(getServerDetails());
        } else {
            connectMqtt();
        }
    }

    /**
     * Any exception in the task reports failure code 1003 to the listener instead of success.
     */
    public void runDailyTask(CountListener quotientTask) {
        timber.log.Timber.i("Daily task job started...");
        try {
            // Request profile pictures of all roster contacts
            for (Contact pin : Account.instance.getRoster().getContacts()) {
                requestProfileUpdate(pin);
            }
            // Remove a leading blank message from active group conversations
            for (GroupDetail grp : Account.instance.getRoster().getGroupDetailList()) {
                if (grp.isActive()) {
                    Conversation convo = messageService.findConversation(grp.getGroupIdentityKey());
                    if (convo != null && convo.getMessages().size() > 0) {
                        // Only the first message of each active group conversation is checked.
                        Message msg = (Message) convo.getMessages().get(0);
                        if (msg.isBlank()) {
                            convo.removeMessage(msg);
                            msg.delete();
                        }
                    }
                }
            }
            // Pass today's and yesterday's log file names
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            String todayDate = dateFormat.format(Calendar.getInstance().getTime());
            // Calendar.add rolls across month and year boundaries.
            cal.add(Calendar.DATE, -1);
            String yesterdayDate = dateFormat.format(cal.getTime());
            AppUtils.deleteOldLogs(todayDate + ".txt", yesterdayDate + ".txt");
            QTConnectService.getInstance().scheduleContactBackup();
            quotientTask.onClear();

        } catch (Exception e) {
            quotientTask.onCountChanged(1003);
        }
    }

    /**
     * Subscribes to the MQTT topics derived from the current server details.
     *
     * <p>Subscribes to the group topics via {@link #fetchGroupTopics()}, to
     * {@code "push"} with QoS 1 on the connection's handler, to the private
     * channel with QoS 0 and to {@code "M" + privateChannel} with QoS 1.</p>
     *
     * @param serverDetails  the current {@link MqttQueryModel} containing
     *                       the private channel.
     */
    public final void setupMqttSubscriptions(MqttQueryModel serverDetails) {
        // Requires mqttConnection and serverDetails to be non-null. Both callers in connectMqtt
        // run after the connection is built.
        fetchGroupTopics();
        MqttTransport connection = mqttConnection;
        connection.ensureStarted();
        // "push" is subscribed on the connection's handler. The two private-channel topics are
        // subscribed directly from the calling thread.
        connection.handler.post(() -> connection.subscribeTopic("push", 1));
        mqttConnection.subscribeTopic(serverDetails.privateChannel, 0);
        // The prefixed topic gets QoS 1 and the bare channel QoS 0. For example, channel "abc"
        // gives topics "abc" and "Mabc".
        mqttConnection.subscribeTopic(
                "M" + serverDetails.privateChannel, 1);
    }

    /**
     * Notifies the {@link MessageService.StateListener} and updates the
     * foreground notification to reflect the latest connection state.
     */
    public final void notifyStateChanged() {
        // The UI listener is optional. The foreground notification is always updated.
        MessageService.StateListener l = messageService.stateListener;
        if (l != null) {
            l.onStateChanged();
        }
        // Update the foreground notification
        notificationHelper.showServiceNotification(Account.instance);
    }

    /**
     * Called when a group-state fetch fails.
     *
     * <p>Marks the account status as {@link Account.State#ERROR} (or
     * {@link Account.State#NO_INTERNET}), increments {@link #retryCount},
     * and schedules the next retry using an escalating back-off table:</p>
     * <ul>
     *   <li>Attempts 1–29: linear ({@code retryCount × 1 000 ms}).</li>
     *   <li>Attempts 30–49: 30 seconds.</li>
     *   <li>Attempts 50–69: 5 minutes.</li>
     *   <li>Attempts 70+:   30 minutes.</li>
     * </ul>
     *
     */
    public final void onFetchFailure() {
        fetchInProgress = false;
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            Account.instance.setStatus(Account.State.ERROR);
        } else {
            Account.instance.setStatus(Account.State.NO_INTERNET);
        }
        notifyStateChanged();

        // The count is incremented before the delay is chosen, so the first failure waits 1 000
        // ms.
        retryCount++;
        int timeToRetry;
        // For example, count 5 waits 5 000 ms and 29 waits 29 000 ms. Counts 30 to 49 wait 30 000
        // ms, 50 to 69 wait 300 000 ms, and 70 or more wait 1 800 000 ms.
        if (retryCount < 30) {
            timeToRetry = retryCount * 1000;      // Linear back-off: up to 29 s
        } else if (retryCount < 50) {
            timeToRetry = 30000;                  // Fixed 30 s back-off
        } else if (retryCount < 70) {
            timeToRetry = 300000;                  // Fixed 5 min back-off
        } else {
            timeToRetry = 1800000;                  // Fixed 30 min back-off
        }
        // Removing first keeps at most one retry pending, no matter how many failures arrive.
        handler.removeCallbacks(metadataFetchTask);
        timber.log.Timber.d("Attempt count: %s, Next metadata fetch : %s", new Object[]{
                retryCount,
                TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + timeToRetry)});
        handler.postDelayed(metadataFetchTask, timeToRetry);
    }

    /**
     * With isTimeout true (the idle path), the status is not set to CONNECTING. Without a network,
     * fetchInProgress stays false.
     */
    public final void startFetchAttempt(boolean isTimeout) {
        // Check network connectivity before the fetch.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            fetchInProgress = true;
            if (!isTimeout) {
                // For active updates, set status to CONNECTING (signal progress).
                Account.instance.setStatus(Account.State.CONNECTING);
            }
        } else {
            // If there is no internet connection, immediately set status to NO_INTERNET
            Account.instance.setStatus(Account.State.NO_INTERNET);
        }
        notifyStateChanged();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called for later binds.
        return false;
    }

    /**
     * {@link Binder} subclass returned by {@link #onBind(Intent)}; bound activities reach the
     * message service through it.
     */
    public class ServiceBinder extends Binder {
        public MessageService getService() {
            return messageService;
        }
    }

    /**
     * Doze-mode broadcast receiver registered in {@link #onCreate()}.
     * On {@link PowerManager#ACTION_DEVICE_IDLE_MODE_CHANGED} it runs the
     * metadata fetch while an MQTT connection exists.
     */
    public class IdleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every exception is caught and logged so a failure cannot escape the broadcast
            // callback. The receiver reacts to both entering and leaving idle mode.
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                powerManager.isDeviceIdleMode();
                // Nothing happens until a connection exists and the database is migrated.
                if (mqttConnection != null && AppUtils.isDbMigrated(preferences)) {
                    if (!Account.instance.isUpdateFlagSet(2)) {
                        timber.log.Timber.d("Fetch metadata from idle", new Object[0]);
                        GroupDataService.instance.fetchMetadata(
                                () -> startFetchAttempt(true),
                                this::onIdleSuccess,
                                () -> onRetryFailure(QTConnectService.this));
                    } else {
                        timber.log.Timber.e("Force update to true please update the app", new Object[0]);
                    }
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }

        /**
         * Mirrors onFetchFailure and shares retryCount and metadataFetchTask, so idle failures and
         * other failures feed the same back-off.
         */
        private void onRetryFailure(QTConnectService service) {
            service.fetchInProgress = false;
            if (AppUtils.isNetworkConnected(service.getApplicationContext())) {
                Account.instance.setStatus(Account.State.ERROR);
            } else {
                Account.instance.setStatus(Account.State.NO_INTERNET);
            }
            service.notifyStateChanged();

            service.retryCount++;
            int timeToRetry;
            if (service.retryCount < 30) {
                timeToRetry = service.retryCount * 1000; // Linear back-off: up to 29 s
            } else if (service.retryCount < 50) {
                timeToRetry = 30000; // Fixed 30 s back-off
            } else if (service.retryCount < 70) {
                timeToRetry = 300000; // Fixed 5 min back-off
            } else {
                timeToRetry = 1800000; // Fixed 30 min back-off
            }
            service.handler.removeCallbacks(service.metadataFetchTask);
            timber.log.Timber.d("Attempt count: %s, Next metadata fetch : %s", new Object[]{
                    service.retryCount,
                    TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + timeToRetry)});
            service.handler.postDelayed(service.metadataFetchTask, timeToRetry);
        }

        public void onIdleSuccess() {
            timber.log.Timber.d("Success group api idle", new Object[0]);
            fetchInProgress = false;
            retryCount = 0;
            // Success on the idle path calls resume on the existing connection instead of connect.
            QTConnectService.this.mqttConnection.reconnectFromIdle(getServerDetails());
        }
    }
}
