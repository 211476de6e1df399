/*
 * Runs one voice call on its own handler thread. It sets up the call with the peer through signed
 * setup packets, finds a UDP path either directly on the local network or through a relay, signals
 * ringing with marker datagrams, then runs sender, receiver and player threads until either side
 * ends the call. Work posted to handler runs one item at a time on this thread, while the ring,
 * observer, keep-alive, probe and audio threads run on their own and are stopped by interrupting
 * them and closing the shared socket. The dialing side goes through dial, onAllowanceResponse2 and
 * ringing, then starts audio when the peer's ANSWERED event arrives; the receiving side goes
 * through handleCallRequest, then acceptCall, which starts audio and repeats its ANSWERED event.
 * Timeouts and repeated sends are handler callbacks, so finishCall() quitting the looper drops
 * them along with any other pending work.
 */
package app.voice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.data.MessageRepository;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.group.message.PacketFactory;
import app.service.CallManager;
import app.service.CallStateListener;
import app.service.PacketListener;
import app.wire.packet.AddressRecord;
import app.wire.packet.BasePacket;
import app.wire.packet.InfoBlock;
import e.a.a.p.call.AudioProfile;
import e.a.a.p.call.CallEvent;
import e.a.a.p.call.CallSetup;
import e.a.a.p.call.SecureCallSetup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

public class VoiceCall extends HandlerThread {
    public boolean incoming;
    /**
     * Set by answer() from the elapsed-realtime clock, so it is only meaningful against
     * SystemClock.elapsedRealtime(), not wall-clock time.
     */
    public volatile long connectTime;
    public volatile boolean isDirect = false;
    /**
     * Written from the handler thread, the network threads and public callers alike; volatile
     * makes each write visible, but a check followed by an update is not atomic.
     */
    public volatile CallState state = CallState.JUST_CREATED;
    /**
     * DEFAULT means no reason has been chosen yet; onPeerStatusUpdate relies on this to fill in a
     * reason only once.
     */
    public EndReason endReason = EndReason.DEFAULT;

    public DatagramSocket socket;
    public JitterBuffer jitterBuffer;

    public AudioProfile[] profiles = null;
    public InetSocketAddress peerAddress;
    public AddressRecord remoteRecord = null;
    public AddressRecord localRecord = null;


    /**
     * This side's random nonce and two keys. They go to the peer in the setup buffer or session
     * message, and AudioEncoder uses them for outgoing audio.
     */
    public byte[] nonce = AppUtils.randomBytes(8);
    public byte[] keyBuffer = AppUtils.randomBytes(32);
    public byte[] key = AppUtils.randomBytes(32);

    /**
     * Random placeholders until the peer's values are copied over them in handleCallRequest or
     * onAllowanceResponse2. The sizes, 8 + 32 + 32 = 72 bytes, fix how many bytes are read from
     * the peer's buffer.
     */
    public byte[] peerNonce = AppUtils.randomBytes(8);
    public byte[] peerKey = AppUtils.randomBytes(32);
    public byte[] peerKeyB = AppUtils.randomBytes(32);

    public ConcurrentLinkedDeque<CallStateListener> listeners = new ConcurrentLinkedDeque<>();

    public Contact contact;
    public Handler handler;
    /**
     * Each timeout is posted with postDelayed and cancelled with removeCallbacks on the same
     * Runnable instance, so these objects must not be replaced while a post is pending.
     */
    public Runnable connectTimeout, answerTimeout, probeTimeout;
    public Thread playerThread, readerThread, writerThread, keepAliveThread;
    public Thread observerThread, ringThread, probeThread;
    /**
     * Self-reposting runnables that resend a packet every 200 ms. They are kept here so they can
     * be removed when the peer's reply arrives.
     */
    public Runnable answeredRepeater = null;
    public Runnable callRepeater = null;
    
    /**
     * Random 16-byte call id for a dialed call. On the receiving side handleCallRequest replaces
     * it with the token from the peer's request.
     */
    public byte[] callId = AppUtils.randomBytes(16);
    public MessageRepository connectionManager;

    public CallManager service;
    
    public CallLog callLog;


    /**
     * Skips threads that were never created or have already ended, so it can be called at any
     * stage of the call.
     */
    public static void interruptThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    public static void interruptAll(Thread[] threads) {
        for (Thread t : threads)
            interruptThread(t);
    }

    public VoiceCall(CallManager service, Contact contact, boolean inbound) {
        super("VoiceCall");
        this.incoming = inbound;
        // The thread name is taken from the initial random id. A receiving call keeps this name
        // even after callId is replaced by the peer's token.
        setName(new StringBuilder().append("VC").append(AppUtils.encodeBase64(callId)).toString());
        this.contact = contact;
        this.service = service;
        connectionManager = new MessageRepository();
        // 1 for a received call and 0 for a dialed one. The value goes into both the log direction
        // and the initial log status.
        int direction = inbound ? 1 : 0;
        callLog = new CallLog();
        callLog.callId = AppUtils.encodeBase64(callId);
        callLog.contactName = contact.getDisplayName();
        callLog.qtPin = contact.qtPin;
        callLog.callDirection = direction;
        callLog.callStatus = direction;
        callLog.startTime = System.currentTimeMillis();
        // Posted for 15 s by dial() and cancelled once the peer allows the call. If it fires, the
        // peer is told the call was disrupted and the call ends.
        connectTimeout = () -> {
            endReason = EndReason.ME_HUNG_UP_AS_FAILED_TO_CONNECT;
            sendEvent(CallEvent.CallEventType.DISCONNECTED_DUE_DISRUPTION);
            finishCall();
        };
        // Posted for 40 s when the peer reports ringing and cancelled on ANSWERED, so an
        // unanswered dialed call hangs up by itself.
        answerTimeout = () -> {
            endReason = EndReason.ME_HUNG_UP_DUE_TO_OC_TIMEOUT;
            sendEvent(CallEvent.CallEventType.HUNG_UP);
            finishCall();
        };
        // Posted for 30 s after this side sends its allowance and cancelled in acceptCall(). If it
        // fires, the call is logged as missed.
        probeTimeout = () -> {
            sendEvent(CallEvent.CallEventType.NO_ANSWER);
            endReason = EndReason.ME_HUNG_UP_DUE_TO_IC_TIMEOUT;
            markMissed();
            finishCall();
        };
    }

