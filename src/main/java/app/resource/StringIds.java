/*
 * Three int constants; as compile-time constants they are inlined where referenced.
 */
package app.resource;

public final class StringIds {
	
	public static final int record_error = 2131755012;
	public static final int record_finished = 2131755013;
	public static final int record_start = 2131755014;
}
