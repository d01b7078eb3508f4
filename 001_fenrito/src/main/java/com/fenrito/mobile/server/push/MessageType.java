package com.fenrito.mobile.server.push;

/**
 * 消息类型列表
 */
public enum MessageType {
	
	//阅读前, 已读标识 read
	DU, 
	//阅读后, 已读标识 已读 读后列表
	LS, 
	//阅读后, 未读标识 未读 读后列表
	LF, 
	//移动端手动接收消息, 列表重新显示 更新联系人列表
	LR, 
	//Server Push Message
	SPM, 
	//Show Message
	SM, 
	//移动客户端,升级,联系人状态管理, 上线, 下线 联系人在线管理, 有人连接, 有人断开连接
	UMC, 
	//用户登录信息应答
	SOP
	
}
