/*
 * Implements the free-flow configuration service on top of FreeflowConfigDAO, passing
 * Map<String,Object> models keyed by upper-case column names straight to the DAO and returning its
 * rows or affected-row counts. Paged queries adjust the search map, call DataHelper.startPage and
 * wrap the DAO list in PlatformPageInfo; role, LCBH and user-group listings then add comma-joined
 * user IDs and names, fetched with one DAO query per row. Saves generate keys with Toolkit.getID,
 * stamp creator, modifier, time and ORGID fields, and replace child rows by deleting them all
 * before inserting the new set. Most deletes take a comma-separated key list, skip empty entries
 * and add up the counts, removing child rows before the parent row. Flow definitions also live in
 * FreeflowCache, which reloadFreeflow asks to load again.
 */
package com.fenrito.platform.freeflow.service.config.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.dao.FreeflowConfigDAO;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.exception.FreeflowException;
import com.fenrito.platform.freeflow.service.config.IFreeflowConfigService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.JdbcDAO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name FreeflowConfigService; it keeps no state of its own beyond the
 * injected DAO, so every method works only on the maps it is given and what the DAO returns.
 */
@Service("FreeflowConfigService")
public class FreeflowConfigServiceImpl extends BaseService implements IFreeflowConfigService {

	/**
	 * Map keys shared by the models built below; the DAO statements read these exact keys, so
	 * renaming a value here changes which column a model fills.
	 */
	private static final String STR_ORGID = "ORGID";
	private static final String STR_CJR = "CJR";
	private static final String STR_YHID = "YHID";
	private static final String STR_XGSJ = "XGSJ";
	private static final String STR_CJSJ = "CJSJ";
	private static final String STR_XGR = "XGR";
	private static final String STR_USERORG = "userOrg";
	private static final String STR_YHMC = "YHMC";
	private static final String STR_JSBHS = "JSBHS";
	private static final String STR_JSBH = "JSBH";
	private static final String STR_LOGINUSER = "loginUser";
	private static final String STR_LCBH = "LCBH";
	private static final String STR_JSMC = "JSMC";

	/**
	 * Single data-access object for every table this service touches.
	 */
	@Autowired
	private FreeflowConfigDAO freeflowConfigDao;
	
	@Override
	public PageInfo<Map<String, Object>> queryFreeflows(int pageNum, int pageSize, Map<String, Object> searchInfo) throws FreeflowException {
		// A non-numeric or missing SFYX is replaced by an empty string, so for example "abc"
		// becomes "" while "1" is kept; the caller's map is changed in place.
		String sfyxStr = MapUtils.getString(searchInfo, "SFYX");
		String sfyx = StringUtils.isNumeric(sfyxStr)?sfyxStr:"";
		searchInfo.put("SFYX", sfyx);
		SQLUtils.fillLike(searchInfo, "LCMC");
		// The paging call sits directly before the DAO query it pages, the same order every paged
		// method in this class keeps.
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeflows(searchInfo);
		return new PlatformPageInfo<>(list);
	}
	
	/**
	 * 根据主键删除用自由流流程
	 */
	@Override
	public int deleteFreeflow(String lcbh) throws FreeflowException {
		// A list such as "a,,b" splits into "a", "" and "b"; the empty entry is skipped, so only
		// two flows are deleted.
		String[] lcbhs = lcbh.split(",");
		int count = 0;
		if (lcbhs != null && lcbhs.length > 0) {
			for (int i = 0; i < lcbhs.length; i++) {
				if(!StringUtils.isEmpty(lcbhs[i])){				
					// The sum can mix signs, because doDeleteFreeflow returns a negative count
					// when the definition row itself was removed: flow a with 2 child rows plus
					// its definition gives -3, flow b with 1 child row and no definition gives 1,
					// and the total returned is -2.
					count += doDeleteFreeflow(lcbhs[i]);
				}
			}
		}
		return count;
	}

	@Override
	public Map<String, Object> queryFreeflowByLcbh(String lcbh) throws FreeflowException {
		return freeflowConfigDao.queryFreeflowByLcbh(lcbh);
	}

	@Override
	public List<Map<String, Object>> queryAllSsxt() throws FreeflowException {
		return freeflowConfigDao.queryAllSsxt();
	}

	@Override
	public void reloadFreeflow(String lcbh) throws FreeflowException {
		try {
			// An empty argument means every flow is loaded into the cache again; otherwise only
			// the listed LCBH values are, one by one.
			if (StringUtils.isNotEmpty(lcbh)) {
				String[] lcbhs = lcbh.split(",");
				if (null != lcbhs && lcbhs.length > 0) {
					for (String lcbhStr : lcbhs) {
						if (StringUtils.isNotEmpty(lcbhStr)) {
							FreeflowCache.getInstance().load(null, lcbhStr);
						}
					}
				}
			} else {
				FreeflowCache.getInstance().loadAll(null);

			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "重新加载流程缓存出错", e);
			throw new FreeflowException("重新加载流程缓存出错", e);
		}
	}

