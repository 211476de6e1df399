package support.util;

import com.gartanex.qtconnect.model.Account;

import app.eventbus.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Request bodies of the login endpoints (link, relink, info.json), as JSON bytes.
 */
public final class FileUtils {

    /**
     * The link or relink request: the device box key, the relink code made at requestTime and the
     * relink token with its counter; a relink also proves the old token.
     */
    public static byte[] buildLinkRequest(Account account, byte[] publicKey, byte[] reLinkCode, boolean relink, long requestTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("qt_pin", account.getPaddedQtPin());
            json.put("public_key", AppUtils.encodeBase64(publicKey));
            json.put("relink_code", AppUtils.encodeBase64(reLinkCode));
            json.put("counter", AppUtils.encodeBase64(account.counter));
            json.put("relink_token", AppUtils.encodeBase64(account.relinkToken));
            if (relink) {
                json.put("old_relink_token", AppUtils.encodeBase64(account.oldRelinkToken));
            }
            json.put("request_time", String.valueOf(requestTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The info.json request: the account's request fields, the resources access key (base64) and
     * the X.509 encoding of the public key the client certificate is issued for.
     */
    public static byte[] buildCredentialsJson(Account account, String resourcesAccessKey, byte[] publicKey) {
        JSONObject json = k.a0.a0.b1(account);
        try {
            json.put("resources_access_key", resourcesAccessKey);
            json.put("public_key", AppUtils.encodeBase64(publicKey));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
