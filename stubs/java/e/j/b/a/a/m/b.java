/* LolliPin's AppLockActivity (the passcode screen) under the name the app's code uses. */
package e.j.b.a.a.m;

public class b extends com.github.omadahealth.lollipin.lib.managers.AppLockActivity {
}
