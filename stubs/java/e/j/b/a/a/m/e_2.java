/* LolliPin's LockManager under the name and member names the app's code uses. */
package e.j.b.a.a.m;

import android.content.Context;

import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.managers.AppLockImpl;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

public class e_2 extends LockManager {
    private static e_2 instance;
    /** The app lock (getAppLock). */
    public static c b;

    /** getInstance */
    public static synchronized e_2 b() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    /** enableAppLock */
    public void a(Context context, Class<? extends AppLockActivity> activityClass) {
        enableAppLock(context, activityClass);
    }

    @Override
    protected AppLockImpl createAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        return new c(context, activityClass);
    }

    @Override
    protected void setAppLock(AppLockImpl lock) {
        super.setAppLock(lock);
        b = (c) lock;
    }

    /** isAppLockEnabled */
    public boolean e() {
        return isAppLockEnabled();
    }

    /** isAppLocked */
    public boolean a() {
        return isAppLocked();
    }

    /** setAppLocked */
    public void f(boolean locked) {
        setAppLocked(locked);
    }
}
