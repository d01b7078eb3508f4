/*
 * Delivers one workflow message to a list of user ids over up to three channels (mail, short
 * message and an ActiveMQ queue), then records the outcome. send reads the channel flags from the
 * message and turns them all off when content or recipients are missing. It then tries each
 * enabled channel in turn, catching each channel's failure so the others still run. Recipient ids
 * are resolved to mail addresses and mobile numbers through JDBCUsersCache. Each channel's result
 * code is written back onto the message, which is saved through the workflow manager, and the
 * saved id is returned.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.activemq.ActiveMQMessageFactory;
import com.fenrito.platform.activemq.interfaces.IMessageProducer;
import com.fenrito.platform.activemq.model.FileMessageModel;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.mail.MailMessage;
import com.fenrito.platform.util.mail.MailSender;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.shortmessage.IShortMessage;
import com.fenrito.platform.util.shortmessage.IShortMessageSender;
import com.fenrito.platform.util.shortmessage.ShortMessageSenderFactory;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WorkflowMessageSender {
	private static final Logger log = Logger
			.getLogger(WorkflowMessageSender.class);
	/**
	 * User ids of the recipients; set through setTargets before send, which takes recipients only
	 * from this field.
	 */
	private List<String> targets = null;
	private WorkflowMessage message = null;

	/**
	 * Per-channel result codes stored on the message: SUCCESS when sent, NONE when the channel was
	 * not used, FAIL when sending threw.
	 */
	public static final String SUCCESS = "2";

	public static final String NONE = "1";
	public static final String FAIL = "3";

	public WorkflowMessageSender() {
	}

	public WorkflowMessageSender(WorkflowMessage message) {
		this.message = message;
	}

	public List<String> getTargets() {
		return targets;
	}

	public void setTargets(List<String> targets) {
		this.targets = targets;
	}

	/**
	 * 
	 * @param workflowMessage
	 * @return messageId
	 */
	public String send(WorkflowMessage workflowMessage) {

		if (workflowMessage == null)
			return null;
		// Kept in the field because the MQ branch reads attachments from message rather than from
		// the parameter, and send() resends it.
		message = workflowMessage;
		String remark = "";

		boolean isMail = workflowMessage.isMailMessage();
		boolean isMq = workflowMessage.isMqMessage();
		boolean isSm = workflowMessage.isShortMessage();

		// Blank content is checked before missing recipients; either case disables every channel,
		// so all three results end as NONE, yet the message is still saved.
		if (StringUtils.isBlank(workflowMessage.getMessageContent())) {
			remark = "没有设置消息内容，不需要发送消息";
			isMail = false;
			isMq = false;
			isSm = false;
		} else if (BeanUtils.emptyCollection(targets)) {
			remark = "没有指定消息接收人，不需要发送消息。";
			isMail = false;
			isMq = false;
			isSm = false;
		}

		String mailRes = SUCCESS;
		String smRes = SUCCESS;
		String mqRes = SUCCESS;
		String content = workflowMessage.getMessageContent();
		if (isMail) {

			List<String> addresses = fetchMailAddress(targets);
			// Only users found in the cache with a non-blank mail address count; if none remain,
			// mail is reported as NONE rather than FAIL.
			if (BeanUtils.emptyCollection(addresses)) {
				isMail = false;
				mailRes = NONE;
				remark += "\n设置的邮件接收人[" + addresses + "]均未设置有限，无法发送邮件...";
			} else {
				MailSender sender = null;
				try {
					sender = new MailSender(Configuration.getProperty(
							"platform.workflow.mail.config", "sender"));
					MailMessage mailMessage = new MailMessage();
					// The subject is the first 30 characters of the content: a 45-character text
					// gives characters 0 to 29, while a 20-character text is used whole.
					String subject = content.length() > 30 ? content.substring(
							0, 30) : content;
					mailMessage.setSubject(subject);
					mailMessage.setText(content);
					mailMessage.setTo(addresses);
					sender.connect();
					sender.sendMessage(mailMessage);
					mailRes = SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					mailRes = FAIL;
				} finally {
					// The sender is closed even after a failed connect or send.
					if (sender != null)
						sender.close();
				}
			}

		} else {
			mailRes = NONE;
		}

		if (isSm) {

			// smRes stays SUCCESS unless an exception is thrown; an empty recipient string is
			// still handed to the sender.
			try {
				IShortMessageSender sender = ShortMessageSenderFactory
						.getSender();
				IShortMessage msg = sender.createMessage();
				msg.setDestAddr(fetchMobileAdderess(targets));
				msg.setContent(content);
				sender.sendMessage(msg);
			} catch (Exception e) {
				log.error("发送短消息时发生异常：" + e.getMessage(), e);
				smRes = FAIL;
			}
		} else {
			smRes = NONE;
		}

		if (isMq) {

			IMessageProducer producer = null;
			try {
				producer = new ActiveMQMessageFactory().getProducer(
						WorkflowFactory.getDefaultMQQueue(),
						WorkflowFactory.getDefaultMQDestination());
				producer.connect();
				MessageModel msg = new MessageModel();
				msg.setMessageType(WorkflowFactory.getDefaultMQQueue());
				msg.setPublishDate(new Date());
				msg.setTextContent(content);
				msg.setSender(workflowMessage.getSender());
				String subject = content.length() > 30 ? content.substring(0,
						30) : content;
				msg.setTitle(subject);
				// Attachments come from the message field, which send set to this same object.
				for(FileMessageModel fm : message.getFileMessages())
				{
					msg.addFileMessageModel(fm);
				}
				// The producer receives the raw user ids, not resolved addresses.
				producer.produce(targets, msg);
				mqRes = SUCCESS;
			} catch (Exception e) {
				log.error("发送MQ消息时发生异常：" + e.getMessage(), e);
				mqRes = FAIL;
			} finally {
				if (producer != null)
					producer.close();
			}

		} else {
			mqRes = NONE;
		}
		workflowMessage.setMqMessageRes(mqRes);
		workflowMessage.setMailMessageRes(mailRes);
		workflowMessage.setShortMessageRes(smRes);
		// Defaults are filled only when absent, so a caller-supplied type or send time is kept.
		if (workflowMessage.getMessageType() == null) {
			workflowMessage.setMessageType(WorkflowMessageType.GeneralMessage);
		}
		if (workflowMessage.getSendTime() == null) {
			workflowMessage.setSendTime(new Date());
		}
		String messageId = WorkflowFactory.getWorkflowManager()
				.saveWorkflowMessage(workflowMessage);

		log.info(remark);

		return messageId;
	}

	public String send() {
		return send(message);
	}

	/**
	 * Reused buffer: fetchMailAddress clears, refills and returns this instance field, so a list
	 * from an earlier call changes on the next call.
	 */
	List<String> addresses = new ArrayList<String>();

	protected List<String> fetchMailAddress(List<String> targets) {
		addresses.clear();
		for (String userId : targets) {
			IUser user = JDBCUsersCache.getInstance().getUser(userId);
			if (user != null
					&& !StringUtils.isBlank(user.getMailAddress()))
				addresses.add(user.getMailAddress());
		}
		return addresses;
	}

	protected String fetchMobileAdderess(List<String> targets) {
		StringBuffer mobile = new StringBuffer();
		for (String userId : targets) {
			IUser user = JDBCUsersCache.getInstance().getUser(userId);
			if (user != null
					&& !StringUtils.isBlank(user.getMobile())) {
				// A comma goes before every number but the first, so mobiles a and b yield "a,b";
				// unknown users and blank mobiles are skipped, so the result can be empty.
				mobile.append(StringUtils.isEmpty(mobile.toString()) ? "" : ",");
				mobile.append(user.getMobile());
			}
		}
		return mobile.toString();
	}

}
