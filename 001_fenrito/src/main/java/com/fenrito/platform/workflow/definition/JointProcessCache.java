/*
 * Keeps an in-memory map from step id to the joint-processing (会签) info read from T_WORKFLOW_HBXX,
 * shared through one lazily filled instance. The first getInstance call loads every row. After
 * that, getJointProcessInfo serves hits from the map and reloads just one step on a miss. The
 * remove methods drop entries, so the next read goes back to the database. Every public instance
 * method is synchronized on the instance, so map changes happen one at a time.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 流程会签缓存，用于缓存定义的会签节点信息
*
 */
public class JointProcessCache {
	/**
	 * 会签缓存单例
	 */
	private static JointProcessCache INSTANCE = new JointProcessCache();
	/**
	 * 缓存会签信息的Map
	 */
	private final Map <String,JointProcessInfo> infosMap = new HashMap<String, JointProcessInfo>();
	/**
	 * 是否加载会签信息
	 */
	private static boolean load = false;
	/**
	 * 获取会签缓存实例
     */
	public static final synchronized JointProcessCache getInstance(){
		// The flag is set only after loading returns, so if the load throws, the next call tries
		// the full load again.
		if(!load){
			INSTANCE.loadJointProcessInfos();
			load = true;
		}
		return INSTANCE;
	}	
	/**
	 * 构造函数。
	 * 
	 */
	private JointProcessCache() {
		
	}
	/**
	 *初始化加载数据
	 */
	private void loadJointProcessInfos(){
		// A null step id makes the query read the whole table and clear the map first; the value
		// returned for the null key is ignored.
		loadJointProcessInfo(null);
	}	
	/**
	 * 加载会签处理人员信息
	 * @param stepId 步骤编号
	 */
	private void loadJointProcessInfos(String stepId){	    	    
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		String sql = "SELECT BH,BZBH,CLR,SFXYHZ,YJHZR FROM T_WORKFLOW_HBXX";
		// With a step id, only rows for that step are read; the same emptiness test guards both
		// the SQL suffix and the bound parameter, so the two stay in step.
		if(!StringUtils.isEmpty(stepId)){
			sql += " WHERE BZBH = ?";
		}
		QueryHelper query = new QueryHelper(sql);
		if(!StringUtils.isEmpty(stepId)){
			query.addParameter(Types.VARCHAR, stepId);
		}
		List <?> beans = dao.getListValue(null,	query);
		// When no rows come back the map is left untouched, so an existing entry for that step is
		// kept rather than removed.
		if(beans != null && beans.size() > 0){
			if(!StringUtils.isEmpty(stepId)){
				infosMap.remove(stepId);
			}else
				infosMap.clear();
			for(Object obj : beans){
				DynaBean bean = (DynaBean)obj;
				if(bean != null){
					JointProcessInfo info = fetchJointProcessInfo(bean);
					// Rows are keyed by step id, so if several rows share one BZBH the last one
					// read wins.
					infosMap.put(info.getStepId(), info);
				}
			}
		}
	}
	/**
	 * 把会签节点信息表中的DynaBean对象转换成Java对象
	 * @param bean 会签节点信息表中的DynaBean对象
	 * @return 转换得到的会签信息对象
	 */
	private JointProcessInfo fetchJointProcessInfo(DynaBean bean){
		JointProcessInfo info = new JointProcessInfo();
		info.setId(BeanUtils.getString(bean,"BH"));
		info.setStepId(BeanUtils.getString(bean,"BZBH"));
		String processors = BeanUtils.getString(bean, "CLR");
		List <String> processorsList = new ArrayList <String> ();
		// Example: "u1#u2##u1" yields [u1, u2], since empty pieces and repeats are dropped and
		// first-seen order is kept.
		if(processors != null){
			String []processorsArr = processors.split("#");
			for(String processor:processorsArr){
				if(!StringUtils.isEmpty(processor) && !processorsList.contains(processor)){
					processorsList.add(processor);
				}
			}
		}
		info.setProcessors(processorsList);
		// Only the exact string "1" marks collection as required; null or any other value gives
		// false.
		info.setCollect("1".equals(BeanUtils.getString(bean, "SFXYHZ")));
		info.setOpinionProcessor(BeanUtils.getString(bean, "YJHZR"));
		return info;
	}
	/**
	 * 以追加的方式加载会签信息
	 * @param stepId 步骤编号
	 * @return 会签信息对象
	 */
	public synchronized JointProcessInfo loadJointProcessInfo(String stepId){
		loadJointProcessInfos(stepId);
		// Returns null when the database has no row for the step.
		return infosMap.get(stepId);
	}	
	/**
	 * 更加步骤编号获取流程会签信息，如果缓存中存在这个会签信息，则直接获取，
	 * 如果缓存中不存在这个会签信息，则从数据库中加载会签信息到缓存中，并返回
	 * @param stepId 步骤编号
	 * @return 会签信息
	 */
	public synchronized JointProcessInfo getJointProcessInfo(String stepId){
		// Null results are never cached, so each lookup of a step with no row queries the database
		// again.
		if(infosMap.get(stepId) == null){
			return loadJointProcessInfo(stepId);
		}else	
			return infosMap.get(stepId);
	}
	/**
	 * 删除会签数据
	 * @param stepId 步骤编号
	 */
	public synchronized void removeCountersignInfo(String stepId){
		infosMap.remove(stepId);
	}
	/**
	 * 批量删除会签信息
	 * @param stepIds 步骤编号列表
	 */
	public synchronized void removeJointProcessInfos(String stepIds){
		if(!StringUtils.isEmpty(stepIds)){
			// Ids are split on commas without trimming, so "a, b" removes "a" and " b".
			String []arr = stepIds.split(",");
			for(String stepId : arr){
				infosMap.remove(stepId);
			}
		}
	}
}
