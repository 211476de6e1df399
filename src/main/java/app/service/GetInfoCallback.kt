/*
 * Handles the response to an info request by decrypting the body, parsing it with the key into an
 * Info, and applying the result to the shared Account singleton. Any failure reaches the optional
 * listener as a numeric code through onCountChanged. A usable result reloads the enterprise
 * config, then calls onClear, and may then show an update notification.
 */
package app.service

import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Info
import com.gartanex.qtconnect.services.QTConnectService
import app.network.ApiClient
import app.listener.CountListener
import app.eventbus.AppConfig
import app.eventbus.SecureChannel
import okhttp3.Response

class GetInfoCallback(val account: Account, val key: ByteArray, val listener: CountListener?) : ApiClient.Callback {

    override fun onSuccess(response: Response) {
        timber.log.Timber.d("GetInfoWebService response code %d ", response.code())
        try {
            val body = response.body()
            val bytes = body!!.bytes()
            // Decryption uses Account.instance, while parsing uses this callback's own account and
            // key. Any exception from here on, including a missing body hitting the !!, lands in
            // the catch and reports 1002.
            val info: Info? = SecureChannel.parseInfo(account, SecureChannel.decryptPayload(bytes, Account.instance), key)
            if (info == null) {
                listener?.onCountChanged(1003)
                return
            }
            // Error codes 0 and 100 both count as success, and any other code is passed to the
            // listener unchanged.
            if (info.errorCode != 0 && info.errorCode != 100) {
                listener?.onCountChanged(info.errorCode)
                return
            }
            Account.instance.isMqttInfoUpdated = true
            if (info.bio != null) {
                val str3 = info.bio
                if (str3!!.isNotEmpty()) {
                    // The bio carries the display name and the organization on two lines
                    val tmp = str3.split("\n")
                    // A bio that does not split into exactly two parts, such as "Ann" or
                    // "a\nb\nc", leaves the stored name and organization as they were.
                    if (tmp.size == 2) {
                        Account.instance.userDisplayName = tmp[0]
                        Account.instance.organization = tmp[1]
                    }
                }
            }
            val service = QTConnectService.instance
            if (service != null) {
                val messageService = service.messageService
                if (messageService != null) {
                    messageService.loadEnterpriseConfig()
                }
            }
            listener?.onClear()
            // The update notification is shown only when update flag 1 is set and caching is off.
            if (Account.instance.isUpdateFlagSet(1) && !AppConfig.useCache && QTConnectService.instance != null) {
                val service2 = QTConnectService.instance
                if (service2 != null) {
                    val notifier = service2.notificationHelper
                    if (notifier != null) {
                        notifier.showUpdateNotification()
                    }
                }
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e.toString())
            listener?.onCountChanged(1002)
        }
    }

    override fun onError(code: Int) {
        timber.log.Timber.e("onFailure " + code)
        listener?.onCountChanged(code)
    }
}
