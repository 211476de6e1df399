package app.eventbus;

/**
 * Marker interface
 */
public interface Marker { }
