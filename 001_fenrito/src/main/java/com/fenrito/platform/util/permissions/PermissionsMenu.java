/*
 * Holds one permission menu row, the functions it offers, seven page-button flags and optional
 * parent and child links. load(conn, id) first fills the base columns through the SQL configured
 * as platform.permissions.menu.sql, then the function list through
 * platform.permissions.menu.functions.sql. Because loadFunctions binds menuId, the base step or
 * setMenuId must come first. Instances are also built straight from query rows by
 * PermissinosGolbalCache and PermissionsRole, which do not call these loaders.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 权限菜单实体
 * @description 权限菜单实体
 */
public class  PermissionsMenu implements Serializable{

	@NonMappingField
	private static final long serialVersionUID = -8300948205449763405L;

	/**
	 * Starts as an empty list because loadFunctions clears it in place; replacing it with null
	 * through setFunctions would make a later loadFunctions throw.
	 */
	@NonMappingField
	private List<PermissionsFunction> functions = new ArrayList<PermissionsFunction>();
	private String menuId; //菜单编号
	private String menuName; //菜单名称
	private Integer serialno;//系列号
	private String valid; //是否有效 1为有效 0为无效
	private String parentId; //父ID
	private String url;// 连接地址
	private String systemId; //所属系统ID
	/**
	 * The shared-cache query always supplies LEVEL 1, while parseDynaBean never sets this field.
	 */
	private Integer level; // 层级关系
	private String remark;
	private String tpwz;
	private String cdxh;
	/**
	 * These two are filled from the CHILDLOADWAY and CHILDLOADPARAM aliases of the shared-cache
	 * query; parseDynaBean leaves them untouched.
	 */
	private String childLoadWay;
	private String childLoadParam;
	
	// 以下为页面按钮信息
	@NonMappingField
	private boolean savePower; // 保存权限
	@NonMappingField
	private boolean updatePower; // 修改权限
	@NonMappingField
	private boolean deletePower; // 删除权限
	@NonMappingField
	private boolean printPower; // 打印权限
	@NonMappingField
	private boolean exportPower; // 导出权限
	@NonMappingField
	private boolean uploadPower; // 上传权限
	@NonMappingField
	private boolean otherPower;//其他操作权限
	
	private String ljxt;
	
