/*
 * Keeps an in-memory cache of dynamic form definitions and of the data tables they map to, both
 * loaded from database tables through JdbcDAO. Each table or form is built from the rows of a LEFT
 * JOIN: the first row for an ID creates the parent object, and every row with a child ID adds one
 * column or field. Forms look up their table through getTable, so a form load can trigger a table
 * load. All loading and lookup on the two maps runs under the singleton's monitor, and a miss on a
 * lookup reloads that one ID from the database.
 */
package com.fenrito.platform.dynaform.entity;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaform.component.IDynaformComponent;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.render.DynaQueryRenderFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * Shared through getInstance; the private constructor loads every table and form once, when the
 * class is initialised.
 */
public class DynaformFactory {

	/**
	 * Key是Dynaform的ID，Value是Dynaform
	 */
	private Map<String,Dynaform> formsMap = new HashMap<String, Dynaform>();
	
	/**
	 * Key是DynaformTable的ID，Value是DynaformTable
	 */
	private Map<String,DynaformTable> tablesMap = new HashMap<String, DynaformTable>();

	/**
	 * Created eagerly, so any database failure during the first load surfaces as a
	 * PlatformException from class initialisation.
	 */
	private static final DynaformFactory FACTORY = new DynaformFactory();
	
	public static DynaformFactory getInstance(){
		return FACTORY;
	}
	
	private DynaformFactory(){
		this.load();
	}
	
	/**
	 * Tables must be loaded before forms, because renderDynaform resolves each form's table
	 * through getTable; in the other order, each form would trigger its own table query.
	 */
	public void load(){
		this.reloadTables();
		this.reloadForms();
	}
	
	public void reloadTables(){
		this.reloadTable(null);
	}
	
