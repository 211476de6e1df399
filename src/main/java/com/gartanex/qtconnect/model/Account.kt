/*
 * Holds one account's registration data, key material, network addresses and connection state in
 * mutable public fields, and keeps the most recently constructed instance in a companion property.
 * Key sets are parsed from a fixed byte layout in KeySet. The current key set feeds the derived
 * key properties and the outgoing packets. buildConnectionPacket assembles an InfoBlock from the
 * public address, the local IPv4 lookup, the feature list and the current certificate, and
 * buildKeyExchangePacket reuses that result and adds the next key set's certificate. Update
 * options live in a bit mask, and equals, hashCode and toString cover every field, with toString
 * writing <redacted> in place of tokens, seeds and codes.
 */
package com.gartanex.qtconnect.model

import app.wire.packet.AddressRecord
import app.wire.packet.InfoBlock
import app.wire.packet.KeyValueBlock
import app.eventbus.AppUtils as Utils
import com.gartanex.qtconnect.utis.Encryption
import e.l.a.a.h.a
import java.net.Inet4Address
import java.nio.ByteBuffer
import java.util.Arrays

class Account: a {
    // Java callers reach these through accessors as well as through the fields.
    fun setUserDisplayName(value: String) { userDisplayName = value }
    fun setProfilePicUrl(value: String) { profilePicUrl = value }
    fun setOrganization(value: String) { organization = value }
    fun setLastOnline(value: Long) { lastOnline = value }
    fun setBackupPending(value: Boolean) { isBackupPending = value }
    fun isLoginSuccess() = isLoginSuccess
    fun getQtPin() = qtPin
    fun getRoster() = roster
    fun getStatus() = status
    fun setStatus(value: State) { status = value }
    fun setSupportedFeaturesList(value: ByteArray?) { supportedFeaturesList = value }
    fun getContactBackupPassword() = contactBackupPassword

    /**
     * Each construction overwrites Account.instance, so the companion points at the most recently
     * created account. Reading instance before any Account exists throws
     * UninitializedPropertyAccessException.
     */
    constructor() : super() {
        instance = this
    }

     /**
      * Defaults to 1 and takes part in equals and hashCode like every other field.
      */
     @JvmField var id: Int = 1

     // Account data
     @JvmField var registrationCode: String? = ""
     @JvmField var serverComponent: ByteArray? = null
     @JvmField var qtPin = ""
    @JvmField var commonId:Long =0
     @JvmField var registrationToken : ByteArray? = null
     @JvmField var masterSeed: ByteArray? = null

     @JvmField var salt: ByteArray? = null
     @JvmField var insecureToken: ByteArray? = null
     @JvmField var authCode: ByteArray? = null
     @JvmField var reLinkCode: ByteArray? = null
     @JvmField var authIdentitySign: ByteArray? = null
     @JvmField var serverPublicKey:ByteArray? = null
     @JvmField var deviceKeySeed:ByteArray? = null


     @JvmField var serverAckString = ""
     @JvmField var randomAckString = ""


     @JvmField var authToken: String = ""

     // Current state
     @JvmField var isLoginSuccess = false
     @JvmField var userDisplayName = ""
     @JvmField var isUploadPending = false
     @JvmField var isNextUploadPending = false
     /**
      * Twenty zero bytes until assigned; equals compares it by content, not by reference.
      */
     @JvmField var resourcesAccessSeed = ByteArray(20)

     @JvmField var serverIdentityKey: ByteArray? = null
     @JvmField var activeServerCertificate: KeyValueBlock? = null
     @JvmField var oldKeySet: KeySet? = null
     @JvmField var currentKeySet: KeySet? = null
     @JvmField var nextKeySet: KeySet? = null
     /**
      * Bit mask that this class reads and writes only through setUpdateFlag, clearUpdateFlag and
      * isUpdateFlagSet.
      */
     @JvmField var updateOption = 0

     @JvmField var contactBackupPassword = ""

     // Error
     @JvmField var errorCode = 0

     @Volatile
     @JvmField var lastOnline: Long = 0
     @JvmField var organization = ""

     @JvmField var isBioEditable = false

