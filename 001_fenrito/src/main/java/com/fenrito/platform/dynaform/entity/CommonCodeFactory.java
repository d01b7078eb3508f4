/*
 * Keeps an in-memory cache of code tables for each JNDI data source, keyed by code category and
 * code value. reload runs one UNION query over several code tables, with dialect-specific SQL for
 * one branch, and then appends four built-in codes. putToCatch files each code into two parallel
 * structures: an ordered list and a lookup map. The getters load a data source lazily on first
 * use. All public methods synchronize on the one shared instance.
 */
package com.fenrito.platform.dynaform.entity;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 通用代码工厂
 */
public class CommonCodeFactory {

	/**
	 * Data source name to category id to code value to code; holds the same CommonCode objects as
	 * codesList.
	 */
	private Map<String,Map<String,Map<String,CommonCode>>> codesMap=new HashMap<String,Map<String,Map<String,CommonCode>>>();
	/**
	 * Data source name to category id to codes in the order they were cached, which follows the
	 * query's DMJBH, PXM ordering.
	 */
	private Map<String,Map<String,List<CommonCode>>> codesList=new HashMap<String,Map<String,List<CommonCode>>>();
	private final static CommonCodeFactory INSTANCE=new CommonCodeFactory();

	public static CommonCodeFactory getInstance(){
		return INSTANCE;
	}

	private CommonCodeFactory(){
	}

