/*
 * Keeps an in-memory registry of dynamic form components loaded from table T_XTGL_DTBD_KJDY,
 * reached through one eagerly created shared instance. reload reads every row in ascending PXH
 * order and builds each component through renderComponent. It then files each component by its id
 * and under every DataType the component reports as supported. The lookup methods only read those
 * two maps, so their results reflect the last reload. Calling reload again clears both maps before
 * refilling them.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

public class ComponentFactory {

	/**
	 * 存放动态表单组件（Map的key值为组件的id值）
	 */
	private Map<String, IDynaformComponent> componentsMap = new HashMap<String, IDynaformComponent>();
	
	/**
	 * 动态表单组件可用到的字段（displaye_field）类型对应的组件（List）
	 */
	private Map<DataType, List<IDynaformComponent>> dataTypeComponentsMap = new HashMap<DataType, List<IDynaformComponent>>();
	
	/**
	 * Built when the class is initialised, so the constructor's query runs before any caller can
	 * get the instance.
	 */
	private static final ComponentFactory INSTANCE = new ComponentFactory();
	
	public static ComponentFactory getInstance(){
		return INSTANCE;
	}
	
	private ComponentFactory(){
		this.reload();
	}
	
	public void reload() {
		// Both maps are emptied first, so an empty result leaves the factory with no components
		// rather than stale ones.
		componentsMap.clear();
		dataTypeComponentsMap.clear();
		JdbcDAO dao = new JdbcDAO();
		
		String sql = "SELECT * FROM T_XTGL_DTBD_KJDY ORDER BY PXH ASC";
		QueryHelper helper = new QueryHelper(sql);
		List<DynaBean> beans = dao.getListValue(null, helper);
		if(BeanUtils.emptyCollection(beans)){
			return ;
		}
		// Every row is loaded whatever its SFYX flag. Rows with the same XH replace each other in
		// componentsMap, but each one is still added to the type lists. Rows arrive sorted by PXH,
		// so each per-type list keeps that order; for example, PXH 1, 2 and 5 stay in that order.
		for(DynaBean bean : beans){
			IDynaformComponent component = this.renderComponent(bean);
			this.componentsMap.put(component.getId(), component);
			
			List<DataType> dataTypes = component.getSupportTypes();
			if(dataTypes != null){
				for(DataType dt : dataTypes){
					List<IDynaformComponent> list = dataTypeComponentsMap.get(dt);
					if(list == null){
						list = new ArrayList<IDynaformComponent>();
						dataTypeComponentsMap.put(dt, list);
					}
					list.add(component);
				}
			}
		}
	}

	/**
	 * Copies one row's columns onto a new instance of the class named in SXL. SFYX counts as valid
	 * only when it is exactly "1", so null or "0" give false.
	 */
	private IDynaformComponent renderComponent(DynaBean bean) {
		String id = BeanUtils.getString(bean, "XH");
		String title = BeanUtils.getString(bean, "BT");
		String description = BeanUtils.getString(bean, "MS");
		String impl = BeanUtils.getString(bean, "SXL");
		String strSupportTypes = BeanUtils.getString(bean, "ZCLX");
		String format = BeanUtils.getString(bean, "GS");
		String parameter = BeanUtils.getString(bean, "CS");
		int order = BeanUtils.getIntValue(bean, "PXH");
		boolean valid = "1".equals(BeanUtils.getString(bean, "SFYX"));
		IDynaformComponent component = (IDynaformComponent) BeanUtils.loadIntstanceByClass(impl);
		component.setId(id);
		component.setTitle(title);
		component.setDescription(description);
		component.setStrSupportTypes(strSupportTypes);
		component.setFormat(format);
		component.setParameter(parameter);
		component.setOrder(order);
		component.setValid(valid);
		return component;
	}

	public IDynaformComponent getComponent(String id){
		return this.componentsMap.get(id);
	}

	public List<IDynaformComponent> getSupportComponents(DataType dataType) {
		// Returns the shared internal list itself, or null when no loaded component supports the
		// type.
		return dataTypeComponentsMap.get(dataType);
	}
	
	/**
	 * 获取form组件
	 */
	public List<IDynaformComponent> getFormComponents(DataType dataType) {
		// Unlike getSupportComponents, this always returns a new list, empty when nothing matches.
		// It holds only components whose isFormComponent is true, kept in PXH order.
		List<IDynaformComponent> list = dataTypeComponentsMap.get(dataType);
		List<IDynaformComponent> list2 = new ArrayList<IDynaformComponent>();
		if(list!=null&&list.size()>0){
			Iterator<IDynaformComponent> iter = list.iterator();
			while(iter.hasNext()){
				IDynaformComponent component = iter.next();
				if(component.isFormComponent()){
					list2.add(component);
				}
			}
		}
		return list2;
	}

	/**
	 * Scans componentsMap, a HashMap whose iteration order is not defined. Returns the first
	 * component whose parameter equals the argument, or null if none does.
	 */
	public IDynaformComponent getComponentByParameter(String parameter) {
		IDynaformComponent component = null;
		if(this.componentsMap != null){
			Set<String> set = this.componentsMap.keySet();
			for(Iterator it = set.iterator(); it.hasNext();){
				String key = (String) it.next();
				IDynaformComponent comp = this.componentsMap.get(key);
				if(parameter.equals(comp.getParameter())){
					component = comp;
					break;
				}
			}
		}
		return component;
	}
	
}
