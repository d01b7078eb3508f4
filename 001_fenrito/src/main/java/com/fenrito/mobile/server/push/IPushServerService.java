/*
 * Declares the server-side push operations. They query messages by a flag and a user id, update
 * three per-message status strings keyed by xh, spread one Message to multiple users, and insert
 * messages for one or more recipients. Each of these can throw PlatformException.
 */
package com.fenrito.mobile.server.push;

import com.fenrito.platform.util.exception.PlatformException;

import java.util.Vector;

public interface IPushServerService {
	
	/**
	 * 通过读取数据查询服务器还未发送的消息
	 */
	public Vector<Message> getMessage(int flag,String yhid) throws PlatformException;
	/**
	 * 修改消息的状态(是否阅读)
	 */
    public int updateSFYD(String sfyd,String xh)throws PlatformException;
    /**
     * 修改 推送消息表的是否加载状态
     */
    public int updateSFJZ(String sfjz,String xh)throws PlatformException;
    /**
     * 修改 推送消息表的是否发送成功状态
     */
    public int updateSFFS(String sffs,String xh)throws PlatformException;
	/**
	 * 消息升级到多个用户
	 */
	public void upgradeMessage(Message message) throws PlatformException;
	/**
	 * 向其中一个或多个用户推送数据
	 */
	public Vector<Message> insertMessageToPeople(String xxbt,String xxnr,Object[] yhxh, String fsr) throws PlatformException;
	
	/**
	 * These three getter/setter pairs share names with the showMode, linkPath and messageType
	 * fields on Message.
	 */
	public void setShowMode(String showMode);
	
	public String getShowMode();
	
	public void setLinkPath(String linkPath);
	
	public String getLinkPath();
	
	public void setMessageType(String messageType);
	
	public String getMessageType(); 
	
}
