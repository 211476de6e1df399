/*
 * Keeps an MQTT connection alive on Android by driving the client's keep-alive from AlarmManager
 * alarms rather than a timer thread. init stores the client and builds the receiver. start
 * registers that receiver for a client-specific broadcast and arms the first alarm. Each alarm
 * takes a partial wake lock, asks the client to check for activity and drops the lock when the
 * resulting ping ends. stop cancels the alarm and unregisters the receiver, and init must run
 * before start because both start and the receiver's tag read the client id.
 */
package app.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

public class AlarmPinger implements MqttPingSender {
    public Context context;
    public ClientComms client;
    public BroadcastReceiver wakeReceiver;
    public PendingIntent alarmIntent;
    /**
     * Alias for this instance; the inner receiver reads the client through it when its tag field
     * is initialized.
     */
    public AlarmPinger self;
    /**
     * Set by start after the alarm is armed and cleared by stop; stop unregisters the receiver
     * only while it is set, so a repeated stop does not unregister twice.
     */
    public volatile boolean running = false;

    public AlarmPinger(Context c) {
        if (c == null)   {
            throw new IllegalArgumentException("Neither context nor client can be null.");
        } else {
            this.context = c;
            this.self = this;
        }
    }

    @Override
    public void init(ClientComms comms) {
        this.client = comms;
        // The receiver is built after client is assigned because its wakeLockTag initializer reads
        // the client id at construction.
        this.wakeReceiver = new AlarmReceiver();
    }

    /**
     * Registers the alarm receiver under an action named after the client id and schedules the
     * first ping one keep-alive interval ahead.
     */
    @Override
    public void start() {
        String action = "app.service.AlarmPinger." + client.getClient().getClientId();
        context.registerReceiver(wakeReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for the same
        // action, and setPackage keeps the broadcast inside this app so the non-exported receiver
        // still gets it.
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        schedule(client.getKeepAlive());
        running = true;
    }

    @Override
    public void stop() {
        // The alarm is cancelled whenever a PendingIntent exists, even if running was never set.
        if (alarmIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }
        if (running) {
            running = false;
            try {
                context.unregisterReceiver(wakeReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Turns the relative delay into an absolute wall-clock time, e.g. a keep-alive of 60000 ms
        // at time T fires at T + 60000; reusing alarmIntent replaces any alarm still pending.
        long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire during Doze; older
        // releases use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(0, nextAlarmInMilliseconds, alarmIntent);
        } else {
            alarmManager.setExact(0, nextAlarmInMilliseconds, alarmIntent);
        }
    }

    public class AlarmReceiver extends BroadcastReceiver {
        public PowerManager.WakeLock wakeLock;
        public final String wakeLockTag = "app_wakelock" + self.client.getClient().getClientId();

        @Override
        @SuppressLint({"Wakelock"})
        public void onReceive(Context context, Intent intent) {
            long curr = System.currentTimeMillis();
            PowerManager pm = (PowerManager) AlarmPinger.this.context.getSystemService(Context.POWER_SERVICE);
            if (pm!=null){
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                // The 30-second timeout releases the lock even if neither listener callback ever
                // runs.
                wakeLock.acquire(TimeUnit.SECONDS.toMillis(30));
            }
            ClientComms comms = AlarmPinger.this.client;
            // Whichever way the ping ends, this listener drops the wake lock taken above.
            IMqttActionListener pingListener = new IMqttActionListener() {
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String alarmRecord = wakeLockTag;
                    long recentCheckOut = System.currentTimeMillis();
                    if (wakeLock!=null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    String alarmRecord = wakeLockTag;
                    long recentCheckOut = System.currentTimeMillis();
                    if (wakeLock!=null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            };
            // ClientComms hands any failure of the ping to its own error path and returns null.
            MqttToken t = comms.checkForActivity(pingListener);
            if (t==null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