	@NonMappingField
	private PermissionsMenu parent; //父节点
	@NonMappingField
	private List<PermissionsMenu> childrens; //子节点
	
	
	public String getMenuId() {
		return menuId;
	}


	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}


	public String getMenuName() {
		return menuName;
	}


	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}


	public List<PermissionsFunction> getFunctions() {
		return functions;
	}


	public void setFunctions(List<PermissionsFunction> functions) {
		this.functions = functions;
	}


	
	
	
	/**
	 * The order matters: loadBase sets menuId, which loadFunctions then binds as its query
	 * parameter.
	 */
	public void load(Connection conn,String id){
		loadBase(conn,id);
		loadFunctions(conn);
	}
	
	/**
	 * menuId is set before the query because it is the bound parameter; if a row is found,
	 * parseDynaBean then overwrites it with that row's MENUID.
	 */
	public void loadBase(Connection conn,String id){
		this.menuId = id;
		String sql = Configuration.getProperty("platform.permissions.menu.sql", "");
		// A missing or blank setting throws PlatformException before any query runs.
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据MENUID查询的菜单基本信息的SQL语句[platform.permissions.menu.sql]！");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1", Types.VARCHAR,this.menuId);
		JdbcDAO dao = new JdbcDAO();
		DynaBean bean = dao.getSingleRow(conn, helper);
		// When no row matches, every field except menuId keeps its earlier value.
		if(bean != null){
			parseDynaBean(bean);
		}
	}
	
	/**
	 * Reloads using the current menuId, so setMenuId or an earlier load must have set it.
	 */
	public void load(Connection conn){
		this.load(conn, menuId);
	}


	public String getParentId() {
		return parentId;
	}


	public void setParentId(String parentId) {
		this.parentId = parentId;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getSystemId() {
		return systemId;
	}


	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}


	public PermissionsMenu getParent() {
		return parent;
	}


	public void setParent(PermissionsMenu parent) {
		this.parent = parent;
	}


	public List<PermissionsMenu> getChildrens() {
		return childrens;
	}


	public void setChildrens(List<PermissionsMenu> childrens) {
		this.childrens = childrens;
	}
	
	public boolean hasChildrens(){
		// Returns false for both a null list and an empty one.
		return this.childrens != null && childrens.size() > 0;
	}


	public Integer getLevel() {
		return level;
	}


	public void setLevel(Integer level) {
		this.level = level;
	} 
	
	
	public void loadFunctions(Connection conn){
		String sql = Configuration.getProperty("platform.permissions.menu.functions.sql", "");
		// As in loadBase, a blank configured SQL throws before the database is touched.
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据菜单编号查询菜单拥有的功能列表的SQL语句[platform.permissions.menu.functions.sql]!");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, menuId);
		JdbcDAO dao = new JdbcDAO();
		List< DynaBean> beans = dao.getListValue(conn, helper);
		// The list is cleared only after the query returns, so a failing query leaves the previous
		// functions in place.
		functions.clear();
		// A null or empty result leaves functions empty.
		if(!BeanUtils.emptyCollection(beans)){
			for (DynaBean bean : beans) {
				PermissionsFunction function = BeanUtils.convertDybeanToModel(bean, PermissionsFunction.class);
				functions.add(function);
			}
		}
	}


	public Integer getSerialno() {
		return serialno;
	}


	public void setSerialno(Integer serialno) {
		this.serialno = serialno;
	}


	public String getValid() {
		return valid;
	}


	public void setValid(String valid) {
		this.valid = valid;
	}


	public String getLjxt() {
		return ljxt;
	}


	public void setLjxt(String ljxt) {
		this.ljxt = ljxt;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTpwz() {
		return tpwz;
	}


	public void setTpwz(String tpwz) {
		this.tpwz = tpwz;
	}


	public String getCdxh() {
		return cdxh;
	}


	public void setCdxh(String cdxh) {
		this.cdxh = cdxh;
	}


	/**
	 * MENUID, MENUNAME, SERIALNO, PARENTID, URL, SYSTEMID and LJXT are read unconditionally, while
	 * SFYX, REMARK, TPWZ and CDXH are optional; level, childLoadWay and childLoadParam are never
	 * set here, and a null bean changes nothing.
	 */
	public void parseDynaBean(DynaBean bean){
		if(bean != null){
			this.menuId = BeanUtils.getString(bean,"MENUID");
			this.menuName = BeanUtils.getString(bean,"MENUNAME");
			this.serialno = BeanUtils.getIntValue(bean,"SERIALNO");
			// The column's presence is checked, not its value: a row without an SFYX column gets
			// valid "1", while a row that has the column takes whatever it holds.
			this.valid = bean.getDynaClass().getDynaProperty("SFYX")!= null ? BeanUtils.getString(bean, "SFYX"):"1";
			this.parentId = BeanUtils.getString(bean, "PARENTID");
			this.url = BeanUtils.getString(bean,"URL");
			this.systemId = BeanUtils.getString(bean,"SYSTEMID");
			this.ljxt = BeanUtils.getString(bean,"LJXT");
			// A missing REMARK, TPWZ or CDXH column yields an empty string rather than null.
			this.remark = bean.getDynaClass().getDynaProperty("REMARK")!= null ? BeanUtils.getString(bean, "REMARK"):"";
			this.tpwz = bean.getDynaClass().getDynaProperty("TPWZ")!= null ? BeanUtils.getString(bean, "TPWZ"):"";
			this.cdxh = bean.getDynaClass().getDynaProperty("CDXH")!= null ? BeanUtils.getString(bean, "CDXH"):"";
		}
	}


	public boolean isSavePower() {
		return savePower;
	}


	public void setSavePower(boolean savePower) {
		this.savePower = savePower;
	}


	public boolean isUpdatePower() {
		return updatePower;
	}


	public void setUpdatePower(boolean updatePower) {
		this.updatePower = updatePower;
	}


	public boolean isDeletePower() {
		return deletePower;
	}


	public void setDeletePower(boolean deletePower) {
		this.deletePower = deletePower;
	}


	public boolean isPrintPower() {
		return printPower;
	}


	public void setPrintPower(boolean printPower) {
		this.printPower = printPower;
	}


	public boolean isExportPower() {
		return exportPower;
	}


	public void setExportPower(boolean exportPower) {
		this.exportPower = exportPower;
	}


	public boolean isUploadPower() {
		return uploadPower;
	}


	public void setUploadPower(boolean uploadPower) {
		this.uploadPower = uploadPower;
	}


	public boolean isOtherPower() {
		return otherPower;
	}

	public void setOtherPower(boolean otherPower) {
		this.otherPower = otherPower;
	}

	public String getChildLoadWay() {
		return childLoadWay;
	}

	public void setChildLoadWay(String childLoadWay) {
		this.childLoadWay = childLoadWay;
	}

	public String getChildLoadParam() {
		return childLoadParam;
	}

	public void setChildLoadParam(String childLoadParam) {
		this.childLoadParam = childLoadParam;
	}

}
