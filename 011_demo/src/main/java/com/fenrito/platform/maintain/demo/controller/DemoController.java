/*
 * Serves a set of demo pages and JSON endpoints over a demo user table. Most GET handlers only
 * return a view path, and a few put values into the model first. The POST write endpoints share
 * one sequence. They check the body with the inherited validToken and return getFailMap when it
 * fails. Then they turn date strings into Date objects, copy the body into an entity map, encrypt
 * YHMM, stamp the current user's yhid and the time, call IDemoService, and wrap the returned row
 * count with getResultMap. The workflow handlers read step data through demoService and
 * WorkflowUtils, and start a process with saveAndStart before asking WorkflowFactory for its
 * current steps.
 */
package com.fenrito.platform.maintain.demo.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.example.workflow.exception.WorkflowExampleException;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.maintain.demo.exception.DemoException;
import com.fenrito.platform.maintain.demo.service.IDemoService;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * demo控制器
 */
@Controller
@RequestMapping("/platform/maintain/demo/democontroller")
public class DemoController extends BaseController {

	/**
	 * File lookup service, used only by pageOffice to find a file id for that view.
	 */
	@Autowired
	private IFileInfoService fileinfoService;

	/**
	 * Demo data service behind the user CRUD endpoints, the step info lookup and the
	 * save-and-start workflow call.
	 */
	@Autowired
	private IDemoService demoService;

