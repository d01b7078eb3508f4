/*
 * Keeps an in-memory copy of countersign data drawn from three tables: per-step countersign info
 * keyed by step ID, and opinion groups keyed by the ID of the step that started the countersign.
 * Each group maps a step ID to its opinion, and each opinion holds its child opinions by step ID.
 * getInstance fills both maps from the database on its first call. After that, the get methods
 * reload a single key on a miss, and the remove methods drop entries so the next get reloads them.
 * Public instance methods synchronize on the single instance.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 会签信息缓存<br>
 * 本缓存只缓存以下两种数据：<br>
 * 1、步骤的会签信息<br>
 * 2、步骤的会签意见主子表，以开始会签的步骤ID为KEY，以会签意见和它的子会签意见<br>
 */
public class CountersignCache {
    /**
     * Created empty when the class loads; data arrives only through the first getInstance call.
     */
    private static CountersignCache INSTANCE = new CountersignCache();
    /**
     * Step ID (BZBH) to countersign info. Only steps that had a row are cached, so asking for a
     * step without a row queries the database again each time.
     */
    private final Map<String, CountersignInfo> infosMap;
    /**
     * Start step ID (FQHQBZBH) to a map of step ID (BZBH) to opinion. Within one group, a later
     * row with the same step ID replaces the earlier one.
     */
    private final Map<String, Map<String, CountersignOpinion>> opinionsMap;
    /**
     * Set only after both loads return, so the full read runs once; if a load throws, the flag
     * stays false and the next getInstance call tries again.
     */
    private static boolean load = false;

    public static final synchronized CountersignCache getInstance() {
        if (!load) {
            INSTANCE.loadCountersignInfos();
            INSTANCE.loadCountersignOpinions();
            load = true;
        }
        return INSTANCE;
    }

    private CountersignCache() {
        infosMap = new HashMap<String, CountersignInfo>();
        opinionsMap = new HashMap<String, Map<String, CountersignOpinion>>();
    }

    private void loadCountersignInfos() {
        JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
        String sql = "SELECT BH,BZBH,LX,ZT,JHSJ,CLR,YJHZR FROM T_WORKFLOW_HQXX";
        QueryHelper query = new QueryHelper(sql);
        List<DynaBean> beans = dao.getListValue(null, query);
        // The map is cleared only when the query returns rows, so an empty result leaves existing
        // entries in place. Rows that share a step ID collapse to the last one read.
        if (beans != null && beans.size() > 0) {
            infosMap.clear();
            for (DynaBean bean : beans) {
                if (bean != null) {
                    CountersignInfo countersignInfo = fetchCountersignInfo(bean);
                    infosMap.put(countersignInfo.getStepId(), countersignInfo);
                }
            }
        }
    }

