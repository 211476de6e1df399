/*
 * Holds an SSL socket factory together with an X.509 trust manager as one value.
 */
package com.gartanex.qtconnect.model

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

data class CustomSSLModel(val sslSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)
