package com.gartanex.qtconnect.model;

import app.wire.packet.KeyValueBlock;

/**
 * Reply of update_credentials.json, read with snake_case field naming. On success the server
 * names the key version it took (and whether it had it already); otherwise it gives the version it
 * holds and its latest certificate.
 */
public class UpdateKeyResponseMode {
    public boolean success;
    public Integer updateKeyVersion;
    public boolean duplicate;
    public Integer currentVersion;
    public int latestVersion;
    public KeyValueBlock latestCertificate;
}
