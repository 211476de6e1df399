package com.gartanex.qtconnect.model

import androidx.annotation.Keep

/**
 * A generic class that contains data and status about loading this data.
 */
@Keep
data class Response<T>(
    val status: Status,
    val data: T,
    val message: String?,
    val statusCode: Int
) {
    /**
     * Empty companion lets extensions be declared on Response.Companion.
     */
    companion object
}
