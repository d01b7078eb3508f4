/*
 * Hook for subclasses that turn one SQL string into another.
 */
package com.fenrito.platform.common.component.datahelper;

/** 
 * <B>说　　明：</B>
 *     不需要码表，需要关联查询的实现类
 * */
public abstract class AbstractAuthSqldefinition {
	public abstract String sqlDefinition(String sql);
}