     @JvmField var profilePicUrl = ""
     @JvmField var isBackupPending = false
     @JvmField var supportedFeaturesList: ByteArray? = null
     @JvmField var relinkToken: ByteArray? = null
     @JvmField var oldRelinkToken: ByteArray? = null
     @JvmField var counter: ByteArray? = null
     /**
      * Starts as four zero bytes, while counter starts as null, so the two differ before any
      * assignment.
      */
     @JvmField var serverCounter: ByteArray? = ByteArray(4)
     var publicV4Ip: Inet4Address = Inet4Address.getByAddress(ByteArray(4)) as Inet4Address
     var publicV4Port = 0
    var localIp: Inet4Address = Inet4Address.getByAddress(ByteArray(4)) as Inet4Address
    /**
     * Kept as two raw bytes, unlike publicV4Port, which is an Int; equals and hashCode handle it
     * through Arrays.
     */
    var localPort = ByteArray(2)
     var isSubscribeToChannel = false

     /**
      * Declared as val, so one Roster lasts as long as the account; callers change its contents
      * rather than replace it.
      */
     @JvmField val roster: Roster = Roster()

     @JvmField var status: State = State.OFFLINE
     @JvmField var isMqttInfoUpdated: Boolean = false
     @JvmField var interactive: Boolean = false
     @JvmField var lastUpdateAsk: Long = 0

     @JvmField var isRooted: Boolean = false

     @JvmField var isRestorePending: Boolean = false

    /**
     * Builds a fresh key pair from the current key seed on every read; throws NullPointerException
     * when currentKeySet is null.
     */
    val encryptionKey
        get() = Encryption.createKeyPairFromBytes(currentKeySet!!.keySeed)

    /**
     * Returns 0 when no current key set exists, so the version can be read safely before keys are
     * loaded, unlike the neighbouring properties.
     */
    val currentKeyVersion: Int
        get() = if (currentKeySet != null) currentKeySet!!.keyVersion else 0

    /**
     * Like encryptionKey and signatureCertificate, needs currentKeySet to be set, or !! throws.
     */
    val signingSeed: ByteArray
        get() = currentKeySet!!.signingSeed

    val signatureCertificate: KeyValueBlock
        get() = currentKeySet!!.signatureCertificate


    // Left-pads the pin with zeros to ten digits
    fun getPaddedQtPin(): String {
            // substring drops as many zeros as the pin has characters, so "12345" gives "00000" +
            // "12345" = "0000012345" and an empty pin gives ten zeros. A pin longer than ten
            // characters makes substring throw StringIndexOutOfBoundsException.
            val lPad = "0000000000".substring(qtPin.length)
            return lPad + qtPin
        }

    /**
     * Each state carries an Int, from 0 for OFFLINE to 5 for UNAUTHORISED in declaration order.
     */
    enum class State(val status: Int){
        OFFLINE(0),
        NO_INTERNET(1),
        CONNECTING(2),
        ONLINE(3),
        ERROR(4),
        UNAUTHORISED(5)
    }

    /**
     * Codes stored in errorCode; isStatusOk treats only NONE and SUCCESS as non-errors.
     */
    object Error {
        const val NONE = 0
        const val SUCCESS = 100
        const val SERVER_INVALID = 1001
        const val IOEXCEPTION = 1002
        const val GENERAL_ERROR = 1003
        const val QTPIN_DOES_NOT_EXIST = 1004
        const val SERVER_EXPIRED = 1005
        const val USER_KEY_EXPIRED = 1006
        const val USER_DELETED = 1007
        const val DEVICE_TIME_MISMATCH = 1000
    }

    /**
     * Both parts must hold. errorCode 100 with status ONLINE gives true, errorCode 100 with
     * UNAUTHORISED gives false, and errorCode 1002 gives false whatever the status.
     */
    fun isStatusOk(): Boolean {
        return (errorCode == Error.NONE || errorCode == Error.SUCCESS) && status != State.UNAUTHORISED
    }

    /**
     * pos is a bit index, and Int shl uses only its low five bits, so pos 33 acts like pos 1.
     * Example: updateOption 6 (binary 110) and clearUpdateFlag(1) gives 6 and not 2, which is 4.
     */
    fun clearUpdateFlag(pos: Int) {
        updateOption = updateOption and (1 shl pos).inv()
    }

