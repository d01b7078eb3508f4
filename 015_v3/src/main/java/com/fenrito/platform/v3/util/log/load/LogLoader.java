/*
 * Keeps one LogLoadConfig per loader id in a static map and serves each caller's unread logs from
 * it, with loading done on a shared cached thread pool. A daemon timer runs a sweep that drops
 * configs whose last read is older than the clear period. The singleton is created lazily, and
 * creating it starts the sweep.
 */
package com.fenrito.platform.v3.util.log.load;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：日志读取器<br>
 * 类名：LogLoader
 */
public class LogLoader {

    // 最后查询配置与读取线程存储容器
    private static final ConcurrentHashMap<String, LogLoadConfig> maps =
            new ConcurrentHashMap<String, LogLoadConfig>();
    // 读取线程池
    private static final ExecutorService exector = Executors.newCachedThreadPool();
    // 任务队列刷新周期
    private static final int QUEUE_REFRESH_PERIOD = Integer.parseInt(Configuration.getProperty(
            "platform.logger_queue_refresh_period", "5000"));
    // 线程容器清除周期 10分钟
    private static final int CLEAR_PERIOD = Integer.parseInt(Configuration.getProperty(
            "platform.logger_clear_period", "600000"));
    /**
     * A daemon timer, so the periodic sweep does not keep the JVM alive on its own.
     */
    private Timer timer = new Timer(true);

    private static LogLoader logLoader = null;

    private LogLoader() {
        this.start();
    }

    /**
     * <li>说明：日志读取器单例方法
     */
    public static synchronized LogLoader getInstance() {
        if (logLoader == null) {
            logLoader = new LogLoader();
        }
        return logLoader;
    }

    /**
     * <li>说明：启动日志读取器并同时执行线程容器定时扫描程序，清除过期的线程容器
     */
    public void start() {
        // The sweep runs immediately and then every QUEUE_REFRESH_PERIOD ms (default 5000), so a
        // stale config is removed between 10 and about 10 minutes 5 seconds after its last read
        // with the defaults.
        timer.scheduleAtFixedRate(new LoadConfigClearTask(), 0, QUEUE_REFRESH_PERIOD);
    }

    public List<ILog> getLogList(String loaderId, String userId, Date startTime, String configType,
            String reset, String lastQueryId) {
        // A config is created when the loader id is unknown or reset is "true". A reset also
        // clears lastQueryId, so loading restarts from startTime alone.
        if (!maps.containsKey(loaderId)
                || (StringUtils.isNotEmpty(reset) && "true".equals(reset))) {
            LogLoadConfig config = new LogLoadConfig();
            maps.put(loaderId, config);
            if (StringUtils.isNotEmpty(reset) && "true".equals(reset)) {
                lastQueryId = "";
            }
            // Loading runs on the shared pool; getUnReadLogs then returns whatever this loader has
            // not yet handed out.
            config.start(exector, userId, startTime, configType, lastQueryId);
        }
        return maps.get(loaderId).getUnReadLogs(exector);
    }

    /**
     * 调度器，按任务队列刷新周期扫描配置对象列表，超过清除周期未被读取即认为已经过期，移除
     * 
     */
    class LoadConfigClearTask extends TimerTask {
        @Override
        public void run() {
            Iterator<String> iterator = maps.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                LogLoadConfig config = maps.get(key);
                long lastReadTime = config.getLastReadTime();
                // A config whose lastReadTime is 0 or less is never removed here. Removing through
                // the map while iterating its key set is allowed for ConcurrentHashMap.
                if (lastReadTime > 0
                        && System.currentTimeMillis() - lastReadTime > CLEAR_PERIOD) {
                    config = null;
                    maps.remove(key);
                }
            }
        }
    }
}
