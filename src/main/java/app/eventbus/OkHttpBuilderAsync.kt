/*
 * Builds an OkHttpClient that presents a client certificate and trusts the configured CA, using
 * the same certificate and key steps as createSslModel. The MQTT credentials are read from the
 * running service's repository, or from a newly created MessageRepository when no service instance
 * exists. The work runs on the IO dispatcher in a fresh scope and the caller suspends until it
 * finishes, with any exception surfacing from await.
 */
package app.eventbus

import app.data.MessageRepository
import app.eventbus.AppUtils.decodeBase64
import com.gartanex.qtconnect.services.QTConnectService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

suspend fun getOkHttpBuilderAsync(): OkHttpClient =
    CoroutineScope(Dispatchers.IO).async {
        val service = QTConnectService.instance
        // Without a running service, a freshly constructed repository supplies the model, so the
        // certificates come from whatever that repository holds when created.
        val repository: MessageRepository = if (service != null) service.groupStore else MessageRepository()
        val model = repository.mqttQueryModel

        val caCert = ByteArrayInputStream(decodeBase64(model.caCertificate)).let {
            CertificateFactory.getInstance("X.509").generateCertificate(it)
        }
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("QTConnect", caCert)
        }
        val trustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(
            javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm()
        ).apply { init(trustStore) }

        val clientCert = ByteArrayInputStream(decodeBase64(model.clientCert)).let {
            CertificateFactory.getInstance("X.509").generateCertificate(it)
        }
        val clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("certificate", clientCert)
            // The private key entry has no password and its chain is only the client certificate;
            // the null password given to the KeyManagerFactory below reads it back.
            setKeyEntry(
                "private-key",
                KeyFactory.getInstance("RSA")
                    .generatePrivate(PKCS8EncodedKeySpec(decodeBase64(model.mqttPrivateKey))),
                null,
                arrayOf(clientCert)
            )
        }

        val sslContext = SSLContext.getInstance("TLSv1.2").apply {
            init(
                KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    .apply { init(clientKeyStore, null) }
                    .keyManagers,
                trustManagerFactory.trustManagers,
                null
            )
        }

        OkHttpClient.Builder().apply {
            // OkHttp takes the trust manager alongside the socket factory; the first manager is
            // cast, and the cast throws if it is not an X509TrustManager.
            sslSocketFactory(sslContext.socketFactory, trustManagerFactory.trustManagers[0] as X509TrustManager)
        }.build()
    }.await()
