/*
 * Adds nothing to BaseMessage; it inherits all fields and the length logic.
 */
package com.fenrito.platform.util.shortmessage;

public class HuaweiShortMessage extends BaseMessage {	
	

}
