/*
 * Caches one module's permission directory tree and its permission rows, then answers which
 * permission types a user, department or department-role holds on a directory item. reload works
 * in three steps, in order: read the module definition to get the tree loader class and the
 * ordered permission types, build the tree and its id map through that loader, then group every
 * permission row by directory id. A query filters the cached rows for the subject, merges
 * inherited rows with the parent's result, and falls back to the parent when no row exists.
 * getRight then reports every defined type as true or false.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 权限管理
 */
public class RightManager {
	
	/**
	 * Value bound to MKBH when reading the module definition row.
	 */
	private String module;								// 模块编号	
	/**
	 * Permission type code to display name, in query order; left unchanged when the module row has
	 * an empty XH.
	 */
	private Map<String, String> sitems;							// 权限类型定义
	private ITreeLoader loader;							// 加载器
	private TreeItem root;								// 树根结点
	/**
	 * Id-to-node map from loader.buildSet; getRightList reads parent ids from it for inheritance.
	 */
	private Map<String, TreeItem> items;				// 树结构
	/**
	 * Permission rows grouped by ZYMLBH; getRightList reads this map directly, so reloadRightData
	 * must run before any rights query.
	 */
	private Map<String,List<DynaBean>> rights;
	
	/**
	 * The three type codes select a branch of getUserRightList: YH takes comma-separated user ids,
	 * BM department ids, BMJS "departments;roles".
	 */
	public static String QUERY_USER_RIGHT = "YH";
	public static String QUERY_DEPT_RIGHT = "BM";
	public static String QUERY_BMJS_RIGHT = "BMJS";
	
	
	public RightManager(String module){
		this.module = module;
	}	
	
	/**
	 * Same lookup as getTreeItemById; returns null for an unknown key.
	 */
	public TreeItem getTreeItem(String module){
		return this.items.get(module);
	}

	
	/** 
	* <p>Description: 重新加载目录 </p>
	*/
	public void reload(){		
		// reloadBaseInfo sets the loader that reloadRightTree needs, so this order cannot change.
		this.reloadBaseInfo();
		this.reloadRightTree();
		this.reloadRightData();
	}
	
	
	/** 
	* <p>Description: 获取查询目录信息 </p>
	*/
	public Map<String,TreeItem> getTreeMap(){
		return this.items;
	}
	
	
	/** 
	* <p>Description:获取目录 </p>
	*/
	public TreeItem getTreeRoot(){
		return this.root;
	}
	
	public TreeItem getTreeItemById(String itemId){
		return this.items.get(itemId);
	}
	
	/**
	 * <p>Description: 获取目录权限 </p>
	 */
	public Map<String, String> getRightTypes(){
		return sitems;
	}
	
	
	/**
	 * <p>Description: 将所有的权限全部做成缓存 </p>
	 */
	public void reloadRightData(){
		// Replaces the whole cache; for example rows r1(ZYMLBH A), r2(B), r3(A) give {A:[r1,r3],
		// B:[r2]}.
		rights = new HashMap<String,List<DynaBean>>();
		List<DynaBean> rightList = this.loadAuthority(null);
		if(rightList != null && rightList.size() > 0){
			for(DynaBean bean : rightList){
				String zymlbh = BeanUtils.getString( bean, "ZYMLBH" );
				if( rights.containsKey(zymlbh) ){
					List<DynaBean> tempList = rights.get(zymlbh);
					tempList.add(bean);
					rights.put(zymlbh, tempList);
				}else{
					List<DynaBean> tempList = new ArrayList<DynaBean>();
					tempList.add(bean);
					rights.put(zymlbh, tempList);
				}
			}
		}
	}
	
	
	/**
	 * Refreshes one directory; an empty result removes the key, so getRightList then treats the
	 * item as having no rows and asks the parent.
	 */
	public void reloadRightData(String itemId){
		List<DynaBean> rightList = this.loadAuthority(itemId);
		if(rightList != null && rightList.size() > 0){
			rights.put(itemId, rightList);
		}else{
			rights.remove(itemId);
		}
	}
	
	/**
	 * <p>Description: 重新加载目录的基本信息 </p>
	 */
	public void reloadRightTreeInfo(){
		// Rebuilds definition and tree but keeps the cached permission rows.
		this.reloadBaseInfo();
		this.reloadRightTree();
	}
	

