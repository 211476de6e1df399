/*
 * Builds and posts the app's Android notifications: one per conversation with unread messages plus
 * a group summary, and call, missed-call, friend-request, update and foreground-service
 * notifications. Incoming messages enter through onMessageReceived, which fills
 * pendingConversations and calls updateMessageNotification; that drives showMessageNotification
 * for each conversation, and each of those calls reposts the summary (ID 100) through
 * showBundleNotification. removeConversation and clear take the same list lock to cancel
 * notifications, and on Android 8 and later removeConversation reposts the summary with a fresh
 * count when conversations remain. The constructor creates the NotificationManager and, on Android
 * 8 and later, the channels; every post is queued onto the main looper by postNotification. Fixed
 * IDs let each kind replace its own earlier notification: 2000 service, 3000 friend request, 3500
 * update, 6000 call, 7000 missed calls, and a conversation uuid's hash code for each chat.
 */
package app.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;

import app.eventbus.AppUtils;
import app.ui.widget.FileIconUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class NotificationDispatcher implements Notifier {

    /**
     * Static, so every instance shares it. It names the message channel: set in
     * getOrCreateNotificationManager, replaced by refreshChannelId, and read by the message,
     * update and friend-request builders and by getNotificationChannel.
     */
    public static String channelId;
    public final Context context;
    public final MessageService messageService;
    /**
     * Conversations that currently have a chat notification. Its monitor is the lock taken by
     * onMessageReceived, removeConversation and clear; addPendingConversation,
     * updateMessageNotification and showBundleNotification do not lock it themselves and rely on
     * those callers.
     */
    public List<Conversation> pendingConversations = new ArrayList<>();

    /**
     * onMessageReceived compares it by reference and skips messages of this conversation;
     * showMessageNotification reads its mode for the MOVE_TO_MAIN extra.
     */
    public Conversation currentConversation;
    public NotificationManager notificationManager;
    /**
     * Missed calls since the last resetMissedCalls; showMissedCallNotification raises it before
     * building its text.
     */
    public int missedCallCount;

    /**
     * The manager and, on Android 8 and later, every channel are created here, before any
     * notification is built.
     */
    public NotificationDispatcher(Context context, final MessageService messageService) {
        this.context = context;
        this.messageService = messageService;
        getOrCreateNotificationManager();
    }

    /**
     * Reposts the summary under ID 100 with a subtext built from the given unread total and the
     * number of pending conversations; below Android 8 nothing is posted. The total is supplied by
     * the caller and not recomputed here.
     */
    public final void showBundleNotification(int unreadCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String body;
            Resources res = context.getResources();
            // Example: unreadCount 5 with 2 pending conversations fills unread_multiple_chat with
            // the plural forms for 5 messages and 2 conversations.
            String messages = res.getQuantityString(R.plurals.x_messages, unreadCount, unreadCount);
            String conversations = res.getQuantityString(R.plurals.x_conversations, pendingConversations.size(), pendingConversations.size());
            body = context.getString(R.string.unread_multiple_chat, messages, conversations);

            // The low-importance bundle channel and this group key, which
            // showMessageNotification's builders also use, let Android gather the chat
            // notifications under this summary.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "bundle_channel_id");
            mBuilder.setGroup("bundle_channel_id");
            mBuilder.setGroupSummary(true);

            mBuilder.setSmallIcon(R.drawable.ic_notification_qt);
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
            Intent goIntent = new Intent(context, MainActivity.class);
            goIntent.putExtra("tab_pro", 1);
            goIntent.setAction(Intent.ACTION_VIEW);
            // Opens MainActivity on tab 1; request code 4245 keeps this PendingIntent apart from
            // the other MainActivity ones, which use 0, 1 and 2.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 4245, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            mBuilder.setCategory("msg");

            mBuilder.setSubText(body);

            postNotification(100, mBuilder.build());
        }
    }

    /**
     * @param message     message to notify about
     * @param notify      if notifications for this message should be "important"
     */
    public final void updateMessageNotification(final Message message, boolean notify) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // if we dont have any pending conversation, then cancel the notification and return
        if (pendingConversations.size() == 0) {
            getOrCreateNotificationManager().cancel(100);
            return;
        }

        // getActiveNotifications needs Android 6, so on older versions the summary counts as
        // absent and the multi-conversation branch runs whenever more than one conversation is
        // pending.
        boolean isSummaryExists = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                if (notification.getId() == 100) {
                    isSummaryExists = true;
                }
            }
        }

        // With no summary yet and several conversations, the list is walked in reverse and a notification
        // is posted per entry with a running unread total. Example: counts 2 and 3 pass 2, then 5.
        if (!isSummaryExists && pendingConversations.size() > 1) {
            int unreadSum = 0;
            for (int i = pendingConversations.size() - 1; i >= 0; i--) {
                Conversation conv = pendingConversations.get(i);
                unreadSum += conv.countUnread();
                // Each call reposts the summary, so the last one, at index 0, leaves it showing
                // the full total. Only the conversation that received the message shows that
                // message; the others show their last displayable one.
                showMessageNotification(conv == message.getConversation() ? message : conv.getLastDisplayableMessage(), notify, defaultSharedPreferences, unreadSum);
            }
        } else {
            // With a summary already showing, or only one pending conversation, just the message's
            // own conversation is reposted, but the summary still gets the total over all pending
            // conversations, e.g. counts 2 and 3 give 5.
            int unreadSum = 0;
            for (Conversation conv : pendingConversations) {
                unreadSum += conv.countUnread();
            }
            showMessageNotification(message, notify, defaultSharedPreferences, unreadSum);
        }
    }

    @Override
    public void showUpdateNotification() {
        // Posted under ID 3500 on the message channel with priority 1 (high) and all defaults
        // (-1); tapping opens MainActivity on tab 0.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setSmallIcon(R.drawable.ic_notification_qt);
        mBuilder.setCategory("call");
        mBuilder.setContentText("New QTConnect update available");
        mBuilder.setSound(null);
        mBuilder.setDefaults(-1);
        mBuilder.setPriority(1);
        mBuilder.setContentIntent(buildHomePendingIntent());
        postNotification(3500, mBuilder.build());
    }

    @Override
    public void removeConversation(Conversation conversation) {
        // Holding the list lock keeps the removal and the recount below consistent with a
        // concurrent onMessageReceived.
        synchronized (pendingConversations) {
            // The conversation's notification ID is its uuid's hash code, which removing it from the
            // list does not change for the others.
            getNotificationManagerCompat().cancel(conversation.uuid.hashCode());
            pendingConversations.remove(conversation);
            int unreadCount = 0;
            // Below Android 8 no summary is posted, so only the conversation's own notification is
            // cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (pendingConversations.size() == 0) {
                    // no pending conversation left: cancel the summary notification
                    getNotificationManagerCompat().cancel(100);
                } else {
                    // Example: B with 1 unread and C with 4 remain, so the summary is reposted
                    // with 5.
                    for (Conversation conv : pendingConversations)
                        unreadCount += conv.countUnread();
                    showBundleNotification(unreadCount);
                }
            }
        }
    }

    @Override
    public void cancelFriendRequest() {
        getNotificationManagerCompat().cancel(3000);
    }

    @Override
    public void clear() {
        // Only the summary ID 100 is cancelled; pendingConversations and each conversation's own
        // notification stay as they are.
        synchronized (this.pendingConversations) {
            final NotificationManagerCompat nm = getNotificationManagerCompat();
            nm.cancel(100);
        }
    }

    @Override
    public String refreshChannelId() {
        // Stores a new time-based ID in the static field, so later message, update and
        // friend-request builders use it; no channel is created for it here.
        return channelId = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void resetMissedCalls() {
        // Resetting the count makes the next missed call use the single-call text that names the
        // caller; 7000 is the ID showMissedCallNotification posts under.
        missedCallCount = 0;
        getNotificationManagerCompat().cancel(7000);
    }

    @Override
    public void cancelCallNotification() {
        // 6000 is the ID showCallNotification posts under.
        getNotificationManagerCompat().cancel(6000);
    }

    @Override
    public Conversation getCurrentConversation() {
        return this.currentConversation;
    }

    @Override
    public void showCallNotification(Contact from, byte[] QTPublicKey, boolean notify) {
        final String call_channel;
        // Only a call shown while the app is in the background with notify false uses the
        // high-importance call_channel; every other case goes to the silent channel_other.
        if (!QTConnectApp.instance.isInForeground && !notify) {
            call_channel = "call_channel";
        } else {
            call_channel = "channel_other";
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, call_channel);
        final int title = notify ? R.string.notification_outgoing_call : R.string.notification_incoming_call;
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(from.getDisplayName());
        mBuilder.setSmallIcon(R.drawable.ic_notification_qt);
        mBuilder.setContentText(context.getString(title));
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setSound(null);
        // Priority 1 (high) in the same background, notify-false case that picked call_channel,
        // otherwise -1 (low).
        mBuilder.setPriority(!QTConnectApp.instance.isInForeground && !notify ? 1 : -1);
        mBuilder.setCategory("call");
        mBuilder.setContentIntent(buildCallPendingIntent());
        mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        // The full-screen intent is left out only when the app is in the background and notify is
        // true.
        if (QTConnectApp.instance.isInForeground || !notify) {
            mBuilder.setFullScreenIntent(buildCallPendingIntent(), true);
        }

        // The launcher icon set above stays when the service runs but has no conversation for this
        // qtPin; a found conversation supplies its image, or a letter icon from its initials when
        // it has none.
        if (QTConnectService.instance != null) {
            final Conversation c = QTConnectService.instance.messageService.findConversation(from.qtPin);
            if (c != null) {
                Bitmap bitmap = c.imageIcon;
                if (bitmap == null)
                    bitmap = FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(c.getInitials()));

                if (bitmap != null)
                    mBuilder.setLargeIcon(bitmap);
            }
        } else {
            // Without a running service the letter icon comes from the contact's own initial.
            mBuilder.setLargeIcon(FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(from.getInitial())));
        }

        // Only non-notify calls get all defaults (-1). Both kinds post under 6000, so a new call
        // replaces the previous one and cancelCallNotification removes it.
        if (!notify) {
            mBuilder.setDefaults(-1);
        }
        postNotification(6000, mBuilder.build());
    }

    @Override
    public void onMessageReceived(Message message) {
        // Compared by reference: messages of the conversation set through setCurrentConversation
        // produce no notification here.
        final boolean CURRENT_CONV = currentConversation == message.getConversation();
        final boolean display_notification = message.status == 2;

        if (display_notification && !CURRENT_CONV) {
            synchronized (this.pendingConversations) {
                // Unmuted conversations notify; a muted one still does when it is in mode 1 and
                // the body contains the account's own qtPin. Example: a muted mode-1 chat receives
                // a body containing that pin and is notified; a muted mode-0 chat is not.
                if (!message.getConversation().isMute ||
                        (message.getConversation().mode == 1 &&
                                message.body != null && message.body.contains(Account.instance.qtPin))) {
                    addPendingConversation(message);
                    // notify is passed as true, so showMessageNotification applies the vibration
                    // and ringtone preferences.
                    updateMessageNotification(message, true);
                }
            }
        }
    }

    @Override
    public Notification buildServiceNotification(final Account account) {
        // A null account gives the fixed Processing... title and keeps the primary colour.
        String title = account != null ? AppUtils.getAccountStatusText(account, context) : "Processing...";
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_background");
        mBuilder.setOngoing(true);
        mBuilder.setSmallIcon(R.drawable.ic_notification_qt);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(buildMainPendingIntent(1));

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setCategory("service");
        mBuilder.setContentTitle(title);
        // A fixed when of 0, not the current time, so each repost of this ongoing notification
        // carries the same timestamp.
        mBuilder.setWhen(0);

        mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        // Any state other than ONLINE turns the colour to red800, so the primary colour set above
        // remains only when online or with no account.
        if (account != null && account.status != Account.State.ONLINE) {
            mBuilder.setColor(context.getResources().getColor(R.color.red800));
        }
        return mBuilder.build();
    }

    @Override
    // CALL SERVICES NOTIFICATION
    public void showServiceNotification(final Account account) {
        // Reposting under ID 2000 replaces the previous service notification with the account's
        // current status.
        postNotification(2000, buildServiceNotification(account));
    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        this.currentConversation = conversation;
    }

    @Override
    public void showMissedCallNotification(Contact from, byte[] QTPublicKey, boolean notify) {
        // The count rises before the text is built, so the first missed call reads the singular
        // form plus the caller's name, while e.g. the third reads 3 followed by the plural form
        // for 3, without a name.
        missedCallCount++;
        final String content;
        if (missedCallCount > 1) {
            content = missedCallCount + " " + context.getResources().getQuantityString(R.plurals.missed_call, missedCallCount);
        } else {
            content = context.getResources().getQuantityString(R.plurals.missed_call, missedCallCount) + " from " + from.getDisplayName();
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_other");

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setColor(context.getResources().getColor(R.color.red800));
        mBuilder.setSmallIcon(R.drawable.ic_call_missed_red_24dp);
        mBuilder.setCategory("call");
        mBuilder.setContentText(content);
        mBuilder.setSound(null);
        mBuilder.setDefaults(-1);
        mBuilder.setPriority(1);
        mBuilder.setContentIntent(buildHomePendingIntent());

        if (QTConnectService.instance != null) {
            final Conversation c = QTConnectService.instance.messageService.findConversation(from.qtPin);
            if (c != null) {
                Bitmap bitmap = c.imageIcon;
                if (bitmap == null)
                    bitmap = FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(c.getInitials()));
                if (bitmap != null)
                    mBuilder.setLargeIcon(bitmap);
            }
        } else {
            mBuilder.setLargeIcon(FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(from.getInitial())));
        }

        // Posted under 7000 each time, so successive missed calls update one notification until
        // resetMissedCalls cancels it.
        postNotification(7000, mBuilder.build());

    }

    @Override
    public NotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    @Override
    public void showFriendRequestNotification(Contact requestingContact) {
        // Posted under ID 3000, which cancelFriendRequest cancels; it auto-cancels on tap, plays
        // the default notification sound and opens MainActivity on tab 2.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_person_add_black_24dp);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setPriority(1);
        mBuilder.setContentText(context.getString(R.string.noti_friend_request, requestingContact.getDisplayName()));
        mBuilder.setContentIntent(buildMainPendingIntent(2));
        mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        // Dismissing it sends clear_notification to QTConnectService without a uuid.
        final PendingIntent deleteIntent = buildClearPendingIntent(null);
        mBuilder.setDeleteIntent(deleteIntent);
        // The requester's letter icon replaces the launcher icon whenever it can be drawn.
        final Bitmap bitmap = FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(requestingContact.getInitial()));
        if (bitmap != null)
            mBuilder.setLargeIcon(bitmap);
        postNotification(3000, mBuilder.build());

    }

    @TargetApi(26)
    @Override
    public NotificationChannel getNotificationChannel() {
        // Returns the system's channel for the current channelId, or null when no channel with
        // that ID exists.
        return this.notificationManager.getNotificationChannel(channelId);
    }

    public final PendingIntent buildMainPendingIntent(int tabIndex) {
        final Intent main = new Intent(context, MainActivity.class);
        main.putExtra("tab_pro", tabIndex);
        // The tab index doubles as the request code, so tabs 1 and 2 keep distinct PendingIntents;
        // with FLAG_UPDATE_CURRENT a later call for the same tab replaces the extras of the
        // earlier one.
        return PendingIntent.getActivity(context, tabIndex, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent buildCallPendingIntent() {
        final Intent call = new Intent(context, CallActivity.class);
        call.putExtra("BUNDLE_CALL_TIME", 0);

        // Request code 0 is also used by buildHomePendingIntent, but the two intents target
        // different activities, so they remain separate PendingIntents.
        return PendingIntent.getActivity(context, 0, call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent buildHomePendingIntent() {
        final Intent main = new Intent(context, MainActivity.class);
        // SINGLE_TOP delivers to a MainActivity already at the top instead of creating another.
        main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        main.putExtra("tab_pro", 0);
        return PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent buildClearPendingIntent(Conversation unreadConversation) {
        final Intent intent = new Intent(context, QTConnectService.class);
        intent.setAction("clear_notification");
        if (unreadConversation != null) {
            intent.putExtra("uuid", unreadConversation.uuid);
            // Extras do not count when Android matches PendingIntents, so a request code derived
            // from the uuid's hash separates conversations. Java's % keeps the sign, so the code
            // lies between 5501 and 6499; e.g. hash 1234 gives 6234.
            return PendingIntent.getService(context, 6000 + unreadConversation.uuid.hashCode() % 500, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Without a conversation, as for friend requests, the intent carries no uuid and uses
            // request code 0.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
    }

    public final NotificationManager getOrCreateNotificationManager() {
        // Created on first use only, which the constructor triggers, so the channel setup below
        // runs once per instance.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A fresh time-based ID is the fallback; the loop below replaces it with the ID of
                // an existing channel named Message Notification, the last one if several match,
                // so a restart reuses that channel instead of adding another.
                channelId = channelId = String.valueOf(System.currentTimeMillis());
                // create channel if not exist
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel notificationChannel : notificationChannels) {
                    if (notificationChannel.getName().equals("Message Notification")) {
                        channelId = notificationChannel.getId();
                    }
                }
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("qtconnect_chats", "Chats"));
                // Creating a channel whose ID already exists does not change its sound, so the
                // ringtone read below takes effect only when a new message channel ID is created.
                NotificationChannel channel = new NotificationChannel(channelId, "Message Notification", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(context.getString(R.string.app_name));
                Uri defaultRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                SharedPreferences defaultsp = PreferenceManager.getDefaultSharedPreferences(context);
                String uriPrefs = defaultsp.getString("message_ringtone_uri", defaultRingtoneUri.toString());

                // A stored file: URI is swapped for the default notification sound; a value equal
                // to Uri.EMPTY's string leaves the channel without sound.
                if (uriPrefs != null && uriPrefs.startsWith("file:")) {
                    uriPrefs = defaultRingtoneUri.toString();
                }

                Uri soundUri = uriPrefs.equals(Uri.EMPTY.toString()) ? null : Uri.parse(uriPrefs);
                channel.setSound(soundUri, null);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setGroup("qtconnect_chats");
                notificationManager.createNotificationChannel(channel);

                // Low-importance channel used by the summary from showBundleNotification.
                NotificationChannel bundle_channel = new NotificationChannel("bundle_channel_id", "Group Notification", NotificationManager.IMPORTANCE_LOW);
                bundle_channel.setGroup("qtconnect_chats");
                notificationManager.createNotificationChannel(bundle_channel);

                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("qtconnect_others", "Others"));
                // Silent default-importance channel used by missed calls and by calls that do not
                // go to call_channel.
                channel = new NotificationChannel("channel_other", "Silent Notification", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(context.getString(R.string.app_name));
                channel.setSound(null, null);
                channel.setGroup("qtconnect_others");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channel);

                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("qtconnect_calls", "Calls"));
                // High-importance channel without sound for calls shown in the background with
                // notify false; fully visible on the lock screen.
                channel = new NotificationChannel("call_channel", "Call Notification", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(context.getString(R.string.app_name));
                channel.setSound(null, null);
                channel.setGroup("qtconnect_calls");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);

                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("qtconnect_background", "QTConnect"));
                // Low-importance, badge-free channel for the ongoing notification from
                // buildServiceNotification.
                channel = new NotificationChannel("channel_background", "Background", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.app_name));
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setGroup("qtconnect_background");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return this.notificationManager;
    }

    public final NotificationManagerCompat getNotificationManagerCompat() {
        // A new compat wrapper is taken per call; callers use it for cancels, while posting goes
        // through the platform manager.
        return NotificationManagerCompat.from(context);
    }

    public final void postNotification(final int id, final Notification notification) {
        // Posting is queued on the main looper, so a notification appears after the caller
        // returns, in the order posts were made; the cancel calls elsewhere run at once on the
        // calling thread and are not queued behind these posts.
        new Handler(Looper.getMainLooper()).post(() ->
                getOrCreateNotificationManager().notify(id, notification));
    }

    public final void addPendingConversation(Message message) {
        // The first pending message seeds the list with every conversation in messageService that
        // is not up to date, so the summary counts them too. Example: empty list, A and B not up
        // to date, a message for C gives A, B, C; a message for A gives A, B.
        if (pendingConversations.isEmpty()) {
            final MessageService msgService = this.messageService;
            //retrieve all conversation pending
            ArrayList<Conversation> unreadConversations = new ArrayList<>();
            for (Conversation conv : msgService.conversations) {
                if (!conv.isUpToDate()) {
                    unreadConversations.add(conv);
                }
            }
            pendingConversations.addAll(unreadConversations);
        }

        final Conversation conversation = message.getConversation();
        // No duplicates, so each conversation is counted once.
        if (!pendingConversations.contains(conversation)) {
            pendingConversations.add(conversation);
        }
    }

    public final void showMessageNotification(final Message message, final boolean notify, final SharedPreferences defaultSpre, final int unreadCount) {
        // Posts one conversation's notification under its uuid's hash code, the ID
        // removeConversation cancels; unreadCount is only handed on to the summary.
        final Conversation conv = message.getConversation();
        //message unread in the conversation
        final int unread = conv.countUnread();

        Resources res = context.getResources();
        String text;
        // Mode 1 takes the group plural and any other mode the plain one; e.g. 3 unread in mode 1
        // gives the x_group_messages form for 3.
        if (conv.mode == 1) {
            text = res.getQuantityString(R.plurals.x_group_messages, unread, unread);
        } else {
            text = res.getQuantityString(R.plurals.x_messages, unread, unread);
        }


        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

        mBuilder.setContentTitle(conv.resolveDisplayName());
        mBuilder.setContentText(text);
        mBuilder.setSmallIcon(R.drawable.ic_notification_qt);

        final PendingIntent deleteIntent = buildClearPendingIntent(conv);
        mBuilder.setDeleteIntent(deleteIntent);
        final String conversationUid = conv.uuid;
        // Mode 0 opens PrivateChatActivity; every other mode opens GroupChatActivity.
        final Class activte = conv.mode == 0 ? PrivateChatActivity.class : GroupChatActivity.class;

        final Intent showConversationIntent = new Intent(context, activte);
        showConversationIntent.putExtra("BUNDLE_CONVERSATION", conversationUid);
        // MOVE_TO_MAIN is true only when the conversation currently set is in mode 1, whatever the
        // mode of the one being notified.
        boolean moveToMain = (currentConversation != null && currentConversation.mode == 1);
        showConversationIntent.putExtra("MOVE_TO_MAIN", moveToMain);
        showConversationIntent.setAction(Intent.ACTION_VIEW);
        // A separate request code per conversation keeps the content intents apart, as in
        // buildClearPendingIntent; here the range is 3501 to 4499, e.g. hash 1234 gives 4234 and
        // hash -1234 gives 3766.
        int requestCode = 4000 + conversationUid.hashCode() % 500;
        mBuilder.setContentIntent(PendingIntent.getActivity(context,
                requestCode, showConversationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        mBuilder.setCategory("msg");
        mBuilder.setGroupSummary(false);
        // The timestamp comes from the conversation's last displayable message, even when another
        // message was passed in.
        mBuilder.setWhen(conv.getLastDisplayableMessage().timeCreation);
        mBuilder.setShowWhen(true);
        mBuilder.setGroup("bundle_channel_id");

        Bitmap bitmap = conv.imageIcon;
        if (bitmap == null)
            bitmap = FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(conv.getInitials()));
        if (bitmap != null)
            mBuilder.setLargeIcon(bitmap);

        // A mode-1 message whose body contains the account's own qtPin replaces the unread-count
        // text with the mention text.
        if (conv.mode == 1 && message.body != null && message.body.contains(Account.instance.qtPin)) {
            mBuilder.setContentText("You mention in the group");
        } else if (!notify) {
            mBuilder.setSound(null);
        }

        // The summary is queued before this conversation's notification; a failure there is
        // recorded to Crashlytics so the conversation's own notification is still posted.
        try {
            showBundleNotification(unreadCount);
        } catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // A is the fallback when no ringtone preference is stored and selects the default
        // notification sound; a value equal to Uri.EMPTY's string sets no sound.
        final String uriPrefs = defaultSpre.getString("message_ringtone_uri", "A");
        final boolean vibrateOnNoti = defaultSpre.getBoolean("vibrate_on_notification", true);
        final boolean ledOnNoti = defaultSpre.getBoolean("led", true);
        final boolean headsUp = defaultSpre.getBoolean("notification_headsup", true);
        //notify about ringtone and vibration
        if (notify) {
            if (vibrateOnNoti) {
                // Values are milliseconds: wait 0, vibrate 210, pause 70, vibrate 70; with the
                // preference off, the single 0 gives no vibration.
                final long pattern[] = new long[]{0, 210, 70, 70};
                mBuilder.setVibrate(pattern);
            } else {
                mBuilder.setVibrate(new long[]{0});
            }
            if (!Uri.EMPTY.toString().equals(uriPrefs)) {
                if ("A".equals(uriPrefs)) {
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                } else {
                    final Uri uri = Uri.parse(uriPrefs);
                    try {
                        mBuilder.setSound(uri);
                    } catch (SecurityException e) {
                        // custom ringtone not readable: notify without it
                    }
                }
            }
        }
        mBuilder.setCategory("msg");
        // notify gives priority 1 (high), or 0 (default) while inCallScreen is set; otherwise -1
        // (low). On Android 8 and later the channel's importance and sound govern instead of the
        // builder's priority, sound and vibration.
        mBuilder.setPriority(notify ? (!QTConnectApp.instance.inCallScreen ? 1 : 0) : -1);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // With no defaults, the sound, vibration and lights set explicitly here are not overridden
        // by system defaults.
        mBuilder.setDefaults(0);
        if (ledOnNoti) {
            // Green light, 2000 ms on and 3000 ms off, when the led preference is on.
            mBuilder.setLights(0xFF00FF00, 2000, 3000);
        }
        final Notification noti = mBuilder.build();
        // The ID is the hash code of this conversation's uuid.
        postNotification(conv.uuid.hashCode(), noti);
    }
}
