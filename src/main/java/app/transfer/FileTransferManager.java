/*
 * Moves file attachments between devices for chat messages, on both the sending and the receiving
 * side. sendFile opens a listening local transport and a relay session, then sends the peer a
 * FileMeta carrying both addresses, random per-transfer values and a checksum. It then streams the
 * file over whichever transport is ready first. enqueueReceive starts one thread per message uuid
 * to run receiveFile, which dials the advertised addresses and writes into a temp file before
 * moving it to storage. Two collections guarded by this instance's lock track work: activeUuids
 * blocks duplicate receives, and pendingIds maps each uuid being sent to the thread that owns it.
 */
package app.transfer;

import android.net.Uri;
import android.util.ArrayMap;
import android.util.Pair;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.data.MessageRepository;
import app.eventbus.AppUtils;
import app.listener.RefreshListener;
import app.service.PacketListener;
import app.ui.widget.VideoThumbnailUtils;
import app.wire.packet.AddressRecord;
import app.wire.packet.BasePacket;
import app.wire.packet.FileMeta;
import app.wire.packet.InfoBlock;

import k.a0.a0;

import e.l.a.a.f.f.t_2;

import timber.log.Timber;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class FileTransferManager extends ThrottledSender {

    /**
     * Uuids with a receive thread running. enqueueReceive adds them and receiveFile's finally
     * block removes them, both under this instance's lock.
     */
    public ArrayList<String> activeUuids = new ArrayList<>();

    /**
     * Maps a uuid being sent to the id of the thread that owns the send. A newer sendFile call for
     * the same uuid overwrites the entry, and cleanupTransfer removes it.
     */
    public ArrayMap<String, Long> pendingIds = new ArrayMap<>();

    public FileTransferManager(PacketListener packetListener) {
        super(packetListener);
    }

    /**
     * Runs on the thread started by enqueueReceive. Success leaves status 2 and fileTransferStatus
     * 0. A failure while the receiver exists and was not cancelled gives status 0 and
     * fileTransferStatus 4. Any other failure gives status -1 and fileTransferStatus 2, which
     * makes later enqueueReceive calls skip the message.
     */
    public final void receiveFile(final Message message, FileMeta fileMeta) {
        message.setCaption(fileMeta.caption);
        message.type = fileMeta.revision;
        message.fileName = fileMeta.fileName;
        message.body = fileMeta.comment;
        AddressRecord addressRecord = fileMeta.info.header;

        // The storage name is the uuid joined with a value derived from the file name. Every slash
        // becomes an underscore so the name stays a single path segment.
        final String cacheName =
                (message.uuid + a0.O0(message.fileName, 10)).replace("/", "_");

        FileReceiver fileReceiver = null;
        QTConnectFile qtConnectFile = null;
        Socket socket = null;

        long threadId = Thread.currentThread().getId();

        try {
            // Tries the peer address first with a 3 s connect timeout, since buildPeerInfo puts
            // the sender's listening address there. A timeout or refusal falls back to the relay
            // address with 20 s. Other IOExceptions skip the fallback and go to the outer catch.
            try {
                socket = new Socket();
                socket.setSoTimeout(20000);
                socket.connect(addressRecord.toPeerSocketAddress(), 3000);
                addressRecord.toPeerSocketAddress().getHostString();
            } catch (SocketTimeoutException | ConnectException ignore) {
                Timber.d("Failed to find peer on local network");
                socket = new Socket();
                socket.setSoTimeout(20000);
                socket.connect(addressRecord.toSocketAddress(), 20000);
                addressRecord.toSocketAddress().getHostString();
            }

            qtConnectFile = new QTConnectFile(File.createTempFile("transfer", null, QTConnectApp.instance.getCacheDir()).getAbsolutePath());

            // If a file already exists for this message, its length becomes skipByteSize and it is
            // moved into the temp file's place before receiving starts.
            File cachePath = a0.G1(message);
            if (cachePath.exists()) {
                qtConnectFile.skipByteSize = cachePath.length();
                cachePath.renameTo(qtConnectFile);
            }

            // These are the same four FileMeta fields sendFile copies into its own QTConnectFile,
            // so both ends use matching size, key, nonce and checksum.
            qtConnectFile.expectedSize = fileMeta.offset;
            qtConnectFile.key = fileMeta.hashB;
            qtConnectFile.nonce = fileMeta.tag;
            qtConnectFile.checkSum = fileMeta.hashA;

            fileReceiver = new FileReceiver(QTConnectApp.instance, message.uuid);
            message.transferable = fileReceiver;

            sendThrottled(message, true);

            // Status 1 and the checksum are saved before the blocking receive, so the in-progress
            // state is persisted even if the thread never returns normally.
            message.fileTransferStatus = 1;
            message.fileChecksum = fileMeta.hashA;
            message.save();

            fileReceiver.progressListener = progress -> sendThrottled(message, false);

            final Socket socketFinal = socket;
            final FileReceiver fileReceiverFinal = fileReceiver;

            // A transport refresh routes to markSendFailed with this thread's id. That method acts
            // only when pendingIds maps this uuid to this thread.
            fileReceiver.transportHandler = new RefreshListener() {
                @Override
                public void onRefresh() {
                    markSendFailed(message, fileReceiverFinal, null, null, socketFinal, threadId);
                }
            };

            fileReceiver.receive(socket, qtConnectFile);

            // Reached only when receive returns normally.
            message.transferable = null;
            File realFile = moveToStorage(message, qtConnectFile, cacheName);
            message.relativeFilePath = realFile.getAbsolutePath();
            message.status = 2;
            message.fileTransferStatus = 0;

        } catch (IOException | SecurityException exception) {
            Timber.e(exception);

            // Partial data in the temp file is moved to the storage path, as on success. If the
            // failure happened before qtConnectFile was created, only the path is recorded.
            File realFile = moveToStorage(message, qtConnectFile, cacheName);
            message.relativeFilePath = realFile.getAbsolutePath();

            if (fileReceiver != null && !fileReceiver.cancelled) {
                message.status = 0;
                message.fileTransferStatus = 4;
            } else {
                message.status = -1;
                message.fileTransferStatus = 2;
            }

            message.retryCount++;
            Timber.e("File receive failed | status : %d | retryCount : %d",
                    message.status, message.retryCount);

        } finally {
            // Frees the uuid for enqueueReceive whatever the outcome. The break right after remove
            // stops iterating a list that was just modified, which would otherwise throw
            // ConcurrentModificationException.
            synchronized (this) {
                for (String uuid : activeUuids) {
                    if (uuid.equals(message.uuid)) {
                        activeUuids.remove(uuid);
                        break;
                    }
                }
            }

            message.transferable = null;
            message.save();
            sendThrottled(message, true);
            a0.Q(new Closeable[]{socket});
        }
    }


    /**
     * Runs on the calling thread until the attempt ends. Any IOException, InterruptedException or
     * RuntimeException ends in markSendFailed. That includes a null certificate rejected by
     * requireNonNull and a file too large for RelayConnection.
     */
    public final void sendFile(final Message message, boolean isGroupFile) {
        final QTConnectFile qtConnectFile = a0.G1(message);

        byte[] accessSeed = Account.instance.resourcesAccessSeed;

        List<RelayResources.Relay> relayList = new MessageRepository().getRelayResources().tcp_relays;

        // With no relay configured, the method returns before any status change or pendingIds
        // entry.
        if (relayList == null || relayList.size() == 0) {
            return;
        }

        Pattern addressPattern = Pattern.compile("(@)\\d[0-9]{9}");
        Pattern groupFileRegex = Pattern.compile("\\*([/\\S+/]*)\\*");

        ExecutorService executorService = Executors.newCachedThreadPool();
        e.l.a.a.f.f.a0.a[] properties = new e.l.a.a.f.f.a0.a[0];
        t_2 select = new t_2(properties);
        AccessCredentials credentials = new e.l.a.a.f.f.k_2<>(select, AccessCredentials.class).p();
        String certificate = credentials.relayAccessCertificate;

        FileSender fileSender = null;
        ServerSocketTransport serverSocketTransport = new ServerSocketTransport(qtConnectFile);
        RelayConnection relayTransport = null;
        Socket socket = null;
        long threadId = Thread.currentThread().getId();
        // Registers this thread as owner before any work. A later call for the same uuid replaces
        // the id, and this thread then bails out after connecting.
        synchronized (this) {
            pendingIds.put(message.uuid, threadId);
        }

        try {
            relayTransport = new RelayConnection(relayList, qtConnectFile, Objects.requireNonNull(certificate), accessSeed);

            byte[] checksum;
            // Group files reuse a checksum already on the message instead of hashing the file
            // again.
            if (isGroupFile && message.fileChecksum != null) {
                checksum = message.fileChecksum;
            } else {
                checksum = FileTransfer.checksum(qtConnectFile);
            }

            // A thumbnail is generated only when metadata exists without thumbnails and the file
            // type is 0 or 1.
            if (message.mediaMetadataData != null
                    && message.mediaMetadataData.thumbnails == null
                    && (message.getFileType() == 1
                    || message.getFileType() == 0)) {
                message.mediaMetadataData.thumbnails = VideoThumbnailUtils.loadThumbnail(Uri.fromFile
                        (qtConnectFile), qtConnectFile.getPath());
            }

            FileMeta fileMeta = new FileMeta();
            fileMeta.setRevision(message.getFileType());
            fileMeta.setOffset(qtConnectFile.length());
            // Fresh random values for each send: 32 bytes for hashB and 8 for tag. receiveFile
            // copies them from the FileMeta into its own QTConnectFile.
            fileMeta.setHashB(AppUtils.randomBytes(32));
            fileMeta.setTag(AppUtils.randomBytes(8));
            fileMeta.setHashA(checksum);
            fileMeta.setFileName(message.fileName);
            fileMeta.setCaption(message.caption);
            fileMeta.setComment(message.body);

            qtConnectFile.expectedSize = fileMeta.offset;
            qtConnectFile.key = fileMeta.hashB;
            qtConnectFile.nonce = fileMeta.tag;
            qtConnectFile.checkSum = fileMeta.hashA;

            fileSender = new FileSender(QTConnectApp.instance, message.uuid);

            final FileSender fileSenderFinal = fileSender;
            final ServerSocketTransport serverSocketTransportFinal = serverSocketTransport;
            final RelayConnection relayTransportFinal = relayTransport;
            final long threadIdFinal = threadId;

            fileSender.transportHandler = new RefreshListener() {
                @Override
                public void onRefresh() {
                    markSendFailed(message, fileSenderFinal, serverSocketTransportFinal, relayTransportFinal, null, threadIdFinal);
                }
            };

            message.transferable = fileSender;
            sendThrottled(message, true);

            message.fileTransferStatus = 1;

            InetSocketAddress localSocketAddress = (InetSocketAddress) serverSocketTransport.bind();
            InetSocketAddress remoteSocketAddress;

            // A relay failure is tolerated. remoteSocketAddress stays null, buildPeerInfo leaves
            // the relay fields empty, and the peer can reach only the local listening address.
            try {
                remoteSocketAddress = (InetSocketAddress) relayTransport.connect(20000);
            } catch (IOException exception) {
                exception.toString();
                remoteSocketAddress = null;
            }

            fileMeta.info = buildPeerInfo(remoteSocketAddress, localSocketAddress);

            // The peer must get the addresses before firstConnected waits, since the peer dials
            // in. deliverMessage swallows its own exceptions, so a failed delivery shows up only
            // as no transport becoming ready.
            deliverMessage(message, fileMeta, isGroupFile);

            // Array order sets priority: the local transport is awaited first, the relay second.
            TransferConnection[] pair = {serverSocketTransport, relayTransport};

            Pair<Long, Socket> firstPair = firstConnected(pair, threadId);
            // Proceeds only while this thread still owns the uuid. Otherwise it returns, closing
            // its own transports.
            Long ownerId;
            synchronized (this) {
                ownerId = pendingIds.get(message.uuid);
            }
            // A null owner means cleanupTransfer already removed the entry, for example through
            // markSendFailed from the transport handler.
            if (ownerId == null) {
                a0.Q(new Closeable[]{serverSocketTransport, relayTransport, firstPair.second});
                return;
            }

            // firstPair.first is always this thread's id, so this compares the current owner with
            // this thread. A mismatch means a newer sendFile call took over the uuid.
            if (!ownerId.equals(firstPair.first)) {
                a0.Q(new Closeable[]{serverSocketTransport, relayTransport, firstPair.second});
                return;
            }

            // Neither transport became ready.
            if (firstPair.second == null) {
                markSendFailed(message, fileSender, serverSocketTransport, relayTransport, null, threadId);
                return;
            }

            socket = firstPair.second;

            fileSender.progressListener = progress -> sendThrottled(message, false);

            // The checksum is saved on the message only once a socket is connected.
            message.fileChecksum = checksum;
            message.save();
            sendThrottled(message, true);

            fileSender.send(qtConnectFile, socket);

            // On success, cleanupTransfer saves the final state and removes the pendingIds entry.
            message.fileTransferStatus = 0;
            cleanupTransfer(message, serverSocketTransport, relayTransport, socket);

        } catch (IOException | InterruptedException | RuntimeException e) {
            Timber.e(e);
            markSendFailed(message, fileSender, serverSocketTransport, relayTransport, socket, threadId);
        }
    }

    /**
     * Shared end of the send paths. It detaches the transfer, persists and publishes the message,
     * then drops the pendingIds entry, so later markSendFailed calls for this uuid do nothing.
     */
    public final void cleanupTransfer(Message message, ServerSocketTransport serverTransport, RelayConnection relayTransport, Socket socket) {
        message.transferable = null;
        message.save();
        sendThrottled(message, true);

        a0.Q(new Closeable[]{serverTransport, relayTransport, socket});

        synchronized (this) {
            pendingIds.remove(message.uuid);
        }
    }

    /**
     * Puts the relay address into the ipv4/ipv6 fields and the local listening address into the
     * peer fields; receiveFile tries the peer fields first. localAddress must be non-null.
     * Example: an IPv4 relay address with an IPv6 local address sets the ipv4 pair and the
     * peerIpv6 pair, leaving the other two pairs unset.
     */
    public final InfoBlock buildPeerInfo(InetSocketAddress relayAddress, InetSocketAddress localAddress) {
        InfoBlock infoBlock = new InfoBlock(52);

        AddressRecord bootstrap = new AddressRecord();

        if (relayAddress != null) {
            if (relayAddress.getAddress() instanceof Inet6Address) {
                bootstrap.setIpv6Address((Inet6Address) relayAddress.getAddress());
                bootstrap.setIpv6Port(relayAddress.getPort());
            } else {
                bootstrap.setIpv4Address((Inet4Address) relayAddress.getAddress());
                bootstrap.setIpv4Port(relayAddress.getPort());
            }
        }

        if (localAddress.getAddress() instanceof Inet6Address) {
            bootstrap.setPeerIpv6Address((Inet6Address) localAddress.getAddress());
            bootstrap.setPeerIpv6Port(localAddress.getPort());
        } else {
            bootstrap.setPeerIpv4Address((Inet4Address) localAddress.getAddress());
            bootstrap.setPeerIpv4Port(localAddress.getPort());
        }

        infoBlock.setHeader(bootstrap);
        return infoBlock;
    }

    /**
     * Sends on the caller's thread, so this call lasts as long as sendFile.
     */
    public void dispatchSend(Message message, boolean isGroup) {
        sendFile(message, isGroup);
    }

    /**
     * Tries each non-null transport in array order with awaitReady(0), leaving the timeout to each
     * transport; RelayConnection turns 0 into 8000 ms. The first socket returned wins, and an
     * IOException or IllegalStateException moves on to the next transport. If none succeeds, the
     * socket half is null.
     */
    public final Pair<Long, Socket> firstConnected(TransferConnection[] transports, long threadId) {
        for (TransferConnection transferConnection : transports) {
            if (transferConnection == null)
                continue;
            try {
                return new Pair<>(threadId, transferConnection.awaitReady(0));
            } catch (IOException | IllegalStateException e) {
                // ignore pass to next
            }
        }
        return new Pair<>(threadId, null);
    }

    /**
     * Synchronized on the lock that guards pendingIds, so ownership checks and cleanup cannot
     * interleave. Only the owning thread acts; a uuid that is absent or mapped to another thread
     * leaves the message untouched. A live, uncancelled transfer becomes status 5,
     * fileTransferStatus 3, and is persisted as a failure. A cancelled or never-created one
     * becomes status 7, fileTransferStatus 2.
     */
    public final synchronized void markSendFailed(Message message, FileTransfer fileTransfer, ServerSocketTransport serverTransport, RelayConnection relayTransport, Socket socket, long threadId) {
        if (pendingIds.containsKey(message.uuid)) {
            // Unboxes the stored Long and compares its value with threadId.
            if (pendingIds.get(message.uuid) != threadId)
                return;

            try {
                if (fileTransfer != null && !fileTransfer.cancelled) {
                    message.status = 5;
                    message.fileTransferStatus = 3;
                    QTConnectService.instance.messageService.persistFailure(message);
                } else {
                    message.fileTransferStatus = 2;
                    message.status = 7;
                }

                Timber.e("File send failed marking message status as %d ", message.status);
            } finally {
                // Runs in finally, so transports are closed and the entry removed even if
                // persistFailure throws.
                cleanupTransfer(message, serverTransport, relayTransport, socket);
            }
        }
    }

    /**
     * Skips messages whose receive ended with status -1. Any current transferable is stopped
     * before the duplicate check, so a running transfer is stopped even when no new thread starts.
     */
    public void enqueueReceive(final Message message, final FileMeta fileMeta) {
        if (message.status == -1)
            return;
        if (message.transferable != null)
            message.transferable.stop();

        // The check and the add happen under one lock, so two calls for the same uuid cannot both
        // start a thread.
        synchronized (this) {
            for (String uuid : activeUuids) {
                if (message.uuid.equals(uuid)) {
                    return;
                }
            }
            activeUuids.add(message.uuid);
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                receiveFile(message, fileMeta);
            }
        })).start();
    }

    /**
     * Targets a file named cacheName inside the location returned for the message's file type. An
     * existing file there is deleted first, because File.renameTo can fail when the target exists.
     * The path is returned even if tempFile is null or the rename fails, and callers store it as
     * relativeFilePath either way.
     */
    public final File moveToStorage(Message message, QTConnectFile tempFile, String cacheName) {
        File cachePath = new File(a0.Z1(message.getFileType()), cacheName);
        if (cachePath.exists()) {
            cachePath.delete();
        }
        if (tempFile != null) {
            tempFile.renameTo(cachePath);
        }
        return cachePath;
    }

    /**
     * Returns without sending when the conversation or its contact is missing. Revisions above 2
     * fall back to 4 when the contact lacks feature 6, so revision 3 to such a contact goes out as
     * 4. An available contact gets buildOutgoingMessage; any other gets buildFilePayload with its
     * extended address bytes. Exceptions are printed and dropped.
     */
    public final void deliverMessage(Message message, FileMeta fileMeta, boolean isGroupFile) {

        if(message.getConversation() == null || message.getConversation().loadContact() == null){
            return;
        }

        MessageService messageService = QTConnectService.instance.messageService;
        Contact contact = message.getConversation().loadContact();

        if (fileMeta.revision > 2) {
            if (contact == null ? true : !messageService.featureMask.supports(contact.getExtendedAddressBytes(),
                    6)) {
                fileMeta.revision = 4;
            }
        }

        try {
            if (messageService.isAvailable(contact)) {
                BasePacket filePacket = messageService.messageEncryptor.buildOutgoingMessage(message, fileMeta, isGroupFile);
                messageService.sendPacket(filePacket.toBytes(), contact);
            } else {
                BasePacket relayFilePacket = messageService.messageEncryptor.buildFilePayload(message,
                        fileMeta, isGroupFile, contact.getExtendedAddressBytes());
                messageService.sendPacket(relayFilePacket.toBytes(), contact);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
