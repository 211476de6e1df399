package app.listener;

/**
 * Marker interface; it declares no methods for implementers to provide.
 */
public interface BaseListener {
}
