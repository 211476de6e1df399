/*
 * Owns a Paho asynchronous MQTT client: it builds the client against a relay picked at random from
 * the query model, connects it, replays a per-QoS topic table after each connect and retries with
 * growing delays on failure. Every connect raises a generation number, and listeners and delayed
 * retries carry the number they were made with, so work from an older connection is dropped.
 * Outgoing packets arrive through the packet-listener methods and are published on the inherited
 * handler thread. Incoming messages are filtered, acknowledged manually and put on a bounded queue
 * that a dedicated thread drains into numbered events.
 */
package app.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.eventbus.TimeUtilsKt;
import app.wire.packet.BasePacket;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

import k.a0.a0;

import org.eclipse.paho.client.mqttv3.MqttException;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;

public class MqttTransport extends EventBus implements ExtendedPacketListener {

    /**
     * Thread running processMessageQueue; ensureStarted replaces it when it is null or has ended.
     */
    public Thread messageThread = null;
    public final Context context;
    public org.eclipse.paho.client.mqttv3.MqttAsyncClient mqttClient = null;

    /* Connection Start */
    public int reconnectAttempts = 0;
    public MqttQueryModel queryModel = null;
    public boolean stopped = false; // connect() returns early while set
    /**
     * Holds at most 100 received messages; put blocks the Paho callback thread while the queue is
     * full, until the processing thread takes one.
     */
    public final ArrayBlockingQueue<Pair<String, MqttMessage>> messageQueue = new ArrayBlockingQueue<>(100);
    /* Connection Ends */

    /* Messaging Configuration */
    public final String[][] subscriptions = new String[3][];
    /* Connection Properties Start */
    public MqttConnectOptions connectOptions = null;
    /**
     * Raised by one for every connect that gets past its early checks and read through the
     * synchronized getGeneration.
     */
    public int generation = 0;
    /**
     * True while connect runs; reconnect and updateModel skip their work while it is set.
     */
    public boolean connecting = false;
    public final Runnable messageLoop = this::processMessageQueue;
    /**
     * Set when a verified encrypted message is queued and cleared after a successful connect or
     * manual ack; while set, messageArrived drops packets with ids 81 to 89 without acking them.
     */
    public volatile Boolean ackPending = Boolean.FALSE;

    public void subscribeTopic(String topic, int qos) {
        String[] t = new String[1];
        t[0] = topic;
        setSubscriptions(t, qos);
    }

    public void unsubscribe(String[] t) {
        unsubscribeTopics(t);
    }

    public static class ServerSetupException extends Exception {
        public ServerSetupException(String message, Exception e) {
            super(message, e);
        }
    }

    public MqttTransport(Context context, MqttQueryModel queryModel) {
        this.context = context;
        // Slot i holds the topics wanted at QoS i; all three start empty so resubscribeAll and
        // setSubscriptions can read them without null checks.
        subscriptions[0] = new String[0];
        subscriptions[1] = new String[0];
        subscriptions[2] = new String[0];

        createClient(queryModel);
    }

