/*
 * Carries one outgoing mail: the recipient and copy address lists, the subject, the body text, and
 * attachments keyed by file name. The lists and the map start empty and the getters return them
 * directly, so callers add addresses and attachments through those getters. Only the recipient
 * list can be replaced as a whole.
 */
package com.fenrito.platform.util.mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;

/**
 * 待发送的邮件：收件人、抄送人、主题、正文和附件
 */
public class MailMessage {

	/** 收件人地址 */
	private List<String> to = new ArrayList<String>();

	/** 抄送人地址 */
	private List<String> cc = new ArrayList<String>();

	/** 主题 */
	private String subject;

	/** 正文 */
	private String text;

	/** 附件，key为附件文件名 */
	private Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();

	public List<String> getTo() {
		return to;
	}

	/**
	 * Swaps in the given list reference; passing null makes getTo return null instead of an empty
	 * list.
	 */
	public void setTo(List<String> to) {
		this.to = to;
	}

	public List<String> getCc() {
		return cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, DataSource> getDataSourceMap() {
		return dataSourceMap;
	}

}
