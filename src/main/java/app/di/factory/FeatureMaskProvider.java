/*
 * Supplies a newly built FeatureMask on every get() call, so each injection gets its own mask.
 */
package app.di.factory;

import app.bitmask.FeatureMask;

import k.a0.a0;

/**
 * <code>FeatureMaskProvider</code> delivers an instance of FeatureMask
 */
public final class FeatureMaskProvider implements javax.inject.Provider<FeatureMask> {

    public final AppModule module;

    public FeatureMaskProvider(final AppModule module) {
        this.module=module;
    }

    @Override
    public FeatureMask get() {
        // A new instance per call means the mask reflects the autoRetry setting as it stands when
        // this constructor runs.
        final FeatureMask featureMask = new FeatureMask();

        a0.K(featureMask,
                "Cannot return null from a non-@Nullable @Provides method");
        return featureMask;
    }
}
