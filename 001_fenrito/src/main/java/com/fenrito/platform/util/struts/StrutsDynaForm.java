/*
 * A Struts ActionForm that also serves as a DynaBean by passing every get, set, contains and
 * remove through to one Entity. Typed getters read the raw property and convert it, falling back
 * to an empty string, zero or null. reset empties the entity, and the copyProperties overloads
 * fill it from a DynaBean or a Map. FormConfig and DataTable are only held here through their
 * setters. KEYWORDS lists the reserved request keys method and pagePath, which isKeyWord tests.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.io.Serializable;
import java.sql.Clob;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class StrutsDynaForm extends ActionForm implements DynaBean, Serializable {
	private static final long serialVersionUID = 5096953693163473812L;
	/**
	 * A mutable static set filled once in the static block below and shared by all instances.
	 */
	public static final Set<String> KEYWORDS = new HashSet<String>();
	public static final String PAGE_URI = "pagePath";
	public static final String METHOD = "method";
	
	static {
		KEYWORDS.add(METHOD);
		KEYWORDS.add(PAGE_URI);
	}
	
	protected Entity entity;
	
	protected int page = 0;
	
	private FormConfig config = null;//表单控制器
	
	private DataTable table = null;//表单映射的数据表
	
	public StrutsDynaForm() {
		this.entity = new Entity();
	}
	
	/**
	 * A null bean gives an empty Entity; otherwise the Entity is built from the bean's properties.
	 */
	public StrutsDynaForm(DynaBean bean) {
		if(bean == null) {
			this.entity = new Entity();
		} else {
			this.entity = new Entity(bean);
		}
	}
	/*----------------begin DynaBean---------------*/
	public Object get(String name, int index) {
		return this.entity.get(name, index);
	}
	
	/**
	 * Returns the Entity object itself, so changes made through the map change this form's values.
	 */
	public Map getMap() {
		return this.entity;
	}
	
	/*
	 * 创建一个新的索引Bean
	 */
	protected DynaBean newIndexedBean(String name) {
		// The name is ignored; each call gives a new, empty LazyDynaBean.
		return new LazyDynaBean();
	}
	
	public DynaClass getDynaClass() {
		return this.entity.getDynaClass();
	}
	
	public Object get(String name) {
		return this.entity.get(name);
	}
	
	public Object get(String name, String key) {
		return this.entity.get(name, key);
	}
	
	public void set(String name, Object value) {
		this.entity.set(name, value);
	}
	
	public void set(String name, int index, Object value) {
		this.entity.set(name, index, value);
	}

	public void set(String name, String key, Object value) {
		this.entity.set(name, key, value);
	}
	
	public boolean contains(String name, String key) {
		return this.entity.contains(name, key);
	}
	
	public void remove(String name, String key) {
		this.entity.remove(name, key);
	}
	/**------------get value begin ---------------*/
	public String getString(String property) {
		Object val = this.entity.get(property);
		try {
			// A Clob is read through PowerELFuncUtil.mClob; if that throws, the trace is printed
			// and "" is returned.
			if(val instanceof Clob){
				return PowerELFuncUtil.mClob(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return val == null ? "" : val.toString();
	}
	
	/**
	 * @return 默认为0
	 */
	public int getIntValue(String property) {
		Object o = this.entity.get(property);
		if(o == null) {
			return 0;
		} else if(o instanceof Number) {
			// Numbers are truncated by intValue, so 3.9 gives 3.
			return ((Number)o).intValue();
		} else {
			// Other values are parsed from their string form, and a null parse result becomes 0.
			Integer d = NumericUtils.parseInteger(o.toString());
			return d == null ? 0 : d.intValue();
		}
	}
	
	public Integer getInteger(String property) {
		Object o = this.entity.get(property);
		if(o == null) {
			// Unlike getDateValue, a missing property gives 0 here rather than null.
			return Integer.valueOf(0);
		} else if(o instanceof Number) {
			return Integer.valueOf(((Number)o).intValue());
		} else {
			Integer d = NumericUtils.parseInteger(o.toString());
			return d == null ? 0 : d.intValue();
		}
	}
	
	/**
	 * @return 默认为0
	 */
	public float getFloatValue(String property) {
		Object o = this.entity.get(property);
		if(o == null) {
			return 0;
		} else if(o instanceof Number) {
			return ((Number)o).floatValue();
		} else {
			// The string is parsed as a double and then narrowed to float.
			Double d = NumericUtils.parseDouble(o.toString());
			return d == null ? 0 : d.floatValue();
		}
	}

	/**
	 * @return 默认返回null
	 */
	public Date getDateValue(String property) {
		Object o = this.entity.get(property);
		if(o == null) {
			return null;
		} else if(o instanceof Date) {
			return (Date)o;
		}if(o instanceof Calendar) {
			return ((Calendar)o).getTime();
		} else {
			return DateUtils.parseDate(o.toString());
		}
	}
	/**
	 * 判断是否为系统参数
	 */
	public static boolean isKeyWord(String key) {
		return KEYWORDS.contains(key);
	}
	
	public String getPagePath() {
		return this.getString(PAGE_URI);
	}
	
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Clearing the entity stops values from an earlier request from staying in the form when
		// it is reused.
		if(this.entity != null) this.entity.clear();
	}

	public FormConfig getConfig() {
		return config;
	}

	public void setConfig(FormConfig config) {
		this.config = config;
	}

	public DataTable getTable() {
		return table;
	}

	public void setTable(DataTable table) {
		this.table = table;
	}
	
	/*
	 * 拷贝参数
	 */
	@SuppressWarnings("unchecked")
	public void copyProperties(DynaBean bean){
		if(bean == null) return;
		// Wrapping the bean as a Map lets the Map overload do the copy; a null bean leaves the
		// form unchanged.
		DynaBeanMapDecorator dbmd = new DynaBeanMapDecorator(bean);
		copyProperties((Map) dbmd);
	}
	
	/*
	 * 拷贝参数
	 */
	public void copyProperties(Map dbmd){
		this.entity.copyProperties(dbmd);
	}
	
}
