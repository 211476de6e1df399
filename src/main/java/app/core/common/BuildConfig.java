package app.core.common;

public final class BuildConfig {
  /** Builds for testers ask for storage access at login (log files). */
  public static final boolean TESTING_MODE = false;
}