	/**
	 * A null id clears the whole cache and reloads every table; a non-null id drops and reloads
	 * only that table, and if no row matches, the table stays removed.
	 */
	public synchronized void reloadTable(String id){
		try{
			String condition = "";
			if(id!=null){
				// The id is concatenated into the SQL with single quotes doubled, so an id such as
				// O'X becomes 'O''X'.
				condition += " WHERE YHB.XH = '"+id.replace("'", "''")+"' ";
				tablesMap.remove(id);
			}else{
				tablesMap.clear();
			}
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			StringBuffer sql = new StringBuffer("SELECT YHB.*,ZD.XH AS ZDXH,ZD.ZDM,ZD.ZDLX,ZD.ZDBT,ZD.ZDMS,ZD.ZDCD,ZD.SJJD AS ZDSJJD,ZD.SJBD AS ZDSJBD,");
			sql.append(" ZD.MRZ AS ZDMRZ,ZD.SFWK AS ZDSFWK,ZD.CS AS ZDCS,ZD.CJR AS ZDCJR,ZD.CJSJ AS ZDCJSJ,ZD.XGR AS ZDXGR,ZD.XGSJ AS ZDXGSJ,ZD.PXH AS ZDPXH ");
			sql.append(" FROM T_XTGL_DTBD_YHB YHB LEFT JOIN T_XTGL_DTBD_YHBZD ZD ON YHB.XH = ZD.YHBXH"+condition);
			// Ordering by table then column sort number makes the columns of each table arrive in
			// order, so addColumn sees them in display order.
			sql.append(" ORDER BY YHB.PXH,ZD.PXH ");
			query.setHql(sql.toString());
			List<DynaBean> list = dao.getListValue(null, query);
			// An empty result leaves the map as already cleared or pruned above, so callers then
			// get null for the requested id.
			if(list == null || list.size() < 1){
				return;
			}
			for (DynaBean bean : list) {
				String xh = (String)bean.get("XH");
				// The first row seen for a table ID builds the table; later rows with the same ID
				// only contribute their column.
				if(!tablesMap.containsKey(xh)){
					DynaformTable table = renderDynaformTable(bean);
					String pkStr =(String)bean.get("ZJ");
					//主键
					List<String> pkList = new ArrayList<String>();
					try{
						// Splits ZJ on commas without trimming, so "ID,CODE" gives ["ID","CODE"]
						// while "ID, CODE" gives " CODE", which matches no column name; a null ZJ
						// throws here and leaves the empty list.
						pkList = Arrays.asList(pkStr.split(","));
					}catch(Exception e){
						System.out.println("加载主键失败!");
					}
					table.setPkList(pkList);
					//加入第一条字段
					DynaformColumn column = renderDynaformColumn(bean);
					// A table with no columns still yields one LEFT JOIN row whose column ID is
					// empty, so no column is built and the table is cached without columns.
					if(column !=null){
						if(pkList.contains(column.getColumn())){
							table.getPrimaryKey().add(column);
						}
						column.setTable(table);
						table.addColumn(column);
					}
					tablesMap.put(table.getId(), table);
				}else{//其余直接处理字段
					DynaformColumn column = renderDynaformColumn(bean);
					if(column !=null){
						DynaformTable table = tablesMap.get(xh);
						if(table.getPkList().contains(column.getColumn())){
							table.getPrimaryKey().add(column);
						}
						column.setTable(table);
						table.addColumn(column);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including a cast or DAO error, is rethrown as an unchecked
			// PlatformException carrying the original message.
			throw new PlatformException("加载动态表单数据表信息出现异常!"+e.getMessage(),e);
		}
	}
	
	public void reloadForms(){
		this.reloadForm(null);
	}
	
	/**
	 * Follows the same pattern as reloadTable: a null id rebuilds every form, otherwise only the
	 * one form is dropped and reloaded.
	 */
	public synchronized void reloadForm(String id){
		try{
			String condition = "";
			if(id!=null){
				condition += " WHERE BD.XH = '"+id.replace("'", "''")+"' ";
				formsMap.remove(id);
			}else{
				formsMap.clear();
			}
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			StringBuffer sql = new StringBuffer("SELECT BD.*,ZD.XH AS ZDXH,ZD.ZDXH AS COLUMNXH,ZD.KJXH AS ZDKJXH,ZD.BT AS ZDBT,ZD.MS AS ZDMS,ZD.ZQFS AS ZDZQFS,");
			sql.append(" ZD.YS AS ZDYS,ZD.CS AS ZDCS,ZD.GS AS ZDGS,ZD.SJJD AS ZDSJJD,ZD.PXH AS ZDPXH,ZD.CJR AS ZDCJR,ZD.CJSJ AS ZDCJSJ,ZD.XGR AS ZDXGR,ZD.XGSJ AS ZDXGSJ, ");
			sql.append(" ZD.SFYC AS ZDSFYC,ZD.SFZJZH AS ZDSFZJZH,ZD.KJCS AS ZDKJCS,ZD.XRQ AS ZDXRQ,ZD.XRQCS AS ZDXRQCS,ZD.MRZ AS ZDMRZ,ZD.SFBT AS ZDSFBT,ZD.DW AS ZDDW ");
			sql.append(" FROM T_XTGL_DTBD BD LEFT JOIN T_XTGL_DTBD_BDZD ZD ON BD.XH = ZD.BDXH"+condition);
			sql.append(" ORDER BY BD.PXH,ZD.PXH ");
			query.setHql(sql.toString());
			List<DynaBean> list = dao.getListValue(null, query);
			if(list == null || list.size() < 1){
				return;
			}
			for (DynaBean bean : list) {
				// Rows arrive ordered by form then field sort number, so the first row for a form
				// creates it and fields are added in order.
				String xh = (String)bean.get("XH");
				if(!formsMap.containsKey(xh)){
					// Calls getTable while this monitor is held; Java monitors are reentrant, so
					// the nested synchronized reloadTable does not block.
					Dynaform form = renderDynaform(bean);
					DynaformField field = renderDynaformField(bean);
					if(field!=null){
						field.setForm(form);
						String columnxh = (String)bean.get("COLUMNXH");
						// Needs the form's table. A form whose YHBXH matches no table gets a null
						// table, and its fields then get no column.
						field.setColumn(form.getTable()==null?null:form.getTable().findColumn(columnxh));
						form.addField(field);
					}
					formsMap.put(form.getId(), form);
				}else{
					DynaformField field = renderDynaformField(bean);
					if(field!=null){
						Dynaform form = formsMap.get(xh);
						field.setForm(form);
						String columnxh = (String)bean.get("COLUMNXH"); 
						DynaformColumn column = form.getTable()==null?null:form.getTable().findColumn(columnxh);
						field.setColumn(column);
						form.addField(field);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("加载动态表单信息出现异常!"+e.getMessage(),e);
		}
	}
	
	/**
	 * 获得指定ID的动态表单
	 * @param id
	 * @return
	 */
	public synchronized Dynaform getForm(String id){
		// A null id finds nothing in the map and therefore calls reloadForm(null), which reloads
		// every form.
		if(formsMap.get(id)==null){
			this.reloadForm(id);
		}
		return formsMap.get(id);
	}
	
	/**
	 * 
	 * 获得指定ID的动态表单
	 * @param id			动态表单ID
	 * @param withCache	是否采用缓存
	 * 						默认是true：优先读取缓存中的动态表单，如果缓存中找不到，则重新读取
	 * 						false：直接重新读取
	 * @return
	 */
	public synchronized Dynaform getForm(String id,boolean withCache){
		// With withCache false, the form is reloaded from the database even when it is cached, so
		// later callers also see the fresh copy.
		if(withCache){
			if(formsMap.get(id)==null){
				this.reloadForm(id);
			}
		}else{
			this.reloadForm(id);
		}
		return formsMap.get(id);
	}
	
	/**
	 * 获得指定ID的动态表单数据表信息
	 * @param id
	 * @return
	 */
	public DynaformTable getTable(String id){
		// Not synchronized itself, but delegates to the synchronized overload, which does the
		// locking.
		return this.getTable(id, true);
	}

	/**
	 * 获得指定ID的动态表单数据表信息
	 * @param id
	 * @return
	 */
	public synchronized DynaformTable getTable(String id,boolean withCache){
		if(withCache){
			// Uses containsKey, so only an ID absent from the map triggers a reload; a missing
			// table is queried again on every lookup.
			if(!tablesMap.containsKey(id)){
				this.reloadTable(id);
			}
		}else{
			this.reloadTable(id);
		}
		return tablesMap.get(id);
	}
	
	/**
	 * 生成DynaformTable
	 * @param bean
	 * @return
	 */
	private DynaformTable renderDynaformTable(DynaBean bean){
		// Copies one joined row's table columns (YHB.*) into a new DynaformTable; it ignores the
		// ZD-prefixed column fields.
		String xh		= (String)bean.get("XH");
		String jndi		= (String)bean.get("JNDI");
		String yh		= (String)bean.get("YH");
		String bm		= (String)bean.get("BM");
		String bt		= (String)bean.get("BT");
		String ms		= (String)bean.get("MS");
		String cs		= (String)bean.get("CS");
		String cjr		= (String)bean.get("CJR");
		Date cjsj		= (Date)bean.get("CJSJ");
		String xgr		= (String)bean.get("XGR");
		Date xgsj		= (Date)bean.get("XGSJ");
		int pxh			= BeanUtils.getIntValue(bean, "PXH");
		DynaformTable table = new DynaformTable();
		table.setId(xh);
		table.setJndi(jndi);
		table.setSchema(yh);
		table.setTable(bm);
		table.setTitle(bt);
		table.setDescription(ms);
		table.setParameter(cs);
		table.setCjr(cjr);
		table.setCjsj(cjsj);
		table.setXgr(xgr);
		table.setXgsj(xgsj);
		table.setOrder(pxh);
		return table;
	}

	/**
	 * 生成DynaformColumn
	 * @param bean
	 * @return
	 */
	private DynaformColumn renderDynaformColumn(DynaBean bean){
		String zdxh		= (String)bean.get("ZDXH");
		// An empty column ID means the LEFT JOIN found no column for this table row, and null
		// tells the caller to skip it.
		if(StringUtils.isEmpty(zdxh)){
			return null;
		}
		String zdm		= (String)bean.get("ZDM");
		String zdlx		= (String)bean.get("ZDLX");
		String zdbt		= (String)bean.get("ZDBT");
		String zdms		= (String)bean.get("ZDMS");
		int zdcd		= BeanUtils.getIntValue(bean, "ZDCD");
		int zdsjjd		= BeanUtils.getIntValue(bean, "ZDSJJD");
		int zdsjbd		= BeanUtils.getIntValue(bean, "ZDSJBD");
		String zdmrz	= (String)bean.get("ZDMRZ");
		String zdsfwk	= (String)bean.get("ZDSFWK");
		String zdcs		= (String)bean.get("ZDCS");
		String cjr		= (String)bean.get("ZDCJR");
		Date cjsj		= (Date)bean.get("ZDCJSJ");
		String xgr		= (String)bean.get("ZDXGR");
		Date xgsj		= (Date)bean.get("ZDXGSJ");
		int pxh		= BeanUtils.getIntValue(bean, "ZDPXH");
		DynaformColumn column = new DynaformColumn();
		column.setId(zdxh);
		column.setColumn(zdm);
		column.setType(zdlx);
		try{
			// Type names that DataType does not know are swallowed, so dataType stays unset while
			// the raw type string is still kept.
			column.setDataType(DataType.valueOf(zdlx));
		}catch(Exception e){}
		column.setTitle(zdbt);
		column.setDescription(zdms);
		column.setLength(zdcd);
		column.setPrecision(zdsjjd);
		column.setScale(zdsjbd);
		column.setDefaultValue(zdmrz);
		// Nullability is true only for the exact string "1"; null or any other value means not
		// null.
		column.setNull("1".equals(zdsfwk));
		column.setParameter(zdcs);
		column.setCjr(cjr);
		column.setCjsj(cjsj);
		column.setXgr(xgr);
		column.setXgsj(xgsj);
		column.setOrder(pxh);
		return column;
	}

	/**
	 * 生成Dynaform
	 * @param bean
	 * @return
	 */
	private Dynaform renderDynaform(DynaBean bean){
		String id = (String)bean.get("XH");
		// The YHBXH value is resolved through getTable below, which may load that table on demand.
		String tableId = (String)bean.get("YHBXH");
		String title = (String)bean.get("BT");
		String description = (String)bean.get("MS");
		String template = (String)bean.get("MB");
		int order = BeanUtils.getIntValue(bean, "PXH");
		String valid = (String)bean.get("SFYX");
		String designer = (String)bean.get("SJR");
		Date designtime = BeanUtils.getDateValue(bean, "SJSJ");
		String headerScript	= BeanUtils.getString(bean, "KSJB");//开始脚本
		String footerScript	= BeanUtils.getString(bean, "JSJB");//结束脚本
		String customButton = BeanUtils.getString(bean, "ZDYAN");//自定义按钮
		String addLine		= BeanUtils.getString(bean, "FJH");//附加行
		String scriptId		= BeanUtils.getString(bean, "JBBH");//脚本编号
		String monitorClassName	=BeanUtils.getString(bean, "JTL"); //监听类
		// Defaults to two fields per row, used when MHZDS reads as 0 or reading it throws.
		int rowFieldsNumber	= 2;
		try{
			rowFieldsNumber	= BeanUtils.getIntValue(bean, "MHZDS");
			if(rowFieldsNumber==0){
				rowFieldsNumber = 2;
			}
		}catch(Exception e){}
		//主键生成策略
		String pkGeneratePolicy = "default";
		// An empty ZJSCCL falls back to the policy name "default".
		if(!StringUtils.isEmpty(BeanUtils.getString(bean, "ZJSCCL"))){
			pkGeneratePolicy = BeanUtils.getString(bean, "ZJSCCL");
		}
		String pkGenerateParameter = BeanUtils.getString(bean, "ZJSCCS");

		String cjr 			= (String)bean.get("CJR");
		Date cjsj			= (Date)bean.get("CJSJ");
		String xgr			= (String)bean.get("XGR");
		Date xgsj			= (Date)bean.get("XGSJ");

		Dynaform form = new Dynaform();
		
		form.setId(id);
		form.setTitle(title);
		form.setDescription(description);
		form.setTemplate(template);
		form.setOrder(order);
		// Only "0" marks a form invalid, so a null SFYX counts as valid.
		form.setValid(!"0".equals(valid));
		form.setDesigner(designer);
		form.setDesigntime(designtime);
		
		form.setHeaderScript(headerScript);
		form.setFooterScript(footerScript);
		form.setCustomButton(customButton);
		form.setAddLine(addLine);
		form.setScriptId(scriptId);
		form.setMonitorClassName(monitorClassName);
		form.setRowFieldsNumber(rowFieldsNumber);
		form.setPkGeneratePolicy(pkGeneratePolicy);
		form.setPkGenerateParameter(pkGenerateParameter);

		form.setCjr(cjr);
		form.setCjsj(cjsj);
		form.setXgr(xgr);
		form.setXgsj(xgsj);
		
		DynaformTable table = this.getTable(tableId);
		form.setTable(table);
		
		// Each update flag follows the same rule: a missing value or anything except "0" gives
		// true.
		form.setUpdateCreateUser(!"0".equals(BeanUtils.getString(bean, "SFGXCJR")));
		form.setUpdateCreateDate(!"0".equals(BeanUtils.getString(bean, "SFGXCJSJ")));
		form.setUpdateModifyUser(!"0".equals(BeanUtils.getString(bean, "SFGXXGR")));
		form.setUpdateModifyDate(!"0".equals(BeanUtils.getString(bean, "SFGXXGSJ")));
		form.setUpdateOrgid(!"0".equals(BeanUtils.getString(bean, "SFGXORGID")));
		return form;
	}
	
	/**
	 * 生成DynaformField
	 * @param bean
	 * @return
	 */
	private DynaformField renderDynaformField(DynaBean bean){
		String zdxh		= (String)bean.get("ZDXH");
		// Returns null for the LEFT JOIN row of a form that has no fields, and reloadForm then
		// adds nothing.
		if(StringUtils.isEmpty(zdxh)){
			return null;
		}
		String zdkjxh	 = (String)bean.get("ZDKJXH");
		String zdbt		= (String)bean.get("ZDBT");
		String zdms		= (String)bean.get("ZDMS");
		String zdzqfs	= (String)bean.get("ZDZQFS"); 
		String zdys		= (String)bean.get("ZDYS");
		String zdcs		= (String)bean.get("ZDCS");
		String zdgs		= (String)bean.get("ZDGS");
		int zdsjjd		= BeanUtils.getIntValue(bean, "ZDSJJD");
		int zdpxh		= BeanUtils.getIntValue(bean, "ZDPXH");
		String cjr		= (String)bean.get("ZDCJR");
		Date cjsj		= (Date)bean.get("ZDCJSJ");
		String xgr		= (String)bean.get("ZDXGR");
		Date xgsj		= (Date)bean.get("ZDXGSJ");

		DynaformField field = new DynaformField();
		field.setId(zdxh);
		field.setTitle(zdbt);
		field.setDescription(zdms);
		field.setAlign(zdzqfs);
		field.setStyle(zdys);
		field.setParameter(zdcs);
		field.setFormat(zdgs);
		field.setPrecision(zdsjjd);
		field.setOrder(zdpxh);
		field.setCjr(cjr);
		field.setCjsj(cjsj);
		field.setXgr(xgr);
		field.setXgsj(xgsj);
		
		field.setHide("1".equals(BeanUtils.getString(bean, "ZDSFYC")));
		field.setFullLine("1".equals(BeanUtils.getString(bean, "ZDSFZJZH")));
		// Replaces the parameter set from ZDCS above, so the field ends up holding the ZDKJCS
		// value.
		field.setParameter(BeanUtils.getString(bean, "ZDKJCS"));
		field.setDefaultValue(BeanUtils.getString(bean, "ZDMRZ"));
		// An empty renderer ID falls back to the fixed ID "00001", and the renderer is then looked
		// up by whichever ID was chosen.
		if(StringUtils.isEmpty(BeanUtils.getString(bean, "ZDXRQ"))){
			field.setRenderId("00001");
		}else{
			field.setRenderId(BeanUtils.getString(bean, "ZDXRQ"));
		}
		field.setRender(DynaQueryRenderFactory.getInstance().find(field.getRenderId()));
		field.setRenderParameter(BeanUtils.getString(bean, "ZDXRQCS"));
		// Without a component ID, the field gets the component found by the parameter "TEXT" and
		// stores that component's own ID, so componentId and component stay consistent.
		if(StringUtils.isEmpty(zdkjxh)){
			IDynaformComponent component = ComponentFactory.getInstance().getComponentByParameter("TEXT");
			field.setComponentId(component.getId());
			field.setComponent(component);
		}else{
			field.setComponentId(zdkjxh);
			field.setComponent(ComponentFactory.getInstance().getComponent(zdkjxh));
		}
		// Like hide and full-line, must-enter is true only for the exact string "1".
		field.setMustEnter("1".equals(BeanUtils.getString(bean, "ZDSFBT")));
		field.setUnit(BeanUtils.getString(bean, "ZDDW"));
		
		return field;
	}

}
