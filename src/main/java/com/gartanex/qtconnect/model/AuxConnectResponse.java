/*
 * Holds a reply's reason, success flag and topic, which default to empty and false.
 */
package com.gartanex.qtconnect.model;

public class AuxConnectResponse {
    public String reason = "";
    public boolean success = false;
    public String topic = "";
}
