/*
 * Empty marker type; the builders' constructors taking it receive null.
 */
package e.a.a.p.packet;

public class Placeholder {
}