	/**
	 * <p>Description:获取登录的用户的操作权限</p>
	 */
	public Map<String, Boolean> getRight(String bh, String itemId,String type) {
		List<String> hasRights = getRightList(bh, itemId,type);
		// 组装返回结果
		Map<String, Boolean> rights = new LinkedHashMap<String, Boolean>();
		// Every defined type starts false, so the result always lists all of sitems in order;
		// granted codes absent from sitems are dropped. Example: sitems {R,W}, granted [W,X] gives
		// {R=false, W=true}.
		if (sitems != null) {
			for (String rightType : this.sitems.keySet()) {
				rights.put(rightType, false);
			}
		}
		if (sitems != null && sitems.size() > 0) {
			if (hasRights != null) {
				for (String rightType : hasRights) {
					if (rights.containsKey(rightType)) {
						rights.put(rightType, true);
					}
				}
			}
		}
		return rights;
	}		

	
	/**
	 * <p>Description: 获取登录的用户的操作权限(描述)</p>
	 */
	public String getRightString(String bh, String itemId,String type) {
		Map<String, Boolean> qxlxMap = getRight(bh,itemId,type);
		// Joins names of granted types with "、" and cuts the trailing separator: {R=true,W=true}
		// with names read/write gives "read、write"; nothing granted gives "".
		String qxlr = "";
		for( String key : qxlxMap.keySet() ){
			Boolean statu = qxlxMap.get(key);
			if( statu )	qxlr += sitems.get(key) + "、";
		}
		if( qxlr.length() > 0 ){
			qxlr = qxlr.substring(0, qxlr.length()-1);
		}
		return qxlr;
	}

	
	/**
	 * <p>Description: 加载目录 </p>
	 */
	private void reloadRightTree(){
		// Without a loader the tree and id map keep their previous values.
		if( loader != null ){
			List<TreeItem> treeItems = loader.load();
			root = loader.build( treeItems );
			items = loader.buildSet( root );
		}
	}	
	
	
	/**
	 *  <p>Description: 加载基本目录信息 </p>
	 */
	private void reloadBaseInfo(){
		DynaBean moduleBean = this.loadModuleDef(module);		// 加载目录模块信息
		String loadClass = BeanUtils.getString(moduleBean, "MLJZCX");
		Class cls = BeanUtils.loadClass( loadClass );
		// Fails with IllegalArgumentException if MLJZCX names a class that cannot be loaded,
		// cannot be instantiated, or is not an ITreeLoader.
		if( cls == null ) throw new IllegalArgumentException("无法加载目录加载程序["+loadClass+"],请指定正确的目录加载程序！");
		Object obj = BeanUtils.loadInstance(cls);
		if( obj == null ) throw new IllegalArgumentException("指定的目录加载程序["+loadClass+"]无法实例化,请指定正确的目录加载程序！");
		if( obj instanceof ITreeLoader ){
			this.loader = (ITreeLoader)obj;
			// 加载权限类型信息
			String xh = BeanUtils.getString( moduleBean, "XH" );
			if( StringUtils.isNotEmpty(xh) ){
				List<DynaBean> qxlxList = loadModuleQxlx(xh);
				// Duplicate QXLXDM codes keep the last name.
				this.sitems = new LinkedHashMap<String, String>( qxlxList.size() );
				for( DynaBean bean : qxlxList ){
					this.sitems.put( BeanUtils.getString(bean, "QXLXDM"), BeanUtils.getString(bean, "QXLXMC") );
				}
			}
		}else{
			throw new IllegalArgumentException("指定的目录加载程序["+loadClass+"]没有实现接口ITreeLoader,请指定正确的目录加载程序！");
		}
	}	
	
	/**
	 * <p>Description: 根据目录编号和权限的类型获取该用户最终的权限(可执行的所有权限) </p>
	 */
	private List<String> getRightList(String bh, String itemId,String type) {
		List<String> rights = new ArrayList<String>();
		// Null when the item has no cached rows; getUserRightList then returns null and the else
		// branch asks the parent.
		List<DynaBean> mlrightList = this.rights.get(itemId);
		
		// 查询bh的用户是否在权限表里面
		List<DynaBean> hasRightList = getUserRightList(bh,mlrightList,type);
		
		// A non-null but empty match list means rows exist yet none fit the subject, so the result
		// stays empty with no fallback.
		if(hasRightList != null){
			for( DynaBean bean : hasRightList ){
				String sfjc = BeanUtils.getString( bean, "SFJC" );
				
				// 权限内容，JSON格式：权限类型代码 -> "1" 有权限，"0" 无权限
				String qxstr = BeanUtils.getString( bean, "QXLR" );
				
				// 如果是继承，则需要到上级的目录中查询权限
				if( "1".equals(sfjc) ){
					// Inherited rows of an item missing from the tree are skipped.
					if( items.get(itemId) == null ) continue;
					String parentId = items.get(itemId).getParentId();
					if( StringUtils.isNotEmpty(parentId) ){
						// Resolves the parent's effective rights first; this row's QXLR then adds
						// its "1" codes and strikes its "0" codes from that parent list.
						List<String> sjRightList = getRightList(bh, parentId,type);
						setRights(rights,getRightTyps(rights,qxstr,sjRightList));
					}
				} else {
					// A non-inherited row applies only its own QXLR; its "0" codes also remove
					// codes granted by earlier rows.
					setRights(rights,getRightTyps(rights,qxstr,null));
				}
			}
		}else{
			// No rows at all: unknown item gives empty; otherwise the parent's result is taken
			// whole, and a root with empty parentId gives empty.
			if( items.get(itemId) == null ) return rights;
			String parentId = items.get(itemId).getParentId();
			if( StringUtils.isNotEmpty(parentId) ){
				rights = getRightList(bh,items.get(itemId).getParentId(),type);
			}
		}	
		return rights;
	}
	
