/*
 * Holds the Application; ApplicationFactory and PreferenceStoreFactory read it.
 */
package app.di.factory;

import android.app.Application;

/**
 * Service dependencies.
 */
public class AppModule {

    public final Application application;

    public AppModule(Application application) {
        this.application = application;
    }
}
