/*
 * Exposes the dynamic form operations as POST endpoints that take a JSON map body and pass it
 * unchanged to IDynamicFormService. Write endpoints turn a normal return into BaseController's
 * success map. A DynamicFormException from the service is rethrown after the fail map is built, so
 * error responses come from whatever handles that exception, not from these methods. The list
 * endpoint first lets a condition composition class rework the request, then reads paging values
 * and returns a PageInfo.
 */
package com.fenrito.platform.common.component.dynaform.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.condition.AConditionComposition;
import com.fenrito.platform.common.component.dynaform.condition.DefaultConditionComposition;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @function:通用查询
 */
@Controller
@RequestMapping("/platform/common/dynamicFormController")
public class DynamicFormController extends BaseController {
	@Autowired
	private IDynamicFormService dynaFormService;

	/**
	 * @param data
	 * @return 单条数据插入
	 */
	@RequestMapping(value = "/add", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> add(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			dynaFormService.add(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		// The service writes converted dates and generated values into the info map inside data,
		// so merging the result flags into data and returning it lets the client see those values,
		// such as a generated ID.
		data.putAll(resultInfo);
		return data;
	}

	/**
	 * @param data
	 * @return 多条数据插入
	 */
	@RequestMapping(value = "/addbatch", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> addBatch(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			dynaFormService.addBatch(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		// As in add, the response is the request body with its infos as the service left them,
		// plus the result flags.
		data.putAll(resultInfo);
		return data;
	}

	/**
	 * @param data
	 * @return 单条数据更新
	 * @throws Exception 
	 */
	@RequestMapping(value = "/update", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> update(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			dynaFormService.update(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		// Unlike add, only the result map is returned, not the request data.
		return resultInfo;
	}

	/**
	 * @param data
	 * @return 多条数据更新
	 * @throws Exception 
	 */
	@RequestMapping(value = "/updatebatch", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> updateBatch(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			dynaFormService.updateBatch(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		return resultInfo;
	}

	/**
	 * @param data
	 * @return 单条数据删除
	 * @throws Exception 
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> delete(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			dynaFormService.delete(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		return resultInfo;
	}

	/**
	 * @param data
	 * @return 多条数据删除
	 * @throws Exception 
	 */
	@RequestMapping(value = "/deleteList", method = RequestMethod.POST)
    @ResponseBody
	public Map<String, Object> deleteList(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			// The boolean from the service picks the success or fail map; a thrown
			// DynamicFormException still propagates.
			boolean flag=dynaFormService.deleteBatch(data);
			if(flag)
			{
				resultInfo = getSuccessMap();
			}
			else
			{
				resultInfo = getFailMap();
			}
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			throw ex;
		}
		return resultInfo;
	}

	/**
	 * @param data
	 * @return 多条数据删除
	 * @throws Exception 
	 */
	@RequestMapping(value = "/batchdelete", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> batchDelete(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> resultInfo = null;
		try {
			// Same service call as deleteList, but the return value is ignored and failures are
			// logged here before being rethrown.
			dynaFormService.deleteBatch(data);
			resultInfo = getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = getFailMap();
			LoggerUtil.error(this.getClass(), "批量删除出错", ex);
			throw ex;
		}
		return resultInfo;
	}

	
	/**
	 * @param data
	 * @return 单条数据查询
	 * @throws Exception 
	 */
	@RequestMapping(value = "/get", method = RequestMethod.POST) 
    @ResponseBody
	public Map<String, Object> get(@RequestBody Map<String, Object> data) throws Exception {
		// Returns the service's row map as is, with no success or fail flags added.
		return dynaFormService.get(data);
	}

	/**
	 * @param data 单表查询 { dynaform:{ table:'ADADS_AA01', primaryColumn:'OID', info:{}, query:[ {
	 *             columns:[], condition:[{},[]], groupby:[], orderby:[] } ] }
	 *             多表查询 { dynaform:{ clazz:'',组装条件时使用吧 query:[ { columns:'',
	 *             tables:{ ADADS_AA01:'A', ADADS_AA02:'B' }, conditions:[], groupby:[],
	 *             orderby:[] } ] } }
	 * @throws Exception
	 */
	@RequestMapping(value = "/getlist", method = RequestMethod.POST) 
    @ResponseBody
	public PageInfo<Map<String, Object>> getList(@RequestBody Map<String, Object> data) throws Exception {
		// The body must hold a dynaform map; its clazz entry, when present, names the condition
		// composition to use.
		Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
		String clazz = (String) dynaform.get("clazz");
		AConditionComposition qcComp = null;
		try {
			if (StringUtils.isNotEmpty(clazz)) {
				// The class is loaded by name without running its static initialisers, must be a
				// subclass of AConditionComposition, and is created with its no-arg constructor; a
				// missing or wrong class fails here and is logged below.
				qcComp = Class.forName(clazz, false, DynamicFormController.class.getClassLoader())
						.asSubclass(AConditionComposition.class).newInstance();
			} else {
				qcComp = new DefaultConditionComposition();
			}
			// The composition receives the current request and the body, and runs before pageNum
			// and pageSize are read from data.
			qcComp.getConditions(this.getRequest(), data);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "检查条件组装出错", ex);
			throw ex;
		}
		// A missing or empty pageNum means page 1.
		int pageNum = NumberUtils.toInt(StringUtils.isEmpty(data.get("pageNum")) ? "1" : data.get("pageNum").toString());
		// With no pageSize the size becomes Integer.MAX_VALUE, which is 2147483647, so the whole
		// result fits in one page.
		int pageSize = NumberUtils
				.toInt(StringUtils.isEmpty(data.get("pageSize")) ? String.valueOf(Integer.MAX_VALUE) : data.get("pageSize").toString());
		return dynaFormService.getList(data, pageNum, pageSize);
	}
	
}