	@Override
	public String saveFreeflowLcdy(Map<String, Object> model) throws FreeflowException {
		// A missing LCBH and the value "0" are both treated as a new definition and get a
		// generated key; any other value updates the existing row.
		String lcbh = model.get(STR_LCBH)==null?"":model.get(STR_LCBH).toString();
		int count = 0;
		if (StringUtils.isEmpty(lcbh)||"0".equals(lcbh)) {// 新增的待设置实体主表主键的流程定义
			model.put(STR_LCBH, Toolkit.getID());
			count = freeflowConfigDao.addFreeflowLcdy(model);
		} else {// 修改
			count = freeflowConfigDao.updateFreeflowLcdy(model);
		}
		// Returns the key actually used (generated or given) when the DAO reported at least one
		// row, and an empty string when nothing was written.
		return count>0?(null==model.get(STR_LCBH)?"0":model.get(STR_LCBH).toString()):"";
	}
	
	@Override
	public String checkYwsxl(String className) throws FreeflowException {
		if (StringUtils.isNotEmpty(className)) {
			Class workflowClass = BeanUtils.loadClass(className);
			if (workflowClass != null) {
				// An instance is created only to test its type, so the class must be loadable and
				// constructible through BeanUtils.
				Object workflowObj = BeanUtils.loadInstance(workflowClass);
				if (workflowObj instanceof Freeflow) {
					return null;
				} else {
					return "未继承或实现Freeflow";
				}
			}else{
				return "加载不到类"+className;
			}
		}else{
			return "业务实现参数为空";
		}
	}

	@Override
	public String checkYwzb(String tableName) throws FreeflowException {
		if(StringUtils.isNotEmpty(tableName)){
			// Table metadata is looked up through the data source JNDI name of a freshly created
			// JdbcDAO.
			DataTable dataTable = DataTable.findDataTable(new JdbcDAO().getDsJndi(),null,tableName);
			if(null!=dataTable&&dataTable.getColumns().size()>0){
				return null;
			}else{
				return "业务主表不存在";
			}
		}else{
			return "业务主表参数为空";
		}
	}
	
	@Override
	public PageInfo<Map<String, Object>> loadFreeflowQdr(int pageNum, int pageSize, String lcbh)
			throws FreeflowException {
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryLcQdrInfo(lcbh);
		PageInfo<Map<String, Object>> result = new PlatformPageInfo<>(list);
		// Each role row gets YHIDS and YHMCS added by addYh2Freeflow, costing one user query per
		// row on the current page.
		result.setList(addYh2Freeflow(result.getList()));

		return result;
	}

	@Override
	public PageInfo<Map<String, Object>> loadFreeflowRoles(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		String sfyxStr = MapUtils.getString(searchInfo, "SFYX");
		String sfyx = StringUtils.isNumeric(sfyxStr)?sfyxStr:"";
		searchInfo.put("SFYX", sfyx);
		SQLUtils.fillLike(searchInfo, "JSMC");
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeflowRoles(searchInfo);
		PageInfo<Map<String, Object>> result = new PlatformPageInfo<>(list);
		result.setList(addYh2Freeflow(result.getList()));
		return result;
	}

