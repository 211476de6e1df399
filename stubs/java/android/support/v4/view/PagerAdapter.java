/* Stand-in for the Android Support Library's PagerAdapter (vanniktech emoji 0.6.0 is built on the
 * support library, which no reachable registry serves): AndroidX's under the old name. */
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
