/*
 * Adds contacts by asking the server to authorize them, one at a time or in bulk, and turns each
 * authorization reply into a saved Contact in the account roster. For one contact, addContact
 * applies local checks, then sendAmigoRequest signs and posts an encrypted request. Its decrypted
 * reply goes to handleAmigoResponse, which calls buildContact, saves the contact and replaces its
 * roster entry, and with autoSync may upload a backup and send keys. addContactBulk posts one
 * plain JSON request for a list of contacts on a background coroutine and applies buildContact to
 * each successful peer in the reply. In both paths the signing seed whose public key is sent is
 * the one later stored on the contact, and the add methods report outcomes only through listener
 * callbacks with numeric codes.
 */
package app.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.AmigoRequestResponseModel
import com.gartanex.qtconnect.model.BulkAuthRequest
import com.gartanex.qtconnect.model.BulkAuthResponse
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer
import com.gartanex.qtconnect.services.MessageService
import com.gartanex.qtconnect.services.QTConnectService
import com.gartanex.qtconnect.utis.Encryption
import app.network.ApiClient
import app.data.MessageRepository
import app.listener.ContactListener
import app.listener.IdListener
import app.wire.packet.KeyValueBlock
import app.eventbus.AppUtils as Utils
import app.eventbus.SecureChannel
import k.a0.a0
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.MediaType
import okhttp3.Call
import okhttp3.Request
import java.nio.ByteBuffer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AmigoRequestHandler(@JvmField val messageService: MessageService, contactSync: ContactBackup?, val webServiceApi: ApiClient) {

    @JvmField
    val databaseHelper: MessageRepository

    /**
     * When true, handleAmigoResponse schedules a contact backup (only if a listener was given) and
     * sends the new contact's key through messageService; addContactBulk does not read it.
     */
    @JvmField
    var autoSync = true

    init {
        databaseHelper = messageService.messageRepository
    }

    /**
     * Validates a single add and then hands off to sendAmigoRequest, which reports later; early
     * exits report through onPositionSelected, except the deleted-by-amigo case, which only
     * applies without a listener and so reports nothing.
     */
    fun addContact(contactPhoneNo: String, contactName: String, addContactListener: ContactListener?, markAsDeleted: Boolean) {
        val account = Account.instance
        try {
            // The contact is null when the number is not in the roster; it is passed on so an
            // existing signing seed can be reused.
            val contact = account.roster.findContact(contactPhoneNo)
            if (null == addContactListener && null != contact && contact.isDeletedByAmigo) {
                timber.log.Timber.e("Contact deleted by amigo waiting for UI action to perform addContact")
                return
            }

            // Adding the account's own pin is refused with code 6 before any network call.
            if (contactPhoneNo == account.qtPin) {
                addContactListener?.onPositionSelected(6)
                timber.log.Timber.e("Trying to add own QT PIN as contact")
                return
            }

            // A name another contact already has is refused as well (1).
            if (null != addContactListener && account.roster.getContacts().any { it.qtPin != contactPhoneNo && !it.isDeleted && it.contactName == contactName }) {
                addContactListener.onPositionSelected(1)
                return
            }

            sendAmigoRequest(contact, account, contactPhoneNo, contactName, addContactListener, markAsDeleted)
        } catch (e: Exception) {
            // Exceptions from the roster lookups above end here and report 5; sendAmigoRequest
            // catches its own.
            timber.log.Timber.e(e.toString())
            addContactListener?.onPositionSelected(5)
        }
    }

    /**
     * Builds one request for every contact, then runs the POST and reply handling on a
     * Dispatchers.Default coroutine, so it returns before any result; failures report 5 via
     * onIndexChanged, and per-contact failures arrive later via onIdsLoaded.
     */
    fun addContactBulk(contacts: List<Contact>, account: Account, addContactListener: IdListener?) {
        val failedContacts = ArrayList<String>()

        val peersData = ArrayList<BulkAuthRequest.PeersData>()
        for (contact in contacts) {
            // A fresh seed is written back onto the Contact because buildContact later stores
            // contact.amigoSigningSeed, which must match the public key sent here.
            val edSignatureSeed = contact.amigoSigningSeed ?: Encryption.generateRandomKey()
            contact.amigoSigningSeed = edSignatureSeed

            val edSignatureKey = Utils.encodeBase64(Encryption.derivePublicKey(edSignatureSeed))
            val peerNumber = contact.qtPin
            peersData.add(BulkAuthRequest.PeersData(edSignatureKey, peerNumber))
        }

        val id = account.qtPin
        val encodedEdSignatureSeed = Utils.encodeBase64(account.authCode)
        val epochTimestamp = System.currentTimeMillis().toString()
        val encodedHmac = Utils.encodeBase64(account.insecureToken)
        val bulkAuthRequest = BulkAuthRequest(id, encodedEdSignatureSeed, epochTimestamp, peersData, encodedHmac)
        // The body uses Gson's default field naming, while the reply below is parsed with
        // underscore naming.
        val json = Gson().toJson(bulkAuthRequest)


        // CoroutineErrorHandler receives anything this coroutine throws and does not catch, such
        // as a parse failure or a null body, and reports 5.
        CoroutineScope(Dispatchers.Default).launch(CoroutineErrorHandler(addContactListener)) { // This will automatically run on Dispatchers.Default
            val url = webServiceApi.buildHttpsUrl("bulk_authorize_amigo_request")
            var response: Response? = null
            try {
                timber.log.Timber.d("WebUrl %s", url)

                val request = Request.Builder()
                request.addHeader("Content-Type", "application/json")

                request.url(url)
                request.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                // execute() blocks, which runs on the background dispatcher here; a network
                // exception leaves response null and falls into the failure branch below.
                response = webServiceApi.client.newCall(request.build()).execute()
            } catch (e: Exception) {
                timber.log.Timber.e(e.toString())
            }

            if (null == response || !response.isSuccessful()) {
                timber.log.Timber.e("Error %s", response?.code())
                // Closing releases an unsuccessful response; a null response has nothing to close.
                response?.close()
                addContactListener?.onIndexChanged(5)
                return@launch
            }

            val encryptedPayload = response.body()!!.string()
            // Same parser settings as the single-contact path: underscore field names, millisecond
            // UTC dates and a custom deserializer for KeyValueBlock.
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            gsonBuilder.registerTypeAdapter(KeyValueBlock::class.java, DigitalSignatureDeserializer())
            val bulkAuthResponse = gsonBuilder.create().fromJson(encryptedPayload, BulkAuthResponse::class.java)

            if (!bulkAuthResponse.success) {
                addContactListener?.onIndexChanged(5)
                return@launch
            }

            // Only peers in the reply are examined, so a requested contact missing from it is
            // neither saved nor listed as failed. Server pins are padded before matching, e.g.
            // "12345" becomes "00000" + "12345".
            for (peersData in bulkAuthResponse.peersData) {
                // QT PIN is a ten digit left zero padded string
                val contact: Contact? = contacts.firstOrNull { c -> c.qtPin == "0000000000".substring(peersData.qtPin!!.length) + peersData.qtPin }
                if (contact == null) {
                    timber.log.Timber.d("Not able to find the contact: %s", peersData.qtPin)
                    continue
                } else if (peersData.success) {
                    // Ensure a certificate is returned.
                    if (peersData.peerSignatureCertificate!!.size > 0) {
                        // The seed passed is the one kept on the requested contact, i.e. the one
                        // whose public key was sent.
                        val mContact = buildContact(peersData, contact.amigoSigningSeed, contact.contactName)
                        // Status becomes 0 unless the contact has a chat error and there is no
                        // listener; a contact already deleted locally is then forced to -1, so the
                        // deletion wins.
                        if (!mContact.isChatError || null != addContactListener) {
                            mContact.status = 0
                        }
                        mContact.isForced = true
                        if (contact.isDeleted) {
                            mContact.status = -1
                        }
                        // Saved first, then the cached roster entry for that pin is replaced so
                        // in-memory lookups return this object.
                        mContact.save()
                        val roster = Account.instance.roster
                        roster.contactArrayMap.remove(mContact.qtPin)
                        roster.contactArrayMap[mContact.qtPin] = mContact

                    } else {
                        timber.log.Timber.e("Latest amigo certificate not available " + contact.qtPin)
                        // Entries read as full pin, " - ", display name, and are delivered
                        // together at the end.
                        failedContacts.add(contact.getFullQtPin() + " - " + contact.displayName)
                    }
                } else {
                    failedContacts.add(contact.getFullQtPin() + " - " + contact.displayName)

                    timber.log.Timber.e("Can not process amigoRequestResponse " + contact.qtPin + ", reason %s", peersData.reason)
                }
            }
            // Chats are refreshed once after all peers are handled, not per contact.
            messageService.refreshChats()

            // A child coroutine delivers the list, possibly empty, after 2000 ms; as a child it
            // keeps the outer job running until it finishes.
            launch {
                delay(2000)
                addContactListener?.onIdsLoaded(failedContacts)
            }
        }
    }

    /**
     * Sends one signed, encrypted authorization request; the result arrives later through the
     * ApiClient.Callback, while setup failures report 5 at once.
     */
    private fun sendAmigoRequest(contact: Contact?, mAccount: Account, contactPhoneNo: String,
                                 contactName: String, addContactListener: ContactListener?, markAsDeleted: Boolean) {
        try {
            // The same seed is passed to handleAmigoResponse, so the stored seed is the one whose
            // public key went into the request.
            val edSignatureSeed = contact?.amigoSigningSeed ?: Encryption.generateRandomKey()

            val jsonString = a0.a1(mAccount, contactPhoneNo, Encryption.derivePublicKey(edSignatureSeed), null)
            val box = SecureChannel.encryptPayload(mAccount, jsonString)
            // Calculate reLinkHash
            val reLinkHash = Encryption.sha256(Encryption.concatArrays(Encryption.sha256(mAccount.reLinkCode), Encryption.sha256(mAccount.serverComponent)))
            // The hash is sha256 over sha256(reLinkCode) followed by sha256(serverComponent), 32
            // bytes; the signature sent is those bytes followed by authIdentitySign, base64
            // encoded.
            val sig = Encryption.concatArrays(reLinkHash, mAccount.authIdentitySign!!)
            val encodedSignature = Utils.encodeBase64(sig)

            webServiceApi.postWithAuth("application/chlorium-box", encodedSignature, box,
                    webServiceApi.buildHttpsUrl("authorize_amigo_request.json"),
                    object : ApiClient.Callback {
                        override fun onSuccess(response: Response) {
                            try {
                                val encryptedPayload = response.body()!!.bytes()
                                // The reply body is decrypted with the current account instance
                                // before parsing.
                                val decryptePayload = SecureChannel.decryptPayload(encryptedPayload, Account.instance)
                                val gsonBuilder = GsonBuilder()
                                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                gsonBuilder.registerTypeAdapter(KeyValueBlock::class.java, DigitalSignatureDeserializer())
                                val gson = gsonBuilder.create()
                                handleAmigoResponse(this@AmigoRequestHandler, decryptePayload, gson, edSignatureSeed, contactName, addContactListener, markAsDeleted)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                addContactListener?.onPositionSelected(5)
                            }

                        }

                        override fun onError(responseCode: Int) {
                            // The server's response code goes to the same callback as the local
                            // codes, so both share one numeric channel.
                            addContactListener?.onPositionSelected(responseCode)
                        }
                    })
        } catch (e: Exception) {
            timber.log.Timber.e(e.toString())
            addContactListener?.onPositionSelected(5)
        }

    }

    /**
     * Reuses the roster contact for the peer's pin or creates one, and fills in channel,
     * authorization, certificates and seed; it does not save, so callers save and update the
     * roster.
     */
    fun buildContact(amigoRequestResponseModel: AmigoRequestResponseModel,
                     amigoSigningSeed: ByteArray?, contactName: String): Contact {
        val account = Account.instance
        // The "A" entry is read as a big-endian long, so it needs at least eight bytes; a missing
        // entry or authorization makes this throw.
        val timestamp = ByteBuffer.wrap(amigoRequestResponseModel.amigoRequestAuthorization!!.entries["A"]).long.toString()

        // QT PIN is a ten digit left zero padded string
        val authPinNumber = "0000000000".substring(timestamp.length) + timestamp
        // Example: 4521 gives "000000" + "4521" = "0000004521"; more than ten characters would
        // make substring throw.
        val remoteQtPin = authPinNumber

        var contact = account.roster.findContact(remoteQtPin)
        if (null == contact) {
            // New contacts get the given name, a random inward id and a base64 friend id from 16
            // random bytes; an existing contact keeps its name and ids.
            contact = Contact()

            val uniqueFriendId = Utils.randomBytes(16)

            contact.qtPin = remoteQtPin
            contact.contactName = contactName
            contact.inwardId = Utils.randomLong()
            contact.uniqueFriendId = Utils.encodeBase64(uniqueFriendId)
        }

        // Store privateChannel.
        val privateChannel = amigoRequestResponseModel.connectivity!!.mqttPrivateChannel
        contact.privateChannel = privateChannel
        contact.amigoRequestAuthCerf = amigoRequestResponseModel.amigoRequestAuthorization
        // Reversal mutates the reply's array in place: [c1, c2, c3] becomes [c3, c2, c1], so c3
        // becomes current and c2 next.
        if (amigoRequestResponseModel.peerSignatureCertificate!!.size > 1) {
            amigoRequestResponseModel.peerSignatureCertificate!!.reverse()
        }
        // Only positions 0 and 1 are used, as current and next certificate; entries failing
        // isCurrentlyValid are skipped and leave the contact's earlier values.
        for (i in amigoRequestResponseModel.peerSignatureCertificate!!.indices) {
            val `object` = amigoRequestResponseModel.peerSignatureCertificate!![i]
            if (Utils.isCurrentlyValid(`object`)) {
                Utils.logCertificate(AmigoRequestHandler::class.java.simpleName + " " + contact.qtPin, `object`, true)
                if (i == 0) contact.updatePeerSignatureCert(`object`!!) else if (i == 1) contact.nextPeerSignatureCert = `object`
            }
        }
        // The seed is overwritten even when null, replacing any seed an existing contact had.
        contact.amigoSigningSeed = amigoSigningSeed

        return contact
    }

    /**
     * The pending flag is set and saved before scheduling, so it stays set even when
     * QTConnectService.instance is null and nothing is scheduled.
     */
    fun uploadContactBackup() {
        CoroutineScope(Dispatchers.Default).launch {
            Account.instance.isBackupPending = true
            Account.instance.save()
            val service = QTConnectService.instance
            service?.scheduleContactBackup()
        }
    }

    /**
     * Registered under the CoroutineExceptionHandler key, so passing it to launch makes it receive
     * that coroutine's uncaught exceptions; it logs and reports 5 via onIndexChanged.
     */
    class CoroutineErrorHandler(private val listener: IdListener?) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            timber.log.Timber.e("CoroutineExceptionHandler got " + exception)
            listener?.onIndexChanged(5)
        }
    }

    companion object {

        /**
         * Applies one reply: success with certificates saves the contact and reports it via
         * onContactSelected, success without certificates reports 9, and failure reports 8.
         */
        fun handleAmigoResponse(amigoRequestHandler: AmigoRequestHandler, encryptedPayload: String,
                                gson: Gson, amigoSigningSeed: ByteArray?, contactName: String,
                                addContactListener: ContactListener?, markAsDeleted: Boolean) {

            val amigoRequestResponseModel = gson.fromJson(encryptedPayload, AmigoRequestResponseModel::class.java)
            if (amigoRequestResponseModel.success) {
                // Ensure a certificate is returned.
                if (amigoRequestResponseModel.peerSignatureCertificate!!.isNotEmpty()) {

                    val contact = amigoRequestHandler.buildContact(amigoRequestResponseModel, amigoSigningSeed, contactName)
                    // Same status rule as the bulk path, except that markAsDeleted rather than the
                    // local contact's deleted state forces -1.
                    if (!contact.isChatError || null != addContactListener) {
                        contact.status = 0
                    }
                    contact.isForced = true
                    if (markAsDeleted) {
                        contact.status = -1
                    }

                    // A backup is only scheduled for adds with a listener and autoSync on, and it
                    // is scheduled before the contact is saved.
                    if (addContactListener != null) {
                        if (amigoRequestHandler.autoSync) {
                            amigoRequestHandler.uploadContactBackup()
                        }
                    }

                    contact.save()
                    val roster = Account.instance.roster
                    roster.contactArrayMap.remove(contact.qtPin)
                    roster.contactArrayMap[contact.qtPin] = contact
                    amigoRequestHandler.messageService.refreshChats()
                    // Send key
                    if (amigoRequestHandler.autoSync) {
                        // Key sending is handed to messageService's executor rather than run
                        // inline in this callback.
                        val mContacts = mutableListOf(contact)
                        amigoRequestHandler.messageService.executor.execute { amigoRequestHandler.messageService.sendContactsBulk(mContacts) }
                    }

                    if (null != addContactListener) {
                        addContactListener.onContactSelected(contact)
                    }
                } else {
                    timber.log.Timber.e("Latest amigo certificate not available " + contactName)
                    if (null != addContactListener) {
                        addContactListener.onPositionSelected(9)
                    }
                }
            } else {
                timber.log.Timber.e("Can not process amigoRequestResponse $contactName, reason %s", amigoRequestResponseModel.reason)
                if (null != addContactListener) {
                    addContactListener.onPositionSelected(8)
                }
            }
        }
    }


}