	@Override
	public Map<String, Object> saveFreeflowRole(Map<String, Object> model) throws FreeflowException {
		String loginUser = model.get(STR_LOGINUSER)==null?"":model.get(STR_LOGINUSER).toString();
		String userOrg = model.get(STR_USERORG)==null?"":model.get(STR_USERORG).toString();
		Date now = new Date(System.currentTimeMillis());
		model.put(STR_CJR, loginUser);
		model.put(STR_CJSJ, now);
		model.put(STR_XGR, loginUser);
		model.put(STR_XGSJ, now);
		model.put(STR_ORGID, userOrg);
		String bh = model.get("BH")==null?"":model.get("BH").toString();
		int count = 0;
		
		// An empty BH inserts a new role under a generated key, which is written back into the
		// model so the returned map carries it.
		if(StringUtils.isEmpty(bh)){
			bh = Toolkit.getID();
			model.put("BH",bh);
			count += freeflowConfigDao.addFreeflowRole(model);
		}else{
			count += freeflowConfigDao.updateFreeflowRole(model);
		}
		
		//删除所有用户角色
		Map<String,Object> tempJsyyh = new HashMap<String,Object>();
		tempJsyyh.put(STR_JSBH, bh);
		// Links are replaced whether or not the role insert or update reported a row, because this
		// step does not check count.
		freeflowConfigDao.deleteFreeflowRoleYh(tempJsyyh);
		// 录入用户角色信息
		String userArrStr = model.get("USERARR")==null?"":model.get("USERARR").toString();
		String[] userArr = userArrStr.split(",");
		if(null!=userArr&&userArr.length>0){
			Map<String,Object>  jsyyhModel = null;
			for(String userId : userArr){
				if(!StringUtils.isEmpty(userId)){
					jsyyhModel = new HashMap<String,Object>();
					jsyyhModel.put("BH", Toolkit.getID());
					jsyyhModel.put(STR_JSBH, bh);
					jsyyhModel.put(STR_YHID, userId);
					jsyyhModel.put(STR_CJR, loginUser);
					jsyyhModel.put(STR_CJSJ, now);
					jsyyhModel.put(STR_XGR, loginUser);
					jsyyhModel.put(STR_XGSJ, now);
					jsyyhModel.put(STR_ORGID, userOrg);
					freeflowConfigDao.addFreeflowRoleYh(jsyyhModel);
				}
			}
		}
		// The model is returned only when the role row itself was written; link inserts do not
		// affect this result.
		if(count>0){
			return model;
		}else{
			return null;
		}
	}

	@Override
	public int deleteFreeflowRole(Map<String, Object> model) throws FreeflowException {
		// JSBHS is a comma-separated list of role keys; a missing or empty value deletes nothing
		// and returns 0.
		String bhsStr = model.get(STR_JSBHS)==null?"":model.get(STR_JSBHS).toString();
		if(StringUtils.isEmpty(bhsStr)){
			return 0;
		}else{
			String [] bhs = bhsStr.split(",");
			int count = 0;
			if(null!=bhs&&bhs.length>0){
				Map<String,Object> delModel = null;
				Map<String,Object> jsyyh = null;
				for(String bh : bhs){
					if(!StringUtils.isEmpty(bh)){
						jsyyh = new HashMap<String,Object>();
						jsyyh.put(STR_JSBH, bh);
						// User links are removed before the role row, and both counts are added,
						// so deleting one role with 3 users returns 4.
						count += freeflowConfigDao.deleteFreeflowRoleYh(jsyyh);
						delModel = new HashMap<String,Object>();
						delModel.put("BH", bh);
						count += freeflowConfigDao.deleteFreeflowRole(delModel);
					}
				}
			}
			return count;
		}
	}

	@Override
	public int addFreeflowQdrdy(Map<String, Object> model) throws FreeflowException {
		// The audit fields copied into each new row below are read from the model after
		// createBaseInfo has run on it.
		this.createBaseInfo(model);
		String jsbhsStr = model.get(STR_JSBHS)==null?"":model.get(STR_JSBHS).toString();
		String[] jsbhs = jsbhsStr.split(",");
		if(jsbhs!=null&&jsbhs.length>0){
			int count = 0;
			String lcbh = model.get(STR_LCBH)==null?"":model.get(STR_LCBH).toString();
			// Existing rows for this LCBH are loaded once before the loop, so a JSBH repeated
			// within the input is checked only against rows that existed before the call.
			List<Map<String,Object>> qdrdys = freeflowConfigDao.queryLcQdrInfo(lcbh);
			for(String jsbh:jsbhs){
				// Empty entries and roles already linked to this LCBH are skipped, so the returned
				// count is only the newly inserted rows.
				if(!StringUtils.isEmpty(jsbh)&&!checkIsExitsQdrdy(qdrdys,lcbh,jsbh)){
					Map<String, Object> qdrdy = new HashMap<String, Object>();
					qdrdy.put("BH", Toolkit.getID());
					qdrdy.put(STR_JSBH, jsbh);
					qdrdy.put(STR_LCBH, lcbh);
					qdrdy.put(STR_CJR, model.get(STR_CJR));
					qdrdy.put(STR_CJSJ, model.get(STR_CJSJ));
					qdrdy.put(STR_XGR, model.get(STR_XGR));
					qdrdy.put(STR_XGSJ, model.get(STR_XGSJ));
					qdrdy.put(STR_ORGID, model.get(STR_ORGID));
					count += freeflowConfigDao.addQdrdy(qdrdy);
				}
			}
			return count;
		}else{
			return 1;
		}
	}
	
