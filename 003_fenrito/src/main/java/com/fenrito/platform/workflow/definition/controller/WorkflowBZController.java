/*
 * Web controller for the records attached to a workflow step: handler settings, handler groups,
 * scripts and actions. Two handlers only set a token, put request values on the model and return a
 * fixed view name; the rest read a JSON body. Create handlers take a "dynaform" map whose "info"
 * map holds the row. They stamp that row with a new ID from Toolkit.getID, the current user and
 * the current time, then pass the whole body to the dynamic form service. List handlers pass the
 * body straight to the step service. Most write handlers catch failures and answer with status
 * "200" or message "failed" rather than throwing.
 */
package com.fenrito.platform.workflow.definition.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.service.IWorkflowBZService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 描述：流程步骤相关请求处理
 * 
 */
@Controller
@RequestMapping("/platform/workflow/workflowbzcontroller")
public class WorkflowBZController extends BaseController {

	/**
	 * Step service for list queries and for writes that bypass the dynamic form service, such as
	 * handler user rows, handler groups and step-to-action links.
	 */
	@Autowired
	private IWorkflowBZService workflowBZervice;

	/**
	 * Generic form service; add and update always receive the whole request body, with the edited
	 * row under dynaform.info.
	 */
	@Autowired
	private IDynamicFormService dynamicFormService;

