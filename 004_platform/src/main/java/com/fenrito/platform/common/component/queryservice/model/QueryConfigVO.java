/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.fenrito.platform.common.component.queryservice.model;

public class QueryConfigVO
{
}
