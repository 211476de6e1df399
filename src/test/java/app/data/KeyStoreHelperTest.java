/*
 * Runs KeyStoreHelper.loadOrCreateKey twice on one preference store and checks that both calls
 * return the same 44-character key. It also checks that a value is kept in the default shared
 * preferences under "qtconnect".
 */
package app.data;
import static org.junit.Assert.*;
import android.app.Application;
import android.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
/** The database key: made once, kept wrapped by the key store pair, read back the same. */
public class KeyStoreHelperTest {
  @Test public void keyMadeOnceAndReadBack() throws Exception {
    androidkeystore.AndroidKeyStoreProvider.install();
    Application app = ApplicationProvider.getApplicationContext();
    PreferenceStore store = new PreferenceStore(app.getSharedPreferences("settings", 0));
    String first = new KeyStoreHelper(app).loadOrCreateKey(store);
    // A second, new helper is used, so the equal result must come from what the first call stored,
    // not from state held in the object.
    String second = new KeyStoreHelper(app).loadOrCreateKey(store);
    // Standard padded Base64 of 32 bytes is 44 characters: eleven groups of four.
    assertEquals(44, first.length());
    assertEquals(first, second);
    assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("qtconnect", null));
  }
}
