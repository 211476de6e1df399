/*
 * Builds mutual-TLS material for an MQTT connection from the Base64 fields of an MqttQueryModel.
 * The CA certificate goes into an in-memory trust store. The client certificate and its PKCS#8 RSA
 * private key form a key entry in a separate in-memory key store. Both stores feed a TLSv1.2
 * SSLContext, and the caller receives its socket factory together with the first trust manager.
 */
package app.eventbus

import com.gartanex.qtconnect.model.CustomSSLModel
import app.eventbus.AppUtils.decodeBase64
import com.gartanex.qtconnect.model.MqttQueryModel
import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

fun createSslModel(mqttQueryModel: MqttQueryModel): CustomSSLModel {
        try {
            val caBytes = decodeBase64(mqttQueryModel.caCertificate)
            val caInputStream = ByteArrayInputStream(caBytes)
            val caCertificate = CertificateFactory.getInstance("X.509").generateCertificate(caInputStream)
            val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with a null stream creates an empty store; entries cannot be set on a key
            // store that has not been loaded.
            trustStore.load(null, null)
            trustStore.setCertificateEntry("QTConnect", caCertificate)
            val tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(trustStore)
            val certBytes = decodeBase64(mqttQueryModel.clientCert)
            val deviceCertInputStream = ByteArrayInputStream(certBytes)
            val clientCertificate = CertificateFactory.getInstance("X.509").generateCertificate(deviceCertInputStream)
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null, null)
            keyStore.setCertificateEntry("certificate", clientCertificate)
            val keyFactory = KeyFactory.getInstance("RSA")

            val privateKeyBytes = decodeBase64(mqttQueryModel.mqttPrivateKey)
            val spec = PKCS8EncodedKeySpec(privateKeyBytes)
            val privateKey = keyFactory.generatePrivate(spec)
            // The key is stored without a password and with a one-element chain holding only the
            // client certificate; the null password passed to kmf.init below must match it.
            keyStore.setKeyEntry("private-key",privateKey, null, arrayOf(clientCertificate))
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, null)
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // The null third argument lets the context use its default source of randomness.
            sslContext.init(kmf.keyManagers, tmf.trustManagers, null)
            val socketFactory: SSLSocketFactory = sslContext.socketFactory
            // Takes the first trust manager of the default factory; the cast throws if it is not
            // an X509TrustManager.
            val trustManager: X509TrustManager = tmf.trustManagers[0] as X509TrustManager
            return CustomSSLModel(socketFactory,trustManager)
        } catch (e: Exception) {
            // Any decoding, parsing or key-store failure is printed and then rethrown unchanged to
            // the caller.
            e.printStackTrace()
            throw e
        }
}
