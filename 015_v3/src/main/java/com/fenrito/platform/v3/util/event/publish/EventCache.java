/*
 * Keeps a single, lazily loaded cache of event definitions read from T_XTGL_SJFB_SJDY, each with
 * its handlers from T_XTGL_SJFB_SJCLCX attached in PXH order. The first getInstance() call loads
 * it, reload() rebuilds it all and reloadByEventId() replaces one event. Events are indexed by
 * name in a map and kept in a list that is searched by id. init() inserts into the table any
 * configured enum events not yet cached, then reloads.
 */
package com.fenrito.platform.v3.util.event.publish;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.event.service.EventUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.DynaBean;

public class EventCache {
	private final Map<String, EventDefinition> eventsMap ; // 事件集合 
	private final List<EventDefinition> eventsList ;  // 事件集合

	private static final EventCache CACHE = new EventCache();
	/**
	 * Set by reload(), so getInstance() reads the tables only on its first call; after that the
	 * data stays as loaded until reload() is called explicitly.
	 */
	private boolean load = false;

	private EventCache() {
		this.eventsMap = new ConcurrentHashMap<String, EventDefinition>();
		this.eventsList = new ArrayList<EventDefinition>();
	}
	/**
	 * 功能描述: <p> 取得缓存类实例
	 *          </p> 
	 * @return EventCache 返回事件缓存类实例
	 */
	public static synchronized EventCache getInstance() {
		if (!CACHE.load) {
			CACHE.reload();
		}
		return CACHE;
	}