	@Override
	public int deleteFreeflowQdrdy(Map<String, Object> modelKey) throws FreeflowException {
		int count = 0;
		// The literal "ALL" clears JSBHS and passes the whole key map, so the DAO removes every
		// row matching the remaining keys, such as LCBH.
		if("ALL".equals(modelKey.get(STR_JSBHS))){
			modelKey.put(STR_JSBHS, null);
			count = freeflowConfigDao.deleteQdrdy(modelKey);
		}else{
			String jsbhsStr = modelKey.get(STR_JSBHS)==null?"":modelKey.get(STR_JSBHS).toString();
			String[] jsbhs = jsbhsStr.split(",");
			if(jsbhs!=null&&jsbhs.length>0){
				String lcbh = modelKey.get(STR_LCBH)==null?"":modelKey.get(STR_LCBH).toString();
				Map<String, Object> innerModelKey;
				// Each entry, empty ones included, becomes its own delete keyed by LCBH and JSBH.
				for(String jsbh : jsbhs){
					innerModelKey = new HashMap<String, Object>();
					innerModelKey.put(STR_LCBH, lcbh);
					innerModelKey.put(STR_JSBH, jsbh);
					count += freeflowConfigDao.deleteQdrdy(innerModelKey);
				}
			}
		}
		return count;
	}

	@Override
	public PageInfo<Map<String, Object>> queryLcClrInfo(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		// Unlike queryFreeflows and loadFreeflowRoles, SFYX is not adjusted here; only the JSMC
		// search value is prepared.
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryLcClrInfo(searchInfo);
		return new PlatformPageInfo<>(list);

	}

	
	
	/**
	 * Removes every dependent configuration row of one flow before the definition row; the order
	 * matters so no child row is left pointing at a removed definition.
	 */
	private int doDeleteFreeflow(String lcbh) throws FreeflowException {
		Map<String, Object> modelKey = new HashMap<String, Object>();
		modelKey.put(STR_LCBH, lcbh);
		int count = 0;
		// The QDR rows are deleted through a key map, while the other child tables take the plain
		// LCBH string.
		count += freeflowConfigDao.deleteQdrdy(modelKey);//删除签到人  
		count += freeflowConfigDao.deleteClrdy(lcbh);//删除处理人
		count += freeflowConfigDao.deleteDzdy(lcbh);//打字授权
		count += freeflowConfigDao.deleteFjdy(lcbh);//附件配置
		count += freeflowConfigDao.deleteLcbldy(lcbh);//表单授权(表单重命令,表单控制)
		count += freeflowConfigDao.deleteYwzdgx(lcbh);//字段授权(字段重命名，字段是否可读，必填)
		int tempCnt = freeflowConfigDao.deleteLcdy(lcbh);//流程定义
		// A negative result signals that the definition row was removed: 5 child rows plus 1
		// definition row give 6, returned as -6, while 5 child rows with no definition row return
		// 5.
		if (tempCnt > 0) {
			count += tempCnt;
			count *= -1;// 流程定义已删除时返回负数
		}
		
		return count;
	}

	/**
	 * For each row, reads the role key from JSBH, fetches its users and stores their YHID and YHMC
	 * values joined by commas as YHIDS and YHMCS.
	 */
	private List<Map<String, Object>> addYh2Freeflow(List<Map<String, Object>> freeflowQdr) throws FreeflowException {

		if (!CollectionUtils.isEmpty(freeflowQdr)) {
			String roleBh;
			List<Map<String, Object>> users;
			for (Map<String, Object> qdr : freeflowQdr) {
				if (!CollectionUtils.isEmpty(qdr)) {
					roleBh = qdr.get(STR_JSBH)==null?"":qdr.get(STR_JSBH).toString();
					users = freeflowConfigDao.queryFreeflowRoleYh(roleBh);
					if (!CollectionUtils.isEmpty(users)) {
						// With users u1 and u2 the buffers hold "u1,u2,"; the substring below
						// drops the last comma to give "u1,u2".
						StringBuffer yhid = new StringBuffer();
						StringBuffer yhmc = new StringBuffer();
						for (Map<String, Object> user : users) {
							yhid.append(user.get(STR_YHID)).append(',');
							yhmc.append(user.get(STR_YHMC)).append(',');
						}
						// Rows whose role has no users are left without YHIDS and YHMCS keys.
						qdr.put("YHIDS", yhid.substring(0,yhid.length()-1));
						qdr.put("YHMCS", yhmc.substring(0,yhmc.length()-1));
					}
				}

			}

		}
		return freeflowQdr;
	}

	/**
	 * True only when a row in the list has the same LCBH and JSBH; any empty argument, including
	 * an empty list, yields false.
	 */
	private boolean checkIsExitsQdrdy(List<Map<String, Object>> qdrdys, String lcbh, String jsbh) {
		boolean check = false;
		if (!CollectionUtils.isEmpty(qdrdys) && !StringUtils.isEmpty(lcbh) && !StringUtils.isEmpty(jsbh)) {
			for (Map<String, Object> qdrdy : qdrdys) {
				if (!CollectionUtils.isEmpty(qdrdy) && lcbh.equals(qdrdy.get(STR_LCBH))
						&& jsbh.equals(qdrdy.get(STR_JSBH))) {
					check = true;
					break;
				}
			}
		}
		return check;
	}

