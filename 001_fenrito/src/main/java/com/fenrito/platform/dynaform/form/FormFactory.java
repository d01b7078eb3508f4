/*
 * Caches dynamic-form metadata read from the database in HashMaps keyed by id: registered tables
 * with their columns, form versions, form definitions that group versions, layouts with their
 * elements, operations and print templates. One instance is built eagerly and filled by reload on
 * the first getInstance call. The loaders run in a fixed order because each step looks up maps
 * filled by earlier steps: forms attach tables, while definitions, layouts and operations attach
 * to entries already in formsMap. Single-item reloads remove one key and re-query by id. It also
 * writes metadata (new tables, layout JSON, required flags) and reads workflow business rows.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.element.ElementChild;
import com.fenrito.platform.dynaform.element.ElementType;
import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 表单工厂类（Singleton）
 */
public class FormFactory {
	
	/**
	 * Definitions keyed by form id; each holds every cached version of that form plus its newest
	 * and released version.
	 */
	private Map<String, FormDefinition> formDefsMap = new HashMap<String, FormDefinition>();
	
	/**
	 * Every form version (BasicForm, SubForm, TabForm) keyed by form version id; the definition,
	 * layout and operation loaders only attach to entries already here.
	 */
	private Map<String, IForm> formsMap = new HashMap<String, IForm>();
	
	/**
	 * FormTable objects keyed by the XH value of the table definition row, with their columns
	 * attached.
	 */
	private Map<String, FormTable> tablesMap = new HashMap<String, FormTable>();
	
	/**
	 * Map<jndi,tableNames>
	 */
	private Map<String, List<String>> databaseTablesMap = new HashMap<String, List<String>>();
	
	/**
	 * Print templates keyed by template id, each with its bookmarks; entries with the same id are
	 * overwritten on reload.
	 */
	private Map<String, PrintTemplate> printTemplates = new HashMap<String, PrintTemplate>();
	
	/**
	 * 工厂类第一次调用标识
	 */
    private static boolean load = false;
	
	/** Singleton */
	private static final FormFactory FACTORY = new FormFactory();
	
	/**
	 * 获取唯一实例（当工厂方法第一次被调用时,加载全部动态表单信息）
	 * @return
	 */
	public synchronized static FormFactory getInstance() {
		// load is set only after reload returns, so if reload throws, the next getInstance call
		// tries the full load again.
		if (!load) {
			FACTORY.reload();
			load = true;
		}
		return FACTORY;
	}

	/**
	 * 私有化构造函数
	 */
	private FormFactory() {}
	
	/**
	 * 加载全部动态表单信息
	 */
	public synchronized void reload() {
		this.reloadScripts();       // 重新加载脚本
		// A null jndi is passed through and the result is cached under the null key, separate from
		// any named jndi.
		this.reloadDatabaseTables(null);    //重新加载数据库表名
		// Tables load before forms so reloadForm can attach each FormTable from tablesMap.
		this.reloadTables();        // 重新加载表信息
		this.reloadForms();         // 重新加载表单信息
		// Definitions need formsMap filled, because getFormsByFormId scans it to collect each
		// form's versions.
		this.reloadVersions();      // 重新加载表单版本信息
		this.reloadLayouts();       // 重新加载表单布局信息
		this.reloadOperates();      // 重新加载表单操作信息
		this.reloadPrintTemplates();// 重新加载打印模板信息
	}
	
	/**
	 * 加载动态表单信息
	 * @param formVersionId
	 */
	public synchronized void reload(String formVersionId) {
		this.reloadScripts();       // 重新加载脚本
		// The table id comes from the version still in the cache, so the table is refreshed before
		// reloadForm builds the new form object that picks it up; an uncached version skips this,
		// and reloadForm then loads its table on a cache miss.
		if(formsMap!=null && formsMap.size()>0 && formsMap.get(formVersionId)!=null &&
		   formsMap.get(formVersionId).getTable()!=null){
			this.reloadTable(formsMap.get(formVersionId).getTable().getId());     // 重新加载表信息
		}
		this.reloadForm(formVersionId);         // 重新加载表单信息
		// When the database has no row for this version, the definition, layout and operation data
		// are left untouched.
		if (formsMap.get(formVersionId) == null)
			return;     // 数据库中没有该表单
		// The whole definition of the owning form id is rebuilt, so its version list and newest
		// and release pointers refer to the new form object.
		this.reloadFormDefinition(formsMap.get(formVersionId).getFormInfo().getFormId());      // 重新加载表单版本信息
		this.reloadLayout(formVersionId);       // 重新加载表单布局信息
		this.reloadOperate(formVersionId);      // 重新加载表单操作信息
		// Print templates are always reloaded in full, even for a single version.
		this.reloadPrintTemplates();// 重新加载打印模板信息
	}
	
	/**
	 * 加载动态表单操作信息
	 */
	private void reloadOperates() {
		this.reloadOperate(null);
	}
	
	/**
	 * 加载动态表单版本信息
	 */
	private void reloadVersions(){
		this.reloadFormDefinition(null);
	}

