/*
 * Kinds of recorded row change; each toEntity stores one name() under CZLX.
 */
package com.fenrito.platform.util.record;

public enum OperateType {
	INSERT, UPDATE, DELETE	
}
