/*
 * Base for services that reply with JSON. Subclasses accumulate properties and msg entries, or
 * replace the reply with a serialized object, array or collection. getJsonString then combines the
 * success flag and any AjaxServiceChecker results into the final text.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.exception.PlatformException;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 此类型用于返回Json数据
 * 
 */
public abstract class IAjaxService {

	private JSONObject result = new JSONObject();
	private JSONArray results = null;
	private boolean isSuccess = true;

	protected void addMsg(String msg) {
		// accumulate turns a repeated key into an array, so several messages appear as a list
		// under msg.
		result.accumulate("msg", msg);
	}

	protected void add(String prop, String value) {
		result.accumulate(prop, value);
	}

	protected void add(String prop, boolean value) {
		result.accumulate(prop, value);
	}

	protected boolean addMsg(boolean isSuccess, String msg) {
		this.addMsg(msg);
		// The flag is AND-ed, so once any call passes false it stays false until setSuccess resets
		// it.
		this.isSuccess = this.isSuccess & isSuccess;
		return this.isSuccess;
	}

	/**
	 * 集合形式
	 * 
	 * @param fd 集合数据
	 */
	protected <T> void setJsonResponseResult(Collection<T> fd) {
		if (fd == null) {
			throw new PlatformException("参数不能为空");
		}
		results = JSONArray.fromObject(fd);
	}

	/**
	 * 数组形式
	 * 
	 * @param fd 数组数据
	 */
	protected <T> void setJsonResponseResult(T[] fd) {
		if (fd == null) {
			throw new PlatformException("参数不能为空");
		}
		results = JSONArray.fromObject(fd);
	}

	/**
	 * 对象方式
	 * 
	 * @param fd 对象数据
	 */
	protected <T> void setJsonResponseResult(T fd) {
		if (fd == null) {
			throw new PlatformException("参数不能为空");
		}
		// Replaces everything added so far with the serialized object and drops any earlier array
		// reply.
		result = JSONObject.fromObject(fd);
		results = null;
	}

	/**
	 * 设置成功失败标识
	 * 
	 * @param isSuccess 是否成功
	 */
	protected void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * 输出前处理
	 */
	String getJsonString() {
		// Works on a copy so that checker messages are not written back into result, though the
		// success flag is updated in place.
		JSONObject t = new JSONObject();
		t.putAll(result);
		if (checker != null) {
			this.isSuccess = this.isSuccess & checker.isPass();
			java.util.List<String> resultMsg = checker.getResultMsg();
			for (String msg : resultMsg) {
				t.accumulate("msg", msg);
			}
		}
		// An array reply takes precedence and carries no msg or success entries.
		if (results != null) {
			return results.toString();
		} else {
			if (t.size() > 0) {
				// success is added only when a msg exists and none was set, so addMsg(false, x)
				// yields msg x with success false; an empty object yields null.
				if (!t.containsKey("success") && t.containsKey("msg")) {
					t.put("success", isSuccess);
				}
				return t.toString();
			} else {
				return null;
			}
		}
	}

	private AjaxServiceChecker checker = null;

	/**
	 * 获取AjaxServiceChecker对象,不存在时创建
	 * @param request 请求
	 * @return 检查器
	 */
	protected AjaxServiceChecker getChecker(HttpServletRequest request) {
		// Built from the first request passed in; later calls return the same checker and ignore
		// their argument.
		if (checker == null) {
			checker = new AjaxServiceChecker(request);
		}
		return checker;
	}

}