	/**
	 * Appends only codes not yet present, keeping first-seen order; null lists are ignored.
	 */
	private void setRights(List<String> rights,List<String> itemRights ){
		if(itemRights !=null && rights!=null){
			for(String rightType : itemRights){
				if(!rights.contains(rightType)){
					rights.add(rightType);
				}
			}
		}
	}
	
	
	/**
	 * <p>Description: 根据属性获取该权限的描述 </p>
	 */
	private List<String> getRightTyps(List<String> curHaveRights,String qxstr,List<String> sjRightList) {
		
		// 上级目录是否有权限
		boolean isExistSjRight = sjRightList != null && sjRightList.size() > 0;
		// Example: qxstr {"R":"1","W":"0"}, parent list [W,D], curHaveRights [W] leaves
		// curHaveRights empty and returns R and D; values other than "1" or "0" are ignored.
		List<String> rights = new ArrayList<String>();
		if(StringUtils.isNotEmpty(qxstr)) {
			JSONObject jsonObject = JSONObject.fromObject(qxstr);
			Iterator keys = jsonObject.keys();
			// 遍历权限类型
			while( keys.hasNext() ) {
				String key = keys.next().toString();
				String val = jsonObject.getString(key);	
				if("1".equals(val)){
					rights.add(key);
				}else if("0".equals(val)){
					// 如果父目录中有，则删除他！
					if( isExistSjRight ) sjRightList.remove( key );
					if(curHaveRights != null && curHaveRights.size() > 0){
						if(curHaveRights.contains(key)){
							curHaveRights.remove( key );
						}
					}
				}
			}
		}
		if(sjRightList != null) rights.addAll(sjRightList);
		return rights;
	}

	
	/***
	 * <p>Description: 获取当前用户有权限的目录 </p>
	 */
	private List<DynaBean> getUserRightList(String bh,List<DynaBean> rightList,String type) {
		// Null only when no rows were cached; otherwise a list, possibly empty. The num counter,
		// reset per row, adds each row at most once even when several ids match.
		List<DynaBean> yhrightList = null;
		if( rightList != null && rightList.size() > 0 ){
			yhrightList = new ArrayList<DynaBean>();
			if(type.equals(QUERY_USER_RIGHT)){
				for( DynaBean bean : rightList ){				
					String sqdxlx = BeanUtils.getString( bean, "SCDXLX" );
					String scdxbh = BeanUtils.getString( bean, "SCDXBH" );
					if( bh != null ) {
						// 将相同的权限信息合并在一块
						String[] strArr = bh.split(",");
						int num = 0; // 权限交叉的时候，数量只能是一条						
						for(String str : strArr){
							// The department is looked up for every id before the type check, so
							// each id must be known to JDBCUsersCache.
							String deptId = JDBCUsersCache.getInstance().getUser(str).getDepartment();
							if( "YH".equals(sqdxlx) && inList(scdxbh, str) && num==0) {
								yhrightList.add( bean );
								num++;
							}  else if("BM".equals(sqdxlx) && inList(scdxbh, deptId) && num==0){
								yhrightList.add( bean );
								num++;
							} else if("BMJS".equals(sqdxlx) ){
								if(num==0){
									String roles = BeanUtils.getString( bean, "BMJSBH" );
									roles = roles.replaceAll(",", "#");
									scdxbh = scdxbh.replaceAll(",", "#");
									List<IUser> users = JDBCUsersCache.getInstance().getUserList(scdxbh, roles);
									if(isExist(str,users)){
										yhrightList.add( bean );
										num++;
									}
								}
							}
						}			
					}
				}
			}else if (type.equals(QUERY_DEPT_RIGHT)){
				for( DynaBean bean : rightList ){				
					String sqdxlx = BeanUtils.getString( bean, "SCDXLX" );
					String scdxbh = BeanUtils.getString( bean, "SCDXBH" );
					if( bh != null ) {
						String[] strArr = bh.split(",");
						int num = 0;
						for(String str : strArr){
							if( "BM".equals(sqdxlx) && inList(scdxbh, str) && num == 0){
								yhrightList.add( bean );
								num++;
							}
						}					
					}			
				}
			}else if(type.equals(QUERY_BMJS_RIGHT)){
				// "D1,D2;R1" matches a BMJS row listing D1 or D2 in SCDXBH and R1 in BMJSBH; "R1"
				// alone matches on role regardless of department.
				String[] tempArr = bh.split(";");
				String tempBm = "";
				String tempBmjs = "";
				boolean hasBm= false;
				if(tempArr.length>1){
					tempBm = tempArr[0];
					tempBmjs = tempArr[1];
					hasBm= true;
				}else{
					tempBmjs = tempArr[0];
				}
				for( DynaBean bean : rightList ){				
					String sqdxlx = BeanUtils.getString( bean, "SCDXLX" );
					String bm = BeanUtils.getString( bean, "SCDXBH" );
					String bmjs = BeanUtils.getString( bean, "BMJSBH" );
					if( "BMJS".equals(sqdxlx) ) {
						// 将相同的权限信息合并在一块
						int num = 0; // 权限交叉的时候，数量只能是一条						
						
						if(hasBm){
							for(String bmbh : tempBm.split(",")){
								for(String bmjsbh : tempBmjs.split(",")){
									if( inList(bm, bmbh) && inList(bmjs, bmjsbh) && num==0) {
										yhrightList.add( bean );
										num++;
									}
								}
							}
						}
						if(!hasBm){
							for(String bmjsbh : tempBmjs.split(",")){
								if( inList(bmjs, bmjsbh) && num==0) {
									yhrightList.add( bean );
									num++;
								}
							}
						}
					}			
				}
			}
		}	
		return yhrightList;
	}

	
	/**
	 * <p>Description: 验证编号是否在逗号分隔的列表中</p>
	 */
	private boolean inList(String list, String id) {
		// List entries are trimmed but id is not: inList("A, B","B") is true, inList("A,B"," B")
		// is false.
		if( list == null || id == null ) return false;
		for( String s : list.split(",") ){
			if( id.equals(s.trim()) ) return true;
		}
		return false;
	}