    private void loadCountersignOpinions() {
        JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
        String sql = "SELECT BH,FQHQBZBH,BZBH,BZCLR,HQYJ FROM T_WORKFLOW_HQYJ";
        QueryHelper query = new QueryHelper(sql);
        List<DynaBean> beans = dao.getListValue(null, query);
        // Parameters are cleared before the same helper is reused for the child-table query below.
        query.clearParameters();
        // Maps opinion ID (BH) to its start step ID. It is filled while opinions are read so that
        // each child row, which carries only its parent opinion's ID in HQYJBH, can find the group
        // that holds that opinion.
        Map<String, String> tempMap = new HashMap<String, String>();
        if (beans != null && beans.size() > 0) {
            opinionsMap.clear();
            for (DynaBean bean : beans) {
                if (bean != null) {
                    CountersignOpinion opinion = fetchCountersignOpinion(bean);
                    String startStepId = opinion.getStartStepId();
                    tempMap.put(opinion.getBh(), startStepId);
                    if (!opinionsMap.containsKey(startStepId)) {
                        Map<String, CountersignOpinion> map = new HashMap<String, CountersignOpinion>();
                        map.put(opinion.getStepId(), opinion);
                        opinionsMap.put(startStepId, map);
                    } else {
                        opinionsMap.get(startStepId).put(opinion.getStepId(), opinion);
                    }
                }
            }
        }
        query.setHql("SELECT BH,HQYJBH,BZBH,BZCLR,HQYJ FROM T_WORKFLOW_HQYJZB");
        List<DynaBean> beans2 = dao.getListValue(null, query);
        if (beans2 != null && beans2.size() > 0) {
            for (DynaBean bean : beans2) {
                Map<String, CountersignOpinion> map;
                if (bean != null) {
                    String opinionId = BeanUtils.getString(bean, "HQYJBH");
                    String startStepId = tempMap.get(opinionId);
                    map = opinionsMap.get(startStepId);
                    // A child whose opinion ID was not among the loaded opinions maps to no start
                    // step, finds no group and is skipped.
                    if (map == null) {
                        continue;
                    }
                    // The group is keyed by step ID, not opinion ID, so it is scanned for the
                    // opinion whose BH matches. The child is then stored under its own step ID,
                    // replacing any earlier child with the same step ID.
                    java.util.Iterator<String> iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        CountersignOpinion opinion = map.get(key);
                        if (opinion.getBh().equals(opinionId)) {
                            CountersignOpinion.Child child = fetchCountersignOpinionChild(opinion, bean);
                            opinion.getChildren().put(child.getStepId(), child);
                        }
                    }
                }
            }
        }
    }

    private CountersignOpinion.Child fetchCountersignOpinionChild(CountersignOpinion opinion, DynaBean bean) {
        CountersignOpinion.Child child = opinion.createChild();
        child.setBh(BeanUtils.getString(bean, "BH"));
        child.setStepId(BeanUtils.getString(bean, "BZBH"));
        child.setProcessor(BeanUtils.getString(bean, "BZCLR"));
        child.setOpioion(BeanUtils.getString(bean, "HQYJ"));
        return child;
    }

    private CountersignOpinion fetchCountersignOpinion(DynaBean bean) {
        CountersignOpinion opinion = new CountersignOpinion();
        opinion.setBh(BeanUtils.getString(bean, "BH"));
        opinion.setStartStepId(BeanUtils.getString(bean, "FQHQBZBH"));
        opinion.setStepId(BeanUtils.getString(bean, "BZBH"));
        opinion.setProcessor(BeanUtils.getString(bean, "BZCLR"));
        opinion.setOpinion(BeanUtils.getString(bean, "HQYJ"));
        return opinion;
    }

    /**
     * Drops the cached entry first, then reads the one row for the step. If no row exists it
     * returns null and the step stays uncached.
     */
    public synchronized CountersignInfo loadCountersignInfo(String stepId) {
        this.infosMap.remove(stepId);
        JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
        String sql = "SELECT BH,BZBH,LX,ZT,JHSJ,CLR,YJHZR FROM T_WORKFLOW_HQXX WHERE BZBH = ?";
        QueryHelper query = new QueryHelper(sql);
        query.addParameter(Types.VARCHAR, stepId);
        DynaBean bean = dao.getSingleRow(null, query);
        if (bean != null) {
            CountersignInfo countersignInfo = fetchCountersignInfo(bean);
            this.infosMap.put(countersignInfo.getStepId(), countersignInfo);
            return countersignInfo;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds one group: it removes the group, reads the opinions started from startStepId, then
     * reads their children through a subquery on the same start step. Returns the rebuilt group,
     * or null when there are no opinion rows.
     */
    public synchronized Map<String, CountersignOpinion> loadCountersignOpinion(String startStepId) {
        this.opinionsMap.remove(startStepId);
        JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
        String sql = "SELECT BH,FQHQBZBH,BZBH,BZCLR,HQYJ FROM T_WORKFLOW_HQYJ WHERE FQHQBZBH = ?";
        QueryHelper query = new QueryHelper(sql);
        query.addParameter(Types.VARCHAR, startStepId);
        List<DynaBean> beans = dao.getListValue(null, query);
        // Clearing here leaves only the start step ID bound when the child query below adds it
        // again.
        query.clearParameters();
        if (beans != null && beans.size() > 0) {
            for (DynaBean bean : beans) {
                if (bean != null) {
                    CountersignOpinion opinion = fetchCountersignOpinion(bean);
                    if (!opinionsMap.containsKey(startStepId)) {
                        Map<String, CountersignOpinion> map = new HashMap<String, CountersignOpinion>();
                        map.put(opinion.getStepId(), opinion);
                        opinionsMap.put(startStepId, map);
                    } else {
                        opinionsMap.get(startStepId).put(opinion.getStepId(), opinion);
                    }
                }
            }
        }
        query
                .setHql("SELECT BH,HQYJBH,BZBH,BZCLR,HQYJ FROM T_WORKFLOW_HQYJZB WHERE HQYJBH IN (SELECT BH FROM T_WORKFLOW_HQYJ WHERE FQHQBZBH = ?)");
        query.addParameter(Types.VARCHAR, startStepId);
        List<DynaBean> beans2 = dao.getListValue(null, query);
        if (beans2 != null && beans2.size() > 0) {
            for (DynaBean bean : beans2) {
                Map<String, CountersignOpinion> map;
                if (bean != null) {
                    map = opinionsMap.get(startStepId);
                    // As in the full load, each child row is checked against every opinion in the
                    // group by BH.
                    java.util.Iterator<String> iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String opinionId = BeanUtils.getString(bean, "HQYJBH");
                        String key = iter.next();
                        CountersignOpinion opinion = map.get(key);
                        if (opinion.getBh().equals(opinionId)) {
                            CountersignOpinion.Child child = fetchCountersignOpinionChild(opinion, bean);
                            opinion.getChildren().put(child.getStepId(), child);
                        }
                    }
                }
            }
        }
        return this.opinionsMap.get(startStepId);
    }

    private CountersignInfo fetchCountersignInfo(DynaBean bean) {
        CountersignInfo info = new CountersignInfo();
        info.setBh(BeanUtils.getString(bean, "BH"));
        info.setStepId(BeanUtils.getString(bean, "BZBH"));
        try {
            // valueOf throws for a null or unknown LX value, and any such failure falls back to
            // PARALLEL.
            info.setType(CountersignType.valueOf(BeanUtils.getString(bean, "LX")));
        } catch (Exception e) {
            info.setType(CountersignType.PARALLEL);
        }
        info.setStatus(BeanUtils.getString(bean, "ZT"));
        info.setActivePoint(BeanUtils.getString(bean, "JHSJ"));
        String processors = BeanUtils.getString(bean, "CLR");
        List<String> processorsList = new ArrayList<String>();
        if (processors != null) {
            // CLR holds processors separated by '#'. Empty pieces and repeats are dropped and
            // first-seen order is kept, so "u1##u2#u1" gives [u1, u2]. A null CLR gives an empty
            // list.
            String[] processorsArr = processors.split("#");
            for (String processor : processorsArr) {
                if (!StringUtils.isEmpty(processor) && !processorsList.contains(processor)) {
                    processorsList.add(processor);
                }
            }
        }
        info.setProcessors(processorsList);
        info.setOpinionProcessor(BeanUtils.getString(bean, "YJHZR"));
        return info;
    }

    /**
     * 根据步骤ID获得相应的会签信息，如果缓存不存在则进行调取
     * 
     * @param stepId
     * @return
     */
    public synchronized CountersignInfo getCountersignInfo(String stepId) {
        // A miss goes to the database through loadCountersignInfo, which also caches the row when
        // one is found.
        if (this.infosMap.get(stepId) == null) {
            return this.loadCountersignInfo(stepId);
        } else {
            return this.infosMap.get(stepId);
        }
    }

    /**
     * 移除会签信息
     * 
     * @param stepId
     */
    public synchronized void removeCountersignInfo(String stepId) {
        this.infosMap.remove(stepId);
    }

    /**
     * 从缓存中移除多笔会签信息
     * 
     * @param stepIds
     *            以逗号分离，如：10000,10001,10999
     */
    public synchronized void removeCountersignInfos(String stepIds) {
        if (!StringUtils.isEmpty(stepIds)) {
            // Pieces are used as split, without trimming, so "10000, 10001" tries to remove "
            // 10001".
            String[] arr = stepIds.split(",");
            for (String stepId : arr) {
                this.infosMap.remove(stepId);
            }
        }
    }

    /**
     * 根据会签开始步骤ID得到相关的会签意见，缓存中不存在则进行调取<br>
     * 此步骤应该是开始会签的步骤ID
     * 
     * @param startStepId
     * @return
     */
    public synchronized Map<String, CountersignOpinion> getCountersignOpinions(String startStepId) {

        // The returned map is the cached group itself, so changes a caller makes to it show up in
        // later lookups.
        if (this.opinionsMap.get(startStepId) == null) {
            this.loadCountersignOpinion(startStepId);
        }
        return this.opinionsMap.get(startStepId);

    }

    /**
     * 根据步骤得到对应的会签意见
     * 
     * @return
     */
    public synchronized CountersignOpinion getCountersignOpinion(WorkflowStep step) {
        WorkflowStackTrace trace = step.getCountersignStepTrace();
        // The first entry of the step's countersign trace is the start step ID that keys the
        // opinion group.
        String startId = trace.getFirst();// 这是开始会签步骤ID
        String secondId = null;
        Map<String, CountersignOpinion> opinionsMap = this.getCountersignOpinions(startId);
        if (opinionsMap == null) {
            return null;
        }
        List<WorkflowStep> parents = step.getAllParents();
        // Searches the group's step IDs for this step's opinion. With a trace of size one, the
        // step's own ID matches directly; otherwise a key equal to any parent step's ID matches.
        // The loop stops after the first match, and because the group is a HashMap, which key is
        // found first when several match follows its iteration order.
        java.util.Iterator<String> iter = opinionsMap.keySet().iterator();// 缓存会签意见
        while (iter.hasNext()) {
            if (!StringUtils.isEmpty(secondId)) {// secondId = null 执行继续判断
                break;
            }
            String key = iter.next();
            if (trace.size() == 1 && step.getStepId().equals(key)) {
                secondId = key;
                continue;
            }
            for (WorkflowStep step2 : parents) {
                if (step2.getStepId().equals(key)) {
                    secondId = key;
                    break;
                }
            }
        }
        // When nothing matched, secondId stays null and the group is looked up by null. The nested
        // synchronized call is allowed because the lock is reentrant.
        return this.getCountersignOpinions(startId).get(secondId);
    }
}