    /**
     * Starts the thread before building the handler. HandlerThread.getLooper() blocks until the
     * looper exists, so the handler is ready when this returns, and nothing that uses handler may
     * run before then.
     */
    public static VoiceCall create(CallManager service, Contact contact, boolean inbound) {
        VoiceCall thread = new VoiceCall(service, contact, inbound);
        thread.start();
        // The callback ignores the message content, so any message sent to handler, whatever its
        // what value, ends the call as a stream error.
        Handler.Callback callback = message -> handleStreamError(thread, message);
        thread.handler = new Handler(thread.getLooper(), callback);
        return thread;
    }

    /**
     * Returning true marks the message handled. finishCall() runs before the event is sent, so the
     * call is already DEAD when the peer is notified.
     */
    public static boolean handleStreamError(VoiceCall callThread, Message message) {
        timber.log.Timber.e("Terminating call due to streaming issues");
        callThread.endReason = EndReason.ME_HUNG_UP_DUE_TO_ERROR;
        callThread.finishCall();
        callThread.sendEventWithPayload(CallEvent.CallEventType.DISCONNECTED_DUE_DISRUPTION, null);
        return true;
    }

    @Override
    public void onLooperPrepared() {

    }

    /**
     * interrupted() is the static Thread method, so it checks and clears the flag of the thread
     * running this loop, not the call thread. An interrupt during sleep or a send on a closed
     * socket also ends the loop through the catch.
     */
    public final void runRingLoop() {
        while (!interrupted()) {
            byte[] buf = AppUtils.randomBytes(AppUtils.randomInt(3, 512));
            // Puts the first byte at 7 modulo 9, in 7..124: byte % 120 lies in -119..119, its
            // absolute value divided by 9 gives 0..13, times 9 plus 7. Example: -100 gives 106.
            buf[0] = (byte) ((Math.abs(buf[0] % 120) / 9) * 9 + 7);
            try {
                // Sent roughly every 20 ms to peerAddress. The peer's observeIncoming treats the
                // first such datagram as the ringing signal.
                socket.send(new DatagramPacket(buf, buf.length, peerAddress));
                sleep(20);
            } catch (Exception e) {
                timber.log.Timber.e("Exception in Ring maintainer");
                break;
            }
        }
    }

