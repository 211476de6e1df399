/*
 * Forwards Firebase Cloud Messaging events to QTConnectService. An incoming message starts that
 * service with action "ui", and a token refresh starts it with action "new_fcm_token". The message
 * data and the token are only logged and are never put into the intent.
 */
package com.gartanex.qtconnect.fcm

import android.content.Intent
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gartanex.qtconnect.services.QTConnectService
import timber.log.Timber
import androidx.core.content.ContextCompat

/**
 * Service to handle FCM messages in the background.
 */
class QTConnectFCMService : FirebaseMessagingService() {

	/**
	 * Logs the received data and asks [QTConnectService] to refresh the UI.
	 */
	override fun onMessageReceived(message: RemoteMessage) {
		Timber.d("onMessageReceived " + message.data)
		val mBroadcastIntent = Intent(this, QTConnectService::class.java)
		mBroadcastIntent.action = "ui"
		// A foreground-service start is used because this runs in the background, where a plain
		// start may be refused; QTConnectService must then promote itself to the foreground.
		ContextCompat.startForegroundService(this, mBroadcastIntent)
	}

	override fun onNewToken(token: String) {
		Timber.d("Refreshed token: $token")
		Firebase.crashlytics.log("New FCM token generated for existing user")
		val mBroadcastIntent = Intent(this, QTConnectService::class.java)
		mBroadcastIntent.action = "new_fcm_token"
		ContextCompat.startForegroundService(this, mBroadcastIntent)
	}

}