    /**
     * Example: updateOption 4 and setUpdateFlag(0) gives 4 or 1, which is 5; setting an already
     * set bit leaves the value unchanged.
     */
    fun setUpdateFlag(pos: Int) {
        updateOption = updateOption or (1 shl pos)
    }

    /**
     * Example: with updateOption 5 (binary 101), isUpdateFlagSet(2) is true and isUpdateFlagSet(1)
     * is false.
     */
    fun isUpdateFlagSet(pos: Int): Boolean {
        return updateOption and (1 shl pos) != 0
    }

    object Update {
        const val UPDATE_AVAILABLE = 1
        const val FORCE_UPDATE = 2
    }

    /**
     * KeySet overrides neither equals nor hashCode, so Account.equals compares key sets by
     * reference and Account.hashCode uses their identity hashes.
     */
    class KeySet {
        @JvmField var keySeed = ByteArray(32)
        @JvmField var signingSeed = ByteArray(32)
        @JvmField var keyVersion = 0
        @JvmField var signatureCertificate = KeyValueBlock()

        constructor() {}
        // Layout: 32-byte key seed, 32-byte signing seed, int version, certificate bytes
        constructor(byteArray: ByteArray) {
            // ByteBuffer reads big-endian by default, so the version is the four bytes after the
            // two seeds, with the most significant byte first. The input needs at least 68 bytes,
            // or BufferUnderflowException is thrown. Every byte after offset 68 becomes the
            // certificate: a 100-byte array leaves 32 certificate bytes, and exactly 68 bytes
            // leaves an empty one.
            val buffer = ByteBuffer.wrap(byteArray)
            buffer[keySeed, 0, 32]
            buffer[signingSeed, 0, 32]
            keyVersion = buffer.int
            val certificateData = ByteArray(buffer.remaining())
            buffer[certificateData]
            signatureCertificate = KeyValueBlock(certificateData)
        }
    }

    /**
     * Needs supportedFeaturesList and currentKeySet to be non-null, or !! throws
     * NullPointerException. The peer port is fixed at 0. The peer address comes from the Utils
     * local IPv4 lookup, not from the localIp field.
     */
    fun buildConnectionPacket(): InfoBlock {
            val infoBlock = InfoBlock(51)
            val header = AddressRecord()
            header.ipv4Address = publicV4Ip
            header.ipv4Port = publicV4Port
            header.peerIpv4Address = Utils.getLocalIpv4Address()
            header.peerIpv4Port = 0
            header.extraBytes = supportedFeaturesList!!
            infoBlock.primaryBlock = currentKeySet!!.signatureCertificate
            infoBlock.setHeader(header)
            return infoBlock
        }

    /**
     * Builds a full connection packet only to copy its header and primary block onto a new
     * InfoBlock, so it shares that method's preconditions and also needs a non-null nextKeySet.
     * The current certificate ends up as the primary block and the next one as the secondary.
     */
    fun buildKeyExchangePacket(): InfoBlock {
            val infoBlock = InfoBlock(50)
            val tempBlock = buildConnectionPacket()
            infoBlock.secondaryBlock = nextKeySet!!.signatureCertificate
            infoBlock.setHeader(tempBlock.header)
            infoBlock.primaryBlock = tempBlock.primaryBlock
            return infoBlock
        }

