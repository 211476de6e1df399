package app.di.factory;

import app.bitmask.FeatureMask;

import common.util.FileUtils;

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
        final FeatureMask featureMask = new FeatureMask();

        FileUtils.checkNotNull(featureMask,
                "Cannot return null from a non-@Nullable @Provides method");
        return featureMask;
    }
}