	/****
	 * 加载事件定义及事件处理操作配置
	 * 
	 */
	public synchronized void reload() {
		// Set before the queries run, so a query failure still leaves the cache marked as loaded
		// and getInstance() will not retry it.
		load = true;
		eventsMap.clear();
		eventsList.clear();
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT XH,SJMC,MKMC,SFYBZX FROM T_XTGL_SJFB_SJDY");
		List<DynaBean> list = dao.getListValue(null, query);
		if(list != null && list.size() > 0){
			// Maps event id to event name, because handler rows carry only the event id; each
			// handler is resolved from id to name to definition, and rows whose id matches no
			// loaded event are skipped.
			Map<String, String> map = new ConcurrentHashMap<String, String>();
			for(DynaBean bean : list){
				EventDefinition event = fetchEventDefinition(bean);;
				eventsMap.put(event.getName(), event);
				eventsList.add(event);
				map.put(event.getId(), event.getName());
			}
			// ORDER BY PXH makes addEventHandler receive each event's handlers in ascending order.
			query.setHql("SELECT XH,SJXH,CLCXMC,CLCXNR,SFTGYC,PXH,SFYX,BZ FROM T_XTGL_SJFB_SJCLCX ORDER BY PXH");
			list = dao.getListValue(null, query);
			if(list != null && list.size() > 0){
				for(DynaBean bean : list){
					EventHandler handler = fetchEventHandler(bean);
					String eId = handler.getEventId();
					if(map.containsKey(eId)){
						if(eventsMap.containsKey(map.get(eId))){
							EventDefinition event = eventsMap.get(map.get(eId));
							event.addEventHandler(handler);
							handler.setEvent(event);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 功能描述: <p> 根据事件ID重新加载事件
	 *          </p> 
	 * @param eventId 事件ID
	 */
	public synchronized void reloadByEventId(String eventId){
		if(StringUtils.isEmpty(eventId)){
			throw new PlatformException("不能传入空的事件Id!");
		}
		// The cached event is dropped first, so if its row no longer exists in the table, the
		// event stays out of the cache.
		EventDefinition event = getEventById(eventId);
		if(event != null){
			eventsMap.remove(event.getName());
			eventsList.remove(event);
		}
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT XH,SJMC,MKMC,SFYBZX FROM T_XTGL_SJFB_SJDY WHERE XH = ?");
		query.addParameter(Types.VARCHAR, eventId);
		DynaBean bean = dao.getSingleRow(null, query);
		if(bean != null){
			event = fetchEventDefinition(bean);
			eventsMap.put(event.getName(), event);
			eventsList.add(event);
			query.setHql("SELECT XH,SJXH,CLCXMC,CLCXNR,SFTGYC,PXH,SFYX,BZ FROM T_XTGL_SJFB_SJCLCX WHERE SJXH = ? ORDER BY PXH");
			List<DynaBean> list = dao.getListValue(null, query);
			if(list != null && list.size() > 0){
				for(DynaBean db : list){
					EventHandler handler = fetchEventHandler(db);
					event.addEventHandler(handler);
					handler.setEvent(event);
				}
			}
		}
	}
	
	private EventDefinition fetchEventDefinition(DynaBean bean){
		EventDefinition event = new EventDefinition();
		event.setId(BeanUtils.getString(bean, "XH"));
		event.setName(BeanUtils.getString(bean, "SJMC"));
		event.setModule(BeanUtils.getString(bean, "MKMC"));
		// Only the string "1" marks an event as async; a null or any other value means
		// synchronous.
		event.setAsync("1".equals(BeanUtils.getString(bean, "SFYBZX")));
		return event;
	}
	
	private EventHandler fetchEventHandler(DynaBean bean){
		EventHandler event = new EventHandler();
		event.setId(BeanUtils.getString(bean, "XH"));
		event.setEventId(BeanUtils.getString(bean, "SJXH"));
		event.setName(BeanUtils.getString(bean, "CLCXMC"));
		event.setContent(BeanUtils.getString(bean, "CLCXNR"));
		// A handler counts as valid unless SFYX is exactly "0", so a null column leaves it valid;
		// likewise only SFTGYC "1" sets skip-exception.
		event.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
		event.setRemark(BeanUtils.getString(bean, "BZ"));
		event.setSkipException("1".equals(BeanUtils.getString(bean, "SFTGYC")));
		event.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		return event;
	}

	
	public synchronized EventDefinition getEvent(String eventName){
		return eventsMap.get(eventName);
	}
	
	/**
	 * Scans the list in order and compares ids; returns null when no event has that id.
	 */
	public synchronized EventDefinition getEventById(String eventId){
		if(eventsList != null && eventsList.size() > 0){
			for(EventDefinition event : eventsList){
				if(event.getId().equals(eventId)){
					return event;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the cache's own list rather than a copy, so callers see later reloads and any change
	 * they make alters the cache.
	 */
	public synchronized List<EventDefinition> getEventsList(){
		return this.eventsList;
	}
	
	public synchronized boolean containsEvent(String name){
		return this.eventsMap.containsKey(name);
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		// Reads a comma-separated list of class names; blank entries are skipped and each name is
		// trimmed before the class is loaded.
		List<String> list = Configuration.getPropertyList("platform.event.enum", "", ",");
		if(list != null && list.size() > 0){
			Connection connection = null ;
			try {
				connection = new JdbcDAO().getConnection();
				// All inserts share one connection with auto-commit off, so either every new
				// definition is committed or the catch rolls them all back.
				connection.setAutoCommit(false);
				for(String str : list){
					if(StringUtils.isEmpty(str)){
						continue;
					}
					str = str.trim();
					Class<IEvents> cls = (Class<IEvents>)BeanUtils.loadClass(str);
					if(cls.isEnum()){
						IEvents[] events =  cls.getEnumConstants();
						for(IEvents e : events){
							// Names already cached from the table are not inserted again; each new
							// row gets a generated id.
							if(!this.containsEvent(e.getName())){
								EventDefinition eventDefinition = new EventDefinition();
								eventDefinition.setId(IDGenerator.getInstance().generate());
								eventDefinition.setName(e.getName());
								eventDefinition.setModule(e.getModule());
								eventDefinition.setAsync(e.isAsync());
								EventUtils.insertEventDefinition(connection, eventDefinition);
							}
						}
					}
				}
				connection.commit();
				// Reloads after the commit so that the newly inserted events enter the cache.
				this.reload();
			} catch (Exception e) {
				JdbcDAO.rollback(connection);
				throw new PlatformException("初始化业务事件出错!"+e.getMessage(),e);
			}finally{
				CloseUtils.close(connection);
			}
		}
	}
}
