/*
 * Runtime-retained annotation for classes and other types that carries a table name and a key,
 * readable through reflection.
 */
package com.fenrito.platform.generator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 生成JavaBean时的数据库表注释
 * 
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableAnnotation {

	public String tableName();

	/**
	 * Like tableName, this has no default, so each annotated type must supply both values.
	 */
	public String key();

}
