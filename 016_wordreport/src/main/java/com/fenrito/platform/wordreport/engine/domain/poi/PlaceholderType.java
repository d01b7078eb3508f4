/*
 * Lists the placeholder tags the report engine recognises, pairing each literal tag with the
 * handler that rewrites it in a Word run. Subscript and superscript each hold a
 * SubscriptPlaceholderHandler, which tells them apart by the find string it receives. The enter
 * tag uses EnterPlaceholderHandler. Each constant keeps one handler instance created when the enum
 * loads, shared by every use.
 */
package com.fenrito.platform.wordreport.engine.domain.poi;

import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.DefaultPlaceholderHandler;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.EnterPlaceholderHandler;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.PlaceholderHandler;
import com.fenrito.platform.wordreport.engine.domain.poi.placeholder.SubscriptPlaceholderHandler;

/**
 * 占位符类型枚举
 */
public enum PlaceholderType {
	
	/** 下标占位符 */
	PH_SUBSCRIPT("{ph:subscript}", new SubscriptPlaceholderHandler()),
	
	/** 上标占位符 */
	PH_SUPERSCRIPT("{ph:superscript}", new SubscriptPlaceholderHandler()),
	
	/** 换行占位符  */
	PH_ENTER("{ph:enter}", new EnterPlaceholderHandler());

	private String placeholder;
	private String value;
	private PlaceholderHandler handler;

	/**
	 * The four constructors let a constant omit the value (defaulting to "") or the handler
	 * (defaulting to DefaultPlaceholderHandler); every current constant uses the
	 * placeholder-plus-handler form.
	 */
	private PlaceholderType(String placeholder) {
		this.placeholder = placeholder;
		this.value = "";
		this.handler = new DefaultPlaceholderHandler();
	}

	private PlaceholderType(String placeholder, String value) {
		this.placeholder = placeholder;
		this.value = value;
		this.handler = new DefaultPlaceholderHandler();
	}

	private PlaceholderType(String placeholder, PlaceholderHandler handler) {
		this.placeholder = placeholder;
		this.value = "";
		this.handler = handler;
	}

	private PlaceholderType(String placeholder, String value, PlaceholderHandler handler) {
		this.placeholder = placeholder;
		this.value = value;
		this.handler = handler;
	}

	public String getPlaceholder() {
		return this.placeholder;
	}

	public String getValue() {
		return this.value;
	}

	public PlaceholderHandler getHandler() {
		return this.handler;
	}

}
