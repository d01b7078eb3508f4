/*
 * Marks an Action method with the function numbers it needs, written as one comma-separated
 * string. The annotation is kept at run time so it can be read through reflection, and it applies
 * to methods only.
 */
package com.fenrito.platform.util.permissions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注Action方法需要的功能权限，functionID为逗号分隔的功能编号
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionsMapping {

	String functionID();
}