	/**
	 * 加载动态表单信息(加载全部)
	 */
	public void reloadForms() {
		this.reloadForm(null);
	}
	
	/**
	 * 加载动态表单布局信息
	 */
	public void reloadLayouts() {
		this.reloadLayout(null);
	}
	
	/**
	 * 加载动态表单数据表信息
	 */
	public void reloadTables() {
		this.reloadTable(null);
	}
	
	/**
	 * 加载动态表单脚本信息(加载全部)
	 */
	public void reloadScripts() {
		ScriptEngineBuilder.getInstance().reload();
	}
	
	/**
	 * @param jndi
	 */
	public void reloadDatabaseTables(String jndi) {
		// The list is stored under the exact jndi argument, so null and an explicit name are
		// separate cache entries.
		List<String> list = DBUtils.getDBHandler(jndi).getUserTables();
		this.databaseTablesMap.put(jndi, list);
	}
	
	/**
	 * 加载动态表单操作信息
	 * @param formVersionId 表单版本ID
	 * @throws PlatformException
	 */
	private void reloadOperate(String formVersionId) {
		try{
			// 查询全部
			List<FormOperate> operates = FormOperate.queryAll(formVersionId);
			if (operates != null && operates.size()>0) {
				for (FormOperate operate : operates) {
					String formId = operate.getFormId();
					// getFormId is used as a formsMap key, that is, a form version id; operations
					// for versions not in formsMap are dropped.
					if (formsMap.containsKey(formId) && formsMap.get(formId)!=null){
						formsMap.get(formId).addOperate(operate);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("加载动态表单布局信息出现异常!" + e.getMessage(), e);
		}
	}
	
	/**
	 * 加载动态表单版本信息
	 * @param formId 表单ID
	 * @throws PlatformException
	 */
	public void reloadFormDefinition(String formId) {
		try{
			// 如果单个加载,则先移除原有的表单信息
			if (formId!=null)
				formDefsMap.remove(formId);
			else
				formDefsMap.clear();
			// A null formId queries all definitions after the map was cleared above; otherwise
			// only that form's definition is re-queried.
			List<FormDefinition> defs = FormDefinition.queryAll(formId);
			if (defs != null && defs.size() > 0) {
				for (FormDefinition def : defs) {
					// 装入该表单ID下的全部版本
					def.setForms(this.getFormsByFormId(def.getFormId()));
					if(def.getForms()!=null && def.getForms().size()>0){
						for(IForm form:def.getForms()){
							// Each version gets a back-reference to its definition.
							form.setDefinition(def);
						}
					}
					// The definition is stored before the getForm(formId, version) calls below,
					// because that method finds it through formDefsMap.
					formDefsMap.put(def.getFormId(), def);
					// The newest form is the version whose number equals the last version number;
					// it is null when no cached version has that number.
					def.setNewestForm(this.getForm(def.getFormId(), def.getLastVersionNumber()));
					// When the last version is not released, the release form is the one numbered
					// one lower: last version 3 unreleased gives version 2, and last version 1
					// unreleased looks for version 0 and gets null.
					if(def.isLastVersionReleased()){
						def.setReleaseForm(def.getNewestForm());
					} else {
						def.setReleaseForm(this.getForm(def.getFormId(), def.getLastVersionNumber()-1));
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("加载动态表单元素信息出现异常!" + e.getMessage(), e);
		}
	}

	/**
	 * 加载动态表单布局信息
	 * @param formVersionId 表单版本ID
	 * @throws PlatformException
	 */
	public synchronized void reloadLayout(String formVersionId) {
		try{
			// 装入全部元素信息
			Map<String, IElement> elementsMap = new HashMap<String, IElement>();
			// For every ElementType a fresh instance is made only to call queryAll, which returns
			// the elements of that type for one version or for all.
			for (ElementType type : ElementType.values()) {
				IElement element = type.newInstance();
				element.setElementType(type);
				if (element == null)
					continue;
				// 查询全部
				List<IElement> elements = element.queryAll(formVersionId);
				if (elements != null && elements.size()>0) {
					for (IElement e:elements) {
						// One child query runs per element; the returned map is keyed by element
						// id and only this element's entry is used.
						Map<String, List<ElementChild>> childsMap = ElementChild.queryAll(e.getId());
						if (childsMap.containsKey(e.getId())){
							e.setChildsList(childsMap.get(e.getId()));
						}
						// Elements of all types share one map keyed by element id, so the same id
						// under two types keeps the later one.
						elementsMap.put(e.getId(), e);
					}
				}
			}
			// 装入全部布局
			List<FormLayout> layouts = FormLayout.queryAll(formVersionId);
			if (layouts != null && layouts.size()>0) {
				for (FormLayout l : layouts) {
					// A form-type layout embeds another form: its first element id is looked up as
					// a form version id in formsMap, and the layout is not added to any form's
					// layout list.
					if (l.getType().isForm()) {
						if (!StringUtils.isEmpty(l.getFirstElementId()) && formsMap.containsKey(l.getFirstElementId())){
							l.setTargetForm(formsMap.get(l.getFirstElementId()));
						}
					} else {
						String formId = l.getFormId();
						if(formsMap.containsKey(formId)){
							IForm f = formsMap.get(formId);
							// Other layouts are linked both ways to their owning form version.
							l.setForm(f);
							f.addLayout(l);
						}
						// colsMap stays null when the owning form is missing or has no table or
						// columns map; then elements get no column set here.
						Map<String, FormColumn> colsMap = null;
						if (l.getForm()!=null && l.getForm().getTable()!=null && l.getForm().getTable().getColumnsMap()!=null){
							colsMap = l.getForm().getTable().getColumnsMap();
						}
						if (!StringUtils.isEmpty(l.getFirstElementId()) && elementsMap.containsKey(l.getFirstElementId())){
							l.setFirstElement(elementsMap.get(l.getFirstElementId()));
							// The element's column id is resolved against the owning form's table
							// columns, for example an element with column id C1 gets the
							// FormColumn stored under key C1.
							if(colsMap!=null && colsMap.containsKey(l.getFirstElement().getColumnId())){
								l.getFirstElement().setColumn(colsMap.get(l.getFirstElement().getColumnId()));
							}
						}
						if (!StringUtils.isEmpty(l.getSecondElementId()) && elementsMap.containsKey(l.getSecondElementId())){
							l.setSecondElement(elementsMap.get(l.getSecondElementId()));
							if(colsMap!=null && colsMap.containsKey(l.getSecondElement().getColumnId())){
								l.getSecondElement().setColumn(colsMap.get(l.getSecondElement().getColumnId()));
							}
						}
						
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("加载动态表单布局信息出现异常!" + e.getMessage(), e);
		}
	}
	
	/**
	 * 加载打印模板信息
	 * @throws PlatformException
	 */
	private void reloadPrintTemplates() {
		try{
			// Bookmarks are grouped by template id; templates without an entry keep their
			// bookmarks unset.
			Map<String, List<PrintTemplateBookmark>> bookmarksMap = PrintTemplateBookmark.queryAll();
			List<PrintTemplate> templates = PrintTemplate.queryAll();
			if (templates!=null && templates.size()>0){
				for (PrintTemplate t:templates){
					if (bookmarksMap.containsKey(t.getId()))
						t.setBookmarks(bookmarksMap.get(t.getId()));
					this.printTemplates.put(t.getId(), t);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("加载动态表单布局信息出现异常!" + e.getMessage(), e);
		}
	}
	
	/**
	 * 加载数据表信息
	 * @param id /
	 */
	public synchronized void reloadTable(String id){
		try{
			// An empty condition makes the query return every registered table.
			String condition = "";
			if (!StringUtils.isEmpty(id)) {
				// Only this fixed text is appended; the id itself is bound as a VARCHAR parameter
				// below.
				condition += " WHERE BDY.XH = ? ";
				this.tablesMap.remove(id);
			} else {
				this.tablesMap.clear();
			}
			
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query  = new QueryHelper();

			// 按步骤建立表
			// 第一步：查询出全部与表相关的元素信息
			StringBuffer sql = new StringBuffer("SELECT BDY.*,")
            .append("ZD.XH AS ZDXH,ZD.ZDM,ZD.ZDLX,ZD.ZDBT,ZD.ZDMS,ZD.ZDCD,")
            .append(" ZD.CJR AS ZDCJR,ZD.CJSJ AS ZDCJSJ,ZD.XGR AS ZDXGR,ZD.XGSJ AS ZDXGSJ,ZD.PXH AS ZDPXH ")
            .append(" FROM T_XTGL_DTBD_BDY BDY LEFT JOIN T_XTGL_DTBD_BZDDY ZD ON BDY.XH = ZD.BDYXH " + condition)
            .append(" ORDER BY BDY.PXH,BDY.BM,ZD.PXH ");
			query.setHql(sql.toString());
			if (!StringUtils.isEmpty(id))
				query.addParameter(Types.VARCHAR, id);
			List<DynaBean> list = dao.getListValue(null, query);
			// With no rows, a removed single table stays out of the cache and a full reload leaves
			// the map empty.
			if (list == null || list.size() < 1)return;
			
			// 第二步：如果Map中不存在该表ID的对象，则先建立表对象
			for(DynaBean bean: list) {
				String tableId = (String)bean.get("XH");
				// The first row of a table builds the FormTable and its key list; later rows of
				// the same table only add their column.
				if (!this.tablesMap.containsKey(tableId)) {
					FormTable table = renderFormTable(bean);
					// ZJ holds comma-separated key column names, e.g. "ID,VER" gives [ID, VER]; a
					// null ZJ makes split throw, which is caught and leaves the empty list.
					String pkStr = (String)bean.get("ZJ");
					List<String> pkList = new ArrayList<String>();
					try{
						pkList = Arrays.asList(pkStr.split(","));
					}catch(Exception e){
						System.out.println("加载主键失败!");
					}
					table.setPkList(pkList);
					// 第三步：然后建立表对应的列
					FormColumn column = renderFormColumn(bean);
					if(column!=null){
						// Columns are matched against the key list by exact, case-sensitive name,
						// so "ID, VER" would give " VER", which matches no column.
						if(pkList.contains(column.getName())){
							table.getPrimaryKey().add(column);
						}
						column.setTable(table);
						table.addColumn(column);
					}
					this.tablesMap.put(table.getId(), table);
				} else {
					FormColumn column = renderFormColumn(bean);
					if(column!=null){
						FormTable table = this.tablesMap.get(tableId);
						if(table.getPkList().contains(column.getName())){
							table.getPrimaryKey().add(column);
						}
						column.setTable(table);
						table.addColumn(column);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("加载动态表单数据表信息出现异常!" + e.getMessage(), e);
		}
	}
	
	/**
	 * 取得当前所有已发布的表单
	 * @return
	 */
	public List<IForm> getReleasedForms() {
		// One entry per definition; an entry is null when that definition has no release form.
		List<IForm> forms = new ArrayList<IForm>(formDefsMap.size());
		for (FormDefinition v:formDefsMap.values()){
			forms.add(v.getReleaseForm());
		}	
		return forms;
	}
	
	/**
	 * 根据表单ID查询已发布的表单
	 * @param formId
	 * @return
	 */
	public IForm getReleasedForm(String formId) {
		return formDefsMap.get(formId).getReleaseForm();
	}
	
	/**
	 * 根据表单ID查询最新版本的表单
	 * @param formId
	 * @return
	 */
	public IForm getNewestForm(String formId) {
		return formDefsMap.get(formId).getNewestForm();
	}
	
	/**
	 * 加载动态表单信息
	 * @param formVersionId 当参数为空时,加载全部
	 * @throws PlatformException
	 */
	public synchronized void reloadForm(String formVersionId) {
		try {
			// 如果单个加载,则先移除原有的表单信息
			if (formVersionId!=null)
				formsMap.remove(formVersionId);
			else
				formsMap.clear();
			
			// 第一步 查询出全部基本表单信息
			List<BasicForm> forms = BasicForm.queryAll(formVersionId);
			if (forms != null && forms.size() > 0) {
				for (BasicForm f : forms) {
					// 装入表信息
					if (StringUtils.isNotEmpty(f.getFormInfo().getTableId())
							&& this.getTable(f.getFormInfo().getTableId()) != null) {   // 新登记的表在此装入
						f.setTable(tablesMap.get(f.getFormInfo().getTableId()));
					}
					formsMap.put(f.getFormInfo().getFormVersionId(), f);
				}
			}
			
			// 第二步 查询出全部编辑子表单信息
			List<SubForm> subForms = SubForm.queryAll(formVersionId);
			if (subForms != null && subForms.size() > 0) {
				for (SubForm s : subForms) {
					// 装入表信息
					if (StringUtils.isNotEmpty(s.getFormInfo().getTableId())
							&& this.getTable(s.getFormInfo().getTableId()) != null) {   // 新登记的表在此装入
						s.setTable(tablesMap.get(s.getFormInfo().getTableId()));
					}
					formsMap.put(s.getFormInfo().getFormVersionId(), s);
				}
			}
			
			// 第三步 查询出全部多Tab页显示布局表单
			List<TabForm> tabForms = TabForm.queryAll(formVersionId);
			if (tabForms != null && tabForms.size() > 0) {
				for (TabForm t : tabForms) {
					// Tab forms get no table attached.
					formsMap.put(t.getFormInfo().getFormVersionId(), t);
				}
			}
			
			// 第四步 查询出全部条件子表单信息
			for (TabFormChild child : TabFormChild.queryAll(formVersionId)) {
				if (formsMap.get(child.getTabId()) instanceof TabForm)
					((TabForm) formsMap.get(child.getTabId())).addChild(child);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("加载动态表单信息出现异常!" + e.getMessage(), e);
		}
	}
	
	/**
	 * 根据表单版本ID获取表单
	 * @param formVersionId 表单版本ID
	 * @return 表单版本对象
	 */
	public synchronized IForm getForm(String formVersionId) {
		// Reads the cache only and returns null for an unknown version.
		return formsMap.get(formVersionId);
	}
	
	public synchronized IForm getForm(String formVersionId, boolean withCache) {
		// With the cache, a miss triggers the full single-version reload; without it, only
		// reloadForm runs, so the definition, layout and operation loaders are not rerun for the
		// new object.
		if(withCache){
			if(formsMap.get(formVersionId)==null){
				this.reload(formVersionId);     // 缓存加载后新设计的表单：连同表、布局、操作一并装入
			}
		}else{
			this.reloadForm(formVersionId);
		}
		return formsMap.get(formVersionId);
	}

	/**
	 * 根据表Id获取表
	 * @param id /
	 * @return /
	 */
	public FormTable getTable(String id){
		// Uses the cache and goes to the database only on a miss.
		return getTable(id, true);
	}
	
	public synchronized FormTable getTable(String id, boolean withCache) {
		if(withCache){
			// A miss queries the database for that id; if the table still isn't found, null is
			// returned and the next call queries again.
			if(!tablesMap.containsKey(id)){
				this.reloadTable(id);
			}
		}else{
			this.reloadTable(id);
		}
		return this.tablesMap.get(id);
	}
	
	/**
	 * @param bean /
	 * @return /
	 */
	private FormTable renderFormTable(DynaBean bean){
		// Builds the table from the BDY columns of the joined row; column fields are handled by
		// renderFormColumn.
		String id = (String)bean.get("XH");
		String jndi = (String)bean.get("JNDI");
		String bm = (String)bean.get("BM");
		String bt = (String)bean.get("BT");
		String ms = (String)bean.get("MS");
		String cjr = (String)bean.get("CJR");
		Date cjsj = (Date)bean.get("CJSJ");
		String xgr = (String)bean.get("XGR");
		Date xgsj = (Date)bean.get("XGSJ");
		int pxh = BeanUtils.getIntValue(bean, "PXH");
		// 设置表基本信息
		FormTable table = new FormTable();
		table.setId(id);
		table.setJndi(jndi);
		table.setName(bm);
		table.setTitle(bt);
		table.setDescription(ms);
		table.setCjr(cjr);
		table.setCjsj(cjsj);
		table.setXgr(xgr);
		table.setXgsj(xgsj);
		table.setOrder(pxh);
		return table;
	}
	
	/**
	 * @param bean /
	 * @return /
	 */
	private FormColumn renderFormColumn(DynaBean bean){
		// 设置表字段基本信息
		String zdxh = (String)bean.get("ZDXH");
		// A null or empty ZDXH means the left join found no column for this table, so no column is
		// built.
		if(StringUtils.isEmpty(zdxh)) return null;
		String zdm = (String)bean.get("ZDM");
		String zdlx = (String)bean.get("ZDLX");
		String zdbt = (String)bean.get("ZDBT");
		String zdms = (String)bean.get("ZDMS");
		int zdcd = BeanUtils.getIntValue(bean, "ZDCD");
		String cjr = (String)bean.get("ZDCJR");
		Date cjsj = (Date)bean.get("ZDCJSJ");
		String xgr = (String)bean.get("ZDXGR");
		Date xgsj = (Date)bean.get("ZDXGSJ");
		int pxh = BeanUtils.getIntValue(bean, "ZDPXH");
		
		FormColumn column = new FormColumn();
		column.setId(zdxh);
		column.setName(zdm);
		// The raw ZDLX text is always kept in type, but dataType is set only when the text equals
		// a DataType constant name; otherwise valueOf throws and the exception is ignored.
		column.setType(zdlx);
		try{
		column.setDataType(DataType.valueOf(zdlx));
		} catch (Exception e){
			
		}
		column.setTitle(zdbt);
		column.setDescription(zdms);
		column.setLength(zdcd);
		column.setCjr(cjr);
		column.setCjsj(cjsj);
		column.setXgr(xgr);
		column.setXgsj(xgsj);
		column.setOrder(pxh);
		return column;
	}
	
	/**
	 * 获取表信息(如果不存在则抽取信息并建立)
	 * @param tableName
	 * @return
	 * @throws PlatformException
	 */
	public FormTable fetchTable(String tableName){
		if(StringUtils.isEmpty(tableName)) throw new PlatformException("传入的表名不空!");
		// A null jndi is later treated as an empty jndi by getTableByName.
		return fetchTable(tableName, null);
	}
	
	/**
	 * 获取表信息(如果不存在则抽取信息并建立)
	 * @param tableName
	 * @return
	 * @throws PlatformException
	 */
	public FormTable fetchTable(String tableName, String jndi){
		if(StringUtils.isEmpty(tableName)) throw new PlatformException("传入的表名不空!");
		// An already registered table with this name and jndi is returned without touching the
		// database.
		FormTable table = this.getTableByName(tableName, jndi);
		if(table!=null)return table;
		Connection connection = null;
		// 基本表信息
		table = new FormTable();
		try{
			String username = ActionHelper.getShareName();
			Date date = new Date();
			String tableId = IDGenerator.getInstance().generate();
			table.setId(tableId);
			// The name is stored upper-cased; lookups compare names ignoring case, so "t_user"
			// later finds "T_USER".
			table.setName(tableName.toUpperCase());
			table.setJndi(jndi);
			table.setCjr(username);
			table.setCjsj(date);
			table.setXgr(username);
			table.setXgsj(date);
			JdbcDAO dao = new JdbcDAO();
			connection = dao.getConnection();
			// Auto-commit is off so the table row and all its column rows commit together or are
			// rolled back together.
			connection.setAutoCommit(false);
			// 插入表信息
			table.insertTable(connection);
			// 字段信息
			List<FormColumn> columns = table.listColumns();
			if(columns!=null&&columns.size()>0){
				for(FormColumn column:columns){
					// Each column row is written in the same transaction and the column is linked
					// to the new table.
					table.insertColumn(connection, column);
					column.setTable(table);
					table.addColumn(column);
				}
			}
			connection.commit();
		} catch(Exception e){
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			// The original exception is printed; the thrown RuntimeException carries only a
			// message with the table name and jndi.
			throw new RuntimeException("根据表名->[" + tableName + "],jndi->[" + jndi + "]获取表信息失败!");
		} finally{
			CloseUtils.close(connection);
		}
		// 表信息加入缓存
		this.reloadTable(table.getId());
		return table;
	}
	
	/**
	 * 根据表名获取数据表
	 * @param tableName
	 * @return /
	 */
	public FormTable getTableByName(String tableName) {
		return this.getTableByName(tableName, null);
	}
	
	/**
	 * 根据表名及jndi获取数据表
	 * @param tableName
	 * @param jndi
	 * @return /
	 */
	public synchronized FormTable getTableByName(String tableName, String jndi) {
		if(StringUtils.isEmpty(tableName)) return null;
		// A null jndi becomes "", and a stored null jndi also becomes "", so (name, null) matches
		// tables whose jndi is null or empty.
		if(jndi==null) jndi="";
		if (tablesMap != null && tablesMap.size() > 0) {
			Iterator<String> iter = tablesMap.keySet().iterator();
			// Linear scan over all tables, comparing name and jndi ignoring case; the first match
			// is returned.
			while (iter.hasNext()) {
				FormTable table = tablesMap.get(iter.next());
				String tmpJndi = table.getJndi();
				if(tmpJndi==null) tmpJndi = "";
				if (table != null 
						&& tableName.equalsIgnoreCase(table.getName())
						&& jndi.equalsIgnoreCase(tmpJndi))
					return table;
			}
		}
		return null;
	}
	
	/**
	 * 获取全部数据库表
	 * @return
	 */
	public synchronized Map<String, FormTable> getTablesMap() {
		// Loads all tables only when the cache is empty, and returns the live map rather than a
		// copy.
		if (tablesMap == null || tablesMap.size() == 0) {
			this.reloadTables();
		}
		return this.tablesMap;
	}
	
	/**
	 * 根据jndi获取全部数据库表
	 * @param jndi
	 * @return
	 */
	public synchronized Map<String, FormTable> getTablesMap(String jndi) {
		// An empty jndi, and below an empty stored jndi, both become the platform.jdbc.jndi
		// property or "jdbc/default", so a table with null jndi matches a call with null jndi.
		if(StringUtils.isEmpty(jndi)){
			jndi = Configuration
					.getProperty("platform.jdbc.jndi", "jdbc/default");
		}
		if (tablesMap == null || tablesMap.size() == 0) {
			this.reloadTables();
		}
		// Returns a new map holding only the matching tables.
		Map<String, FormTable> map = new HashMap<String, FormTable>();
		if (tablesMap != null && tablesMap.size() > 0) {
			Iterator<String> iter = tablesMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				FormTable table = tablesMap.get(key);
				String tempJndi = table.getJndi();
				if(StringUtils.isEmpty(tempJndi)){
					tempJndi = Configuration
					.getProperty("platform.jdbc.jndi", "jdbc/default");
				}
				if(jndi.equals(tempJndi)){
					map.put(key, table);
				}
			}
		}
		return map;
	}
	
	/**
	 * 获取全部表单
	 * @return
	 */
	public synchronized Map<String, IForm> getFormsMap() {
		// Loads all forms only when the cache is empty, and returns the live map.
		if (formsMap == null || formsMap.size() == 0) {
			this.reloadForms();
		}
		return formsMap;
	}

	/**
	 * @return /
	 */
	public Map<String, FormDefinition> getFormDefinitions() {
		// Shallow copy: the map is new but the FormDefinition objects are shared with the cache.
		return (Map)((HashMap)this.formDefsMap).clone();
	}
	
	/**
	 * @param formId
	 * @return
	 */
	public FormDefinition getFormDefinition(String formId) {
		return this.formDefsMap.get(formId);
	}
	
	/**
	 * @param formId
	 * @return
	 */
	public IForm getForm(String formId, int versionNumber) {
		// Searches the definition's versions for the matching version number and returns null if
		// none matches.
		List<IForm> forms = this.getFormDefinition(formId).getForms();
		if(forms!=null&&forms.size()>0) {
			for (IForm form:forms){
				if(form.getFormInfo().getVersionNumber().intValue()==versionNumber){
					return form;
				}
			}
		}
		return null;
	}
	
	/**
	 * @param formId
	 * @return
	 */
	public List<IForm> getForms(String formId) {
		return this.getFormDefinition(formId).getForms();
	}
	
	
	
	/**
	 * 根据表单ID或者表单ID对应的全部表单
	 * @param formId
	 * @return
	 */
	public synchronized List<IForm> getFormsByFormId(String formId) {
		// Scans every cached version; returns null for an empty form id and an empty list when no
		// version belongs to it.
		if(StringUtils.isEmpty(formId)) return null;
		List<IForm> forms = new ArrayList<IForm>();
		Iterator<String> iter = formsMap.keySet().iterator();
		while (iter.hasNext()) {
			IForm form = formsMap.get(iter.next());
			if (formId.equals(form.getFormInfo().getFormId())) {
				forms.add(form);
			}
		}
		return forms;
	}
	
	public List<String> getDatabaseTables(String jndi){
		// Returns null until reloadDatabaseTables has run for this exact jndi key.
		return this.databaseTablesMap.get(jndi);
	}
	
	public List<String> getDisplayTables(String jndi) {
		List<String> displayTables = new ArrayList<String>();
		// Registered tables use the defaulted jndi from getTablesMap, while the database list
		// below is keyed by the raw argument.
		Map<String, FormTable> tablesMap = this.getTablesMap(jndi);
		if(this.getDatabaseTables(jndi)==null){
			this.reloadDatabaseTables(jndi);
		}
		// Works on a copy, so the removals below leave the cached database list unchanged.
		List<String> databaseTables = (List)new ArrayList<String>(this.getDatabaseTables(jndi)).clone();
		
		if (tablesMap != null && tablesMap.size() > 0) {
			Iterator<String> iter = tablesMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				FormTable table = tablesMap.get(key);
				String name = table.getName();
				// Registered names are removed from the database list by exact match; registered
				// tables come first as "NAME Title" and the rest follow by bare name, e.g.
				// database [A, B] with A titled Users gives ["A Users", "B"].
				databaseTables.remove(name);
				if(!StringUtils.isEmpty(table.getTitle())){
					name += " " + table.getTitle();
				}
				displayTables.add(name);
			}
		}
		if(databaseTables!=null&&databaseTables.size()>0){
			for(String name:databaseTables){
				displayTables.add(name);
			}
		}
		return displayTables;
	}
	
	/**
	 * 更新布局信息 
	 * @param layout
	 */
	public void updateLayout(String layout) {
		FormBeanDAO dao = new FormBeanDAO();
		Connection connection = null;
		try {
			// The HTML apostrophe entity is turned back into an apostrophe before the text is
			// parsed as JSON.
			layout = layout.replace("&#39;", "'");
			connection = dao.getConnection();
			connection.setAutoCommit(false);
			 
			JSONArray jArray = JSONArray.fromObject(layout);
			for (int i = 0; i < jArray.size(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				String formId = jObject.getString("formId");
				String layoutId = jObject.getString("layoutId");
				// Type "1" maps to FIRST_TYPE and any other value to SECOND_TYPE.
				String type = "1".equals(jObject.getString("type")) ?
						LayoutType.FIRST_TYPE.toString() :LayoutType.SECOND_TYPE.toString();
				int order = jObject.getInt("order");
				String elementId1 = "";
				String elementId2 = "";
				// A missing key makes getString throw, which is ignored, leaving the element id as
				// "".
				try {
					elementId1 = jObject.getString("elementId1");
				} catch (Exception e) {
					
				}
				try {
					elementId2 = jObject.getString("elementId2");
				} catch (Exception e) {
					
				}
				// Keys are column names of T_XTGL_DTBD_BDBJ, with XH holding the layout id.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("LX", type);
				map.put("YSBH1", elementId1);
				map.put("YSBH2", elementId2);
				map.put("PXH", order);
				map.put("XH", layoutId);
				map.put("BDXH", formId);
				//判断是否有此ID
				if (layoutIdIsExist(layoutId)) {
					if (StringUtils.isEmpty(elementId1) && StringUtils.isEmpty(elementId2)) {
						dao.delete(connection, "T_XTGL_DTBD_BDBJ", map);
					} else {
						dao.update(connection, "T_XTGL_DTBD_BDBJ", map);
					}
				} else {
					if (StringUtils.isEmpty(elementId1) && StringUtils.isEmpty(elementId2)) {
						dao.delete(connection, "T_XTGL_DTBD_BDBJ", map);
					} else {
						dao.insert(connection, "T_XTGL_DTBD_BDBJ", map);
					}
				}
			}
			// All entries commit in one transaction, and any failure rolls back all of them; the
			// cached layouts are not refreshed here, so reloadLayout must run for the changes to
			// show.
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("更新布局信息时出现错误!" + e.getMessage());
		} finally {
			CloseUtils.close(connection);
		}
	}
	
	/**
	 * 根据布局ID判断是否已经存在
	 * @param layoutId
	 * @return
	 */
	private boolean layoutIdIsExist(String layoutId) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String sql = "SELECT COUNT(*) AS COUNT FROM T_XTGL_DTBD_BDBJ WHERE XH=?";
		QueryHelper queryHelper = new QueryHelper(sql);
		queryHelper.addParameter(Types.VARCHAR, layoutId);
		DynaBean dynaBean = jdbcDAO.getSingleRow(null, queryHelper);
		// COUNT goes through toString so any numeric type the driver returns can be parsed.
		if (Integer.parseInt(dynaBean.get("COUNT").toString()) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 根据key获取表单定义实体
	 * @param id
	 * @return
	 */
	public FormDefinition getFormDefinitionById(String id) {
		// Matches on the definition's getId, not on the map key (the form id), so the scan is
		// linear.
		if(this.formDefsMap!=null){
			Iterator<String> iter = this.formDefsMap.keySet().iterator();
			while (iter.hasNext()){
				FormDefinition d = this.formDefsMap.get(iter.next());
				if(id.equals(d.getId())) return d;
			}
		}
		return null;
	}
	
	/**
	 * 代码集合获取
	 * @param jndi
	 * @param subject
	 * @return
	 */
	 public List<CommonCode> getCodesByCache(String jndi,String subject) {
			// Only label and value are copied into new CommonCode objects, so the returned items
			// are separate from those the factory returned.
			List<CommonCode> codeList = new ArrayList<CommonCode>();
			List<CommonCode> list = CommonCodeFactory.getInstance().getCodeList(jndi, subject);
			if (list != null && list.size() > 0) {
				for(CommonCode code : list){
					CommonCode c = new CommonCode();
					c.setLable(code.getLable());
					c.setValue(code.getValue());
					codeList.add(c);
				}
			}
			return codeList;
	 }
	 
	 /**
		 * 从gridSql取下拉选择数据(select框、radio、checkbox)
		 * 
		 * @param jndi
		 * @param sql
		 * @return
		 */
	    public List<CommonCode> getCodesBySql(String jndi, String sql){
			 if(!StringUtils.isEmpty(sql)){
				// The HTML entities for apostrophe, less-than and greater-than, and %22, are
				// turned back into characters before the SQL runs.
				sql = sql.replaceAll("&#39;", "'").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"");
			 }
			 List<CommonCode> codeList = new ArrayList<CommonCode>();
			 JdbcDAO dao = new JdbcDAO(jndi);
			 QueryHelper query = new QueryHelper(sql);
			 List<DynaBean> datainfo = dao.getListValue(null, query);
			 if(datainfo!=null&&datainfo.size()>0){
				 for(DynaBean bean:datainfo){
					 CommonCode c = new CommonCode();
					 // The query must return DMNR for the label and DM for the value.
					 c.setLable(BeanUtils.getString(bean, "DMNR"));
					 c.setValue(BeanUtils.getString(bean, "DM"));
					 codeList.add(c);
				 }
			 }
			 return codeList;
	    }
	    
		/**
		 * 从子数据集取下拉选择数据(select框、radio、checkbox)
		 * 
		 * @param childsList
		 * @return
		 */
	    public List<CommonCode> getCodesByAssign(List<ElementChild> childsList){
	    	List<CommonCode> codeList = new ArrayList<CommonCode>();
            // A null or empty child list gives an empty code list.
            if (childsList!=null&&childsList.size()>0){
            	for(ElementChild child:childsList){
            		CommonCode c = new CommonCode();
					c.setLable(child.getDisplayedValue());
					c.setValue(child.getElementValue());
					codeList.add(c);
            	}
            }
            return codeList;
	    }
	    
	    /**
		 * 将字段变为(非)必填
		 * 
		 * @param elementId
		 * @param elementType
		 * @param isMust
		 */
		public void changeMustToElement(String elementId, String elementType,
				String isMust) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("YSBH", elementId);
			// SFBT is set to the isMust text; elementType must be an ElementType constant name, or
			// valueOf throws IllegalArgumentException; cached elements are not updated.
			map.put("SFBT", isMust);
			FormBeanDAO dao = new FormBeanDAO();
			dao.update(null, ElementType.valueOf(elementType).getTableName(),
					map);
		}
		
		/**
		 * 返回所有打印模板信息
		 * @return
		 */
		public Map<String, PrintTemplate> getPrintTemplates(){
			// Returns the live map, not a copy.
			return this.printTemplates;
		}
		
		/**
		 * 获取正文表单数据
		 * @param definition /
		 * @param stepInfo /
		 * @return /
		 */
		public Entity queryContentFormData(FormDefinition definition, WorkflowStepInfo stepInfo){
			// The row is read from the release version's table, keyed by the content form's
			// business column equal to the step's business id.
			FormTable table = definition.getReleaseForm().getTable();
			WorkflowFormInfo formInfo = stepInfo.getStepDef().getContentForm();
			String pk = formInfo.getBusinessColumn();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put(pk, stepInfo.getBusinessId());
			FormBeanDAO dao = new FormBeanDAO(table.getJndi());
			DynaBean bean = dao.getRowByKey(null, table.getName(), map);
			return new Entity(bean);
		}
		
		/**
		 * 获取操作表单数据
		 * @param definition /
		 * @param stepInfo /
		 * @return /
		 */
		public Entity queryActionFormData(FormDefinition definition, WorkflowStepInfo stepInfo, String actionId){
			// Same lookup as queryContentFormData but through getRowByColumns, and it returns null
			// when no row matches.
			FormTable table = definition.getReleaseForm().getTable();
			WorkflowFormInfo formInfo = stepInfo.getStepDef().getContentForm();
			
			// 正文表单
			String fk = formInfo.getBusinessColumn();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put(fk, stepInfo.getBusinessId());
			FormBeanDAO dao = new FormBeanDAO(table.getJndi());
			DynaBean bean = dao.getRowByColumns(null, table.getName(), map);
			if(bean != null){
				return new Entity(bean);
			}
			return null;
		}
}
