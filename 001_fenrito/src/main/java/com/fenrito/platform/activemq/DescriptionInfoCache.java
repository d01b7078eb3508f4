package com.fenrito.platform.activemq;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * @ClassName: DescriptionInfoCache
 */
public class DescriptionInfoCache {

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Created lazily on the first getInstance call, and that call also runs the constructor's
	 * database load.
	 */
	private static DescriptionInfoCache instance;
	
	private JdbcDAO dao;
	
	private Map<String, TopicDescription> topicMap;
	
	private Map<String, QueueDescription> queueMap;
	
	/**
	 * @Title: DescriptionInfoCache
	 */
	private DescriptionInfoCache() {
		topicMap = new HashMap<String, TopicDescription>();
		queueMap = new HashMap<String, QueueDescription>();
		this.dao = new JdbcDAO(Configuration.getProperty("platform.activemq.dataSource", ""));
		// Topics and queues are loaded before the instance is returned, so both maps are filled
		// once construction finishes. A null connection leaves the choice of connection to the
		// DAO.
		this.load(null);
	}
	
	public static DescriptionInfoCache getInstance(){
		if(null==instance){
			instance = new DescriptionInfoCache();
		}
		return instance;
	}

	public Map<String, TopicDescription> getTopicMap() {
		return topicMap;
	}
	
	/**
	 * With forceUpdate, the whole topic map is rebuilt from the table before it is returned. The
	 * same map object is returned each time, so earlier references see the reload.
	 */
	public Map<String, TopicDescription> getTopicMap(boolean forceUpdate) {
		if(forceUpdate){
			loadTopic(null);
		}
		return topicMap;
	}

	public Map<String, QueueDescription> getQueueMap() {
		return queueMap;
	}
	
	public Map<String, QueueDescription> getQueueMap(boolean forceUpdate) {
		if(forceUpdate){
			loadQueue(null);
		}
		return queueMap;
	}

	//加载所有主题队列信息到缓存中
	private void load(Connection c){
		this.loadTopic(c);
		this.loadQueue(c);
	}
	
	//加载所有的topic
	private void loadTopic(Connection c){
		log.info("加载所有主题");
		// The map is cleared first, so a topic deleted from the table is gone after a reload.
		topicMap.clear();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_TOPIC");
		List<DynaBean> l = dao.getListValue(c,helper);
		if(null != l){
			for(DynaBean db : l){
				TopicDescription topic =  new TopicDescription();
				topic.setXh((String)db.get("XH"));
				topic.setBz((String)db.get("ZTBZ"));
				topic.setMc((String)db.get("ZTMC"));
				// PXH must be non-null and arrive as BigDecimal. intValue drops any fraction, so
				// 2.7 becomes 2.
				topic.setPxh(((BigDecimal)db.get("PXH")).intValue());
				// Keyed by ZTBZ, so if two rows share a ZTBZ, the one read last wins.
				topicMap.put(topic.getBz(), topic);
			}
		}
	}
	
	//加载所有的queue
	private void loadQueue(Connection c){
		log.info("加载所有队列");
		queueMap.clear();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_QUEUE");
		List<DynaBean> l = dao.getListValue(c, helper);
		if(null != l){
			for(DynaBean db : l){
				QueueDescription queue =  new QueueDescription();
				queue.setXh((String)db.get("XH"));
				queue.setBz((String)db.get("DLBZ"));
				queue.setMc((String)db.get("DLMC"));
				queue.setPxh(((BigDecimal)db.get("PXH")).intValue());
				// Keyed by DLBZ, with the same last-row-wins rule as topics.
				queueMap.put(queue.getBz(), queue);
			}
		}
	}
	
	private TopicDescription loadTopic(Connection conn, String topicBZ){
		log.info(String.format("加载主题[%1$s]",topicBZ));
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_TOPIC WHERE ZTBZ = ?");
		helper.addParameter(Types.VARCHAR, topicBZ);
		DynaBean db = dao.getSingleRow(conn, helper);
		// The single-row lookup never touches the map. It returns null when no row matches.
		if(null == db){
			log.info(String.format("主题不存在[%1$s]",topicBZ));
			return null;
		}
		TopicDescription topic =  new TopicDescription();
		topic.setXh((String)db.get("XH"));
		topic.setBz((String)db.get("ZTBZ"));
		topic.setMc((String)db.get("ZTMC"));
		topic.setPxh(((BigDecimal)db.get("PXH")).intValue());
		return topic;
	}
	
	private QueueDescription loadQueue(Connection conn, String queueBz){
		log.info(String.format("加载队列[%1$s]",queueBz));
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_QUEUE WHERE DLBZ = ?");
		helper.addParameter(Types.VARCHAR, queueBz);
		DynaBean db = dao.getSingleRow(conn, helper);
		if(null == db){
			log.info(String.format("队列不存在[%1$s]",queueBz));
			return null;
		}
		QueueDescription queue =  new QueueDescription();
		queue.setXh((String)db.get("XH"));
		queue.setBz((String)db.get("DLBZ"));
		queue.setMc((String)db.get("DLMC"));
		queue.setPxh(((BigDecimal)db.get("PXH")).intValue());
		return queue;
	}	
	
	/**
	 * 查找缓存中的主题，如果没有则去数据库中查询
	 * @param bz
	 * @return
	 */
	public TopicDescription getTopicDescription(String bz){
		log.info(String.format("获取主题[%1$s]",bz));
		TopicDescription topic = topicMap.get(bz);
		// On a miss, the database is queried. A found row is cached under the requested key, but a
		// missing one is not, so unknown keys hit the database on every call.
		if(null == topic){
			topic = this.loadTopic(null,bz);
			if(null != topic){
				topicMap.put(bz, topic);
			}
		}
		return topic;
	}
	
	/**
	 * 查找缓存中的主题，如果没有则去数据库中查询
	 * @param bz
	 * @param forceUpdate
	 * @return
	 */
	public TopicDescription getTopicDescription(String bz, boolean forceUpdate){
		// forceUpdate skips the cache. If no row is found it returns null and leaves any existing
		// map entry in place.
		if(forceUpdate){
			log.info(String.format("强制更新并获取主题[%1$s]",bz));
			TopicDescription topic = this.loadTopic(null, bz);
			if(null != topic){
				topicMap.put(bz, topic);
			}
			return topic;
		}
		return this.getTopicDescription(bz);
	}
	
	/**
	 * 查找缓存中的消息队列，如果没有则去数据库中查找
	 * @param bz
	 * @return
	 */
	public QueueDescription getQueueDescription(String bz){
		log.info(String.format("获取队列[%1$s]",bz));
		QueueDescription queue = queueMap.get(bz);
		if(null == queue){
			queue = this.loadQueue(null,bz);
			if(null!=queue){
				queueMap.put(bz, queue);
			}
		}
		return queue;
	}
	
	public QueueDescription getQueueDescription(String bz, boolean forceUpdate){
		if(forceUpdate){
			log.info(String.format("强制更新并获取队列[%1$s]",bz));
			QueueDescription queue = this.loadQueue(null, bz);
			if(null!=queue){
				queueMap.put(bz, queue);
			}
			return queue;
		}
		return this.getQueueDescription(bz);
	}
}
