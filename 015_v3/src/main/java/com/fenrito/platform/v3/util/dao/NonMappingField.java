/*
 * Marker annotation for fields only, kept at runtime so reflection can find it; it has no members.
 */
package com.fenrito.platform.v3.util.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface NonMappingField {
}
