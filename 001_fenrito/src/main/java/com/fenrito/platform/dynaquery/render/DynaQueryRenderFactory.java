/*
 * Eagerly created singleton that loads renderer definitions from a configuration table ordered by
 * PXH. Each row is turned into a renderer instance through its class name and configured from the
 * row's columns. The renderers are indexed by id and, for each data type a renderer supports,
 * added to a per-type list. reload clears and rebuilds both indexes, and find and
 * findSupportRenders read from them.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * 名称 :  列表渲染工厂.<br>
 * 
 * */
@SuppressWarnings("rawtypes")
public class DynaQueryRenderFactory {
	/**
	 * Built when the class initialises, and the constructor runs reload, so the first use of the
	 * factory queries the database.
	 */
	private final static DynaQueryRenderFactory FACTORY = new DynaQueryRenderFactory();
	
	//工厂类
	public final static DynaQueryRenderFactory getInstance(){
		return FACTORY;
	}
	//Render id->Render
	private Map<String,IDynaQueryRender> rendersMap=new HashMap<String,IDynaQueryRender>();
	//DataType->List<Render>
	private Map<DataType,List<IDynaQueryRender>> dtRendersMap= new HashMap<DataType,List<IDynaQueryRender>>();
	
	private DynaQueryRenderFactory(){
		reload();
	}

	/**重新装载*/
	public void reload(){
		JdbcDAO dao=new JdbcDAO();
		String sql="SELECT XH,XRQMC,SJLX,XRQMS,MRGS,PXH,SFYX,SXL,CJR,CJSJ,XGR,XGSJ " +
				" FROM T_ADMIN_XTGL_DTCXXRQ " +
				" ORDER BY PXH ASC";
		QueryHelper helper=new QueryHelper(sql);
		List<DynaBean> beans=dao.getListValue(null, helper);
		rendersMap.clear();
		dtRendersMap.clear();
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean bean : beans){
				IDynaQueryRender render=loadRender(bean);
				if(render!=null){
					// Rows with the same id overwrite earlier ones, so the last row in PXH order
					// wins.
					rendersMap.put(render.getId(), render);
					Set<DataType> types=render.supportTypes();
					if(types!=null){
						for(DataType t : types){
							// Rows arrive sorted by PXH, so each per-type list holds its renderers
							// in ascending PXH order.
							List<IDynaQueryRender> list=dtRendersMap.get(t);
							if(list==null){
								list=new ArrayList<IDynaQueryRender>();
								dtRendersMap.put(t, list);
							}
							list.add(render);
						}
					}
				}
			}
		}
	}
	/**根据配置记录实例化渲染器,失败时返回null*/
	private IDynaQueryRender loadRender(DynaBean bean){
		// Returns null only when instantiation fails; if a setter throws after that, the partly
		// configured instance is still returned.
		String id=BeanUtils.getString(bean, "XH");
		String impl=BeanUtils.getString(bean, "SXL");
		int order=BeanUtils.getIntValue(bean, "PXH");
		BeanUtils.getString(bean, "SJLX");
		String title=BeanUtils.getString(bean, "XRQMC");
		String description=BeanUtils.getString(bean, "XRQMS");
		String defaultParameter=BeanUtils.getString(bean, "MRGS");
		// Only the exact string "1" marks a renderer valid. Invalid renderers are still created
		// and indexed.
		boolean valid="1".equals(BeanUtils.getString(bean, "SFYX"));
		IDynaQueryRender render=null;
		try {
			render=(IDynaQueryRender)BeanUtils.loadIntstanceByClass(impl);
			render.setId(id);
			render.setTitle(title);
			render.setDefaultRenderParameter(defaultParameter);
			render.setDescription(description);
			render.setOrder(order);
			render.setValid(valid);
		} catch (Exception e) {
		}
		return render;
	}
	
	public IDynaQueryRender find(String id){
		return rendersMap.get(id);
	}

	
	public List<IDynaQueryRender> findSupportRenders(DataType type){
		// Returns null, not an empty list, for a type that no renderer supports.
		return dtRendersMap.get(type);
	}
}
