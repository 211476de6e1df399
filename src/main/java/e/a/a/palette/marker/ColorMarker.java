/*
 * Declares no members, so implementing it only gives a class a type that code can check for.
 */
package e.a.a.palette.marker;

public interface ColorMarker {
}
