/*
 * Handles incoming contact requests by verifying them, confirming them with the server and then
 * creating or updating the matching roster contact. parse checks the request's key block against
 * the active server certificate, its validity and the info block signature; if the account's
 * server certificate is out of date it first refreshes server info and continues from the refresh
 * callback. validateRequest sends an encrypted, signed request over HTTPS, and a successful reply
 * reaches processValidatedRequest, which under a shared lock either updates the existing contact's
 * status or builds a new contact through createContact and applyRequestDetails. applyRequestState
 * then verifies the packet signature and replies with a status packet through sendStatus.
 */
package app.packet.handler;

import android.os.Handler;
import android.os.Looper;

import app.eventbus.SecureChannel;
import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.listener.CountListener;
import app.network.ApiClient;
import app.service.ContactBackup;
import app.service.PacketListener;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.PayloadPacket;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.AmigoRequestResponseModel;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.Roster;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import k.a0.a0;
import okhttp3.Response;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public class ContactRequestHandler extends PacketHandler {
    public final MessageService messageService;
    /**
     * Shared monitor for processValidatedRequest, so two replies arriving together cannot both
     * look up the same pin and add or update the contact at once.
     */
    public final Object lock = new Object();

    public ContactRequestHandler(PacketListener transport, PacketFactory packetGenerator, MessageService messageService, ContactBackup contactBackup) {
        super(transport, packetGenerator);
        this.messageService = messageService;
    }

    @Override
    public Contact parse(final byte[] packet, int fromIndex) {
        final PayloadPacket requestReceived = new PayloadPacket(packet, fromIndex);
        final Account account = Account.instance;
        // The key block's serialized form is split as a 64-byte signature followed by the signed
        // content, which is checked with the server certificate's "V" entry.
        byte[] signedRequest = Arrays.copyOfRange(requestReceived.keyBlock.toBytes(), 0, 64);
        byte[] serverBytes = Arrays.copyOfRange(requestReceived.keyBlock.toBytes(), 64, requestReceived.keyBlock.toBytes().length);
        if (!Encryption.verifySignature(serverBytes, signedRequest, Account.instance.activeServerCertificate.entries.get("V")) || !AppUtils.isCurrentlyValid(requestReceived.keyBlock) ||
           !AppUtils.validateSignature(requestReceived.info.secondaryBlock, requestReceived.info.primaryBlock)) {
            timber.log.Timber.e("Certificate verification failed");
            return null;
        }
        // With an outdated server certificate, server info is fetched first and validation only
        // resumes in onClear; onCountChanged merely logs the retry count.
        if (!AppUtils.isCurrentlyValid(account.activeServerCertificate)) {
            messageService.keyUpdater.fetchServerInfo(account, new CountListener() {
                @Override
                public void onCountChanged(int retries) {
                    timber.log.Timber.e("Failed %d ", retries);
                }

                @Override
                public void onClear() {
                    validateRequest(packet, requestReceived);
                }
            });
            return null;
        }
        validateRequest(packet, requestReceived);
        return null;
    }

    /**
     * A known contact keeps its stored signing seed so its derived public key stays the same; an
     * unknown sender gets a fresh random seed that is only stored if a contact is later created.
     */
    public final void validateRequest(final byte[] packet, final PayloadPacket requestReceived) {
        Account account = Account.instance;
        Contact contact = account.roster.findContact(toPin(requestReceived.keyBlock));
        byte[] amigoSigningSeed;
        if (contact == null) {
            amigoSigningSeed = Encryption.generateRandomKey();
        } else {
            amigoSigningSeed = contact.amigoSigningSeed;
        }
        byte[] publicKey = Encryption.derivePublicKey(amigoSigningSeed);
        byte[] request = a0.a1(account, toPin(requestReceived.keyBlock), publicKey, requestReceived.keyBlock.toBytes());
        byte[] encryptedRequest = SecureChannel.encryptPayload(account, request);
        // hash of both account secrets followed by the auth identity signature
        byte[] identityHash = Encryption.sha256(Encryption.concatArrays(new byte[][]{Encryption.sha256(account.reLinkCode), Encryption.sha256(account.serverComponent)}));
        // A missing authIdentitySign throws NullPointerException here, before any network request
        // is made.
        byte[] authIdentitySign = Objects.requireNonNull(account.authIdentitySign);
        String sigBase64 = AppUtils.encodeBase64(Encryption.concatArrays(new byte[][]{identityHash, authIdentitySign}));
        String contentType = "application/chlorium-box";
        ApiClient apiClient = new ApiClient();
        final byte[] amigoSeed = amigoSigningSeed;
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String responseJson = SecureChannel.decryptPayload(response.body().bytes(), Account.instance);
                    // The reply JSON uses snake_case field names and this date pattern;
                    // KeyValueBlock fields go through the custom deserializer.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer()).create();
                    AmigoRequestResponseModel requestResponseModel = gson.fromJson(responseJson, AmigoRequestResponseModel.class);
                    // A reply with success false is dropped without logging; parse or decrypt
                    // errors are logged and reported to Crashlytics instead of propagating.
                    if (requestResponseModel.success) {
                        processValidatedRequest(ContactRequestHandler.this, requestReceived, packet, amigoSeed, requestResponseModel);
                    }
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(int errorCode) {
                timber.log.Timber.e("Failed %d ", errorCode);
            }
        };
        apiClient.postWithAuth(contentType, sigBase64, encryptedRequest, apiClient.buildHttpsUrl(
                "validate_amigo_request.json"), callback);
    }

    /**
     * The contact is looked up again under the lock because it may have been added after
     * validateRequest ran. For an existing contact with status below 5 and not deleted by the
     * peer, a deleted contact becomes -1, status 3 stays 3 and any other value becomes 1, e.g. 2
     * becomes 1; otherwise the status becomes 5 and the profile is fetched, e.g. 7 becomes 5.
     */
    public static void processValidatedRequest(ContactRequestHandler handler, PayloadPacket requestReceived, byte[] packet, byte[] amigoSeed, AmigoRequestResponseModel requestResponseModel) {
        synchronized (handler.lock) {
            Contact existingContact = Account.instance.roster.findContact(handler.toPin(requestReceived.keyBlock));
            if (existingContact != null) {
                handler.messageService.enqueueKeyChainPull(existingContact);
                handler.applyRequestDetails(amigoSeed, existingContact, requestResponseModel, requestReceived);

                if (existingContact.status < 5 && !existingContact.isDeletedByAmigo()) {
                    if (existingContact.isDeleted()) {
                        existingContact.status = -1;
                    } else if (existingContact.status != 3) {
                        existingContact.status = 1;
                    }
                } else {
                    existingContact.status = 5;
                    QTConnectService.instance.fetchContactProfile(existingContact);
                }
                handler.applyRequestState(requestReceived, existingContact, packet, true);
            } else {
                Contact contact = handler.createContact(amigoSeed, requestReceived, requestResponseModel);
                if (contact != null) {
                    Roster roster = Account.instance.roster;
                    roster.contactArrayMap.remove(contact.qtPin);
                    roster.contactArrayMap.put(contact.qtPin, contact);
                    handler.applyRequestState(requestReceived, contact, packet, false);
                    // A new contact marks a backup as pending and persists the account before the
                    // backup is scheduled, skipped when the service instance is null.
                    Account.instance.isBackupPending = true;
                    Account.instance.save();
                    if (QTConnectService.instance != null) {
                        QTConnectService.instance.scheduleContactBackup();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the padded pin is not 10 characters, in which case the caller adds nothing
     * to the roster.
     */
    public final Contact createContact(final byte[] amigoSigningSeed, PayloadPacket requestReceived, AmigoRequestResponseModel requestResponseModel) {
        String qtPin = toPin(requestReceived.keyBlock);
        Contact contact = new Contact();
        // The inward id is a new random value, while the outward id comes from the request's
        // counter.
        long keyId = AppUtils.randomLong();
        contact.outwardId = requestReceived.counter;
        contact.inwardId = keyId;
        String padding = "0000000000";
        contact.setQtPin(padding.substring(qtPin.length()) + qtPin);
        contact.peerAmigoToken = requestReceived.signature3;

        if (contact.qtPin.length() != 10) {
            FirebaseCrashlytics.getInstance().log("QT Pin length is " + qtPin.length());
            return null;
        }
        applyRequestDetails(amigoSigningSeed, contact, requestResponseModel, requestReceived);
        contact.status = 1;

        return contact;
    }

    /**
     * Nothing changes unless the packet signature verifies against the peer and common verifiers.
     * A contact at -1 whose type id is 2 modulo 127, e.g. 129, is answered with status 5; an
     * existing contact at 5 or 3 presenting the same token is answered with 4 and its conversation
     * removed; all other cases notify the user, set status 1 and answer with 1.
     */
    public final void applyRequestState(PayloadPacket requestReceived, Contact contact, byte[] packet, boolean isExisting) {
        if (verifySignature(packet, contact.peerAmigoVerifier, contact.commonVerifier)) {
            if (contact.status == -1 &&
                    ((requestReceived.typeId % 127) == 2)) {
                sendStatus(contact, 5);
            } else {
                if (isExisting && ((contact.status == 5) || (contact.status == 3)) &&
                        Arrays.equals(requestReceived.signature3, contact.peerAmigoToken)) {
                    sendStatus(contact, 4);
                    Conversation conversation = messageService.findConversation(contact.qtPin);
                    if (conversation != null) {
                        messageService.removeConversation(conversation);
                    }
                } else {
                    // The friend request notification is posted to the main looper, so it is shown
                    // on the UI thread rather than the network callback's thread.
                    new Handler(Looper.getMainLooper()).post(() -> notifyContactUpdated(contact));
                    contact.status = 1;
                    sendStatus(contact, 1);
                }
            }
            contact.save();
            messageService.saveAll();
        }
    }

    public static void notifyContactUpdated(Contact contact){
        QTConnectService.instance.notificationHelper.showFriendRequestNotification(contact);
    }

    public final void applyRequestDetails(final byte[] amigoSigningSeed, Contact contact, AmigoRequestResponseModel requestResponseModel, PayloadPacket requestReceived) {

        contact.uniqueFriendId = AppUtils.encodeBase64(requestReceived.iv);
        contact.amigoRequestAuthCerf = requestResponseModel.amigoRequestAuthorization;

        String firstLine = AppUtils.readFirstLine(requestReceived.keyBlock);
        String secondLine = AppUtils.readSecondLine(requestReceived.keyBlock);
        contact.nextPeerSignatureCert = requestReceived.info.secondaryBlock;
        contact.privateChannel = requestResponseModel.connectivity.mqttPrivateChannel;
        contact.setPeerName(firstLine);
        contact.setOrganizationName(secondLine);
        // The contact name is filled from the first key block line only when empty, so a name
        // already set for the contact is kept.
        if (contact.contactName.isEmpty()) {
            contact.setContactName(firstLine);
        }
        contact.amigoSigningSeed = amigoSigningSeed;
        contact.peerAmigoVerifier = requestReceived.keyBlock.entries.get("V");
        contact.peerAmigoToken = requestReceived.signature3;
        contact.outwardId = requestReceived.counter;
        contact.setExtendedAddressCard(requestReceived.info);
        contact.updatePeerSignatureCert(requestReceived.info.primaryBlock);

        AppUtils.logCertificate(ContactRequestHandler.class.getSimpleName(), requestReceived.info.primaryBlock, true);
    }

    /**
     * The status packet embeds the account's key exchange packet and is sent through the message
     * service with the flag false.
     */
    public final void sendStatus(Contact contact, int status) {
        BasePacket firstPacket = packetGenerator.buildStatusPacket(contact, status, Account.instance, Account.instance.buildKeyExchangePacket());
        this.messageService.sendFriendPacket(firstPacket.toBytes(), contact, false);
    }

    /**
     * The "I" entry's first 8 bytes are read as a big-endian long and written in decimal,
     * left-padded with zeros to 10 characters, e.g. 42 gives "0000000042".
     */
    public final String toPin(KeyValueBlock keyBlock) {
        long number = ByteBuffer.wrap(keyBlock.entries.get("I")).getLong();
        String qtPin = String.valueOf(number);
        String padding = "0000000000";
        qtPin = padding.substring(qtPin.length()) + qtPin;
        return qtPin;
    }
}
