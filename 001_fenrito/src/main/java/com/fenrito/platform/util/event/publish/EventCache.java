/*
 * Keeps every event definition from the event definition table, with its handler rows attached, in
 * one instance that is loaded on the first getInstance call. reload rebuilds everything from two
 * queries, and reloadByEventId replaces a single event and its handlers. init writes definitions
 * for configured enum constants missing from the cache, then reloads. Lookups by name go through a
 * concurrent map without locking, while the list used for lookups by id and for listing is touched
 * only under the instance lock.
 */
package com.fenrito.platform.util.event.publish;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.event.service.EventUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * Title: EventCache.java
 * </p>
 * 
 * <p>
 * Description: 事件与事件处理程序缓存
 * </p>
 * 
 */
public class EventCache {

    // 存储事件定义对象信息（key 事件名称，value 事件定义对象信息）
    private final Map<String, EventDefinition> eventsMap = new ConcurrentHashMap<String, EventDefinition>();

    /**
     * Kept next to the map for lookup by id and for listing; it is changed only inside the
     * synchronized reload methods, and getEventsList hands out a copy of it.
     */
    private final List<EventDefinition> eventsList = new ArrayList<EventDefinition>();

    // 事件内存对象
    private static final EventCache CACHE = new EventCache();

    // 是否已经初始化
    private static boolean load = false;

    /**
     * Private so the only instance is CACHE.
     */
    private EventCache() {

    }

    /**
     * The first load runs under the class lock; if reload throws, load stays false and the next
     * call tries again.
     */
    public static synchronized EventCache getInstance() {
        if (!load) {
            CACHE.reload();
            load = true;
        }
        return CACHE;
    }

    /**
     * <p>
     * Description: 重新加载所有事件
     * </p>
     */
    public synchronized void reload() {
        // A separate map is filled and merged in at the end, so lookups by name during a reload
        // keep seeing the previous definitions; the list is cleared at once, but it is read only
        // under this instance lock.
        Map<String, EventDefinition> loaded = new HashMap<String, EventDefinition>();
        eventsList.clear();
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper(
            "SELECT XH,SJMC,MKMC,SFYBZX FROM T_XTGL_SJFB_SJDY");
        List<DynaBean> list = dao.getListValue(null, query);
        if (list != null && list.size() > 0) {
            // 存储事件标识与名称关系（key 事件标识，value 事件名称）
            Map<String, String> map = new ConcurrentHashMap<String, String>();
            for (DynaBean bean : list) {
                EventDefinition event = fetchEventDefinition(bean);
                loaded.put(event.getName(), event);
                eventsList.add(event);
                // The id-to-name map lets handler rows, which refer to their event by id, find the
                // definition; if two rows share a name, the later one wins in loaded while both
                // stay in eventsList.
                map.put(event.getId(), event.getName());
            }
            // Handlers come ordered by PXH, so each event's handler list is built in execution
            // order; a row whose SJXH matches no definition is dropped.
            query
                .setHql("SELECT XH,SJXH,CLCXMC,CLCXNR,"
                    + "SFTGYC,PXH,SFYX,BZ FROM T_XTGL_SJFB_SJCLCX ORDER BY PXH");
            list = dao.getListValue(null, query);
            if (list != null && list.size() > 0) {
                for (DynaBean bean : list) {
                    EventHandler handler = fetchEventHandler(bean);
                    String eId = handler.getEventId();
                    if (map.containsKey(eId)) {
                        if (loaded.containsKey(map.get(eId))) {
                            EventDefinition event = loaded.get(map.get(eId));
                            event.addEventHandler(handler);
                            handler.setEvent(event);
                        }
                    }
                }
            }
        }
        // putAll then retainAll brings the map to the loaded set without a moment where it is
        // empty: old {A, B} and loaded {B, C} pass through {A, B, C} to {B, C}.
        eventsMap.putAll(loaded);
        eventsMap.keySet().retainAll(loaded.keySet());
    }

    /**
     * <p>
     * Description: 根据事件标识重新加载事件定义
     * </p>
     * 
     * @param eventId
     *            事件ID
     */
    public synchronized void reloadByEventId(String eventId) {
        if (StringUtils.isEmpty(eventId)) {
            throw new PlatformException("不能传入空的事件Id!");
        }
        // The old entry is found by id and removed under its old name; if the row no longer exists
        // in the table, nothing is put back and the event stays removed.
        EventDefinition event = getEventById(eventId);
        if (event != null) {
            // 查找原有事件并删除
            eventsMap.remove(event.getName());
            eventsList.remove(event);
        }
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper(
            "SELECT XH,SJMC,MKMC,SFYBZX FROM T_XTGL_SJFB_SJDY WHERE XH = ?");
        query.addParameter(Types.VARCHAR, eventId);
        DynaBean bean = dao.getSingleRow(null, query);
        if (bean != null) {// 说明此事件存在于事件表中
            // 以最新的状态加入此事件
            event = fetchEventDefinition(bean);
            // Keyed by the current name, so a renamed event no longer answers to its former name.
            eventsMap.put(event.getName(), event);
            eventsList.add(event);

            // 再加载事件对应的事件处理程序
            query
                .setHql("SELECT XH,SJXH,CLCXMC,CLCXNR,"
                    + "SFTGYC,PXH,SFYX,BZ FROM T_XTGL_SJFB_SJCLCX WHERE SJXH = ? ORDER BY PXH");
            List<DynaBean> list = dao.getListValue(null, query);
            if (list != null && list.size() > 0) {
                for (DynaBean db : list) {
                    EventHandler handler = fetchEventHandler(db);
                    event.addEventHandler(handler);
                    handler.setEvent(event);
                }
            }
        }
    }

