/*
 * Action states; UNKNOW_ERROR is the only constant defined.
 */
package com.fenrito.platform.baidu.ueditor.define;

public enum ActionState {
	UNKNOW_ERROR;
}
