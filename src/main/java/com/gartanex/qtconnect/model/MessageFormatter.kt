/*
 * Builds the subject phrase or display name shown for a QT PIN. Each function first compares the
 * PIN with the signed-in account's own PIN and then looks it up in the account roster. A missing
 * or deleted roster entry falls back to the raw PIN.
 */
package com.gartanex.qtconnect.model

object MessageFormatter {
    fun formatIsPhrase(qtpin: String): String {
        return when {
            qtpin == Account.instance.qtPin -> {
                "You are"
            }
            // This is checked after the own-PIN test, so an empty PIN gives an empty phrase unless
            // the account's own PIN is also empty.
            qtpin.isEmpty() -> {
                ""
            }
            else -> {
                val contactEntry = Account.instance.roster.findContact(qtpin)
                if (contactEntry == null || contactEntry.isDeleted) {
                    "$qtpin is"
                } else {
                    "${contactEntry.displayName} is"
                }
            }
        }
    }

    /**
     * Unlike formatIsPhrase, this has no empty-PIN branch, so an empty PIN goes to the roster
     * lookup and gives " is" when no live entry matches.
     */
    fun formatIsPhraseForPin(qtpin: String): String {
        return if (qtpin == Account.instance.qtPin) {
            "You are"
        } else {
            val contactEntry = Account.instance.roster.findContact(qtpin)
            if (contactEntry == null || contactEntry.isDeleted) {
                "$qtpin is"
            } else {
                "${contactEntry.displayName} is"
            }
        }
    }

    fun formatDisplayName(qtpin: String): String {
        return when {
            qtpin == Account.instance.qtPin -> {
                "You"
            }
            qtpin.isEmpty() -> {
                ""
            }
            else -> {
                val contactEntry = Account.instance.roster.findContact(qtpin)
                // Deleted contacts are treated like unknown ones, so the PIN is shown instead of a
                // stale name; for example, "abc" with no roster entry returns "abc".
                if (contactEntry == null || contactEntry.isDeleted) {
                    qtpin
                } else {
                    contactEntry.displayName
                }
            }
        }
    }
}