    /**
     * Sets log status 6 and a zero duration, then posts reportCall to the main looper so the
     * notification is shown from the main thread.
     */
    public final void markMissed() {
        callLog.setCallDuration(TimeUtilsKt.formatDuration(0));
        callLog.callStatus = 6;
        Runnable runnable = this::reportCall;

        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only the ordinal reaches the handler, and the handler callback ends the call whatever the
     * value.
     */
    public void sendFailure(StreamFailure failure) {
        handler.sendEmptyMessage(failure.ordinal());
    }

    /**
     * Runs on the observer thread until interrupted. Each receive may wait up to 7 s; a timeout
     * posts message 4 and ends the call, and any other IOException, such as the socket being
     * closed by finishCall, just ends the loop.
     */
    public final void observeIncoming() {
        byte[] receiveBytesBuf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(receiveBytesBuf, receiveBytesBuf.length);
        boolean firstIteration = true;

        while (!interrupted()) {
            try {
                socket.setSoTimeout(7000);
                socket.receive(packet);
                // Only the first byte is looked at; the same packet and buffer are reused for
                // every receive.
                int answer = packet.getData()[0];
                // Only the first matching datagram triggers the ringing notice. Bytes are signed,
                // so negative values never pass; every ring loop marker does.
                if (answer % 9 == 7 && firstIteration) {
                    // When incoming is false, the first marker moves the state to
                    // INCOMING_RINGING, which connect() accepts, and starts this side's own ring
                    // loop. When incoming is true, listeners are only notified.
                    if (!incoming) {
                        state = CallState.INCOMING_RINGING;
                        notifyListeners("INCOMING CALL RINGING");
                        ringThread = new Thread(this::runRingLoop);
                        ringThread.start();

                    } else {
                        notifyListeners("OUTGOING CALL RINGING");
                    }
                    firstIteration = false;
                }


            } catch (SocketTimeoutException se) {
                timber.log.Timber.e("Socket timed out while observing incoming connection");
                handler.sendEmptyMessage(4);
                break;
            } catch (IOException e) {

                timber.log.Timber.e("Incoming call observer IOException");
                break;
            }
        }
    }

    /**
     * The peer is told first, then local audio stops. unhold() mirrors this order.
     */
    public void hold() {
        sendEvent(CallEvent.CallEventType.PAUSE);
        pause();
    }

    public void unhold() {
        sendEvent(CallEvent.CallEventType.RESUME);
        resumeAudio();
    }

    public final void pause() {
        interruptAll(new Thread[]{playerThread, readerThread, writerThread});
        // While audio is stopped, the keep-alive keeps sending datagrams to the peer every 60 ms.
        // resumeAudio() interrupts it.
        keepAliveThread = new Thread(this::keepAlive);
        keepAliveThread.start();
        notifyListeners("CALL PAUSED");
        state = CallState.CALL_ON_HOLD;
    }


    /**
     * Once the call is DEAD the looper has quit, so a post would not run. A late allowance is
     * answered directly instead, telling a ringing peer how this side ended.
     */
    public void onAllowanceResponse(CallSetup setup) {
        if (state == CallState.DEAD) {
            if (setup.status == CallSetup.CallStatus.ALLOWED_AND_RINGING) {
                sendEventWithPayload(endReason == EndReason.ME_HUNG_UP_MANUALLY ? CallEvent.CallEventType.HUNG_UP : CallEvent.CallEventType.DISCONNECTED_DUE_DISRUPTION, null);
            }
            return;
        }
        handler.post(() -> onAllowanceResponse2(setup));
    }

    /**
     * A request for a call that is already DEAD is refused at once, without posting to the quit
     * looper.
     */
    public void onCallRequest(SecureCallSetup setup) {
        if (state == CallState.DEAD) {
            sendSetupStatus(CallSetup.CallStatus.CALL_NOT_ALLOWED);
            return;
        }


        handler.post(() -> handleCallRequest(setup));

    }

    /**
     * While the call is alive the event goes to onPeerStatusUpdate on the call thread. After DEAD,
     * a final event is sent back unless the peer itself reported a disruption.
     */
    public void onHangupReceived(CallEvent event) {
        CallEvent.CallEventType finalReason = CallEvent.CallEventType.DISCONNECTED_DUE_DISRUPTION;
        synchronized (this) {
            if (state != CallState.DEAD) {
                handler.post(() -> onPeerStatusUpdate(event));
                return;
            }
            if (event.eventStatus != CallEvent.CallEventType.DISCONNECTED_DUE_DISRUPTION) {

                if (endReason == EndReason.ME_HUNG_UP_MANUALLY) {
                    // Example: a manual hang-up on a dialed call (incoming false, direction 0)
                    // replies DECLINED_WITHOUT_ANSWER, while a manual hang-up on a received call
                    // replies HUNG_UP. Any other end reason keeps DISCONNECTED_DUE_DISRUPTION.
                    finalReason = !incoming && callLog.callDirection == 0 ? CallEvent.CallEventType.DECLINED_WITHOUT_ANSWER : CallEvent.CallEventType.HUNG_UP;
                } else if (endReason == EndReason.ME_HUNG_UP_DUE_TO_IC_TIMEOUT) {
                    finalReason = CallEvent.CallEventType.NO_ANSWER;
                }
                sendEventWithPayload(finalReason, null);
            }
        }
    }

    /**
     * Runs on the call thread. Only the first request, in JUST_CREATED, sets up the call. Later
     * requests either re-send the current answer or are ignored, depending on the state.
     */
    public final void handleCallRequest(SecureCallSetup request) {
        switch (state) { //State switch
            case JUST_CREATED:
                try {
                    state = CallState.INCOMING_CALL_PREPARING;
                    callId = request.token;
                    remoteRecord = request.cipher.header;
                    // Reads exactly 72 bytes from the start of the peer's buffer, in the order
                    // nonce, key, second key. The peer's sendSetupPacket writes them in that
                    // order.
                    ByteBuffer.wrap(request.buffer).get(peerNonce).get(peerKey).get(peerKeyB);
                    DatagramSocket callSocket = BaseSocket.newSocket();

                    timber.log.Timber.e("Received\n%s", remoteRecord.toString());
                    localRecord = new AddressRecord();
                    InetSocketAddress localAddressPeer = remoteRecord.toPeerSocketAddress();
                    InetSocketAddress localAddress = remoteRecord.toSocketAddress();
                    isDirect = false;
                    // Tries the peer's local-network address first. A successful token handshake
                    // within 3000 ms keeps this socket and marks the call direct.
                    if (AppUtils.isUsableAddress(localAddressPeer)) {
                        try { //We try to start handshake first since we have local address available

                            TokenHandshake.sendHandshake(callSocket, localAddressPeer, callId, 3000); //Sending token directly to local address
                            isDirect = true;
                            // On the direct path this side advertises its own local IPv4 address
                            // and port in the peer fields of localRecord.
                            localRecord.setPeerIpv4Port(callSocket.getLocalPort());
                            localRecord.setPeerIpv4Address(AppUtils.getLocalIpv4Address());
                            socket = callSocket;
                            peerAddress = remoteRecord.toPeerSocketAddress();
                        } catch (IOException e) {
                            if (e instanceof SocketTimeoutException) {
                                timber.log.Timber.e("Failed to find caller on LAN");
                            } else {
                                timber.log.Timber.e(e);
                            }
                        }

                    } else {
                        timber.log.Timber.e("Caller didn't provide a valid local address");
                    }
                    // The direct socket is closed if the handshake failed, so only the relay
                    // socket, if any, is used from here on.
                    if (!isDirect) callSocket.close();

                    // Relay fallback. The address the relay reports for this side goes into the
                    // public fields of localRecord, as IPv6 or IPv4 to match its type. If there is
                    // no relay, the IOException below refuses the call.
                    if (!isDirect && AppUtils.isUsableAddress(localAddress)) { //Local address handshake failed, now we'll try sending to remoteServer address
                        peerAddress = remoteRecord.toSocketAddress();
                        RelayResources resource = connectionManager.getRelayResources();
                        AccessCredentials credentials = connectionManager.getAccessCredentials();
                        List<RelayResources.Relay> relays = resource.udp_relays;
                        if (relays == null || relays.size() == 0) {
                            throw new IOException("Relay is not available");
                        }
                        RelayConnector connector = new RelayConnector(relays, Objects.requireNonNull(credentials.relayAccessCertificate), Account.instance.resourcesAccessSeed);
                        InetSocketAddress address = connector.connect();
                        if (address.getAddress() instanceof Inet6Address) {
                            localRecord.setIpv6Address((Inet6Address) address.getAddress());
                            localRecord.setIpv6Port(address.getPort());
                        } else {
                            localRecord.setIpv4Address((Inet4Address) address.getAddress());
                            localRecord.setIpv4Port(address.getPort());
                        }
                        socket = connector.requireSocket();
                    }
                    // socket stays null when neither the direct nor the relay path was set up, for
                    // example when both peer addresses are unusable.
                    if (socket != null) {
                        // Picks one profile from this side's profile (built from 1 if direct, 2 if
                        // relayed) and the peer's first offered profile. Example: own mode 2
                        // against peer mode 3 takes the peer's profile, and own mode 2 against
                        // peer mode -2 sets own mode to 5. Own mode 1 is always kept.
                        AudioProfile firstValid = new AudioProfile(isDirect ? 1 : 2);
                        AudioProfile firstRemote = request.segmentList[0];
                        if (firstValid.getMode() != 1) {
                            if (firstRemote.getMode() != 5 || firstValid.getMode() >= 5) {
                                if (firstRemote.getMode() == -2 && firstValid.getMode() < 5 && firstValid.getMode() > 0) {
                                    firstValid.setMode(5);
                                } else if (firstValid.getMode() == -2 && firstRemote.getMode() < 5 && firstRemote.getMode() > 0) {
                                    firstValid.setMode(5);
                                } else if (firstValid.getMode() < firstRemote.getMode()) {
                                    firstValid = firstRemote;
                                }
                            } else {
                                firstValid = firstRemote;
                            }
                        }
                        profiles = new AudioProfile[]{firstValid};
                        // profiles must be set before this call because the status message carries
                        // them.
                        sendSetupStatus(CallSetup.CallStatus.ALLOWED_AND_RINGING);
                        timber.log.Timber.e("Responding with\n%s", localRecord.toString());
                        state = CallState.CALL_ALLOWANCE_SENT;
                        observerThread = new Thread(this::observeIncoming);
                        observerThread.start();
                        // Starts waiting for the dialing side's ring markers, with 30 s for the
                        // user to accept before the call is logged as missed.
                        handler.postDelayed(probeTimeout, 30000);

                    } else {
                        // On failure a default profile is still sent so the refusal message can be
                        // built, and message 4 then ends the call.
                        profiles = new AudioProfile[]{new AudioProfile()};
                        sendSetupStatus(CallSetup.CallStatus.PARAMETER_NEGOTIATION_FAILED);
                        handler.sendEmptyMessage(4);
                    }

                } catch (IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        timber.log.Timber.d("SocketTimeout while creating callSocket");
                    } else if (e instanceof UnknownHostException) {
                        timber.log.Timber.e("Invalid remote address");
                    } else {
                        timber.log.Timber.e("Failed to create callSocket. IOException ");
                        timber.log.Timber.e(e);
                    }
                    profiles = new AudioProfile[]{new AudioProfile()};
                    sendSetupStatus(CallSetup.CallStatus.PARAMETER_NEGOTIATION_FAILED);
                    handler.sendEmptyMessage(4);
                }
                break;
            case OUTGOING_CALL_INITIATED:
            case WAITING_FOR_CALL_ALLOWANCE:
            case INCOMING_CALL_PREPARING:
            case PEER_RINGING:
            case INCOMING_RINGING:
            case CALL_ACTIVE:
            case CALL_ON_HOLD:
                break;
            // A repeated request after the allowance gets the allowance again, which covers the
            // case where the first reply was lost.
            case CALL_ALLOWANCE_SENT:
                sendSetupStatus(CallSetup.CallStatus.ALLOWED_AND_RINGING);
                break;
            case DISCONNECTING:
                sendSetupStatus(CallSetup.CallStatus.CALL_NOT_ALLOWED);
                break;
            case DEAD:
                break;
        }
    }

