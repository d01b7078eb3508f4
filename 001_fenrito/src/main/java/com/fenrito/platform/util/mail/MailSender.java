/*
 * Sends mail through an SMTP server whose host, sender address, login and optional display name
 * are read from configuration under a sender code. Server settings are loaded once per code into a
 * static cache, while each instance keeps its own session and transport. Callers construct it,
 * call connect to build the session and open the transport, then send messages and finally call
 * close. setMailMessage builds a plain-text or multipart message depending on whether attachments
 * are present.
 */
package com.fenrito.platform.util.mail;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailSender {

	/**
	 * 邮件服务器参数键值前缀
	 */
    private static final String MAIL_SERVER_PREFIX = "platform.mail.";

    /**
     * Sender code used by the no-argument constructor, so its settings are read from keys such as
     * platform.mail.sender.server.
     */
    public static final String DEFAULT_MAIL_SERVER = "sender";

    /**
     * 邮件ssl连接
     */
    private static final String MAIL_SSL_CONNECT = "javax.net.ssl.SSLSocketFactory";
    
    /**
     * 邮件ssl连接端口
     */
    private static final String MAIL_SSL_PORT = "465";
    
    /**
     * Settings per sender code, shared by all instances; reads and writes go through the
     * synchronized getMailServer.
     */
    private static Map<String, MailServer> servers = new HashMap<String, MailServer>();
    

    private MailServer server = null;
    
    private MailAuthenticator authenjticator = null;
    
    /**
     * Set by connect; setMailMessage builds messages on it, so connect must run before any message
     * is built or sent.
     */
    private Session session = null;
    
    /**
     * Opened by connect and released by close.
     */
    private Transport transport = null;    
    
    /**
     * 根据邮件服务器编码，获取邮件服务器参数
     * @param sender 邮件服务器编码
     * @return 邮件服务器参数
     */
    private static synchronized MailServer getMailServer(String sender){
    	// The first request for a code reads its configuration; later requests reuse the cached
    	// object, so configuration changes after that are not picked up.
    	if(!servers.containsKey(sender)) {
    		MailServer server = config(sender);
    		servers.put(sender, server);
    	}
    	return servers.get(sender);
    }
    
    /**
     * 读取邮件服务器参数
     * @param sender 邮件服务器编码
     * @return
     */
    private static MailServer config(String sender) {
    	MailServer server = new MailServer();
    	String param = null;
		// Host, from address, user name and password are required, and each missing one aborts
		// with a RuntimeException, checked in that order; the nickname may be absent.
		param = Configuration.getProperty(MAIL_SERVER_PREFIX + sender + ".server", null);
		if(null == param) {
			throw new RuntimeException("邮件服务器参数：Host没找到！");
		}
		server.setHost(param);
		param = Configuration.getProperty(MAIL_SERVER_PREFIX + sender + ".form", null);
		if(null == param) {
			throw new RuntimeException("邮件服务器参数：Form没找到！");
		}
		server.setForm(param);
		param = Configuration.getProperty(MAIL_SERVER_PREFIX + sender + ".name", null);
		if(null == param) {
			throw new RuntimeException("邮件服务器参数：username没找到！");
		}
		server.setName(param);
		param = Configuration.getProperty(MAIL_SERVER_PREFIX + sender + ".pass", null);
		if(null == param) {
			throw new RuntimeException("邮件服务器参数：password没找到！");
		}
		server.setPass(param);
		param = Configuration.getProperty(MAIL_SERVER_PREFIX + sender + ".nickname", null);
		server.setNickName(param);
		return server;
    }
    
    private void init(String sender) {
    	server = getMailServer(sender);
		if(null == server) {
			throw new RuntimeException("初始化邮件服务器参数错误！");
		}
		// The authenticator carries the configured credentials and is handed to the session in
		// connect.
		authenjticator = new MailAuthenticator(server.getName(), server.getPass());
    }

    public MailSender() {
        init(DEFAULT_MAIL_SERVER);
    }
    
    public MailSender(String sender) {
    	init(sender);
    }
    
    /**
     * 配置邮件参数
     * @return 邮件参数
     */
    private Properties configProperties() {
    	Properties ps = new Properties();
    	ps.put("mail.smtp.auth", "true");
    	ps.put("mail.smtp.host", server.getHost());
    	// Connections go through an SSL socket on port 465, with authentication on and STARTTLS
    	// enabled.
    	ps.put("mail.smtp.socketFactory.class", MAIL_SSL_CONNECT);
    	ps.put("mail.smtp.socketFactory.port", MAIL_SSL_PORT);
    	ps.put("mail.smtp.starttls.enable", "true");
		return ps;
    }
    
    /**
     * 连接邮件服务器
     */
    public void connect() {
    	session = Session.getInstance(configProperties(), authenjticator);
    	try {
			transport = session.getTransport("smtp"); 
			// Both failures are printed and rethrown as RuntimeException, so callers see one
			// unchecked type whether the provider is missing or the login fails.
			transport.connect(server.getHost(), server.getName(), server.getPass()); 
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new RuntimeException("实例化Transport失败！");
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new RuntimeException("邮件服务器连接失败！");
		}
    }
    
    /**
     * 关闭与邮件服务器的会话
     */
    public void close() {
    	try {
			transport.close();
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new RuntimeException("邮件服务器关闭失败！");
		}
    }
    
    /**
     * 发送邮件
     * @param mm 邮件内容
     * @return 是否发送成功
     */
    public boolean sendMessage(MailMessage mm) {
    	try {
			Message message = setMailMessage(mm);
    		// Success returns true; any MessagingException is rethrown as RuntimeException, so
    		// this method never returns false.
    		Transport.send(message);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new RuntimeException("邮件发送失败！");
		}
    }
    
    /**
     * 邮件内容设置
     * @param mm 邮件内容
     * @return 邮件内容
     */
    public Message setMailMessage(MailMessage mm) {
    	MimeMessage message = new MimeMessage(session);
    	InternetAddress fromAdd = null;
    	InternetAddress[] toAdd = null;
    	InternetAddress[] ccAdd = null;
		try {
			fromAdd = new InternetAddress(server.getForm());
			if(StringUtils.isNotEmpty(server.getNickName())) {
				// The nickname is MIME-encoded so non-ASCII names survive in the header, giving
				// the form encoded-name<address>.
				fromAdd = new InternetAddress(MimeUtility.encodeText(server.getNickName()) + "<" + server.getForm() + ">");
			}
			message.setFrom(fromAdd);
			// TO and CC are set only when their lists are non-empty; each entry is parsed as one
			// address, and a malformed one ends in the address error below.
			if(null != mm.getTo() && 0 < mm.getTo().size()) {
				toAdd = new InternetAddress[mm.getTo().size()];
				for(int i = 0; i < mm.getTo().size(); i++){
					toAdd[i] = new InternetAddress(mm.getTo().get(i));
				}
				message.setRecipients(Message.RecipientType.TO, toAdd);
			}
			if(null != mm.getCc() && 0 < mm.getCc().size()) {
				ccAdd = new InternetAddress[mm.getCc().size()];
				for(int i = 0; i < mm.getCc().size(); i++){
					ccAdd[i] = new InternetAddress(mm.getCc().get(i));
				}
				message.setRecipients(Message.RecipientType.CC, ccAdd);
			}
			
			if(null != mm.getDataSourceMap() && 0 < mm.getDataSourceMap().size()) {
				// With attachments, the body text goes first as its own part, followed by one part
				// per map entry whose key becomes the file name.
				Multipart multipart = new MimeMultipart();
		        BodyPart bodyPart = new MimeBodyPart();
		        bodyPart.setText(mm.getText());
		        multipart.addBodyPart(bodyPart);
		        for (Map.Entry<String, DataSource> map : mm.getDataSourceMap().entrySet()) {
		        	bodyPart = new MimeBodyPart();
			        bodyPart.setDataHandler(new DataHandler(map.getValue()));
		        	String filename = map.getKey();
		    		try {
						// File names are encoded as a gb2312 MIME word; if that charset is
						// unsupported, the trace is printed and the part is added without a file
						// name.
						bodyPart.setFileName(MimeUtility.encodeWord(filename, "gb2312", null));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			        multipart.addBodyPart(bodyPart);
		        }
		        message.setContent(multipart);  
			} else {
				message.setText(mm.getText());	 
			}
			message.setSubject(mm.getSubject());
			message.setSentDate(new java.sql.Date(System.currentTimeMillis()));
		} catch (AddressException e) {
			e.printStackTrace();
			throw new RuntimeException("地址处理异常！");
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new RuntimeException("Message对象构建失败！");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	return message;
    }
}
