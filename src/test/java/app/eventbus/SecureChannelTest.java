/*
 * Builds two accounts that mirror each other, each holding its own seed and the other side's
 * public key and sharing the relink code and server component, then seals a JSON payload with the
 * device account and opens it with the server account. One bit of the sealed bytes is then
 * flipped, and decryption must throw with the HMAC failure message.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.utis.Encryption;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class SecureChannelTest {

    @Test
    public void payloadOpensWithTheOtherSideKeysAndNotWithABrokenHmac() {
        byte[] deviceSeed = Encryption.generateRandomKey();
        byte[] serverSeed = Encryption.generateRandomKey();
        Account device = new Account();
        device.deviceKeySeed = deviceSeed;
        device.serverPublicKey = Encryption.createKeyPair(serverSeed).b().a_4;
        device.reLinkCode = Encryption.randomBytes(64);
        device.serverComponent = Encryption.randomBytes(32);
        Account server = new Account();
        server.deviceKeySeed = serverSeed;
        // The server holds the public key derived from the device seed and the device holds the
        // one from the server seed, so each side can open what the other sealed.
        server.serverPublicKey = Encryption.createKeyPair(deviceSeed).b().a_4;
        server.reLinkCode = device.reLinkCode;
        server.serverComponent = device.serverComponent;

        String json = "{\"qt_pin\":\"0000001234\"}";
        byte[] sealed = SecureChannel.encryptPayload(device, json.getBytes(StandardCharsets.UTF_8));
        assertEquals(json, SecureChannel.decryptPayload(sealed, server));

        // A single changed bit must be enough for the HMAC check to reject the payload.
        sealed[sealed.length - 1] ^= 1;
        try {
            SecureChannel.decryptPayload(sealed, server);
            fail("opened with a broken HMAC");
        } catch (Exception expected) {
            assertEquals("HMac verification failed", expected.getMessage());
        }
    }
}