    public final void createClient(MqttQueryModel queryModel) {
        try {
            // An existing client is detached from its callback, disconnected with up to 5 seconds'
            // wait, then closed and dropped; a failed disconnect is logged and the close still
            // runs.
            if (mqttClient != null) {
                try {
                    mqttClient.setCallback(null);
                    try {
                        if (mqttClient.isConnected()) {
                            MqttToken token = (MqttToken) mqttClient.disconnect();
                            token.waitForCompletion(5000);
                        }
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                    }
                    mqttClient.close(true);
                    mqttClient = null;
                } catch (MqttException e) {
                    timber.log.Timber.e(e);
                }
            }

            this.queryModel = queryModel;
            // A fresh in-memory persistence per client means no in-flight message state carries
            // over to the next client.
            org.eclipse.paho.client.mqttv3.persist.MemoryPersistence persistence = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();

            // A missing or empty relay list raises a RuntimeException that the outer catch turns
            // into a process exit.
            if (queryModel.mqttServer == null || queryModel.mqttServer.size() <= 0) {
                timber.log.Timber.e("No server host found");
                FirebaseCrashlytics.getInstance().log("MQTTTransport :No server host found");
                throw new RuntimeException("MQTTTransport :No server host found");
            }

            Random rand = new SecureRandom();
            // SecureRandom picks a uniform index, e.g. 0, 1 or 2 with three relays, so successive
            // clients may land on different relays.
            int index = rand.nextInt(queryModel.mqttServer.size());

            RelayResources.Relay relay = queryModel.mqttServer.get(index);
            String host = relay.host;
            String port = String.valueOf(relay.port);

            String url = "Android_" + Account.instance.getPaddedQtPin();

            String cleanUrl = AppUtils.buildServerUrl(host, port, true);
            timber.log.Timber.d("Mqtt Server Url : %s:%s", host, port);

            AlarmPinger pinger = new AlarmPinger(this.context);
            // The second argument is the Paho client id, "Android_" followed by the padded pin;
            // the AlarmPinger becomes the client's ping sender.
            mqttClient = new org.eclipse.paho.client.mqttv3.MqttAsyncClient(cleanUrl, url, persistence, pinger);
            // With manual acks a message stays unacknowledged until messageArrivedComplete is
            // called, which messageArrived and onStatusChanged do.
            mqttClient.setManualAcks(true);

            try {
                connectOptions = a0.X1(queryModel, host);
            } catch (ServerSetupException e) {
                timber.log.Timber.e(e);
                dispatchNoArgs(30); // disconnected
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public final synchronized int getGeneration() {
        return generation;
    }

    public final void connect(int contextGeneration, String killedBy) {
        // A contextGeneration of 0 skips the check; a non-zero value must equal the current
        // generation, e.g. a retry posted at generation 4 returns once another connect has raised
        // it to 5.
        if (contextGeneration != 0 && contextGeneration != getGeneration())
            return;

        if (stopped)
            return;

        // Raising the generation first makes every listener and retry from earlier attempts stale
        // before the new client exists.
        int connectGen = getGeneration() + 1;
        synchronized (this) {
            generation = connectGen; //creates a memory barrier
        }
        setConnecting(true);

        PowerManager.WakeLock wakeLock = null;
        PowerManager pm = null;
        if ((pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE)) != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.example.app:Ping");
            // A 5-second partial wake lock covers the attempt; finally releases it if still held.
            wakeLock.acquire(5000L);
        }
        timber.log.Timber.d("Client is connecting... %s", killedBy);

        // Each attempt disconnects and rebuilds the client, also when the disconnect throws, so
        // connect starts from a fresh client built from the current queryModel.
        if (mqttClient != null) {
            try {
                mqttClient.setCallback(null);
                if (mqttClient.isConnected()) {
                    MqttToken t = (MqttToken) mqttClient.disconnect();
                    t.waitForCompletion(5000);
                }
                createClient(queryModel);
            } catch (Exception e) {
                timber.log.Timber.e(e);
                createClient(queryModel);
            }
        }

        try {
            dispatchNoArgs(10); // connecting
            MessageListener listener = new MessageListener(generation);
            mqttClient.setCallback(listener);
            // This blocks for up to 30 seconds, then again per resubscribe; a failure reaching
            // here as MqttException takes the retry path, while other exceptions skip it and only
            // run finally.
            MqttToken token = (MqttToken) mqttClient.connect(connectOptions, null, null);
            token.waitForCompletion(30000);
            resubscribeAll();

            dispatchNoArgs(20); // connected
            timber.log.Timber.d("Client is connected");
            reconnectAttempts = 0;
            this.setAckPending(false);
        } catch (MqttException ex) {
            timber.log.Timber.e(ex);
            timber.log.Timber.e("Reconnect time: %d", (Object) reconnectAttempts);
            dispatchNoArgs(30); // disconnected

            reconnectAttempts++;
            long reconnectTime;
            // Delay in milliseconds: attempts 1 to 63 wait attempts × 300 plus 300, e.g. 600 after
            // the first failure and 19200 after the 63rd; attempts 64 to 69 wait 300300, later
            // ones 1800300.
            if (reconnectAttempts < 64) {
                reconnectTime = reconnectAttempts * 300;
            } else if (reconnectAttempts < 70) {
                reconnectTime = 300000;
            } else {
                reconnectTime = 1800000;
            }
            reconnectTime += 300;
            timber.log.Timber.d("Next retry time : %s", TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + reconnectTime));
            ensureStarted();
            // The retry keeps the generation of this attempt, so it does nothing once a newer
            // attempt has started. A set stopped flag also ends the retry chain.
            handler.postDelayed(() -> {
                if (connectGen != getGeneration())
                    return;
                createClient(queryModel);
                connect(connectGen, "reconnectWithDelay");

            }, reconnectTime);

        } finally {
            // Runs on every exit, so connecting never stays set after a throw.
            setConnecting(false);

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public final void closeClient() {
        // Disconnects only; the client object is kept, so isConnected reports false afterwards and
        // publish drops messages until the next connect.
        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    MqttToken t = (MqttToken) mqttClient.disconnect();
                    t.waitForCompletion(5000);
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }


    public final void resubscribeAll() throws MqttException {
        // Each non-empty slot is subscribed in one call with every topic at that slot's QoS, and
        // the one-topic branch makes the same call; the first failing wait throws and leaves the
        // later slots unsubscribed.
        for (int qos = 0; qos < 3; qos++) {
            String[] topics = subscriptions[qos];

            if (topics.length == 1) {
                MqttToken t = (MqttToken) mqttClient.subscribe(new String[]{topics[0]}, new int[]{qos}, null, null);
                try {
                    t.waitForCompletion(30000);
                } catch (MqttException e) {
                    throw e;
                }
            } else if (topics.length > 1) {
                int[] qoses = new int[topics.length];
                Arrays.fill(qoses, qos);
                MqttToken t = (MqttToken) mqttClient.subscribe(topics, qoses, null, null);
                try {
                    t.waitForCompletion(30000);
                } catch (MqttException e) {
                    throw e;
                }
            }
        }
    }

    public void reconnect() {
        stopped = false;

        boolean alreadyConnecting;
        synchronized (this) {
            alreadyConnecting = connecting;
        }
        // connect runs on the handler thread so the caller does not block, and connect(0) goes
        // ahead whatever the generation.
        if (!alreadyConnecting) {
            ensureStarted();
            handler.post(() -> {
                if (mqttClient == null)
                    createClient(queryModel);
                connect(0, "reconnect");
            });
        }
    }

    public void updateModel(MqttQueryModel queryModel) {
        this.queryModel = queryModel;
        boolean alreadyConnecting;
        synchronized (this) {
            alreadyConnecting = connecting;
        }

        // While a connect is running only the model is stored; the next createClient inside
        // connect or a retry picks it up.
        if (!alreadyConnecting) {
            createClient(queryModel);
            reconnect();
        }
    }

    public void reconnectFromIdle(MqttQueryModel queryModel) {
        stopped = false;

        // A connected client is left alone and the connected event is sent again; otherwise the
        // client is rebuilt from the given model, which createClient also stores.
        if (mqttClient == null || !mqttClient.isConnected()) {
            ensureStarted();
            handler.post(() -> {
                createClient(queryModel);
                connect(0, "reconnectFromIdle");
            });
        } else {
            dispatchNoArgs(20); // connected
            timber.log.Timber.d("ReconnectFromIdle - Client in connected");
        }
    }

    public final void setSubscriptions(String[] t, int qos) {
        // Moves the topics to the slot for qos: every slot drops them and only slot qos appends
        // them, e.g. a topic held at QoS 0 and set to QoS 2 ends up only in slot 2; a qos outside
        // 0 to 2 just removes them.
        List<String> topics = Arrays.asList(t);

        for (int s = 0; s < 3; s++) {
            ArrayList<String> nonSubscribed = new ArrayList<>(Arrays.asList(subscriptions[s]));
            nonSubscribed.removeAll(topics);
            if (s == qos) {
                nonSubscribed.addAll(topics);
            }
            subscriptions[s] = nonSubscribed.toArray(new String[nonSubscribed.size()]);
        }

        try {
            // All slots are subscribed again, not only the changed one; a failure is reported as
            // disconnected and starts a reconnect.
            if (mqttClient != null && mqttClient.isConnected()) {
                resubscribeAll();
            }
        } catch (MqttException e) {
            dispatchNoArgs(30); // disconnected
            reconnect();
            timber.log.Timber.e(e);
        }
    }

    public final void unsubscribeTopics(String[] topics) {
        try {
            List<String> l = Arrays.asList(topics);
            // Only the QoS 2 slot is pruned; the broker unsubscribe runs only while connected and
            // waits up to 30 seconds.
            ArrayList<String> qos2topics = new ArrayList<>(Arrays.asList(subscriptions[2]));
            qos2topics.removeAll(l);
            subscriptions[2] = qos2topics.toArray(new String[qos2topics.size()]);

            if (mqttClient != null && mqttClient.isConnected()) {
                MqttToken t = (MqttToken) mqttClient.unsubscribe(topics);
                try {
                    t.waitForCompletion(30000);
                } catch (MqttException e) {
                    throw e;
                }
            }
        } catch (MqttException ex) {
            timber.log.Timber.e(ex);
        }
    }
    /**
     * Written under the transport's lock.
     */
    public void setAckPending(boolean pending){

        synchronized (this){
            ackPending=pending;
        }

    }

    public synchronized void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void subscribeTopicAsync(String t, int q) {
        ensureStarted();
        // Posting to the handler keeps the blocking subscribe waits off the caller's thread.
        handler.post(() -> subscribeTopic(t, q));
    }

    public void subscribeTopicsAsync(String[] topics, int q) {
        ensureStarted();
        handler.post(() -> setSubscriptions(topics, q));
    }

    //PacketListener Methods
    @Override
    public void onPayload(byte[] payload, String topic, Object context) {
        // Outgoing QoS per packet kind: payloads 1, control, certificate and relay packets 0,
        // group packets 2, and direct packets 1 on the receiver's private channel prefixed with
        // "M"; a non-null context comes back in the delivered or failed event.
        publish(payload, topic, 1, false, context);
    }

    @Override
    public void onControl(byte[] ping, String channel) {
        publish(ping, channel, 0, false, null);
    }

    @Override
    public void onStatusChanged(int status, int messageId) {
        try {
            // Paho takes the message id first and the QoS second, so status is passed as the id
            // and messageId as the QoS, matching the id-then-QoS order that event 250 carries.
            timber.log.Timber.d("sendManualAck: %d", status);
            // ackPending is cleared only when messageArrivedComplete does not throw, which lets held packets with ids
            // 81 to 89 through again.
            mqttClient.messageArrivedComplete(status, messageId);
            this.setAckPending(false);
        } catch (MqttException e) {
            timber.log.Timber.e("sendManualAck: %s", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onContactCertPacket(byte[] payload, Contact contact) {
        // requireNonNull throws NullPointerException when the contact has no private channel,
        // before anything is published.
        publish(payload, Objects.requireNonNull(contact.privateChannel), 0, false, null);
    }

    @Override
    public void onRelayPacket(byte[] payload, String channel, Object context) {
        publish(payload, channel, 0, false, context);
    }

    @Override
    public void onGroupPacket(byte[] payload, String groupId, Object context) {
        publish(payload, groupId, 2, false, context);
    }

    @Override
    public void onSendPacket(byte[] payload, Contact receiver, Object context) {
        publish(payload, "M" + receiver.privateChannel, 1, false, context);
    }

    @Override
    public void logError(Exception error) {
        timber.log.Timber.e(error);
    }

    // Starts the message processing thread if it is not running.
    @Override
    public synchronized void ensureStarted() {
        // Starts a new processing thread only if none was started or the last one has exited, e.g.
        // after an interrupt; every handler post in this class is preceded by a call here.
        if (messageThread == null || !messageThread.isAlive()) {
            messageThread = new Thread(messageLoop);
            messageThread.setName("MQTTMsgProc");
            messageThread.start();
        }
        super.ensureStarted();
    }

    public final void publish(final byte[] messages, final String topic, final int QOS, final boolean sticky, final Object context) {
        // This connected check runs on the caller's thread; a disconnected client drops the
        // message with a log line and no failed event.
        if (mqttClient != null && mqttClient.isConnected()) {
            Runnable sendRunnable = () -> publishNow(messages, topic, QOS, sticky, context);
            ensureStarted();
            handler.post(sendRunnable);
        } else {
            timber.log.Timber.e("Message sending failed client not connected");
        }
    }

    public final void publishNow(byte[] messages, String topic, int QOS, boolean sticky, Object context) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            // An out-of-range QoS throws IllegalArgumentException, which the MqttException catch
            // below does not handle.
            if (QOS < 0 || QOS > 2) {
                throw new IllegalArgumentException();
            }
            mqttMessage.setQos(QOS);
            mqttMessage.setRetained(sticky);
            if (messages == null) {
                throw null;
            }
            mqttMessage.setPayload(messages);

            // Checked again because the connection may have dropped between posting and running.
            if (mqttClient != null && mqttClient.isConnected()) {
                // Waits up to 30 seconds for completion, holding up later posts on the handler
                // meanwhile; the delivered event follows only after that wait.
                mqttClient.publish(topic, mqttMessage).waitForCompletion(30000);
                if (context != null)
                    dispatch(230, context); // delivered
            } else {
                timber.log.Timber.e("Message sending failed client not connected qos %d", (Object) QOS);
            }
        } catch (MqttException e) {
            if (context != null)
                dispatch(240, context); // failed
            timber.log.Timber.e(e);
        }
    }

    public class MessageListener implements org.eclipse.paho.client.mqttv3.MqttCallback {
        /**
         * Generation of the connect that created this listener; each callback returns early once
         * it no longer matches.
         */
        public int generation;

        public MessageListener(int generation) {
            this.generation = generation;
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            if (this.generation != MqttTransport.this.generation)
                return;
        }

        @Override
        public void connectionLost(Throwable err) {
            if (this.generation != getGeneration()) {
                return;
            }
            timber.log.Timber.e("onConnectionLost %s", err.getCause() == null ? "" : err.getCause().getMessage());
            // A retry is posted only while the network is up and carries this listener's
            // generation, so it does nothing once a newer connect has begun.
            if (AppUtils.isNetworkConnected(context)) {
                ensureStarted();
                handler.post(() -> connect(generation, "connectionLost"));
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            if (generation != MqttTransport.this.generation) {
                return;
            }
            try {

                int packetId = BasePacket.decodeCode(message.getPayload());
                if (packetId == MESSAGE) {
                    // Payloads of 66 bytes or fewer are dropped without an ack.
                    if (message.getPayload().length <= 66) return; //Minimum Encrypted Body Length
                    try {
                        // Skips the first 2 bytes, takes the next 64 as header and the rest as
                        // body, e.g. a 200-byte payload gives a 64-byte header and a 134-byte
                        // body.
                        byte[] encrypted = new byte[message.getPayload().length - 2];
                        System.arraycopy(message.getPayload(), 2, encrypted, 0, encrypted.length);
                        byte[] header = Arrays.copyOfRange(encrypted, 0, 64);
                        byte[] body = Arrays.copyOfRange(encrypted, 64, encrypted.length);
                        boolean verified = Encryption.verifySignature(
                                body, header, Account.instance.activeServerCertificate.entries.get("V")
                        );

                        // A verified message is queued without an ack, which is left to
                        // onStatusChanged; unverified or failing ones are dropped unacked.
                        if (verified) {
                            setAckPending(true);
                            messageQueue.put(new Pair<>(topic, message));
                        }
                    } catch (Exception e) {
                        timber.log.Timber.e("messageArrived MqttException %s", e.toString());
                    }
                } else {

                    // Ids 81 to 89 are acked and queued only while no ack is pending and otherwise
                    // dropped unacked; all other ids are acked before being queued.
                    if(packetId>80 &&packetId<90){
                        if(!ackPending){
                            mqttClient.messageArrivedComplete(message.getId(), message.getQos());
                            messageQueue.put(new Pair<>(topic, message));
                        }
                    }else {
                        mqttClient.messageArrivedComplete(message.getId(), message.getQos());
                        messageQueue.put(new Pair<>(topic, message));
                    }
                }
            } catch (InterruptedException e) {
                timber.log.Timber.e("messageArrived InterruptedException %s", e.toString());
            } catch (MqttException e) {
                timber.log.Timber.e("messageArrived MqttException %s", e.toString());
            }
        }
    }


    private static final int MESSAGE = 60;


    public void processMessageQueue() {
        // Blocks on take and loops until the thread is interrupted.
        try {
            while (true) {
                Pair<String, MqttMessage> mqttMessage = messageQueue.take();
                int packetId = BasePacket.decodeCode(mqttMessage.second.getPayload());
                // Codes 60 to 69 go out as event 250 with the id and QoS that onStatusChanged
                // takes; every other code goes out as event 210 with topic and payload.
                if (packetId < 60 || packetId >= 70) {
                    dispatch(210, mqttMessage.first, mqttMessage.second.getPayload()); // new message
                } else {
                    dispatch(250, mqttMessage.second.getPayload(), mqttMessage.second.getId(), mqttMessage.second.getQos()); // new encrypted message
                }
            }
        } catch (InterruptedException ex) {
            // thread interrupted, stop processing
        }
    }
}
