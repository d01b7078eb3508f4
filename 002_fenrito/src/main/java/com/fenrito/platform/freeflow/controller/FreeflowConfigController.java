/*
 * Serves the workflow configuration screens. The mappings without a body return template paths;
 * the definition page also puts its lcbh path segment into the model. The POST mappings bind the
 * JSON body to a map and pass it to the single injected IFreeflowConfigService. Query mappings
 * default missing paging values to page 1 with 10 rows and return the service's PageInfo or list
 * as they are. Write mappings first add the current user's ids and the request time to that same
 * map, then turn the service's reply into a small result map. That reply carries a boolean under
 * result, decided by a row count, a returned id, a returned map or an error text. Besides the
 * service reference the controller holds no state, so its calls can come in any order.
 */
package com.fenrito.platform.freeflow.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.exception.FreeflowException;
import com.fenrito.platform.freeflow.service.config.IFreeflowConfigService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程配置管理Controller
 */
@Controller
@RequestMapping("/platform/freeflow/freeflowconfigcontroller")
public class FreeflowConfigController extends BaseController {
	
	/**
	 * Body keys for paging. When either key is absent, the paged queries fall back to page 1 and a
	 * page size of 10, so an empty body still returns the first ten rows.
	 */
	private static final String PAGENUM_KEY = "pageNum";
	private static final String PAGESIZE_KEY = "pageSize";
	/**
	 * Reply texts put under resp_msg (in deleteQdrdy, under success or fail instead). saveFreeflow
	 * and saveFreeflowYwzdxx use their own literals, without the trailing exclamation mark, in
	 * place of these constants.
	 */
	private static final String UPDATE_SUCCESS = "修改成功!";
	private static final String UPDATE_FAILURE = "修改失败!";
	private static final String SAVE_SUCCESS = "保存成功!";
	private static final String SAVE_FAILURE = "保存失败!";
	private static final String DELETE_SUCCESS = "删除成功!";
	private static final String DELETE_FAILURE = "删除失败!";
	/**
	 * Keys shared between request maps and replies. LCBH carries the workflow number both in and
	 * out, result holds the boolean flag of each write reply, and XGR/XGSJ receive the modifying
	 * user and time stamped on the server side.
	 */
	private static final String STR_LCBH = "LCBH";
	private static final String STR_RESULT = "result";
	private static final String STR_XGR = "XGR";
	private static final String STR_XGSJ = "XGSJ";
	
	/**
	 * The only collaborator. Every data mapping hands its work to this service and merely shapes
	 * the reply, so any rule on what is stored lives there.
	 */
	@Autowired
	private IFreeflowConfigService freeflowConfigService;

	/**
	 * 打开流程配置左边树结构
	 * @return 地址
	 * @throws FreeflowException 
	 */
	@RequestMapping(value = "/freeflowlcdylist")
	public String freeflowsListPage() throws FreeflowException{
		// The view mappings name no HTTP method, so Spring routes any method to them. Each one
		// returns a fixed template path and reads no request data.
		return "/platform/freeflow/config/freeflowlcdylist";
	}
	
	/**
	 * 转到流程定义页面
	 * @param lcbh
	 * @param model
	 * @return 地址
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/tofreeflowdefine/{lcbh}")
	public String toFreeflowDefine(@PathVariable String lcbh, ModelMap model) throws FreeflowException {
		// The path segment is passed on unchanged under the model key lcbh, where the definition
		// template can read it.
		model.put("lcbh", lcbh);
		return "/platform/freeflow/config/freeflowlcdy";
	}
	
	/**
	 * 转到流程角色列表
	 * @return
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/freeflowrolelist")
	public String toFreeflowRoleList() throws FreeflowException{
		return "/platform/freeflow/config/freeflowrolelist";
	}
	
	/**
	 * 转到用户组页面列表
	 * @return
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/usergrouplist")
	public String toUserGroupList() throws FreeflowException{
		return "/platform/freeflow/config/usergrouplist";
	}
	
	/**
	 * 转到流程角色管理界面
	 * @return 地址
	 * @throws FreeflowException 
	 */
	@RequestMapping(value = "/freeflowrolemanage")
	public String toFreeflowRoleManage() throws FreeflowException{
		return "/platform/freeflow/config/freeflowrolemanage";
	}

