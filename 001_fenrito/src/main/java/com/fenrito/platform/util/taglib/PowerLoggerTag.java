package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.log.SystemLogger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * @desc 系统日志标签
 * @cnName 系统日志标签
 */
public class PowerLoggerTag extends BodyTagSupport{

	private static final long serialVersionUID = 4097445219784615843L;
	/**
	 * 日志等级
	 */
	private String level;
	
	/**
	 * 日志信息
	 */
	private String message;
	
	/**
	 * 标识
	 */
	private String mk;
	
	/**
	 * 提交,默认为false,不提交
	 */
	private boolean commit = false;
	
	/**
	 * 获取level
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * 设置level
	 * @param level the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * 获取message
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置message
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 获取mk
	 * @return the mk
	 */
	public String getMk() {
		return mk;
	}

	/**
	 * 设置mk
	 * @param mk the mk to set
	 */
	public void setMk(String mk) {
		this.mk = mk;
	}

	/**
	 * 获取commit
	 * @return the commit
	 */
	public boolean isCommit() {
		return commit;
	}

	/**
	 * 设置commit
	 * @param commit the commit to set
	 */
	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		// A blank message attribute falls back to the body text. With no message and an empty
		// body, getBodyContent() is null.
		String mess = this.message;
		if(StringUtils.isBlank(mess)) {
			mess = this.getBodyContent() == null ? "" : this.getBodyContent().getString();
		}
		SystemLogger.getInstance().info(mess, this.getLogLevel(), this.mk,this.commit);
		// Only level and message are cleared; mk and commit keep their last values on a reused
		// instance.
		this.release();
		return super.doEndTag();
	}
	
	/**
	 * 获取日志级别。
	 * @return
	 */
	protected LogLevel getLogLevel(){
		// Matches DEBUG, ERROR and INFO without regard to case. A blank or any other level yields
		// MESSAGE.
		LogLevel logL = LogLevel.MESSAGE;
		if(!StringUtils.isEmpty(this.level)){
			String logLevel=	this.level.toUpperCase();
			if(LogLevel.DEBUG.toString().equals(logLevel)){
				logL = LogLevel.DEBUG;
			}else if(LogLevel.ERROR.toString().equals(logLevel)){
				logL = LogLevel.ERROR;
			}else if(LogLevel.INFO.toString().equals(logLevel)){
				logL = LogLevel.INFO;
			}
		}
		return logL;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#release()
	 */
	@Override
	public void release() {
		this.level="";
		this.message= "";
	}

}
