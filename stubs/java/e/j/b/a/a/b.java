/* LolliPin's PinCompatActivity under the name the app's code uses (see the real-named stand-in). */
package e.j.b.a.a;

public class b extends com.github.omadahealth.lollipin.lib.PinCompatActivity {
}
