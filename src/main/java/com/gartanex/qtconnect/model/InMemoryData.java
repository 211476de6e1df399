/*
 * Holds token strings plus fixed-size, zero-filled byte arrays for public and local ports and IP
 * addresses.
 */
package com.gartanex.qtconnect.model;

import java.util.ArrayList;
import java.util.List;

public class InMemoryData {

    public List<String> token = new ArrayList<>();
    public byte[] publicPort = new byte[2];
    public byte[] publicIp = new byte[4];
    public byte[] localPort = new byte[2];
    public byte[] localIp = new byte[2];
}
