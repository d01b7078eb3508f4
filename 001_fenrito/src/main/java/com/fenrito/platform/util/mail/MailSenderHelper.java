/*
 * Sends one mail per call, building a new MailSender, connecting, sending and always closing it.
 */
package com.fenrito.platform.util.mail;

import com.fenrito.platform.util.StringUtils;

public class MailSenderHelper {
	
	private static MailSenderHelper instance = null;
	
	public static MailSenderHelper getInstance(){
		if(instance==null){
			instance = new MailSenderHelper();
		}
		return instance;
	}
	
	/**
    * 发送邮件
    * @param sp 邮件服务器配置前缀，为空时使用默认邮件服务器
    * @param mailMessage 邮件对象
    */
	public void sendMail(String sp,MailMessage mailMessage){
		MailSender sender = null;
		try{
			// An empty prefix selects the default server; any other value names a prefixed server
			// configuration.
			if(StringUtils.isEmpty(sp)){
				sender = new MailSender();//默认邮件服务器
			}else{
				sender = new MailSender(sp);//指定特殊邮件服务器
			}
			sender.connect();
			sender.sendMessage(mailMessage);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The sender stays null if its constructor threw.
			if(sender!=null){
				sender.close();
			}
		}
		
	}
	
}
