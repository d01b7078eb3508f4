/*
 * Carries one message's fields. check() tests that the type, title and publish date are present,
 * and check(topicBz) also asks DescriptionInfoCache whether the named topic knows this message
 * type. Attachments accumulate in fileList through addFileMessageModel.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.activemq.DescriptionInfoCache;
import com.fenrito.platform.activemq.TopicDescription;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息模型：通过JMS发送的消息内容（标题、正文、类型、发送人、发布时间、备注和附件）
 */
public class MessageModel implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = -2508713270339412384L;

	/** 消息序号 */
	private String xh;
	/** 消息标题 */
	private String title;
	/** 消息正文 */
	private String textContent;
	/** 消息描述 */
	private String ms;
	/** 消息类型（主题下的消息类型序号，或队列标志） */
	private String messageType;
	/** 发送人 */
	private String sender;
	/** 发布时间 */
	private Date publishDate;
	/**
	 * bz to bz6 are free text fields, each with a getter and setter; this class gives them no
	 * meaning and neither check method looks at them.
	 */
	private String bz;
	private String bz1;
	private String bz2;
	private String bz3;
	private String bz4;
	private String bz5;
	private String bz6;
	/** 附件 */
	private List<FileMessageModel> fileList = new ArrayList<FileMessageModel>();

	/**
	 * 检查消息是否完整：消息类型、标题和发布时间都不能为空
	 * @return 完整时返回true
	 */
	public boolean check() {
		// Example: type "A", title "T" and a publish date give true; the same values with an empty
		// title give false, whatever else is set.
		return !StringUtils.isEmpty(this.messageType) && !StringUtils.isEmpty(this.title) && null != this.publishDate;
	}

	/**
	 * 检查消息是否完整，并且消息类型属于指定的主题
	 * @param topicBz 主题标志
	 * @return 完整且主题中存在该消息类型时返回true
	 */
	public boolean check(String topicBz) {
		// Running the basic check first means the cache is never consulted for an incomplete
		// message.
		if (!check()) {
			return false;
		}
		TopicDescription topic = DescriptionInfoCache.getInstance().getTopicDescription(topicBz);
		// Returns false both when the topic flag is unknown and when the topic has no entry for
		// this message type, so a caller cannot tell the two cases apart.
		return null != topic && null != topic.getMessageType(this.messageType);
	}

	public void addFileMessageModel(FileMessageModel fileMessageModel) {
		this.fileList.add(fileMessageModel);
	}

	public List<FileMessageModel> getFileList() {
		return fileList;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz1() {
		return bz1;
	}

	public void setBz1(String bz1) {
		this.bz1 = bz1;
	}

	public String getBz2() {
		return bz2;
	}

	public void setBz2(String bz2) {
		this.bz2 = bz2;
	}

	public String getBz3() {
		return bz3;
	}

	public void setBz3(String bz3) {
		this.bz3 = bz3;
	}

	public String getBz4() {
		return bz4;
	}

	public void setBz4(String bz4) {
		this.bz4 = bz4;
	}

	public String getBz5() {
		return bz5;
	}

	public void setBz5(String bz5) {
		this.bz5 = bz5;
	}

	public String getBz6() {
		return bz6;
	}

	public void setBz6(String bz6) {
		this.bz6 = bz6;
	}
}