	/**
	 * <p>Description: 验证在某一角色里面</p>
	 */
	private boolean isExist(String userId, List<IUser> users) {
		boolean in = false;
		if( users != null ){
			for(IUser user : users ){
				// Matches by user id only.
				if(userId.equals(user.getUserId())){
					in = true;
					break;
				}
			}
		}
		return in;
	}
	

	/**
	 * <p>Description: 验证用户是否有权限 </p>
	 */
	public Boolean hasRight( String bh, String itemId, String right,String type ) {		
		Map<String,Boolean> rights = getRight(bh,itemId,type);
		boolean has = false;
		if( rights != null ) {
			// True only when the code is a defined type and granted; an unknown code gives false.
			has = Boolean.TRUE.equals(rights.get(right));
		}
		return has;
	}	
	
	
	/** 
	* <p>Description: 从[模块权限定义表]中加载指定编号的模块定义信息 </p>
	*/
	private DynaBean loadModuleDef( String module ){
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_RMS_MKQXDYB WHERE MKBH=?");
		helper.addParameter( Types.VARCHAR, module );
		return dao.getSingleRow(null, helper);
	}
	
	
	/** 
	* <p>Description: 从[模块权限类型表]中加载指定序号的模块权限类型信息 </p>
	*/
	private List<DynaBean> loadModuleQxlx( String xh ){
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_RMS_MKQXLXB WHERE MKDYXH=?");
		helper.addParameter( Types.VARCHAR, xh );
		return dao.getListValue(null, helper);
	}
	
	
	/** 
	* <p>Description: 从[权限表]中加载指定目录的权限信息，目录编号为空时加载全部 </p>
	*/	
	private List<DynaBean> loadAuthority( String mlbh ){
		JdbcDAO dao = new JdbcDAO();
		// "1=1" lets the optional ZYMLBH condition be appended with AND; placeholder and parameter
		// share the same null test so their counts match.
		String sql = "SELECT * FROM T_ADMIN_RMS_QXB WHERE 1=1 ";
		if( mlbh != null ){
			sql += " AND ZYMLBH = ?";
		}
		QueryHelper helper = new QueryHelper(sql);
		if( mlbh != null ){
			helper.addParameter(Types.VARCHAR, mlbh);
		}
		return dao.getListValue(null, helper);
	}
}