    /**
     * Array fields compare by content through Arrays.equals, which also counts two nulls as equal.
     * The other fields use ==, which calls equals; for the IPv4 fields that compares the address
     * bytes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Account) return false

        if (id != other.id) return false
        if (registrationCode != other.registrationCode) return false
        if (!Arrays.equals(serverComponent, other.serverComponent)) return false
        if (qtPin != other.qtPin) return false
        if (commonId != other.commonId) return false
        if (!Arrays.equals(registrationToken, other.registrationToken)) return false
        if (!Arrays.equals(masterSeed, other.masterSeed)) return false
        if (!Arrays.equals(salt, other.salt)) return false
        if (!Arrays.equals(insecureToken, other.insecureToken)) return false
        if (!Arrays.equals(authCode, other.authCode)) return false
        if (!Arrays.equals(reLinkCode, other.reLinkCode)) return false
        if (!Arrays.equals(authIdentitySign, other.authIdentitySign)) return false
        if (!Arrays.equals(serverPublicKey, other.serverPublicKey)) return false
        if (!Arrays.equals(deviceKeySeed, other.deviceKeySeed)) return false
        if (serverAckString != other.serverAckString) return false
        if (randomAckString != other.randomAckString) return false
        if (authToken != other.authToken) return false
        if (isLoginSuccess != other.isLoginSuccess) return false
        if (userDisplayName != other.userDisplayName) return false
        if (isUploadPending != other.isUploadPending) return false
        if (isNextUploadPending != other.isNextUploadPending) return false
        if (!Arrays.equals(resourcesAccessSeed, other.resourcesAccessSeed)) return false
        if (!Arrays.equals(serverIdentityKey, other.serverIdentityKey)) return false
        if (activeServerCertificate != other.activeServerCertificate) return false
        if (oldKeySet != other.oldKeySet) return false
        if (currentKeySet != other.currentKeySet) return false
        if (nextKeySet != other.nextKeySet) return false
        if (updateOption != other.updateOption) return false
        if (contactBackupPassword != other.contactBackupPassword) return false
        if (errorCode != other.errorCode) return false
        if (lastOnline != other.lastOnline) return false
        if (organization != other.organization) return false
        if (isBioEditable != other.isBioEditable) return false
        if (profilePicUrl != other.profilePicUrl) return false
        if (isBackupPending != other.isBackupPending) return false
        if (!Arrays.equals(supportedFeaturesList, other.supportedFeaturesList)) return false
        if (!Arrays.equals(relinkToken, other.relinkToken)) return false
        if (!Arrays.equals(oldRelinkToken, other.oldRelinkToken)) return false
        if (!Arrays.equals(counter, other.counter)) return false
        if (!Arrays.equals(serverCounter, other.serverCounter)) return false
        if (publicV4Ip != other.publicV4Ip) return false
        if (publicV4Port != other.publicV4Port) return false
        if (localIp != other.localIp) return false
        if (!Arrays.equals(localPort, other.localPort)) return false
        if (isSubscribeToChannel != other.isSubscribeToChannel) return false
        if (roster != other.roster) return false
        if (status != other.status) return false
        if (isMqttInfoUpdated != other.isMqttInfoUpdated) return false
        if (interactive != other.interactive) return false
        if (lastUpdateAsk != other.lastUpdateAsk) return false
        if (isRooted != other.isRooted) return false
        if (isRestorePending != other.isRestorePending) return false

        return true
    }

    /**
     * Follows the same field order as equals with the multiply-by-31 pattern, so equal accounts
     * hash alike. hashCode on a null nullable field and Arrays.hashCode on a null array both give
     * 0. Because every field is mutable, changing one after the account is stored in a hash set or
     * used as a map key changes its hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + registrationCode.hashCode()
        result = 31 * result + Arrays.hashCode(serverComponent)
        result = 31 * result + qtPin.hashCode()
        result = 31 * result + commonId.hashCode()
        result = 31 * result + Arrays.hashCode(registrationToken)
        result = 31 * result + Arrays.hashCode(masterSeed)
        result = 31 * result + Arrays.hashCode(salt)
        result = 31 * result + Arrays.hashCode(insecureToken)
        result = 31 * result + Arrays.hashCode(authCode)
        result = 31 * result + Arrays.hashCode(reLinkCode)
        result = 31 * result + Arrays.hashCode(authIdentitySign)
        result = 31 * result + Arrays.hashCode(serverPublicKey)
        result = 31 * result + Arrays.hashCode(deviceKeySeed)
        result = 31 * result + serverAckString.hashCode()
        result = 31 * result + randomAckString.hashCode()
        result = 31 * result + authToken.hashCode()
        result = 31 * result + (if (isLoginSuccess) 1 else 0)
        result = 31 * result + userDisplayName.hashCode()
        result = 31 * result + (if (isUploadPending) 1 else 0)
        result = 31 * result + (if (isNextUploadPending) 1 else 0)
        result = 31 * result + Arrays.hashCode(resourcesAccessSeed)
        result = 31 * result + Arrays.hashCode(serverIdentityKey)
        result = 31 * result + activeServerCertificate.hashCode()
        result = 31 * result + oldKeySet.hashCode()
        result = 31 * result + currentKeySet.hashCode()
        result = 31 * result + nextKeySet.hashCode()
        result = 31 * result + updateOption
        result = 31 * result + contactBackupPassword.hashCode()
        result = 31 * result + errorCode
        result = 31 * result + lastOnline.hashCode()
        result = 31 * result + organization.hashCode()
        result = 31 * result + (if (isBioEditable) 1 else 0)
        result = 31 * result + profilePicUrl.hashCode()
        result = 31 * result + (if (isBackupPending) 1 else 0)
        result = 31 * result + Arrays.hashCode(supportedFeaturesList)
        result = 31 * result + Arrays.hashCode(relinkToken)
        result = 31 * result + Arrays.hashCode(oldRelinkToken)
        result = 31 * result + Arrays.hashCode(counter)
        result = 31 * result + Arrays.hashCode(serverCounter)
        result = 31 * result + publicV4Ip.hashCode()
        result = 31 * result + publicV4Port
        result = 31 * result + localIp.hashCode()
        result = 31 * result + Arrays.hashCode(localPort)
        result = 31 * result + (if (isSubscribeToChannel) 1 else 0)
        result = 31 * result + roster.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (if (isMqttInfoUpdated) 1 else 0)
        result = 31 * result + (if (interactive) 1 else 0)
        result = 31 * result + lastUpdateAsk.hashCode()
        result = 31 * result + (if (isRooted) 1 else 0)
        result = 31 * result + (if (isRestorePending) 1 else 0)
        return result
    }

    /**
     * Writes <redacted> for the registration code, tokens, seeds, salt, auth and relink codes and
     * the backup password. Other arrays print element by element through Arrays.toString, and the
     * key sets print with KeySet's default toString.
     */
    override fun toString(): String {
        return "Account(id=$id, registrationCode=<redacted>, serverComponent=${Arrays.toString(
            serverComponent
        )}, qtPin=$qtPin, commonId=$commonId, registrationToken=<redacted>, masterSeed=<redacted>, salt=<redacted>, insecureToken=<redacted>, authCode=<redacted>, reLinkCode=<redacted>, authIdentitySign=${Arrays.toString(
            authIdentitySign
        )}, serverPublicKey=${Arrays.toString(serverPublicKey)}, deviceKeySeed=<redacted>, serverAckString=$serverAckString, randomAckString=$randomAckString, authToken=<redacted>, isLoginSuccess=$isLoginSuccess, userDisplayName=$userDisplayName, isUploadPending=$isUploadPending, isNextUploadPending=$isNextUploadPending, resourcesAccessSeed=<redacted>, serverIdentityKey=${Arrays.toString(
            serverIdentityKey
        )}, activeServerCertificate=$activeServerCertificate, oldKeySet=$oldKeySet, currentKeySet=$currentKeySet, nextKeySet=$nextKeySet, updateOption=$updateOption, contactBackupPassword=<redacted>, errorCode=$errorCode, lastOnline=$lastOnline, organization=$organization, isBioEditable=$isBioEditable, profilePicUrl=$profilePicUrl, isBackupPending=$isBackupPending, supportedFeaturesList=${Arrays.toString(
            supportedFeaturesList
        )}, relinkToken=<redacted>, oldRelinkToken=<redacted>, counter=${Arrays.toString(
            counter
        )}, serverCounter=${Arrays.toString(
            serverCounter
        )}, publicV4Ip=$publicV4Ip, publicV4Port=$publicV4Port, localIp=$localIp, localPort=${Arrays.toString(
            localPort
        )}, isSubscribeToChannel=$isSubscribeToChannel, roster=$roster, status=$status, isMqttInfoUpdated=$isMqttInfoUpdated, interactive=$interactive, lastUpdateAsk=$lastUpdateAsk, isRooted=$isRooted, isRestorePending=$isRestorePending)"
    }

    /**
     * Assigned only in the constructor; lateinit adds no null check, so access before the first
     * Account is created throws.
     */
    companion object {
        lateinit var instance: Account
    }




}