	@Override
	public String addFreeflowClr(Map<String, Object> model) throws FreeflowException {
		// Inserts a handler row and a paired JB row that share keys: the handler's TJJBBH equals
		// the JB row's JBBH, and the JB row's YYBH points back at the handler's BH.
		this.createBaseInfo(model);
		String tjjbh = Toolkit.getID(); 
		model.put("TJJBBH", tjjbh);
		String bh = Toolkit.getID();
		model.put("BH", bh);
		int count = 0 ;
		count += freeflowConfigDao.addFreeflowClr(model);
		// The model is reused for the second insert, so the handler fields stay in it alongside
		// the JB fields set here.
		model.put("JBBH", tjjbh);
		model.put("YYLX", "");
		model.put("YYBH", bh);
		model.put("JBZYY", "");
		model.put("SFYX", "1");
		model.put("BZ", "");
		// Concatenating with an empty string turns a missing TJJBNR into the text "null" rather
		// than a null value.
		model.put("JBNR",model.get("TJJBNR")+"");
		count += freeflowConfigDao.addFreeflowJb(model);
		// Returns the handler key when either insert reported a row, otherwise null.
		return count>0?bh:null;
	}

	@Override
	public int updateFreeflowClr(Map<String, Object> model) throws FreeflowException {
		int count = freeflowConfigDao.updateFreeflowClr(model);
		// The paired JB row is addressed through the TJJBBH value the caller sends, matching how
		// addFreeflowClr linked the two rows.
		model.put("JBBH", model.get("TJJBBH"));
		model.put("JBNR",model.get("TJJBNR"));
		count += freeflowConfigDao.updateFreeflowJb(model);
		return count;
	}
	