	/**
	 * 刷新通用代码缓存
	 * @param jndi 数据源JNDI名
	 */
	public synchronized void reload(String jndi){
		// An empty or null name falls back to "jdbc/default"; each getter applies the same rule,
		// so both spellings share one cache entry.
		if(StringUtils.isEmpty(jndi)){
			jndi="jdbc/default";
		}
		// The per-source maps are cleared but kept, so the getters' containsKey checks treat this
		// source as loaded from now on.
		if(this.codesMap.containsKey(jndi)){
			this.codesMap.get(jndi).clear();
		}
		if(this.codesList.containsKey(jndi)){
			this.codesList.get(jndi).clear();
		}
		JdbcDAO dao = new JdbcDAO(jndi);
		DatabaseType type=dao.getDatabaseType();
		// Each branch maps its own table onto the same eight columns (category, code, label,
		// parent, remark, order, valid, org). Departments, industries and regions are thereby
		// exposed under the fixed categories BMBH, HYLX and XZQH.
		StringBuilder sql=new StringBuilder("SELECT * FROM ( ")
		//通用代码
		.append(" SELECT DMJBH,DM,DMNR,FDM,BZ,PXM,SFYX,ORGID ").append(" FROM T_COMN_GGDMZ ")
		.append(" UNION ALL ")
		//行业信息
		.append(" SELECT 'HYLX' AS DMJBH,HYLXDM AS DM,HYLX AS DMNR, '' AS FDM,'' AS BZ,PXM ,'1' AS SFYX,ORGID ").append(" FROM T_COMN_HYLX ")
		.append(" UNION ALL ")
		//部门信息
		.append(" SELECT 'BMBH' AS DMJBH,ZZBH AS DM,ZZQC AS DMNR,SJZZXH AS FDM,ZZJC AS BZ,PXH AS PXM,SFYX,ZZDH AS ORGID ").append(" FROM T_ADMIN_RMS_ZZJG ")
		.append(" UNION ALL ")
		//行政区划
		.append(" SELECT 'XZQH' AS DMJBH,XZQHDM AS DM,JC AS DMNR,FDM,XZQH AS BZ,PXM,'1' AS SFYX,ORGID ").append(" FROM T_COMN_XZQHDM ");
		// Only the string concatenation and order-column handling differ by database. On SQL
		// Server, a non-numeric PXM becomes 999999, so those rows sort last in their category.
		if(DatabaseType.ORACLE==type){
			sql.append(" UNION ALL ")
			.append(" SELECT 'WRW_' || WRWLB,WRWDM,WRW,'' AS FDM,WRW AS BZ,TO_NUMBER(PXM),SFYX,ORGID ").append(" FROM T_COMN_WRWDM ");
		}else if(DatabaseType.MSSQL==type||DatabaseType.MSSQL2005==type||DatabaseType.MSSQL2008==type){
			sql.append(" UNION ALL ")
			.append(" SELECT 'WRW_' + WRWLB,WRWDM,WRW,'' AS FDM,WRW AS BZ,CASE WHEN ISNUMERIC(PXM) = 0 THEN 999999 ELSE PXM END PXM,SFYX,ORGID ").append(" FROM T_COMN_WRWDM ");
		}else{
			sql.append(" UNION ALL ")
			.append(" SELECT CONCAT('WRW_',WRWLB),WRWDM,WRW,'' AS FDM,WRW AS BZ,PXM,SFYX,ORGID ").append(" FROM T_COMN_WRWDM ");
		}
		sql.append(" ) D ORDER BY D.DMJBH,D.PXM ");
		QueryHelper helper =new QueryHelper(sql.toString());
		List<DynaBean> beans=dao.getListValue(null, helper);
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean:beans){
				CommonCode code=renderCommonCode(bean);
				putToCatch(jndi,code);
			}
		}
		// The built-in codes are added after the database rows. If the database already holds,
		// say, category "isOrNot" with value "1", putToCatch keeps the database row and skips the
		// built-in one.
		List<CommonCode> codes=getOtherCodes();
		for(CommonCode code:codes){
			putToCatch(jndi,code);
		}
	}

	private List<CommonCode>  getOtherCodes(){
		List<CommonCode> codes=new ArrayList<CommonCode>();
		String orgid=Configuration.getProperty("system.orgid", "");
		CommonCode code=new CommonCode();
		code.setId("isOrNot");
		code.setValue("1");
		code.setLable("是");
		code.setOrder(1);
		code.setValid(true);
		code.setOrgid(orgid);
		codes.add(code);

		code=new CommonCode();
		code.setId("isOrNot");
		code.setValue("0");
		code.setLable("否");
		code.setOrder(2);
		code.setValid(true);
		code.setOrgid(orgid);
		codes.add(code);

		code=new CommonCode();
		code.setId("gender");
		code.setValue("1");
		code.setLable("男");
		code.setOrder(3);
		code.setValid(true);
		code.setOrgid(orgid);
		codes.add(code);


		code=new CommonCode();
		code.setId("gender");
		code.setValue("2");
		code.setLable("女");
		code.setOrder(4);
		code.setValid(true);
		code.setOrgid(orgid);
		codes.add(code);
		return codes;
	}

	private void putToCatch(String jndi,CommonCode code){
		// Checks only codesMap, relying on both structures always being filled together. A code
		// whose category and value are already present is ignored, so the first row loaded wins
		// and the list never holds duplicates.
		if(!this.codesMap.containsKey(jndi)){
			List<CommonCode> list=new ArrayList<CommonCode>();
			list.add(code);
			Map<String,List<CommonCode>> map1=new HashMap<String,List<CommonCode>>();
			map1.put(code.getId(), list);
			this.codesList.put(jndi, map1);
			Map<String,CommonCode> map=new HashMap<String,CommonCode>();
			map.put(code.getValue(),code);
			Map<String,Map<String,CommonCode>> map2=new HashMap<String,Map<String,CommonCode>>();
			map2.put(code.getId(), map);
			this.codesMap.put(jndi, map2);
		}else{
			if(!this.codesMap.get(jndi).containsKey(code.getId())){
				List<CommonCode> list=new ArrayList<CommonCode>();
				list.add(code);
				this.codesList.get(jndi).put(code.getId(), list);
				Map<String,CommonCode> map=new HashMap<String,CommonCode>();
				map.put(code.getValue(),code);
				this.codesMap.get(jndi).put(code.getId(), map);
			}else if(!this.codesMap.get(jndi).get(code.getId()).containsKey(code.getValue())){
				List<CommonCode> list=this.codesList.get(jndi).get(code.getId());
				list.add(code);
				Map<String,CommonCode> map=this.codesMap.get(jndi).get(code.getId());
				map.put(code.getValue(), code);
			}
		}
	}

	/**
	 * Reloads each named source in turn; a null or empty list does nothing.
	 */
	public synchronized void reload(List<String> jndiList){
		if(jndiList!=null && jndiList.size()>0){
			for(String jndi:jndiList){
				reload(jndi);
			}
		}
	}

	private CommonCode renderCommonCode(DynaBean bean){
		String id=BeanUtils.getString(bean, "DMJBH");
		String value=BeanUtils.getString(bean, "DM");
		String lable = BeanUtils.getString(bean, "DMNR");
		String parentValue=BeanUtils.getString(bean, "FDM");
		String remark = BeanUtils.getString(bean,"BZ");
		// Feeds setOrder, which the built-in codes fill with 1 to 4.
		int order = BeanUtils.getIntValue(bean,"PXM");
		// A code is valid only when SFYX is exactly "1"; anything else, including null, marks it
		// invalid.
		boolean valid = "1".equals(BeanUtils.getString(bean, "SFYX"));
		String orgid = BeanUtils.getString(bean, "ORGID");
		CommonCode code=new CommonCode();
		code.setId(id);
		code.setValue(value);
		code.setLable(lable);
		code.setParentValue(parentValue);
		code.setRemark(remark);
		code.setOrder(order);
		code.setValid(valid);
		code.setOrgid(orgid);
		return code;
	}

	/**
	 * @param jndi JNDI名
	 * @param dmjbh 代码类别ID
	 * @return 代码值
	 */
	public synchronized List<CommonCode> getCodeList(String jndi,String dmjbh){
		if(StringUtils.isEmpty(jndi)){
			jndi="jdbc/default";
		}
		// The first request for a source triggers a full load. Because the lock is reentrant,
		// calling reload here is allowed. An unknown category returns null, not an empty list.
		if(!this.codesList.containsKey(jndi)){
			this.reload(jndi);
		}
		return this.codesList.get(jndi).get(dmjbh);
	}

	/**
	 * @param jndi JNDI名
	 * @param dmjbh 代码类别ID
	 * @return 代码值
	 */
	public synchronized Map<String,CommonCode> getCodeMap(String jndi,String dmjbh){
		if(StringUtils.isEmpty(jndi)){
			jndi="jdbc/default";
		}
		if(!this.codesMap.containsKey(jndi)){
			this.reload(jndi);
		}
		return this.codesMap.get(jndi).get(dmjbh);
	}
	public synchronized CommonCode getCode(String jndi,String dmjbh,String dm){
		if(StringUtils.isEmpty(jndi)){
			jndi="jdbc/default";
		}
		if(!this.codesMap.containsKey(jndi)){
			this.reload(jndi);
		}
		// Returns null when the category is not cached, otherwise the map lookup, which is also
		// null for an unknown code value.
		if(this.codesMap.containsKey(jndi)&&this.codesMap.get(jndi)!=null
				&&this.codesMap.get(jndi).containsKey(dmjbh)&&this.codesMap.get(jndi).get(dmjbh)!=null){
			return this.codesMap.get(jndi).get(dmjbh).get(dm);
		}else{
			return null;
		}
	}
}
