/*
 * Checked exception carrying a message plus the HttpURLConnection involved, held in a public field
 * for handlers to read.
 */
package com.gartanex.qtconnect.fileTransfer.group;

import java.net.HttpURLConnection;

public class ProtocolException extends Exception {

    public HttpURLConnection connection;

    public ProtocolException(String s, HttpURLConnection connection) {
        super(s);
        this.connection = connection;
    }
}