	@Override
	public int deleteFreeflowClr(Map<String, Object> model) throws FreeflowException {
		
		// BH and TJJBBH are cast to String, so both must be present as strings; the two lists are
		// processed independently and need not be the same length.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowClr(param);
				}
			}
		}
	
		String []jbbhs = ((String)model.get("TJJBBH")).split(",");
		if(jbbhs!=null&&jbbhs.length>0){
			for(int i=0 ; i<jbbhs.length ; i++){
				if(!StringUtils.isEmpty(jbbhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("JBBH",jbbhs[i]);
					count += freeflowConfigDao.deleteFreeflowJb(param);
				}
			}
		}
		return count;
	}

	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowYjlx(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowYjlx(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	@Override
	public String addFreeflowYjlx(Map<String, Object> model) throws FreeflowException {
		// Same add pattern as the other setting tables here: audit fields, a generated BH, then
		// one insert whose key is returned, or null when no row was written.
		this.createBaseInfo(model);
		String bh = Toolkit.getID();
		model.put("BH", bh);
		int count = freeflowConfigDao.addFreeflowYjlx(model);
		return count>0?bh:null;
	}

	@Override
	public int updateFreeflowYjlx(Map<String, Object> model) throws FreeflowException {
		return freeflowConfigDao.updateFreeflowYjlx(model);
	}

	@Override
	public int deleteFreeflowYjlx(Map<String, Object> model) throws FreeflowException {
		// BH holds a comma-separated key list; each non-empty key is deleted separately and the
		// counts are summed.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowYjlx(param);
				}
			}
		}
		return count;
	}
	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowQzdy(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowQzdy(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	@Override
	public String addFreeflowQzdy(Map<String, Object> model) throws FreeflowException {
		this.createBaseInfo(model);
		String bh = Toolkit.getID();
		model.put("BH", bh);

		int count  = freeflowConfigDao.addFreeflowQzdy(model);
		
		return count>0?bh:null;
	}

	@Override
	public int updateFreeflowQzdy(Map<String, Object> model) throws FreeflowException {
		return freeflowConfigDao.updateFreeflowQzdy(model);
 
	}

	@Override
	public int deleteFreeflowQzdy(Map<String, Object> model) throws FreeflowException {
		// Same comma-separated delete pattern as deleteFreeflowYjlx, applied to the QZDY table.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowQzdy(param);
				}
			}
		}
		return count;
	}
	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowDzxx(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowDzxx(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	@Override
	public String addFreeflowDzxx(Map<String, Object> model) throws FreeflowException {
		
		this.createBaseInfo(model);
		String bh = Toolkit.getID();
		model.put("BH", bh);

		int count  = freeflowConfigDao.addFreeflowDzxx(model);
		
		return count>0?bh:null;
	}

	@Override
	public int updateFreeflowDzxx(Map<String, Object> model) throws FreeflowException {
		return freeflowConfigDao.updateFreeflowDzxx(model);
	}

	@Override
	public int deleteFreeflowDzxx(Map<String, Object> model) throws FreeflowException {


		// Same comma-separated delete pattern, applied to the DZXX table.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowDzxx(param);
				}
			}
		}
		return count;
	}
	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowFjxx(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowFjxx(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	/**
	 * Unlike the other add methods, this returns the DAO row count, not the generated key.
	 */
	@Override
	public int addFreeflowFjxx(Map<String, Object> model) throws FreeflowException {

		this.createBaseInfo(model);
		String bh = Toolkit.getID();
		model.put("BH", bh);

		return freeflowConfigDao.addFreeflowFjxx(model);
	}

	@Override
	public int updateFreeflowFjxx(Map<String, Object> model) throws FreeflowException {
		return freeflowConfigDao.updateFreeflowFjxx(model);
	}
 
	@Override
	public int deleteFreeflowFjxx(Map<String, Object> model) throws FreeflowException {
		// Same comma-separated delete pattern, applied to the FJXX table.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowFjxx(param);
				}
			}
		}
		return count;
		
	}

	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowBlxx(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowBlxx(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	@Override
	public String addFreeflowBlxx(Map<String, Object> model) throws FreeflowException {

		this.createBaseInfo(model);
		String bh = Toolkit.getID();
		model.put("BH", bh);

		int count  = freeflowConfigDao.addFreeflowBlxx(model);
		
		return count>0?bh:null;
	}


	@Override
	public int updateFreeflowBlxx(Map<String, Object> model) throws FreeflowException {
		return freeflowConfigDao.updateFreeflowBlxx(model);
	}

	@Override
	public int deleteFreeflowBlxx(Map<String, Object> model) throws FreeflowException {
		// Same comma-separated delete pattern, applied to the BLXX table.
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowBlxx(param);
				}
			}
		}
		return count;
		
	}

	@Override
	public PageInfo<Map<String, Object>> queryFreeFlowYwzdxx(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		// When LCBH is given, TABLENAME is set from the first non-null definition the manager
		// returns for it, so the field query can use that flow's table.
		String lcbh = searchInfo.get("LCBH")==null?"":searchInfo.get("LCBH").toString();
		if(StringUtils.isNotEmpty(lcbh)){
			List<FreeflowDefinition> defs = FreeflowFactory.getManager().queryFreeflowDefs(lcbh);
			if(CollectionUtils.isNotEmpty(defs)){
				for (FreeflowDefinition def : defs) {
					if(null!=def){
						searchInfo.put("TABLENAME", def.getTableName());
						break;
					}
				}
			}
		}
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeFlowYwzdxx(searchInfo);
		return new PlatformPageInfo<>(list);
	}

	@Override
	public List<Map<String, Object>> queryAllFreeflowYwzdxx(Map<String, Object> searchInfo)
			throws FreeflowException {
		// Same TABLENAME lookup as the paged variant, but all rows are returned without paging.
		String lcbh = searchInfo.get("LCBH")==null?"":searchInfo.get("LCBH").toString();
		if(StringUtils.isNotEmpty(lcbh)){
			List<FreeflowDefinition> defs = FreeflowFactory.getManager().queryFreeflowDefs(lcbh);
			if(CollectionUtils.isNotEmpty(defs)){
				for (FreeflowDefinition def : defs) {
					if(null!=def){
						searchInfo.put("TABLENAME", def.getTableName());
						break;
					}
				}
			}
		}
		SQLUtils.fillLike(searchInfo, STR_JSMC);
		return freeflowConfigDao.queryFreeFlowYwzdxx(searchInfo);
	}

	@Override
	public int saveFreeflowYwzdxx(Map<String, Object> models) {
		// Replaces the field mapping of one LCBH: all its rows are deleted first, then one row is
		// inserted per non-empty entry in ZDXXARR.
		String lcbh = models.get(STR_LCBH)==null?"":models.get(STR_LCBH).toString();
		
		int count = 0;
		Map<String,Object> delModel = new HashMap();
		//删除
		delModel.put(STR_LCBH, lcbh);
		// The delete runs even when ZDXXARR is missing or empty, which leaves the flow with no
		// mappings.
		freeflowConfigDao.deleteFreeflowYwzdxx(delModel);
		List<Map<String,Object>> zdxxArr = (List<Map<String,Object>>)models.get("ZDXXARR");
		if(zdxxArr!=null&&!CollectionUtils.isEmpty(zdxxArr)){
			Map<String,Object> addModel = null;
			for(Map<String,Object> zdxx : zdxxArr){
				if(!CollectionUtils.isEmpty(zdxx)){
					// The timestamp is taken inside the loop, so rows inserted in one call can
					// carry slightly different times.
					Date now = new Date(System.currentTimeMillis());
					addModel = new HashMap();
					addModel.put("BH", Toolkit.getID());
					addModel.put(STR_LCBH, lcbh);
					addModel.put("LCZD", zdxx.get("LCZD"));
					addModel.put("YWZD", zdxx.get("YWZD"));
					addModel.put(STR_CJR, models.get(STR_LOGINUSER));
					addModel.put(STR_CJSJ, now);
					addModel.put(STR_XGR, models.get(STR_LOGINUSER));
					addModel.put(STR_XGSJ, now);
					addModel.put(STR_ORGID, models.get(STR_USERORG));
					count += freeflowConfigDao.addFreeflowYwzdxx(addModel);

				}
			}
		}
		return count;
	}
	@Override
	public int deleteFreeflowYwzdxx(Map<String, Object> model) throws FreeflowException {
		String []bhs = ((String)model.get("BH")).split(",");
		int count = 0;
		if(bhs!=null&&bhs.length>0){
			for(int i=0 ; i<bhs.length ; i++){
				if(!StringUtils.isEmpty(bhs[i])){
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("BH",bhs[i]);
					count += freeflowConfigDao.deleteFreeflowYwzdxx(param);
				}
			}
		}
		return count;
	}
	@Override
	public List<Map<String, Object>> queryFreeflowLczd(Map<String, Object> data) {
		return freeflowConfigDao.queryFreeflowLczd(data);
	}

	@Override
	public PageInfo<Map<String, Object>> queryFreeflowInstance(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, "RWMC");
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryFreeflowInstance(searchInfo);
		// Unlike the other paged queries, the page wrapper is given the date pattern yyyy-MM-dd
		// HH:mm along with the list.
		return  new PlatformPageInfo<>(list,"yyyy-MM-dd HH:mm");
	}

	@Override
	public List<Map<String, Object>> queryFreeflowTypes(String ssxt) throws FreeflowException {
		return freeflowConfigDao.queryFreeflowTypes(ssxt);
	}

	@Override
	public PageInfo<Map<String, Object>> queryUserGroups(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws FreeflowException {
		SQLUtils.fillLike(searchInfo, "YHZMC");
		DataHelper.startPage(pageNum, pageSize);
		List<Map<String, Object>> list = freeflowConfigDao.queryUserGroups(searchInfo);

		// Each group on the page is enriched by addYh2Group before it is wrapped.
		return new PlatformPageInfo<>(addYh2Group(list));
	}

	
	/**
	 * For each group, fetches its users by BH and stores their IDs and names, comma-joined, under
	 * YHID and YHMC; null values become empty strings, and groups with no users get no such keys.
	 */
	private List<Map<String, Object>> addYh2Group(List<Map<String, Object>> groupList) {
		if(!CollectionUtils.isEmpty(groupList)){
			String bh; 
			List<Map<String, Object>> users;
			StringBuffer yhids;
			StringBuffer yhmcs;
			for(Map<String, Object> group : groupList){
				if(!CollectionUtils.isEmpty(group)){
					bh = group.get("BH")==null?"":group.get("BH").toString();
					users = freeflowConfigDao.queryUsersInGroup(bh);
					if(!CollectionUtils.isEmpty(users)){
						yhids = new StringBuffer();
						yhmcs = new StringBuffer();
						for(Map<String, Object> user : users){
							if(!CollectionUtils.isEmpty(user)){
								
								yhids.append(user.get(STR_YHID)==null?"":user.get(STR_YHID).toString()).append(',');
								yhmcs.append(user.get(STR_YHMC)==null?"":user.get(STR_YHMC).toString()).append(',');
							}
						}
						// The length check keeps substring from failing when every user map was
						// empty and nothing was appended.
						group.put(STR_YHID, yhids.length()>0?yhids.substring(0,yhids.length()-1):yhids.toString());
						group.put(STR_YHMC, yhmcs.length()>0?yhmcs.substring(0,yhmcs.length()-1):yhmcs.toString());
					}
				}
			}
		}
		return groupList;
	}

	@Override
	public int syncWorkflowYhzToRoles(Map<String, Object> modelData) throws FreeflowException {
		
		// Copies each user group in YHZS into a role of the same name, with the group's YHID list
		// as its users; a missing or empty YHZS returns 0.
		List<Map<String, Object>> yhzs = (List<Map<String, Object>>)modelData.get("YHZS");
		if(CollectionUtils.isEmpty(yhzs)){
			return 0;
		}
		
		int cnt = 0;
		
		int count = 0;
		
		// loginUser and userOrg are read with toString directly, so both must be present in
		// modelData.
		String loginUser = modelData.get("loginUser").toString();
		String userOrg = modelData.get("userOrg").toString();
		Date now = new Date(System.currentTimeMillis());
		Map<String,Object> roleData ;
		Map<String,Object> roleYhData;
		Map<String,Object> searchInfo;
		List<Map<String, Object>> checkInfo;
		for(Map<String, Object> yhz : yhzs){
			if(!CollectionUtils.isEmpty(yhz)){
				// A key is generated for every group, even one that is then skipped because its
				// role already exists.
				String roleBh = Toolkit.getID();
				String jsmc = yhz.get("YHZMC")==null?"":yhz.get("YHZMC").toString();
				searchInfo = new HashMap();
				searchInfo.put(STR_JSMC, jsmc);
				checkInfo = freeflowConfigDao.queryFreeflowRoles(searchInfo);
				// A group whose name already matches a role is counted but not copied, so running
				// the sync twice does not duplicate roles.
				if(CollectionUtils.isNotEmpty(checkInfo)){//存在
					cnt ++;
					continue;
				}
				roleData = new HashMap<String,Object>();
				roleData.put("BH", roleBh);
				roleData.put(STR_JSMC,jsmc );
				roleData.put("PXH",MapUtils.getInt(yhz, "PXH"));
				roleData.put(STR_CJR, loginUser);
				roleData.put(STR_CJSJ, now);
				roleData.put(STR_XGR, loginUser);
				roleData.put(STR_XGSJ, now);
				roleData.put(STR_ORGID, userOrg);
				roleData.put("SFYX", yhz.get("SFYX"));
				roleData.put("JSDM", PinYinHelper.getFullLetter(jsmc));
				count = freeflowConfigDao.addFreeflowRole(roleData);
				// The result counts both skipped and inserted groups: with A already present and B
				// inserted, it is 2.
				cnt += count;
				if(count>0){//新增角色成功
					String yhidsStr = yhz.get("YHID")==null?"":yhz.get("YHID").toString();
					String[] yhids = yhidsStr.split(",");
					if(null!=yhids&&yhids.length>0){
						for(String yhid : yhids){
							if(!StringUtils.isEmpty(yhid)){
								roleYhData = new HashMap<String,Object>();
								roleYhData.put("BH", Toolkit.getID());
								roleYhData.put(STR_JSBH,roleBh);
								roleYhData.put(STR_YHID, yhid);
								roleYhData.put(STR_CJR, loginUser);
								roleYhData.put(STR_CJSJ, now);
								roleYhData.put(STR_XGR, loginUser);
								roleYhData.put(STR_XGSJ, now);
								roleYhData.put(STR_ORGID, userOrg);
								freeflowConfigDao.addFreeflowRoleYh(roleYhData);
								
							}
						}
					}
				}else{//新增角色失败，直接退出
					// A failed insert stops the loop and returns 0, even though roles copied
					// earlier in this call stay in place.
					cnt = 0;
					break;
				}
				
			}
		}
		return cnt;
	}
	
	
	/**
	 * 根据用户ID删除该用户在自由流中所属角色的记录
	 * 
	 * @param userId
	 *            用户ID
	 * @param roleId
	 *            角色ID
	 * @return 受影响条数
	 */
	@Override
	public int deleteFreeflowRoleByUserId(String userId, String roleId) throws FreeflowException{
		try {
			// Any DAO failure is logged with the user ID and rethrown as FreeflowException.
			return freeflowConfigDao.deleteFreeflowRoleByUserId(userId, roleId);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据用户ID删除用自由流角色时异常[用户ID："+ userId + "]", e);
			throw new FreeflowException("根据用户ID删除用自由流角色时异常[用户ID："+ userId + "]", e);
		}
	}

	/**
	 * 根据用户ID查询用户在自由流中的角色
	 * 
	 * @param userId
	 *            用户ID
	 * @return 角色列表
	 */
	@Override
	public List<Map<String, Object>> queryFreeflowRoleByUserId(String userId) throws FreeflowException{
		try {
			// Same wrapping as the delete above: failures are logged with the user ID and rethrown
			// as FreeflowException.
			return freeflowConfigDao.queryFreeflowRoleByUserId(userId);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据用户ID查询用户自由流角色时异常[用户ID："+ userId + "]", e);
			throw new FreeflowException("根据用户ID查询用户自由流角色时异常[用户ID："+ userId + "]", e);
		}
		
	}
}