	/**
	 * <p>
	 * 门户示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/demopage", method = RequestMethod.GET)
	public String demoPage() throws DemoException {
		// Plain view handler that puts nothing into the model; most GET handlers below follow this
		// pattern.
		return "/platform/maintain/demo/demopage";
	}

	/**
	 * <p>
	 * 表单示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/demoformedit", method = RequestMethod.GET)
	public String demoFormEdit() throws DemoException {
		return "/platform/maintain/demo/formedit";
	}

	/**
	 * <p>
	 * GRID示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/basegrid", method = RequestMethod.GET)
	public String baseGrid() throws DemoException {
		return "/platform/maintain/demo/basegrid";
	}

	/**
	 * <p>
	 * GRID和EDITFORM示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/baseedit", method = RequestMethod.GET)
	public String baseEdit(String yhid, Model model) throws DemoException {
		// yhid is bound from a request parameter of that name and passed to the edit view
		// unchanged; it is null when the request has none.
		model.addAttribute("yhid", yhid);
		return "/platform/maintain/demo/baseedit";
	}

	/**
	 * <p>
	 * GRID和EDITFORM示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/baseadd", method = RequestMethod.GET)
	public String baseAdd() throws DemoException {
		// Reuses the baseedit view without a yhid attribute, so the page opens with no user
		// selected.
		return "/platform/maintain/demo/baseedit";
	}

	/**
	 * <p>
	 * 待办任务 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/workflow/{lcbh}", method = RequestMethod.GET)
	public String taskManage(@PathVariable String lcbh, ModelMap modelMap)
			throws DemoException {
		// The process number from the path is the only model value the grid view receives here.
		modelMap.addAttribute("lcbh", lcbh);
		return "/platform/maintain/demo/basegrid";
	}

	/**
	 * <p>
	 * 转交页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/workflow/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}")
	public String taskManage(@PathVariable String lcbh,
			@PathVariable String lcslbh, @PathVariable String bzdybh,
			@PathVariable String bzbh, @PathVariable String businessId,
			ModelMap modelMap) {
		// The current user from BaseController is run through JsonHelper.parseObject and exposed
		// as userInfo alongside the five path segments.
		modelMap.addAttribute("userInfo", JsonHelper.parseObject(super
				.getCurrUser()));
		modelMap.addAttribute("lcbh", lcbh);
		modelMap.addAttribute("lcslbh", lcslbh);
		modelMap.addAttribute("bzdybh", bzdybh);
		modelMap.addAttribute("bzbh", bzbh);
		modelMap.addAttribute("businessId", businessId);

		// 业务数据为null，说明是第一步骤
		if (null == bzbh || "null".equals(bzbh)) {
			// No step number, given either as null or as the literal text "null" in the path,
			// takes this branch. A fixed stepInfo with statusCode YJS and statusDetailCode XQ is
			// built locally instead of being looked up.
			Map<String, Object> stepInfo = new HashMap<String, Object>();
			// 设置当前环节状态
			stepInfo.put("statusCode", "YJS");
			// 设置当前发起人的状态
			stepInfo.put("statusDetailCode", "XQ");
			modelMap.addAttribute("stepInfo", stepInfo);
		} else {
			// With a step number, stepInfo comes from the service, and the transition for the same
			// step number is fetched to find what follows.
			modelMap.addAttribute("stepInfo", demoService.getStepInfo(bzbh));
			// 获取下一个步骤
			WorkflowTransition transition = WorkflowUtils
					.getWorkflowTransition(bzbh);
			// Only the first child transition's step id is exposed as nextstep; when there are no
			// children, nextstep is left out of the model.
			if (CollectionUtils.isNotEmpty(transition.getChildrens())) {
				String nextstep = transition
						.getChildrens().get(0).getDefinition().getStepId();
				modelMap.addAttribute("nextstep", nextstep);
			}
		}
		// Both branches render the same baseedit view that baseEdit and baseAdd use.
		return "/platform/maintain/demo/baseedit";
	}

	/**
	 * <p>
	 * DatePicker示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/datepicker", method = RequestMethod.GET)
	public String datePicker() throws DemoException {
		return "/platform/maintain/demo/datepicker";
	}

	/**
	 * <p>
	 * 字典组件示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dict", method = RequestMethod.GET)
	public String dict() throws DemoException {
		return "/platform/maintain/demo/dict";
	}

	/**
	 * <p>
	 * Dialog示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dialog", method = RequestMethod.GET)
	public String dialog() throws DemoException {
		return "/platform/maintain/demo/dialog";
	}

	/**
	 * <p>
	 * DropBtn示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dropbtn", method = RequestMethod.GET)
	public String dropBtn() throws DemoException {
		return "/platform/maintain/demo/dropbtn";
	}

	/**
	 * <p>
	 * UIselect ui示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "uiselect", method = RequestMethod.GET)
	public String uiSelect() throws DemoException {
		return "/platform/maintain/demo/uiselect";
	}

	/**
	 * <p>
	 * Grid 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/grid", method = RequestMethod.GET)
	public String grid() throws DemoException {
		return "/platform/maintain/demo/grid";
	}

	/**
	 * <p>
	 * defineGrid 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/definegrid", method = RequestMethod.GET)
	public String defineGrid() throws DemoException {
		return "/platform/maintain/demo/definegrid";
	}

	/**
	 * <p>
	 * 数据下钻 dataSelect 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dataselect", method = RequestMethod.GET)
	public String dataSelect() throws DemoException {
		return "/platform/maintain/demo/dataselect";
	}

	/**
	 * <p>
	 * 分页示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/pagination", method = RequestMethod.GET)
	public String pagination() throws DemoException {
		return "/platform/maintain/demo/pagination";
	}

	/**
	 * <p>
	 * ViewPage示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/viewpage", method = RequestMethod.GET)
	public String viewPage() throws DemoException {
		return "/platform/maintain/demo/viewpage";
	}

	/**
	 * <p>
	 * 左右分栏示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/region", method = RequestMethod.GET)
	public String region() throws DemoException {
		return "/platform/maintain/demo/region";
	}

	/**
	 * <p>
	 * Tab示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/tab", method = RequestMethod.GET)
	public String tab() throws DemoException {
		return "/platform/maintain/demo/tab";
	}

	/**
	 * <p>
	 * Textarea示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/textarea", method = RequestMethod.GET)
	public String textarea() throws DemoException {
		return "/platform/maintain/demo/textarea";
	}

	/**
	 * <p>
	 * ztree示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/ztree", method = RequestMethod.GET)
	public String ztree() throws DemoException {
		return "/platform/maintain/demo/ztree";
	}

	/**
	 * <p>
	 * validate 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/validate", method = RequestMethod.GET)
	public String validate() throws DemoException {
		return "/platform/maintain/demo/validate";
	}

	/**
	 * <p>
	 * pinyin 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/spell", method = RequestMethod.GET)
	public String pinyin() throws DemoException {
		return "/platform/maintain/demo/spell";
	}

	/**
	 * <p>
	 * industry 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/industry", method = RequestMethod.GET)
	public String industry() throws DemoException {
		return "/platform/maintain/demo/industry";
	}

	/**
	 * <p>
	 * pageoffice 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/pageoffice", method = RequestMethod.GET)
	public String pageOffice(ModelMap model) throws DemoException {
		// Fixed filter and ordering criteria are handed straight to queryFileInfos; ORDERS sorts
		// the matches by PXH ascending.
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("LXDM", "RYJL");
		query.put("ZLXDM", "da");
		query.put("YWSJID", "1");
		query.put("ORDERS", "PXH ASC");
		// Page 1 with size 1 asks for at most the first matching file in that order.
		int pageNum = 1, pageSize = 1;
		PageInfo<Map<String, Object>> filePage = fileinfoService
				.queryFileInfos(pageNum, pageSize, query);
		// WJID is put into the model only when a file was found, so the view must cope with its
		// absence.
		if (CollectionUtils.isNotEmpty(filePage.getList())) {
			Map<String, Object> file = filePage.getList().get(0);
			model.put("WJID", file.get("WJID"));
		}
		return "/platform/maintain/demo/pageoffice";
	}

	/**
	 * <p>
	 * AsyncRequest 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/asyncrequest", method = RequestMethod.GET)
	public String asyncRequest() throws DemoException {
		return "/platform/maintain/demo/asyncrequest";
	}

	/**
	 * <p>
	 * CommonCode 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/commoncode", method = RequestMethod.GET)
	public String commonCode() throws DemoException {
		return "/platform/maintain/demo/commoncode";
	}

	/**
	 * <p>
	 * 数据集合 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/codeset", method = RequestMethod.GET)
	public String codeSet() throws DemoException {
		return "/platform/maintain/demo/codeset";
	}

	/**
	 * <p>
	 * 联动示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/autofill", method = RequestMethod.GET)
	public String autoFill() throws DemoException {
		return "/platform/maintain/demo/autofill";
	}

	/**
	 * <p>
	 * GridAndEditPage 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridandeditpage", method = RequestMethod.GET)
	public String gridAndEditPage() throws DemoException {
		return "/platform/maintain/demo/gridandeditpage";
	}

	/**
	 * <p>
	 * gridEdit 示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridedit", method = RequestMethod.GET)
	public String gridEdit() throws DemoException {
		return "/platform/maintain/demo/gridedit";
	}

	/**
	 * <p>
	 * frozencolgrid 示例页面
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/frozencolgrid", method = RequestMethod.GET)
	public String frozenColGrid() throws DemoException {
		return "/platform/maintain/demo/frozencolgrid";
	}

	/**
	 * <p>
	 * gridGridEdit示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridgridedit", method = RequestMethod.GET)
	public String gridGridEdit() throws DemoException {
		return "/platform/maintain/demo/gridgridedit";
	}

	/**
	 * <p>
	 * GridEditGrid示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/grideditgrid", method = RequestMethod.GET)
	public String gridEditGrid() throws DemoException {
		return "/platform/maintain/demo/grideditgrid";
	}

	/**
	 * <p>
	 * gridGridTab示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridgridtab", method = RequestMethod.GET)
	public String gridGridTab() throws DemoException {
		return "/platform/maintain/demo/gridgridtab";
	}

	/**
	 * <p>
	 * gridTabGrid示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridtabgrid", method = RequestMethod.GET)
	public String gridTabGrid() throws DemoException {
		return "/platform/maintain/demo/gridtabgrid";
	}

	/**
	 * <p>
	 * gridOpenGrid示例
	 * </>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/gridopengrid", method = RequestMethod.GET)
	public String gridOpenGrid() throws DemoException {
		return "/platform/maintain/demo/gridopengrid";
	}

	/**
	 * <p>
	 * demo基本表获取所有的用户信息 示例
	 * </><br>
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getalluser", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getAllUser(
			@RequestBody Map<String, Object> param) throws Exception {

		// Paging values arrive as JSON values of any type and go through toString before
		// conversion. A missing key is passed as an empty string, so for example pageNum 2 and
		// pageSize 10 yield page 2 of 10 rows.
		int pageSize = NumberUtils.toInt(param.get("pageSize") == null ? ""
				: param.get("pageSize").toString());
		int pageNum = NumberUtils.toInt(param.get("pageNum") == null ? ""
				: param.get("pageNum").toString());
		// A start date in yyyy-MM-dd form gets " 00:00:00" appended and is parsed with the single
		// full pattern. The stored value is the start of that day, and text in any other shape
		// fails to parse.
		if (null != param.get("KSSJ")) {
			param.put("KSSJ", DateUtils.parseDateStrictly(
					MapUtils.getString(param, "KSSJ") + " 00:00:00",
					new String[] { "yyyy-MM-dd HH:mm:ss" }));
		}

		// The end date gets " 23:59:59", so a range query covers the whole last day at second
		// precision.
		if (null != param.get("JSSJ")) {
			param.put("JSSJ", DateUtils.parseDateStrictly(
					MapUtils.getString(param, "JSSJ") + " 23:59:59",
					new String[] { "yyyy-MM-dd HH:mm:ss" }));
		}
		// The service receives the same map, with the date strings replaced by Date objects.
		return demoService.getAllUSer(pageNum, pageSize, param);
	}

	/**
	 * <p>
	 * demo基本表新增用户 示例
	 * </><br>
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/adduser", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addUser(@RequestBody Map<String, Object> param)
			throws Exception {
		// The token is checked before anything is converted or saved, and a failed check returns
		// the fail map with no data change.
		if (!validToken(param)) {
			return getFailMap();
		}
		// 将开始结束时间转换为日期
		if (null != param.get("SQKSSJ")) {
			// The validity dates are parsed strictly as yyyy-MM-dd, with no time part; only keys
			// that are present are converted.
			param.put(
					"SQKSSJ",
					DateUtils.parseDateStrictly(
							MapUtils.getString(param, "SQKSSJ"),
							new String[] { "yyyy-MM-dd" }));
		}

		if (null != param.get("SQJZSJ")) {
			param.put(
					"SQJZSJ",
					DateUtils.parseDateStrictly(
							MapUtils.getString(param, "SQJZSJ"),
							new String[] { "yyyy-MM-dd" }));
		}

		// The entity map is filled from the already converted body, so the dates it carries are
		// Date objects.
		HashMap<String, Object> user = new HashMap<String, Object>();

		// 传进来的参数都作为实体字段进行保存
		if (param != null && !param.isEmpty()) {
			// Every body key becomes an entity field. Only YHID, YHMM, CJR, CJSJ, XGR and XGSJ are
			// overwritten below, so a client-sent YHID is always replaced by a fresh UUID.
			for (String key : param.keySet()) {
				user.put(key, param.get(key));
			}
		}

		// 设置uuid做主键
		user.put("YHID", Toolkit.getUUID());

		// 密码进行加密处理
		if (user.get("YHMM") != null) {
			// The password is stored only in encrypted form. When YHMM is absent, no password
			// field is added.
			user.put("YHMM",PasswordHelper.encryptString(user.get("YHMM").toString()));
		}

		// 保存创建者和修改者信息
		// 创建人的信息处理
		user.put("CJR", super.getCurrUser().getYhid());
		// One timestamp is taken, so CJSJ and XGSJ are equal on a newly created row.
		java.util.Date now = new java.util.Date(System.currentTimeMillis());
		user.put("CJSJ", now);
		// 修改者信息
		user.put("XGR", super.getCurrUser().getYhid());
		user.put("XGSJ", now);

		// The service returns an affected row count, which getResultMap turns into the response
		// map.
		int count = demoService.addUser(user);

		return getResultMap(count);
	}

	/**
	 * <p>
	 * demo基本表更新用户 示例
	 * </><br>
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/updateuser", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateUser(@RequestBody Map<String, Object> param)
			throws Exception {
		// The token check comes first, so a bad token yields the fail map even when YHID is also
		// missing.
		if (!validToken(param)) {
			return getFailMap();
		}
		// Without YHID there is no row to target, so the request ends with a DemoException instead
		// of a result map.
		if (null == param.get("YHID")) {
			throw new DemoException("更新用时用户ID为空");
		}

		// 将开始结束时间转换为日期
		if (null != param.get("SQKSSJ")) {
			// Date handling matches addUser: strict yyyy-MM-dd parsing, and only for keys that are
			// present.
			param.put(
					"SQKSSJ",
					DateUtils.parseDateStrictly(
							MapUtils.getString(param, "SQKSSJ"),
							new String[] { "yyyy-MM-dd" }));
		}

		if (null != param.get("SQJZSJ")) {
			param.put(
					"SQJZSJ",
					DateUtils.parseDateStrictly(
							MapUtils.getString(param, "SQJZSJ"),
							new String[] { "yyyy-MM-dd" }));
		}

		// 传进来的参数都作为实体字段进行保存
		Map<String, Object> user = new HashMap<String, Object>();
		// All body fields are copied into the update map, including YHID, which the service uses
		// as the row key.
		if (param != null && !param.isEmpty()) {
			for (String key : param.keySet()) {
				user.put(key, param.get(key));
			}
		}

		// 密码进行加密处理
		if (user.get("YHMM") != null) {
			// A password is re-encrypted only when one is sent; without YHMM the map carries no
			// password field.
			user.put("YHMM",PasswordHelper.encryptString(user.get("YHMM").toString()));
		}

		// 保存修改者信息
		// 修改者信息
		user.put("XGR", super.getCurrUser().getYhid());
		// Only the modifier fields are stamped here. CJR and CJSJ are not set, unless the client
		// sent them in the body.
		user.put("XGSJ", new java.util.Date(System.currentTimeMillis()));

		// The update map goes to the service as built, and its row count is wrapped like in
		// addUser.
		int count = demoService.updateUser(user);

		return getResultMap(count);
	}

	/**
	 * <p>
	 * demo基本表通过用户ID删除用户信息 示例
	 * </><br>
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/deleteuserbyid", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteUserById(
			@RequestBody Map<String, Object> param) throws Exception {
		// Deletion needs a valid token and a YHID; the whole body map is handed to the service as
		// the criteria.
		if (!validToken(param)) {
			return getFailMap();
		}
		// A missing YHID throws, so the service is never called without an id.
		if (param.get("YHID") == null) {
			throw new DemoException("删除时用户ID为空");
		}
		// The row count is wrapped by getResultMap; for example, 1 for one deleted row.
		int count = demoService.deleteUserById(param);

		return getResultMap(count);
	}

	/**
	 * <p>
	 * 发起流程 示例
	 * </><br>
	 * 
	 * @return
	 * @throws WorkflowExampleException
	 * @throws DemoException
	 * @throws ParseException
	 */
	@RequestMapping(value = "/startworkflow")
	@ResponseBody
	public Map<String, Object> startWorkflow(
			@RequestBody Map<String, Object> param)
			throws WorkflowExampleException, DemoException, ParseException {

		// The token check runs outside the try, so its failure returns the fail map without any
		// workflow call.
		if (!validToken(param)) {
			return getFailMap();
		}

		// The result starts empty. If no exception occurs but no workflow id comes back, the
		// caller receives an empty map.
		Map<String, Object> result = new HashMap<String, Object>();
		// An empty workflowId means no process was started, and the step lookup below is skipped.
		String workflowId = "";
		// Only WorkflowException is caught here; DemoException from the YHID check and
		// ParseException from the dates propagate to the caller.
		try {
			// The current user's yhid is added to the body under loginUser before it reaches
			// saveAndStart.
			param.put("loginUser", super.getCurrUser().getYhid());

			// 业务逻辑参数校验
			// 更新用时用户ID不能为空
			if (null == param.get("YHID")) {
				// Starting a workflow here also updates the user, so a YHID is required just as in
				// updateUser.
				throw new DemoException("更新用时用户ID为空");
			}

			// 将开始结束时间转换为日期
			if (null != param.get("SQKSSJ")) {
				// Dates are converted in the body map itself, which is passed as a whole to
				// saveAndStart.
				param.put(
						"SQKSSJ",
						DateUtils.parseDateStrictly(
								MapUtils.getString(param, "SQKSSJ"),
								new String[] { "yyyy-MM-dd" }));
			}

			if (null != param.get("SQJZSJ")) {
				param.put(
						"SQJZSJ",
						DateUtils.parseDateStrictly(
								MapUtils.getString(param, "SQJZSJ"),
								new String[] { "yyyy-MM-dd" }));
			}

			// 密码进行加密处理
			if (param.get("YHMM") != null) {
				// The password is encrypted directly in the body map, since no separate entity
				// copy is made here.
				param.put("YHMM", PasswordHelper.encryptString(param.get("YHMM").toString()));
			}

			// 保存修改者信息
			// 修改者信息
			param.put("XGR", super.getCurrUser().getYhid());
			// Modifier and time are stamped on the same map that saves the business data and
			// starts the process.
			param.put("XGSJ", new java.util.Date(System.currentTimeMillis()));

			// 保存业务数据并发起流程
			workflowId = demoService.saveAndStart(param);
		} catch (WorkflowException e) {
			// On a workflow failure the result becomes the fail map with the exception message,
			// and workflowId stays empty.
			result = getFailMap(e.getMessage());
		}

		// After a successful start, the result carries result true, the workflow id and the
		// current step ids reported by WorkflowFactory.
		if (StringUtils.isNotEmpty(workflowId)) {
			// The current steps are read right after the start, so they reflect where the new
			// process stands first.
			List<String> currentSteps = WorkflowFactory
					.getCurrentStepId(workflowId);
			result.put("result", true);
			result.put("workflowId", workflowId);
			result.put("currentStepIds", currentSteps);
		}
		// The result is one of three: the fail map, an empty map, or the success map with the step
		// ids.
		return result;
	}

