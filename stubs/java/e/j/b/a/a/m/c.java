/* LolliPin's AppLockImpl under the name and member names the app's code uses. */
package e.j.b.a.a.m;

import android.app.Activity;
import android.content.Context;

import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.managers.AppLockImpl;

public class c extends AppLockImpl {
    public c(Context context, Class<? extends AppLockActivity> activityClass) {
        super(context, activityClass);
    }

    /** isPasscodeSet */
    public boolean e() {
        return isPasscodeSet();
    }

    /** setLocked */
    public void f(boolean locked) {
        setLocked(locked);
    }

    /** disableAndRemoveConfiguration */
    public void c() {
        disableAndRemoveConfiguration();
    }

    /** setTimeout */
    public void i(long timeout) {
        setTimeout(timeout);
    }

    /** shouldLockSceen */
    public boolean j(Activity activity) {
        return shouldLockSceen(activity);
    }
}
