/*
 * Marks fields; runtime retention lets reflection find the mark, and it holds no values.
 */
package com.gartanex.qtconnect.model.group;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipSerialisation {
}
