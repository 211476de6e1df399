/*
 * Holds one app-wide constant: the debug-mode flag, fixed to false.
 */
package app.common;

public final class BooleanConstants {
    public static final Boolean FLAG_DEBUG_MODE_ENABLED = Boolean.FALSE;
}
