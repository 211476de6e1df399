/*
 * The outcome of an operation: success, an error, or an exception.
 */
package com.gartanex.qtconnect.model

enum class Status {
    SUCCESS,
    ERROR,
    EXCEPTION
}
