package com.fenrito.mobile.server.push.client;

/**
 * <p>当接收到客户端发来的消息时 解析出消息类型对应到此枚举类</p>
 */
public enum MessageType {
	
	/**
	 * Each constant name must match the cmd field exactly, because the receivers map it with
	 * valueOf.
	 */
	DU,//设备未注册
	LS,//登录成功
	LF,//登录失败
	LR, //该账号已在其它设备上登录
	SPM, //服务器主动推给移动设备的消息
	SM, //系统消息，如当前在线人员发生变化
	UMC, //未读消息条数
	SOP; //当前在线人员
}