	/**
	 * 转到删除实例接口
	 * @return 地址
	 * @throws FreeflowException 
	 */
	@RequestMapping(value = "/deleteinstance")
	public String toDeleteInstance() throws FreeflowException{
		return "/platform/freeflow/config/deleteinstance";
	}
	
	/**
	 * 查询流程配置实例列表
	 * @param params
	 * @return 分页的实例列表
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowinstances", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeflowInstances(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Unlike the other paged queries, the value goes through toString before
		// NumberUtils.toInt, so a page number sent as the string "2" reaches the conversion just
		// as a numeric 2 does. The defaults here are the strings "1" and "10".
		int pageNum = NumberUtils.toInt(params.get(PAGENUM_KEY) == null ? "1" : params.get(PAGENUM_KEY).toString());
		int pageSize = NumberUtils.toInt(params.get(PAGESIZE_KEY) == null ? "10" : params.get(PAGESIZE_KEY).toString());
		// The whole body, pageNum and pageSize included, is also passed on as the filter map, so
		// any other entries in it reach the service as conditions.
		return freeflowConfigService.queryFreeflowInstance(pageNum, pageSize, params);
	}
	
	/**
	 * 查询流程类型
	 * @param params
	 * @return 流程类型列表
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowtypes", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryFreeflowTypes(@RequestBody Map<String, Object> params) throws FreeflowException {
		// When the body has no SSXT, the value configured under
		// bd.sys.platform.config.systemConfig.base.systemId is used instead. An empty body
		// therefore lists the types of the system this application is configured as, and a given
		// SSXT is turned into text with toString.
		String ssxt = params.get("SSXT") == null ? Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId") : params.get("SSXT").toString();
		return freeflowConfigService.queryFreeflowTypes(ssxt);
	}
	
	/**
	 * 查询流程信息
	 * @param params
	 * @return 流程信息列表
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflows", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeflows(@RequestBody Map<String, Object> params) throws FreeflowException {
		// The cast needs pageNum and pageSize to arrive as Integer values; a string such as "2"
		// throws ClassCastException before the service is called. For example, {"pageNum":3} with
		// no pageSize gives the service page 3 with 10 rows.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		return freeflowConfigService.queryFreeflows(pageNum, pageSize, params);
	}
	
	/**
	 * 根据流程编号查询流程定义信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowbylcbh", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> queryFreeflowByLcbh(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Only LCBH is read from the body; every other entry is ignored, and the service's map is
		// returned as the reply without change.
		String lcbh = MapUtils.getString(params, STR_LCBH);
		return freeflowConfigService.queryFreeflowByLcbh(lcbh);
	}
	
	/**
	 * 删除流程定义
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflow", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflow(@RequestBody Map<String, Object> params) throws FreeflowException {
		String lcbh = MapUtils.getString(params, STR_LCBH);
		Map<String, Object> result = new HashMap<String, Object>();
				
		// The service returns a negative count once the definition row itself is deleted; only then
		// is the reply true. Zero or a positive count (definition not found) gives the failure message.
		int count = freeflowConfigService.deleteFreeflow(lcbh);
		
		// Success here needs a count strictly below zero. That is the opposite sign from every
		// other delete in this controller, which report success on a count above zero, so the two
		// kinds of service results must not be swapped.
		if(count < 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 查询所有系统信息
	 * @return 
	 */
	@RequestMapping(value = "/queryallssxt", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryAllSsxt() {
		// Takes no body at all and returns the service's list directly, with no paging and no
		// result wrapper.
		return freeflowConfigService.queryAllSsxt();
	}
	
	/**
	 * 重新加载流程定义
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/reloadfreeflow", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> reloadFreeflow(@RequestBody Map<String, Object> params) throws FreeflowException {
		// The definition to reload is chosen by LCBH alone.
		String lcbh = MapUtils.getString(params, STR_LCBH);
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Any exception thrown by the reload, checked or unchecked, is caught here. It becomes
		// result false with the exception's message as resp_msg, so the mapping answers normally
		// instead of passing the error on. If getMessage returns null, null is what goes into
		// resp_msg.
		try {
			freeflowConfigService.reloadFreeflow(lcbh);
			result.put(STR_RESULT, true);
			result.put("resp_msg", "加载成功!");
		} catch (Exception e) {
			result.put(STR_RESULT, false);
			result.put("resp_msg", e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 保存流程定义
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/savefreeflow", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveFreeflow(@RequestBody Map<String, Object> params) throws FreeflowException {
		String lcbh = MapUtils.getString(params, STR_LCBH);
		// One timestamp is taken for the whole request, so for a new definition CJSJ and XGSJ hold
		// the same instant.
		Date now = new Date(System.currentTimeMillis());
		
		// An empty LCBH, or the literal "0", marks a new definition. Only then are the creator
		// (CJR), creation time (CJSJ) and the creator's organisation (ORGID) added, so an edit
		// sends no creation fields to the service.
		if(StringUtils.isEmpty(lcbh) || "0".equals(lcbh)){
			params.put("CJR", this.getCurrUser().getYhid());
			params.put("CJSJ", now);
			params.put("ORGID", this.getCurrUser().getOrgid());
		}
		
		// The modifier and modification time are set on every save, new or edited, and overwrite
		// any XGR or XGSJ the client sent.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		// SSXT is always copied from XTBH, replacing any SSXT in the body. If XTBH is missing,
		// SSXT is put as null.
		params.put("SSXT", params.get("XTBH"));
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The service returns the definition id. An id that StringUtils.isEmpty treats as empty is
		// taken as a failed save.
		String freeflowDefId = freeflowConfigService.saveFreeflowLcdy(params);
		
		if(StringUtils.isNotEmpty(freeflowDefId)) {
			result.put(STR_RESULT, true);
			// The id goes back under LCBH, the key the request used. A request with LCBH "0"
			// therefore receives the id the service produced for the new row.
			result.put(STR_LCBH, freeflowDefId);
			result.put("resp_msg", "保存成功");
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", "保存失败");
		}
		
		return result;
	}
	
	/**
	 * 检查业务实现类
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/checkywsxl", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> checkYwsxl(@RequestBody Map<String, Object> params) throws FreeflowException {
		// The class name is read from the lowercase key ywsxl, unlike the uppercase keys the other
		// mappings read.
		String className = MapUtils.getString(params, "ywsxl");
		Map<String, Object> result = new HashMap<String, Object>();
		
		String checkMessage = freeflowConfigService.checkYwsxl(className);
		
		// An empty message from the service means the check passed and only result true is sent.
		// Any text is returned under error rather than resp_msg, so a client must read that key to
		// show the reason.
		if(StringUtils.isEmpty(checkMessage)) {
			result.put(STR_RESULT, true);
		} else {
			result.put(STR_RESULT, false);
			result.put("error", checkMessage);
		}
		
		return result;
	}
	
	/**
	 * 检查业务主表
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/checkywzb", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> checkYwzb(@RequestBody Map<String, Object> params) throws FreeflowException {
		// The table name comes from the lowercase key ywzb, read through MapUtils.getString.
		String tableName = MapUtils.getString(params, "ywzb");
		Map<String, Object> result = new HashMap<String, Object>();
		
		String checkMessage = freeflowConfigService.checkYwzb(tableName);
		
		// Same convention as checkYwsxl: an empty check message is a pass, and a non-empty one is
		// sent back under error together with result false.
		if(StringUtils.isEmpty(checkMessage)) {
			result.put(STR_RESULT, true);
		} else {
			result.put(STR_RESULT, false);
			result.put("error", checkMessage);
		}
		
		return result;
	}
	
	/**
	 * 加载清单人表数据
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowqdr", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeflowQdr(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Same Integer casts and defaults as the other paged queries: page 1, 10 rows.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		// Only the paging values and LCBH reach the service. The other paged queries forward the
		// whole body, so filters sent here are dropped.
		String lcbh = MapUtils.getString(params, STR_LCBH);
		
		return freeflowConfigService.loadFreeflowQdr(pageNum, pageSize, lcbh);
	}
	
	/**
	 * 加载流程角色信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowroles", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeflowRoles(@RequestBody Map<String, Object> params) throws FreeflowException {
		// The casts expect Integer values, and the full body is then forwarded as the filter map.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.loadFreeflowRoles(pageNum, pageSize, params);
	}
	
	/**
	 * 保存流程角色
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/savefreeflowrole", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveFreeflowRole(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Adds the current user's yhid as loginUser and orgid as userOrg to the body map before
		// the service sees it. These keys differ from the CJR/XGR keys used by the definition
		// save.
		params.put("loginUser", this.getCurrUser().getYhid());
		params.put("userOrg", this.getCurrUser().getOrgid());
		Map<String, Object> result = new HashMap<String, Object>();
		
		Map<String, Object> freeflowRole = freeflowConfigService.saveFreeflowRole(params);
		
		// A null return from the service is the only failure signal. Otherwise the returned role
		// map is echoed under roleInfo next to the success text.
		if(null != freeflowRole) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("roleInfo", freeflowRole);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除流程角色
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowrole", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowRole(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.deleteFreeflowRole(params);
		
		// Success needs at least one affected row. A delete whose body matches nothing returns 0
		// and replies result false with DELETE_FAILURE.
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 增加清单人对应
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addqdrdy", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addQdrdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The body goes to the service unchanged; no user or time fields are stamped for this
		// insert, and a positive count means it was stored.
		int count = freeflowConfigService.addFreeflowQdrdy(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除清单人对应
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deleteqdrdy", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteQdrdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.deleteFreeflowQdrdy(params);
		
		// A count of zero or less is treated as failure, as with the other row-count deletes.
		if(count > 0) {
			result.put(STR_RESULT, true);
			// This reply puts its text under success or fail instead of resp_msg, so a client that
			// reads resp_msg finds no entry for this mapping.
			result.put("success", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("fail", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 流程处理内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowclr", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryLcClrInfo(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Paging comes from the Integer casts; the body, paging keys included, is the filter.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryLcClrInfo(pageNum, pageSize, params);
	}
	
	/**
	 * 增加处理信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowclr", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowClr(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The service returns the BH of the new row. BH is echoed only when non-empty; an empty BH
		// gives SAVE_FAILURE and no BH key.
		String bh = freeflowConfigService.addFreeflowClr(params);
		
		if(StringUtils.isNotEmpty(bh)) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("BH", bh);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改流程处理定义信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowclr", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowClr(@RequestBody Map<String, Object> params) throws FreeflowException {
		// For each update mapping the time is taken on the server and, with the current user's
		// yhid, overwrites XGR/XGSJ in the body before the service call.
		Date now = new Date(System.currentTimeMillis());
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowClr(params);
		
		// Any positive count is a success. Zero rows updated, for example when the body's key
		// matches no row, gives UPDATE_FAILURE.
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除流程处理信息（多条）
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowclr", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowClr(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The body can name several rows; success only needs the total count to be above zero, so
		// a partial delete still reports success.
		int count = freeflowConfigService.deleteFreeflowClr(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 加载处理类待选内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowyjlx", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowYjlx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Same paging rule: Integer values or absent keys, with defaults of 1 and 10.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowYjlx(pageNum, pageSize, params);
	}
	
	/**
	 * 增加处理类待选内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowyjlx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowYjlx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// As with the other add mappings, a non-empty BH is success and is returned to the caller
		// under BH.
		String bh = freeflowConfigService.addFreeflowYjlx(params);
		
		if(StringUtils.isNotEmpty(bh)) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("BH", bh);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改流程处理类待选内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowyjlx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowYjlx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Date now = new Date(System.currentTimeMillis());
		// Server-side stamping of XGR and XGSJ replaces any values the client put under those
		// keys.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowYjlx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除流程处理类待选内容(多个)
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowyjlx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowYjlx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Count above zero means at least one candidate entry was removed.
		int count = freeflowConfigService.deleteFreeflowYjlx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 加查权重定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowqzdy", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowQzdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Paged query for the weight definitions; the full body is the filter.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowQzdy(pageNum, pageSize, params);
	}
	
	/**
	 * 增加权重定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowqzdy", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowQzdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The new weight definition's BH is returned only when the service gives a non-empty
		// value.
		String bh = freeflowConfigService.addFreeflowQzdy(params);
		
		if(StringUtils.isNotEmpty(bh)) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("BH", bh);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改流程权重定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowqzdy", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowQzdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		Date now = new Date(System.currentTimeMillis());
		// Modifier and time are stamped from the session user and the server clock before the
		// update.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowQzdy(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除流程权重定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowqzdy", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowQzdy(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// A count of zero, for example when no listed row exists, replies result false with
		// DELETE_FAILURE.
		int count = freeflowConfigService.deleteFreeflowQzdy(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 加查打字信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowdzxx", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowDzxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Integer casts as elsewhere; a pageSize sent as a string fails the cast.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowDzxx(pageNum, pageSize, params);
	}
	
	/**
	 * 增加打字信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowdzxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowDzxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// An empty BH from the service is the failure case; there is no separate count check.
		String bh = freeflowConfigService.addFreeflowDzxx(params);
		
		if(StringUtils.isNotEmpty(bh)) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("BH", bh);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改打字信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowdzxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowDzxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Date now = new Date(System.currentTimeMillis());
		// Same stamping as the other update mappings, then success on a positive count.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowDzxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除打字信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowdzxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowDzxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Success follows the affected row count, as in the other delete mappings.
		int count = freeflowConfigService.deleteFreeflowDzxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 加查附件信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowfjxx", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowFjxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Paging keys read with Integer casts; the full body is forwarded.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowFjxx(pageNum, pageSize, params);
	}
	
	/**
	 * 增加附件信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowfjxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowFjxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Unlike the other add mappings, this service call returns a row count rather than an id,
		// so the reply never carries BH.
		int count = freeflowConfigService.addFreeflowFjxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改附件信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowfjxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowFjxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Date now = new Date(System.currentTimeMillis());
		// XGR and XGSJ are overwritten with the current user and the request time before the
		// update.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowFjxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除附件信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowfjxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowFjxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Result follows count above zero.
		int count = freeflowConfigService.deleteFreeflowFjxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 加查办理信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowblxx", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowBlxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Same paging defaults; the body is the filter map.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowBlxx(pageNum, pageSize, params);
	}
	
	/**
	 * 增加办理信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/addfreeflowblxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addFreeflowBlxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The new row's BH is returned on success so the page can refer to it.
		String bh = freeflowConfigService.addFreeflowBlxx(params);
		
		if(StringUtils.isNotEmpty(bh)) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", SAVE_SUCCESS);
			result.put("BH", bh);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", SAVE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 修改办理信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/updatefreeflowblxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateFreeflowBlxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Date now = new Date(System.currentTimeMillis());
		// Server-side modifier and time stamping, then success on a positive count.
		params.put(STR_XGR, this.getCurrUser().getYhid());
		params.put(STR_XGSJ, now);
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.updateFreeflowBlxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", UPDATE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", UPDATE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 删除办理信息定义内容
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowblxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowBlxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Zero affected rows gives result false.
		int count = freeflowConfigService.deleteFreeflowBlxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 查询业务字段信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowywzdxx", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryFreeFlowYwzdxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Paged variant; queryAllFreeflowYwzdxx below returns the same kind of data without
		// paging.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		
		return freeflowConfigService.queryFreeFlowYwzdxx(pageNum, pageSize, params);
	}
	
	/**
	 * 获取业务字段信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryallfreeflowywzdxx", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryAllFreeflowYwzdxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// No paging keys are read, and the body is passed on as is. The whole matching list comes
		// back, which can be large for a broad filter.
		return freeflowConfigService.queryAllFreeflowYwzdxx(params);
	}
	
	/**
	 * 保存业务字段信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/savefreeflowywzdxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveFreeflowYwzdxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Stamps loginUser and userOrg as the role save and sync mappings do, not XGR/XGSJ.
		params.put("loginUser", this.getCurrUser().getYhid());
		params.put("userOrg", this.getCurrUser().getOrgid());
		Map<String, Object> result = new HashMap<String, Object>();
		
		int count = freeflowConfigService.saveFreeflowYwzdxx(params);
		
		// A positive count of saved rows is a success. The texts are the literals without the
		// exclamation mark rather than SAVE_SUCCESS and SAVE_FAILURE.
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", "保存成功");
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", "保存失败");
		}
		
		return result;
	}
	
	/**
	 * 删除与流程对应的业务字段信息
	 * @param params
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/deletefreeflowywzdxx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteFreeflowYwzdxx(@RequestBody Map<String, Object> params) throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Deletes the field entries linked to a workflow; a count of zero or less is failure.
		int count = freeflowConfigService.deleteFreeflowYwzdxx(params);
		
		if(count > 0) {
			result.put(STR_RESULT, true);
			result.put("resp_msg", DELETE_SUCCESS);
		} else {
			result.put(STR_RESULT, false);
			result.put("resp_msg", DELETE_FAILURE);
		}
		
		return result;
	}
	
	/**
	 * 根据系统编号获取流程类型
	 * @param data
	 * @return 
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryfreeflowlczd", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryFreeflowLczd(@RequestBody Map<String, Object> data) throws FreeflowException {
		// The body, named data here, goes to the service unchanged and its list is returned as it
		// is.
		return freeflowConfigService.queryFreeflowLczd(data);
	}
	
	/**
	 * 查询用户组列表
	 * @param params
	 * @return 分页的用户组列表
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/queryusergroups", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryUserGroups(@RequestBody Map<String, Object> params) throws FreeflowException {
		// Paging from Integer casts with defaults of 1 and 10; the full body is the filter.
		int pageNum = params.get(PAGENUM_KEY) == null ? 1 : ((Integer) params.get(PAGENUM_KEY)).intValue();
		int pageSize = params.get(PAGESIZE_KEY) == null ? 10 : ((Integer) params.get(PAGESIZE_KEY)).intValue();
		return freeflowConfigService.queryUserGroups(pageNum, pageSize, params);
	}
	
	/**
	 * 同步用户组信息到流程角色
	 * @param params
	 * @return
	 * @throws FreeflowException
	 */
	@RequestMapping(value = "/syncworkflowyhztoroles", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> syncWorkflowYhzToRoles(@RequestBody Map<String, Object> params) throws FreeflowException{
		// The current user's yhid and orgid are stamped as loginUser and userOrg before the sync,
		// the same keys used by saveFreeflowRole.
		params.put("loginUser", this.getCurrUser().getYhid());
		params.put("userOrg", this.getCurrUser().getOrgid());
		Map<String, Object> result = new HashMap<String, Object>();
		int count = freeflowConfigService.syncWorkflowYhzToRoles(params);
		// A sync that reports zero rows, for example when there is nothing to add, replies result
		// false with the failure text.
		if(count>0){
			result.put(STR_RESULT, true);
			result.put("resp_msg", "添加成功!");
		}else{
			result.put(STR_RESULT, false);
			result.put("resp_msg", "添加失败!");
		}
		return result;
	}
}
