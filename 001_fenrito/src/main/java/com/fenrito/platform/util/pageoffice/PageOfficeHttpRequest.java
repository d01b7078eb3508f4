/*
 * Wraps a PageOfficeSaveFileHandler so that callers can read form field values from a save request
 * through it.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.exception.PlatformException;

import org.apache.log4j.Logger;

/**
 * 将PageOffice Servlet上传的内容传递给开发者
 *
 */
public class PageOfficeHttpRequest {
	private Logger log = Logger.getLogger(PageOfficeHttpRequest.class);
	private PageOfficeSaveFileHandler saveFileHandler;
	public PageOfficeHttpRequest(PageOfficeSaveFileHandler saveFileHandler) {
		this.saveFileHandler=saveFileHandler;
	}

	/**
	 * 获取FormField参数值
	 * @param fieldskey
	 * @return
	 */
	public String getFieldParamter(String fieldskey) throws PlatformException {
		String value = null;
		try{
			if(isValid()){
				value = saveFileHandler.getFormField(fieldskey);
			}
		}catch(PlatformException pe){
			// Rethrowing keeps the missing-handler error from isValid from being swallowed by the
			// generic catch below.
			throw pe;
		}catch(Exception e){
			// Any other failure is logged only at debug level, and the method returns null.
			log.debug(String.format("\u6ca1\u6709\u627e\u5230[%1$s]\u8bf7\u6c42\u53c2\u6570", fieldskey));
		}
		
		return value;
	}
	
	/**
	 * Never returns false: it either returns true or throws when the handler is null.
	 */
	private boolean isValid() {
		if (saveFileHandler == null)
			throw new PlatformException("\u7cfb\u7edf\u672a\u521d\u59cb\u5316WordRequest\u5bf9\u8c61\u6216\u8005WordRequest\u5bf9\u8c61\u4e3a\u7a7a\uff01");

		return true;
	}
}
