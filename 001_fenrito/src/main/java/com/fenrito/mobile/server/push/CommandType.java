package com.fenrito.mobile.server.push;

/**
 * 命令类型
 */
public enum CommandType {
	
	//检测连接 CHECK Link, 客户端发起
	LG, 
	//重连的命令, Re Start, 服务器发起
	RS, 
	//client push message , 客户端返回消息已读的回调, 通知服务器端改变消息的状态
	CPM, 
	//发送消息, Server to mobile, Message, 服务器到客户端消息
	SMTP
	
}
