/*
 * Checked exception for a fingerprint missing from storage, naming the fingerprint in its message.
 */
package com.gartanex.qtconnect.fileTransfer.group;

public class FingerprintNotFoundException extends Exception {
    public FingerprintNotFoundException(String fingerprint) {
        super("fingerprint not in storage found: " + fingerprint);
    }
}