	/**
	 * <p>
	 * 查询一个用户的详细信息 示例
	 * </><br>
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/finduserbyid", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> findUserById(
			@RequestBody Map<String, Object> param) throws Exception {
		// The body map goes to the service unchanged as lookup criteria; unlike the write
		// endpoints, no token check is made.
		return demoService.findUserById(param);
	}

	@RequestMapping(value = "/importexcel4sheets", method = RequestMethod.GET)
	public String importExcel4Sheets() throws DemoException {
		// Plain view for the multi-sheet Excel import demo.
		return "/platform/maintain/demo/importexcel4sheets";
	}

	/**
	 * <p>数据导入示例</p>
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dataimport", method = RequestMethod.GET)
	public String dataImport() throws DemoException {
		// Plain view for the data import demo; no model values are set.
		return "/platform/maintain/demo/dataimport";
	}
	
	/**
	 * <p>数据导出示例</p>
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/dataexport", method = RequestMethod.GET)
	public String dataExport() throws DemoException {
		// Plain view for the data export demo; no model values are set.
		return "/platform/maintain/demo/dataexport";
	}
	
	/**
	 * <p>
	 * 文件上传（选择）示例
	 * </p>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/simplefile", method = RequestMethod.GET)
	public String simpleFile() throws DemoException {
		// Plain view for the single-file upload demo.
		return "/platform/maintain/demo/simplefile";
	}

	/**
	 * <p>
	 * 图片文件上传（选择）示例
	 * </p>
	 * 
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/imagefile", method = RequestMethod.GET)
	public String imageFile() throws DemoException {
		// Plain view for the image upload demo.
		return "/platform/maintain/demo/imagefile";
	}

	/**
	 * <p>按钮示例</p>
	 * @return
	 * @throws DemoException
	 */
	@RequestMapping(value = "/buttons", method = RequestMethod.GET)
	public String buttons() throws DemoException {
		// Plain view for the button demo.
		return "/platform/maintain/demo/buttons";
	}

	@RequestMapping(value = "/dynamicdataselect", method = RequestMethod.GET)
	public String dynamicdataselect() throws DemoException {
		// Plain view for the dynamic data-select demo, with no model values.
		return "/platform/maintain/demo/dynamicdataselect";
	}
	
	
	@RequestMapping(value = "/input", method = RequestMethod.GET)
	public String input() throws DemoException {
		// Plain view for the input demo, the last page handler here.
		return "/platform/maintain/demo/input";
	}
	
}
