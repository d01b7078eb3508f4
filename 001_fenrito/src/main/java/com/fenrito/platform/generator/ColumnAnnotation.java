/*
 * Runtime-retained annotation for fields that carries a column name, so reflection can read it
 * when the program runs.
 */
package com.fenrito.platform.generator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 生成JavaBean时的数据库字段注释
 * 
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnAnnotation {

	/**
	 * This element has no default, so every use must give a column name.
	 */
	public String columnName();

}