    /**
     * The deque is safe to iterate while listeners are added or removed, so notifyListeners can
     * walk it without holding this lock.
     */
    public synchronized void addListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CallStateListener listener) {
        listeners.remove(listener);
    }


    /**
     * Called from unhold() or a peer RESUME while on hold. It stops the keep-alive first, then
     * uses a 5 ms timeout to read and throw away every datagram that queued up during the hold,
     * until a receive times out.
     */
    public final void resumeAudio() {

        interruptThread(keepAliveThread);
        byte[] receiveBytesBuf = new byte[4096];
        DatagramSocket sock = socket;
        DatagramPacket packet = new DatagramPacket(receiveBytesBuf, receiveBytesBuf.length);
        int oldTimeout = 3000;

        try {
            oldTimeout = sock.getSoTimeout();
            sock.setSoTimeout(5);
            // Thread.interrupted() also clears the flag, so an interrupt seen here does not carry
            // over into connect().
            while (!Thread.interrupted()) {
                sock.receive(packet);
            }
            sock.setSoTimeout(oldTimeout);
        } catch (IOException e) {
            // Nothing to do here;
        } finally {
            // The old timeout is restored whether the drain ended by timeout or by another error.
            // The default of 3000 is only used if reading the timeout failed.
            try {
                sock.setSoTimeout(oldTimeout); //Resetting timeout
            } catch (SocketException e) {
                // Just failed to set timeout, nothing to report.
            }
        }
        // connect() needs CALL_ON_HOLD here, which pause() set. It builds a new jitter buffer and
        // new audio threads.
        connect();
        state = CallState.CALL_ACTIVE;
        notifyListeners("CALL RESUMED");

    }

    /**
     * Sent once, not repeated. It relies on localRecord, profiles and callId being set by
     * handleCallRequest before it is called.
     */
    public final void sendSetupStatus(CallSetup.CallStatus status) {
        AddressRecord record = this.localRecord;
        InfoBlock infoBlock = new InfoBlock(52);
        infoBlock.setHeader(record);
        BasePacket packet = this.service.packetFactory.buildSessionMessage(this.callId, this.profiles, this.contact, infoBlock, this.nonce, this.keyBuffer, this.key, status);

        QTConnectApp.instance.settingsStore.onContactCertPacket(packet.toBytes(), this.contact);

    }

    /**
     * Sends ANSWERED every 200 ms until the peer's ACKNOWLEDGE_ANSWER removes the repeater, or
     * finishCall() quits the looper.
     */
    public final void startAnswerRepeat() {
        PacketFactory factory = service.packetFactory;
        byte[] packet = factory.buildAckMessage(callId, contact, CallEvent.CallEventType.ANSWERED, null).toBytes();
        Runnable runnable = new Runnable() {
            public void run() {
                QTConnectApp.instance.settingsStore.onContactCertPacket(packet, contact);
                handler.postDelayed(this, 200);
            }
        };
        answeredRepeater = runnable;
        handler.post(this.answeredRepeater);
    }

    public final void sendEvent(CallEvent.CallEventType eventType) {
         sendEventWithPayload(eventType, null);
    }

    public final void sendEventWithPayload(CallEvent.CallEventType eventType, byte[] payload) {
         QTConnectApp.instance.settingsStore.onContactCertPacket(service.packetFactory.buildAckMessage(callId, contact, eventType, payload).toBytes(), contact);
    }

    /**
     * Builds, signs and seals the call request, then posts a repeater that resends it every 200 ms
     * until the allowance arrives or the call ends. It needs localRecord and profiles set first.
     */
    public final void sendSetupPacket(PacketFactory factory) {
        PacketListener listener = QTConnectApp.instance.settingsStore;
        // Only the first 72 bytes are filled. The whole 256-byte array, with its trailing zeros,
        // goes out as the setup buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(256);
        byteBuffer.put(nonce).put(keyBuffer).put(key);


        InfoBlock infoBlock = new InfoBlock(52);
        infoBlock.setHeader(localRecord);
        AudioProfile[] toAgree = profiles;
        byte[] token = callId;
        Contact th = contact;
        byte[] buff = byteBuffer.array();
        Account account = Account.instance;
        SecureCallSetup setup = new SecureCallSetup();
        // flags is set to 4 only when the delivery history check for this contact passes.
        if (factory.deliveryHistory.supports(th.getExtendedAddressBytes(), 10)) {
            setup.flags = 4;
        }
        setup.sequence = th.outwardId;
        setup.timestamp = System.currentTimeMillis();
        setup.token = token;
        setup.buffer = buff;
        setup.version = 1;
        setup.callType = 8;
        setup.cipher = infoBlock;
        setup.segmentList = toAgree;
        byte[] header = setup.cipher.serialize();
        // Fixed header (18) plus version and call type bytes, the variable parts and two length bytes
        int size = setup.token.length + 18 + 1 + 1 + setup.reserved.length + (header != null ? header.length : 0) + setup.buffer.length + setup.extra.length + 1
                + setup.payload.length + 1;
        // Six bytes are reserved per profile. Example: a 16-byte token, empty reserved, extra and
        // payload, a missing header and one profile give 16 + 18 + 1 + 1 + 256 + 1 + 1 = 294
        // bytes, plus 6, so 300.
        ByteBuffer packetBuffer = ByteBuffer.allocate(setup.segmentList.length * 6 + size);
        setup.writeHeader(packetBuffer);
        packetBuffer.put(setup.token);
        packetBuffer.put(setup.version);
        packetBuffer.put(setup.callType);
        packetBuffer.put(setup.reserved);
        packetBuffer.put(header);
        packetBuffer.put(setup.buffer);
        packetBuffer.put(setup.extra);
        // Payload length and profile count are each written as a single byte, so each must stay
        // below 256.
        packetBuffer.put((byte) setup.payload.length);
        packetBuffer.put(setup.payload);
        packetBuffer.put((byte) setup.segmentList.length);
        for (AudioProfile profile : setup.segmentList) {
            packetBuffer.put(profile.toBytes());
        }
        byte[] unsigned = packetBuffer.array();
        // The buffer built above is signed and sealed to the contact; setup.toBytes() puts the type before it.
        setup.body = Encryption.signAndSealPacket(unsigned, account.getCurrentKeyVersion(), th.amigoSigningSeed, account.getSigningSeed(), th.commonKey);

        byte[] packetB = setup.toBytes();
        // The runnable reposts itself on handler; onAllowanceResponse2 removes it through
        // callRepeater.
        Runnable runnable = new Runnable() {
            public final void run() {
                listener.onContactCertPacket(packetB, contact);
                handler.postDelayed(this, 200);
            }
        };
        this.callRepeater = runnable;
        this.handler.post(this.callRepeater);
    }

    /**
     * Listeners run later on the main looper, not on the caller's thread. A state set just after
     * this call, as in pause(), may already be visible to them.
     */
    public final synchronized void notifyListeners(String s) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = ()-> {
            int sz = listeners.size();
            for (CallStateListener stateListener : listeners) {
                stateListener.onCallEvent(this, s);
            }
        };
        handler.post(r);



    }

    /**
     * Stops every worker thread and the socket like finishCall(), but without saving the call log
     * or notifying listeners.
     */
    public void shutdown() {
        state = CallState.DISCONNECTING;
        interruptAll(new Thread[]{playerThread, readerThread, writerThread, observerThread, ringThread, keepAliveThread});
        if (socket != null) {
            socket.close();
        }
        timber.log.Timber.d("Terminated");
        state = CallState.DEAD;
        quit();
    }


    public final void setCallStatus(int i) {
        callLog.callStatus = i;
        callLog.d();
    }

    /**
     * Only runs from INCOMING_RINGING, PEER_RINGING or CALL_ON_HOLD, and needs a socket and a
     * usable peer address. Otherwise it logs and returns, or ends the call with message 4.
     */
    public final synchronized void connect() {
        boolean valid = false;


        if (state == CallState.INCOMING_RINGING || state == CallState.PEER_RINGING || state == CallState.CALL_ON_HOLD) {
            valid = true;
        }

        if (!valid) {
            timber.log.Timber.e("Invalid call state. Called connect while call hasn't been established yet");
            return;
        }

        if (socket == null) {
            timber.log.Timber.e("Call Socket null at the time of call connect");
            handler.sendEmptyMessage(4);
            return;
        }
        if (!AppUtils.isUsableAddress(peerAddress)) {
            handler.sendEmptyMessage(4);
            timber.log.Timber.e("We do not have a valid peer socket");
            return;
        }
        AudioProfile callProfile = profiles[0];
        int lowerTimeout = callProfile.getShortTimeout();
        int upperTimeout = callProfile.getLongTimeout();
        // The value from getRetryCount() is used as the frame duration in milliseconds.
        int frameDuration = callProfile.getRetryCount();
        int rate = callProfile.getSampleRate();
        timber.log.Timber.d("Minimum J Buffer :%d ms\nMaxiumum J Buffer :%d ms\nFrame Durations :%d ms\nSampling Rate :%d Hz", lowerTimeout, upperTimeout, frameDuration, rate);
        // Samples per frame. Example: 20 ms at 48000 Hz gives 20 × 48000 / 1000 = 960.
        int blockSize = (frameDuration * rate) / 1000;
        // The jitter buffer is built with the peer's nonce and keys and the encoder with this
        // side's, matching the values each side sent in its setup.
        jitterBuffer = new JitterBuffer(rate, frameDuration, peerKey, peerNonce, peerKeyB, lowerTimeout, upperTimeout);
        AudioEncoder encoder = new AudioEncoder(rate, blockSize, keyBuffer, nonce, key);
        writerThread = new Thread(new AudioSender(this, encoder, rate, blockSize, socket, peerAddress));
        writerThread.setName("CallWriter " + getName());
        readerThread = new ReceiveThread(this, socket, jitterBuffer);
        readerThread.setName("CallReader " + getName());
        playerThread = new Thread(new AudioPlayer(rate, jitterBuffer, blockSize));
        playerThread.setName("CallPlayer " + getName());

        // 10 is Thread.MAX_PRIORITY. All three audio threads get it.
        readerThread.setPriority(10);
        writerThread.setPriority(10);
        playerThread.setPriority(10);
        writerThread.start();
        readerThread.start();
        playerThread.start();
        state = CallState.CALL_ACTIVE;
    }

    /**
     * Stops the ringing-stage threads before audio starts, since they would otherwise keep sending
     * markers or reading the same socket. Connect time and status 5 are recorded even if connect()
     * returned early.
     */
    public final void answer() {
        interruptAll(new Thread[]{observerThread, ringThread, probeThread});
        connect();
        connectTime = SystemClock.elapsedRealtime();
        callLog.connectedTime = connectTime;
        callLog.callStatus = 5;
        callLog.d();
        notifyListeners("CALL ANSWERED");
    }

    /**
     * Closing the socket unblocks any thread stuck in receive. quit() stops the looper and drops
     * pending timeouts and repeaters, so nothing posted afterwards runs.
     */
    public final void finishCall() {
        callLog.d();
        state = CallState.DISCONNECTING;
        interruptAll(new Thread[]{playerThread, readerThread, writerThread, observerThread, ringThread, keepAliveThread});
        DatagramSocket sock = socket;
        if (sock != null)
            sock.close();
        JitterBuffer jbuff = jitterBuffer;
        if (jbuff != null) {
            long p = jbuff.playSequence.get();
            int sz = jbuff.buffered.size();
        }
        state = CallState.DEAD;
        notifyListeners("CALL FINISHED");
        quit();
    }

    /**
     * The remote argument fills the public fields and the local argument fills the peer fields.
     * Example: in dial(), the locally bound address becomes the peer field and the relay address
     * the public field.
     */
    public final InfoBlock buildPeerInfo(InetSocketAddress local, InetSocketAddress remote) {
        AddressRecord header = new AddressRecord();
        if (remote != null) {
            if (remote.getAddress() instanceof Inet6Address) {
                header.setIpv6Address((Inet6Address) remote.getAddress());
                header.setIpv6Port(remote.getPort());
            } else {
                header.setIpv4Address((Inet4Address) remote.getAddress());
                header.setIpv4Port(remote.getPort());
            }
        }

        if (local != null) {
            if (local.getAddress() instanceof Inet6Address) {
                header.setPeerIpv6Address((Inet6Address) local.getAddress());
                header.setPeerIpv6Port(local.getPort());
            } else {
                header.setPeerIpv4Address((Inet4Address) local.getAddress());
                header.setPeerIpv4Port(local.getPort());
            }
        }
        InfoBlock block = new InfoBlock(52);
        block.setHeader(header);
        return block;
    }

    public synchronized long getConnectTime() {
        return connectTime;
    }

    public synchronized CallState getCallState() {
        return state;
    }

    /**
     * Runs on the call thread so it cannot interleave with setup work. The log duration is
     * measured from the recorded connect time.
     */
    public void hangUp() {
        handler.post(() -> {
            endReason = EndReason.ME_HUNG_UP_MANUALLY;
            if (incoming) {
                sendEvent(CallEvent.CallEventType.HUNG_UP);
                callLog.setCallDuration(TimeUtilsKt.formatDuration(SystemClock.elapsedRealtime() - callLog.getConnectedTime()));
                if (state == CallState.CALL_ACTIVE || state == CallState.CALL_ON_HOLD) {
                } else {
                    callLog.setCallStatus(0);
                }
            } else {
                // On the dialing side, a hang-up before the call is active is sent as
                // DECLINED_WITHOUT_ANSWER and logged with status 6 and zero duration.
                if (state == CallState.CALL_ACTIVE || state == CallState.CALL_ON_HOLD) {
                    sendEvent(CallEvent.CallEventType.HUNG_UP);
                    callLog.setCallDuration(TimeUtilsKt.formatDuration(SystemClock.elapsedRealtime() - callLog.getConnectedTime()));
                } else {
                    sendEvent(CallEvent.CallEventType.DECLINED_WITHOUT_ANSWER);
                    callLog.setCallDuration(TimeUtilsKt.formatDuration(0));
                    callLog.setCallStatus(6);
                }
            }
            finishCall();
        });
    }

    /**
     * Runs while on hold until interrupted by resumeAudio() or finishCall(), or until a send
     * fails.
     */
    public final void keepAlive() {
        Thread.currentThread().setName("KeepAlive");
        while (!Thread.interrupted()) {
            try {
                byte[] buf = AppUtils.randomBytes(AppUtils.randomInt(15, 80));
                // Gives a first byte at 5 modulo 9, in 5..122. Example: -100 gives 99 + 5 = 104.
                buf[0] = (byte) (5 + (Math.abs(buf[0] % 120) / 9) * 9);
                DatagramPacket pkt = new DatagramPacket(buf, buf.length, peerAddress);
                socket.send(pkt);
                sleep(60);
            } catch (Exception e) {
                // Nothing problematic here
                break;
            }
        }

    }

    /**
     * Called outside the handler, so probeTimeout is removed directly before audio starts and the
     * ANSWERED repeat begins.
     */
    public void acceptCall() {
        handler.removeCallbacks(probeTimeout);
        answer();
        startAnswerRepeat();
    }

    /**
     * Runs the dialing side's setup: it binds a local socket for a direct handshake, connects to a
     * relay, sends the repeated call request and starts a probe thread. A failing relay connection
     * is only logged; an empty relay list or another IOException ends the call with SET_UP_ERROR.
     */
    public void dial() {
        state = CallState.OUTGOING_CALL_INITIATED;
        this.setCallStatus(4);
        notifyListeners("STARTED DIALING");
        TokenHandshake probGen = null;
        try {
            probGen = new TokenHandshake(callId);

            InetSocketAddress localAddressA = probGen.bindLocal();
            InetSocketAddress localAddressB = null;
            RelayResources currentResource = connectionManager.getRelayResources();

            AccessCredentials xc = connectionManager.getAccessCredentials();
            List<RelayResources.Relay> relays = currentResource.getUdpRelays();
            if (relays == null || relays.size() == 0) {
                throw new IOException("Relay is not available");
            }
            RelayConnector connector = new RelayConnector(relays, xc.getRelayAccessCertificate(), Account.instance.resourcesAccessSeed);
            try {
                localAddressB = connector.connect();
                // On success the relay socket becomes the call socket. listenForProbe may later
                // replace it with the direct one.
                socket = connector.requireSocket();
            } catch (IOException ex) {
                connector.closeSocket();
                if (ex instanceof UnknownHostException) {
                    timber.log.Timber.e("Unknown host");
                } else {
                    timber.log.Timber.e(ex);
                }
            }
            // localRecord advertises both the locally bound address and, if the relay succeeded,
            // the relay address, so the peer can try either.
            localRecord = buildPeerInfo(localAddressA, localAddressB).getHeader();
            handler.postDelayed(connectTimeout, 15000);
            profiles = new AudioProfile[]{new AudioProfile(2)};
            sendSetupPacket(service.packetFactory);
            localRecord.toString();
            state = CallState.WAITING_FOR_CALL_ALLOWANCE;
            notifyListeners("CONNECTION IN PROGRESS");
            // The relay connector is handed to the probe thread only if it connected, so a direct
            // handshake can close the unused relay socket.
            RelayConnector relay = localAddressB == null ? null : connector;
            TokenHandshake probe = probGen;
            probeThread = new Thread(() -> listenForProbe(probe, relay));
            probeThread.start();
        } catch (IOException e) {
            if (!(e instanceof SocketTimeoutException)) {
                if (socket != null) {
                    boolean closed = socket.isClosed();
                }
                timber.log.Timber.e("IOException while creating callSocket");
                timber.log.Timber.e(e);
            }
            if (probGen != null && probGen.socket != null && !probGen.socket.isClosed()) {
                probGen.socket.close();
            }
            sendFailure(StreamFailure.SET_UP_ERROR);
        }
    }

    public void reportCall() {
        QTConnectService.instance.notificationHelper.showMissedCallNotification(this.contact, callId, incoming);
    }

    /**
     * Runs on the call thread. An allowance is only acted on in WAITING_FOR_CALL_ALLOWANCE; any
     * later copy is ignored. Statuses with no case here are ignored as well.
     */
    public void onAllowanceResponse2(CallSetup setup) {
        switch (setup.status) {
            case ALLOWED_AND_RINGING:
                if (state == CallState.WAITING_FOR_CALL_ALLOWANCE) {
                    handler.removeCallbacks(connectTimeout);
                    Runnable repeater = callRepeater;
                    if (repeater != null) {
                        handler.removeCallbacks(repeater);
                    }

                    if (incoming) {
                        interruptThread(probeThread);

                    }
                    ByteBuffer.wrap(setup.buffer)
                            .get(peerNonce)
                            .get(peerKey)
                            .get(peerKeyB);
                    // If the probe thread already set up a direct path, remoteRecord came from
                    // that handshake and is not replaced by the header the peer sent.
                    if (!isDirect) {
                        remoteRecord = setup.cipher.header;
                    }
                    timber.log.Timber.e("Received response\n%s", remoteRecord.toString());
                    profiles = setup.segments;
                    handler.postDelayed(answerTimeout, 40000);
                    // A direct call sends to the peer fields of the record and a relayed one to
                    // the public fields, matching where buildPeerInfo and handleCallRequest put
                    // them.
                    if (isDirect) {
                        peerAddress = remoteRecord.toPeerSocketAddress();
                    } else {
                        peerAddress = remoteRecord.toSocketAddress();
                    }
                    ringThread = new Thread(this::runRingLoop);
                    ringThread.start();
                    observerThread = new Thread(this::observeIncoming);
                    observerThread.start();
                    state = CallState.PEER_RINGING;
                    break;
                } else {
                    return;
                }
            case REJECTED_DUE_TO_ANOTHER_CALL:
            case CALL_NOT_ALLOWED:
            case PARAMETER_NEGOTIATION_FAILED:
                if (setup.status == CallSetup.CallStatus.REJECTED_DUE_TO_ANOTHER_CALL) {
                    endReason = EndReason.PEER__DECLINED_DUE_TO_ANOTHER_CALL;
                } else if (setup.status == CallSetup.CallStatus.PARAMETER_NEGOTIATION_FAILED) {
                    endReason = EndReason.PEER_HUNG_UP_DUE_TO_ERROR;
                } else {
                    endReason = EndReason.PEER_DECLINED_DUE_TO_UNSPECIFIED_REASONS;
                }
                // Any refusal by the peer ends the call with log status 1 and zero duration.
                callLog.callStatus = 1;
                callLog.setCallDuration(TimeUtilsKt.formatDuration(0));
                finishCall();
                break;
        }
    }

    /**
     * Runs on the call thread for events the peer sends during the call.
     */
    public void onPeerStatusUpdate(CallEvent event) {
        switch (event.eventStatus) {
            case ACKNOWLEDGE_ANSWER:
                Runnable runnable = answeredRepeater;
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    break;
                }
                break;
            case ANSWERED:
                if (answerTimeout != null) {
                    handler.removeCallbacks(answerTimeout);
                }
                this.answer();
                // The peer's session id is sent back as the payload so the peer can stop its own
                // ANSWERED repeater.
                sendEventWithPayload(CallEvent.CallEventType.ACKNOWLEDGE_ANSWER, event.sessionId);
                break;
            case PAUSE:
                pause();
                break;
            case RESUME:
                resumeAudio();
                break;
            // These cases fall through, so every end event reaches the duration update and
            // finishCall below; each keeps the reason of the event that arrived.
            case DECLINED_WITHOUT_ANSWER:
                this.endReason = EndReason.PEER_REJECTED_BEFORE_ANSWER;
            case NO_ANSWER:
                if (endReason == EndReason.DEFAULT) this.endReason = EndReason.PEER_DID_NOT_ANSWER;
            case HUNG_UP:
                if (endReason == EndReason.DEFAULT) this.endReason = EndReason.PEER_HUNG_UP_MANUALLY;
                if (state != CallState.CALL_ACTIVE && state != CallState.CALL_ON_HOLD && !incoming) {
                    markMissed();
                }
            case DISCONNECTED_DUE_DISRUPTION:
                if (endReason == EndReason.DEFAULT)
                    endReason = EndReason.PEER_HUNG_UP_DUE_TO_ERROR;
                callLog.setCallDuration(TimeUtilsKt.formatDuration(SystemClock.elapsedRealtime() - callLog.connectedTime));
                finishCall();
                break;
        }
    }

    /**
     * Runs on the probe thread and waits up to 10 s for the peer's direct handshake. On success
     * the direct socket replaces the relay socket, which is closed.
     */
    public final void listenForProbe(TokenHandshake probe, RelayConnector connector) {
        try {
            socket = probe.acceptHandshake(10000);
            if (connector != null) {
                connector.closeSocket();
            }

            isDirect = true;
            // The address that completed the handshake goes into the peer fields, where
            // onAllowanceResponse2 reads it when isDirect is set.
            remoteRecord = buildPeerInfo(probe.peerAddress, null).header;

        } catch (IOException e) {
            // A probe that was interrupted, by answer() or by onAllowanceResponse2 on the
            // receiving side, ends silently. The static interrupted() reads and clears the probe
            // thread's flag.
            if (interrupted()) return;
            timber.log.Timber.e("IOException on ProbListener " + e.getMessage());
            if (probe.socket != null && !probe.socket.isClosed()) {
                probe.socket.close();
            }
            isDirect = false;
        }
    }

    public enum CallState {
        JUST_CREATED,
        OUTGOING_CALL_INITIATED,
        WAITING_FOR_CALL_ALLOWANCE,
        INCOMING_CALL_PREPARING,
        CALL_ALLOWANCE_SENT,
        PEER_RINGING,
        INCOMING_RINGING,
        CALL_ACTIVE,
        CALL_ON_HOLD,
        DISCONNECTING,
        DEAD
    }

    public enum EndReason {
        PEER__DECLINED_DUE_TO_ANOTHER_CALL,
        PEER_DID_NOT_ANSWER,
        PEER_REJECTED_BEFORE_ANSWER,
        PEER_HUNG_UP_MANUALLY,
        PEER_HUNG_UP_DUE_TO_ERROR,
        PEER_DECLINED_DUE_TO_UNSPECIFIED_REASONS,
        ME_HUNG_UP_DUE_TO_ERROR,
        ME_HUNG_UP_MANUALLY,
        ME_HUNG_UP_AS_FAILED_TO_CONNECT,
        ME_HUNG_UP_DUE_TO_IC_TIMEOUT,
        ME_HUNG_UP_DUE_TO_OC_TIMEOUT,
        ME_HUNG_UP_DUE_TO_RECORDER_ERROR,
        DEFAULT,
    }

    /**
     * Only the ordinal is sent through handler. SET_UP_ERROR is ordinal 4, the value posted
     * directly elsewhere in this class.
     */
    public enum StreamFailure {
        STREAM_DROPPED,
        STREAM_ZOMBIE,
        IO_EXCEPTION,
        RECORDER_FAILED,
        SET_UP_ERROR
    }
}
