/*
 * Holds one shared string constant, used as the validity key.
 */
package com.fenrito.platform.workflow.definition.constants;

/**
 * 描述：定义类通用的常量类
 * 
 */
public class DefinitionConstants {

	public static final String VALID_KEY = "isValid";
}