	/**
	 * 添加步骤处理人脚本界面
	 * 
	 * @param gridName
	 * @param bzbh
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/toaddjob")
	public String toDataPermissionAdd(String gridName, String bzbh, Model model) throws Exception {
		// 设置token防止重复提交
		setToken();
		// Both values go to the view exactly as received, so the page can address the grid and the
		// step it was opened for.
		model.addAttribute("gridName", gridName);
		model.addAttribute("bzbh", bzbh);
		return "platform/workflow/definition/workflowbzclrjob";
	}

	/**
	 * 动作管理界面
	 * 
	 * @param lcbh
	 * @param bzbh
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/todzmanager")
	public String toDZManager(String lcbh, String bzbh, Model model) throws Exception {
		// 设置token防止重复提交
		setToken();
		model.addAttribute("bzbh", bzbh);
		model.addAttribute("lcbh", lcbh);
		return "platform/workflow/definition/workflowbzdzmanager";
	}

	/**
	 * 动态表单更新
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/dynaupdate", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> dynaUpdate(@RequestBody Map<String, Object> data) throws Exception {
		// Set on both paths below. Only DynamicFormException is caught, so other errors propagate
		// out of the handler, such as a NullPointerException when dynaform or info is absent.
		Map<String, Object> resultInfo = null; // 页面返回结果信息
		try {
			// 得到动态表单信息
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
			// 得到当前用户
			String userName = this.getCurrUser().getYhmc();
			// The modifier is stamped with getYhmc here, while the other create and update
			// handlers in this class store the getOrgid value.
			Date curDate = new Date();
			info.put("XGR", userName);
			info.put("XGSJ", curDate);
			// info and dynaform were changed in place, so these puts store the same objects again;
			// the service reads them back from data.
			dynaform.put("info", info);
			data.put("dynaform", dynaform);
			dynamicFormService.update(data);
			resultInfo = this.getSuccessMap();

		} catch (DynamicFormException ex) {
			resultInfo = this.getFailMap();
		}
		return resultInfo;
	}

	/**
	 * 动态表单保存
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/dynasave", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> dynaSave(@RequestBody Map<String, Object> param) throws Exception {
		// dynaform and info are read before the try, so a body without them throws from the method
		// instead of yielding the failed map. info must also be a mutable map.
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		try {
			// A fresh BH is generated on every call and overwrites any BH sent by the client, so
			// this handler only ever inserts.
			info.put("BH", Toolkit.getID());
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			info.put("CJR", userName);
			info.put("CJSJ", curDate);
			dynaform.put("info", info);
			param.put("dynaform", dynaform);
			dynamicFormService.add(param);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u5931\u8d25", e);
		}
		// On success the generated BH is returned so the page can keep the new key. On failure
		// only message=failed is set, with no status field.
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("BH", info.get("BH"));
			retrunMap.put("status", "200"); // 后台返回成功信息命令
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 保存操作表信息
	 * 
	 * @param param
	 * @return
	 */
	@RequestMapping(value = "/saveEntity", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveEntity(@RequestBody Map<String, Object> param) {
		// Every exception here, including a missing dynaform or info, is caught, logged together
		// with the full request body, and reported as result=failed.
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		try {
			Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
			String strPrimaryColumn = (String) dynaform.get("primaryColumn");
			// 自动写某些字段值
			autoWriteBeforesaveEntity(dynaform, info);
			// Chooses insert or update from the primary key value. With primaryColumn "BH" and
			// info.BH empty, a new ID is written to info.BH and add runs. With info.BH "42",
			// primaryValue becomes "42" and update runs. With no primaryColumn, add runs and no
			// key is generated.
			if (StringUtils.isNotEmpty(strPrimaryColumn)) {
				// The cast assumes the key value arrives as a String; a numeric JSON value throws
				// ClassCastException, which the catch below turns into failed.
				String strPrimaryValue = (String) info.get(strPrimaryColumn);
				if (StringUtils.isEmpty(strPrimaryValue)) {
					info.put(strPrimaryColumn, Toolkit.getID());
					dynamicFormService.add(param);
				} else {
					dynaform.put("primaryValue", strPrimaryValue);
					dynamicFormService.update(param);
				}
			} else {
				dynamicFormService.add(param);
			}
			// 返回保存后的数据
			mapInfo.put("data", info);
			mapInfo.put("result", "success");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u4fe1\u606f\u5931\u8d25" + param.toString(), e);
			mapInfo.put("result", "failed");
		}
		return mapInfo;
	}

	/**
	 * 加载sql处理语句列表
	 * 
	 * @param data
	 *            查询条件
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getsqllist", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getBZSqlList(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getBZSqlList(data);
	}

	/**
	 * 保存步骤自定义信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/savezdyxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveZDYXX(@RequestBody Map<String, Object> param) throws Exception {
		// Same flow as dynaSave: dynaform and info are read outside the try, so a body missing
		// them throws instead of returning failed.
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		try {
			// A new XH is generated on every call, replacing any client value, and is returned on
			// success so the page can track the new row.
			info.put("XH", Toolkit.getID());
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			// CJR receives the getOrgid value of the current user.
			info.put("CJR", userName);
			info.put("CJSJ", curDate);
			dynaform.put("info", info);
			param.put("dynaform", dynaform);
			dynamicFormService.add(param);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u6b65\u9aa4\u81ea\u5b9a\u4e49\u4fe1\u606f\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("XH", info.get("XH")); // 画面需要更新主键信息
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 动态表单更新
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/updateclr", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateCLR(@RequestBody Map<String, Object> data) throws Exception {
		// Only DynamicFormException is caught; errors from the step service calls below propagate
		// to the framework.
		Map<String, Object> resultInfo = null; // 页面返回结果信息
		try {
			// 得到动态表单信息
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
			// 得到当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			info.put("XGR", userName);
			info.put("XGSJ", curDate);
			dynaform.put("info", info);
			data.put("dynaform", dynaform);
			dynamicFormService.update(data);
			// 当处理人为指定处理人时
			if ("Select".equals(info.get("CLRXZFS"))&&null!=(List<String>) data.get("CLRS")) {
				List<String> users = (List<String>) data.get("CLRS");
				Map<String, Object> userpara = new HashMap<String, Object>();
				userpara.put("DYBH", dynaform.get("primaryValue"));
				// Deleting before inserting makes the call replace the list rather than append to
				// it; each inserted row gets its own new XH.
				workflowBZervice.delBZClrList(userpara);
				for (int i = 0; i < users.size(); i++) {
					Map<String, Object> user = new HashMap<String, Object>();
					user.put("XH", Toolkit.getID());
					user.put("DYBH", dynaform.get("primaryValue"));
					user.put("YHID", users.get(i));
					// The modifier fields reuse the same user value and timestamp as the form
					// update above, so the step and its user rows carry matching stamps.
					user.put("PXH", i);
					user.put("XGR", userName);
					user.put("XGSJ", curDate);
					workflowBZervice.saveBZClrList(user);
				}
			}
			resultInfo = this.getSuccessMap();
		} catch (DynamicFormException ex) {
			resultInfo = this.getFailMap();
		}
		return resultInfo;
	}

	/**
	 * 保存步骤操作人,同时更新步骤的处理人定义编号
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/addclr", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addClr(@RequestBody Map<String, Object> param) throws Exception {
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		try {
			// One new DYBH serves as this definition row's key and as the step's CLRDYBH, linking
			// the step to the definition being created.
			info.put("DYBH", Toolkit.getID());
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			info.put("CJR", userName);
			info.put("CJSJ", curDate);
			dynaform.put("info", info);
			param.put("dynaform", dynaform);
			// 更新步骤的处理人定义编号
			Map<String, Object> bzupdateMap = new HashMap<String, Object>();
			bzupdateMap.put("BZBH", param.get("BZBH"));
			bzupdateMap.put("CLRDYBH", info.get("DYBH"));
			bzupdateMap.put("CLRDYBH", info.get("DYBH"));
			bzupdateMap.put("XGSJ", curDate);
			bzupdateMap.put("XGR", userName);
			workflowBZervice.updateBZClr(param, bzupdateMap);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u6b65\u9aa4\u81ea\u5b9a\u4e49\u4fe1\u606f\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			// Returned so the page can use the new definition number for later updates, such as
			// the updateclr call keyed by primaryValue.
			retrunMap.put("DYBH", info.get("DYBH")); // 画面需要更新主键信息
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 加载指定流程步骤操作人列表
	 * 
	 * @param data
	 *            查询条件
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getclrlist", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getBZClrList(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getBZClrList(data);
	}

	/**
	 * 得到角色用户组信息
	 * 
	 * @param data
	 *            查询条件
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getclryhz", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getClryhz(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getClryhz(data);
	}

	/**
	 * 得到操作组中指定的操作人列表
	 * 
	 * @param data
	 *            查询条件
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getclryhbyzbh", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getClryhByzbh(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getClryhByzbh(data);
	}

	/**
	 * 保存操作人中的自定义或角色配置
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/saveclryhzinfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveClryhzInfo(@RequestBody Map<String, Object> data) throws Exception {
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		try {
			// The whole body goes to the step service unchanged; no ID or creator stamping happens
			// here.
			workflowBZervice.saveClryhz(data);
			success = true;
		} catch (Exception e) {
			// Any exception is logged through SysLog and answered with message=failed.
			SysLog.error(getClass(), "\u4fdd\u5b58\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 获取子流程步骤
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getZlcbzlist", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getZlcBZlist(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getZlcBZlist(data);
	}

	/**
	 * 获取脚本信息列表
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getbzclrjoblist", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getBZClrJobList(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getBZClrJobList(data);
	}

	/**
	 * 保存步骤脚本信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/saveclrjob", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveClrJob(@RequestBody Map<String, Object> param) throws Exception {
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		// Same create pattern as dynaSave, but the generated key column is JBBH.
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		try {
			// A new JBBH is generated per call, replacing any client value, and is returned on
			// success so the page can update its key.
			info.put("JBBH", Toolkit.getID());
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			info.put("CJR", userName);
			info.put("CJSJ", curDate);
			dynaform.put("info", info);
			param.put("dynaform", dynaform);
			dynamicFormService.add(param);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u6b65\u811a\u672c\u4fe1\u606f\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("JBBH", info.get("JBBH")); // 画面需要更新主键信息
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 保存步骤动作信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/savedz", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveDz(@RequestBody Map<String, Object> param) throws Exception {
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		try {
			// A new DZBH is generated per call and returned on success; as in the other create
			// handlers, a failure returns message=failed with no status.
			info.put("DZBH", Toolkit.getID());
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			info.put("CJR", userName);
			info.put("CJSJ", curDate);
			dynaform.put("info", info);
			param.put("dynaform", dynaform);
			dynamicFormService.add(param);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u4fdd\u5b58\u52a8\u4f5c\u4fe1\u606f\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("DZBH", info.get("DZBH")); // 画面需要更新主键信息
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	/**
	 * 获取在用的处理人用户组列表
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getclryhzlist", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getClrYHZList(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getClrYHZList(data);
	}

	/**
	 * 根据步骤编号获取在使用的动作列表
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getbzdzlist", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getBzdzlist(@RequestBody Map<String, Object> data) throws Exception {
		return workflowBZervice.getBzdzlist(data);
	}

	/**
	 * 步骤增加动作
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/savedz2bz", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveDZ2BZ(@RequestBody Map<String, Object> param) throws Exception {
		boolean success = false;
		Map<String, Object> retrunMap = new HashMap<String, Object>();
		try {
			// 当前用户
			String userName = this.getCurrUser().getOrgid();
			Date curDate = new Date();
			// The creator fields go at the top level of the body, not inside a dynaform, because
			// this body is passed straight to the step service.
			param.put("CJR", userName);
			param.put("CJSJ", curDate);
			workflowBZervice.saveDZ2BZ(param);
			success = true;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "\u589e\u52a0\u6b65\u9aa4\u52a8\u4f5c\u5931\u8d25", e);
		}
		if (success) {
			retrunMap.put("resp_msg", "\u4fdd\u5b58\u6210\u529f");
			retrunMap.put("status", "200");
		} else {
			retrunMap.put("message", "failed");
		}
		return retrunMap;
	}

	// 按表单配置自动填充日期、用户ID、用户名称和系统标识字段
	private void autoWriteBeforesaveEntity(Map<String, Object> dynaform, Map<String, Object> info) {
		// Each configured list names info columns to overwrite; a missing or empty list skips that
		// group. The cast is to ArrayList, so any other List type in dynaform throws
		// ClassCastException, which saveEntity reports as failed.
		List<String> autoDateColumn = (ArrayList<String>) dynaform.get("autoDateColumn");
		if (!CollectionUtils.isEmpty(autoDateColumn)) {
			// One Date is shared by all date columns, so every listed column gets the identical
			// timestamp.
			Date curDate = new Date();
			for (String column : autoDateColumn) {
				info.put(column, curDate);
			}
		}

		List<String> autoUserIdColumn = (ArrayList<String>) dynaform.get("autoUserIdColumn");
		if (!CollectionUtils.isEmpty(autoUserIdColumn)) {
			// The current user is fetched only when a user column list is configured; an empty
			// list avoids the lookup.
			UserVO user = this.getCurrUser();
			for (String column : autoUserIdColumn) {
				info.put(column, user.getYhid());
			}
		}

		List<String> autoUserNameColumn = (ArrayList<String>) dynaform.get("autoUserNameColumn");
		if (!CollectionUtils.isEmpty(autoUserNameColumn)) {
			UserVO user = this.getCurrUser();
			for (String column : autoUserNameColumn) {
				info.put(column, user.getYhmc());
			}
		}

		List<String> autoSystemIdColumn = (ArrayList<String>) dynaform.get("autoSystemIdColumn");
		if (!CollectionUtils.isEmpty(autoSystemIdColumn)) {
			// The system ID is read from configuration, with "platform" passed as the default
			// value; it is read once and written to every listed column.
			String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId", "platform");
			for (String column : autoSystemIdColumn) {
				info.put(column, systemId);
			}
		}

	}

	/**
	 * 获取流程所有步骤
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getworkflowsteps", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getWorkflowSteps(@RequestBody Map<String, Object> params) throws Exception {
		workflowBZervice.getWorkflowSteps(params);
		return workflowBZervice.getWorkflowSteps(params);
	}
}
