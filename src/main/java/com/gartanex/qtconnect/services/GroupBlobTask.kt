/*
 * Calls e() on the blob for type 0 or 1, and throws NullPointerException for any other type.
 */
package com.gartanex.qtconnect.services

import com.gartanex.qtconnect.model.group.GroupBlob

class GroupBlobTask(val type: Int, val blob: GroupBlob) :
    Runnable {

    override fun run() {
        when (type) {
            0 -> {
                blob.e()
                return
            }

            1 -> {
                blob.e()
                return
            }

            else -> throw NullPointerException()
        }
    }
}