    /*
     * 转换事件定义信息
     */
    private EventDefinition fetchEventDefinition(DynaBean bean) {
        EventDefinition event = new EventDefinition();
        event.setId(BeanUtils.getString(bean, "XH"));
        event.setName(BeanUtils.getString(bean, "SJMC"));
        event.setModule(BeanUtils.getString(bean, "MKMC"));
        // Only the string "1" marks an event asynchronous; any other value, null included, means
        // synchronous.
        event.setAsync("1".equals(BeanUtils.getString(bean, "SFYBZX")));
        return event;
    }

    /*
     * 转换事件处理程序信息
     */
    private EventHandler fetchEventHandler(DynaBean bean) {
        EventHandler event = new EventHandler();
        event.setId(BeanUtils.getString(bean, "XH"));
        event.setEventId(BeanUtils.getString(bean, "SJXH"));
        event.setName(BeanUtils.getString(bean, "CLCXMC"));
        event.setContent(BeanUtils.getString(bean, "CLCXNR"));
        // Validity defaults to true, so only the exact string "0" disables a handler, while
        // skipping exceptions needs an explicit "1".
        event.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
        event.setRemark(BeanUtils.getString(bean, "BZ"));
        event.setSkipException("1".equals(BeanUtils.getString(bean, "SFTGYC")));
        event.setOrder(BeanUtils.getIntValue(bean, "PXH"));
        return event;
    }

    /*
     * 根据事件名称返回事件定义对象
     */
    public EventDefinition getEvent(String eventName) {
        // Reads the concurrent map without the instance lock, so it can run while a reload holds
        // that lock.
        return eventsMap.get(eventName);
    }

    /**
     * <p>
     * Description: 根据事件ID获取事件定义
     * </p>
     * 
     * @param eventId
     *            事件ID
     * @return 事件定义
     */
    public synchronized EventDefinition getEventById(String eventId) {
        // Linear scan that returns the first definition whose id equals eventId, or null.
        if (eventsList != null && eventsList.size() > 0) {
            for (EventDefinition event : eventsList) {
                if (event.getId().equals(eventId)) {
                    return event;
                }
            }
        }
        return null;
    }

    public synchronized List<EventDefinition> getEventsList() {
        // A copy, so callers can iterate it while a reload changes the cache.
        return new ArrayList<EventDefinition>(this.eventsList);
    }

    /**
     * <p>
     * Description: 判断事件是否存在
     * </p>
     * 
     * @param name
     *            事件名称
     * @return 事件是否存在
     */
    public boolean containsEvent(String name) {
        return eventsMap.containsKey(name);
    }

    /**
     * <p>
     * Description: 初始化事件定义VO
     * </p>
     */
    public void init() {
        // The property holds comma-separated enum class names; blank entries are skipped and the
        // rest are trimmed.
        List<String> list = Configuration.getPropertyList(
            "platform.event.enum", "", ",");
        if (list != null && list.size() > 0) {
            Connection connection = null;
            try {
                connection = new JdbcDAO().getConnection();
                // All inserts share one transaction, so on any failure the rollback below discards
                // every definition written so far.
                connection.setAutoCommit(false);
                for (String str : list) {
                    if (StringUtils.isEmpty(str)) {
                        continue;
                    }
                    str = str.trim();
                    Class<IEvents> cls = BeanUtils.loadClass(str);
                    // A class that is not an enum is passed over without an error.
                    if (cls.isEnum()) {
                        IEvents[] events = cls.getEnumConstants();
                        for (IEvents e : events) {
                            // Presence is checked by name against the loaded map, so running init
                            // again does not insert a name already cached; each new definition
                            // gets a generated id.
                            if (!containsEvent(e.getName())) {
                                EventDefinition eventDefinition = new EventDefinition();
                                eventDefinition.setId(IDGenerator.getInstance()
                                    .generate());
                                eventDefinition.setName(e.getName());
                                eventDefinition.setModule(e.getModule());
                                eventDefinition.setAsync(e.isAsync());
                                EventUtils.insertEventDefinition(connection,
                                    eventDefinition);
                            }
                        }
                    }
                }
                connection.commit();
                // 重新装载
                reload();
            } catch (Exception e) {
                JdbcDAO.rollback(connection);
                throw new PlatformException("初始化业务事件出错!" + e.getMessage(), e);
            } finally {
                CloseUtils.close(connection);
            }
        }
    }
}
