/*
 * A Gson exclusion strategy that drops any field carrying SkipSerialisation and never excludes
 * whole classes; ContactBackup registers it for serialisation only.
 */
package app.service;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.gartanex.qtconnect.model.group.SkipSerialisation;

public final class SkipSerialisationStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getAnnotation(SkipSerialisation.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
