package com.fenrito.platform.v3.util.log.load;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.v3.util.log.LogType;
import com.fenrito.platform.v3.util.log.bean.ILog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 描述：一次用户请求查询配置信息类，该类为日志配置信息类的抽象，一次请求可配置一个或多个任务 <br>
 * 类名：LogLoadConfig
 */
public class LogLoadConfig {

    // 一次异步请求即创建一个
    private List<LogLoadTask> tasks = new ArrayList<LogLoadTask>();
    private List<Future<List<ILog>>> futures;
    private long lastReadTime;

    /**
     * 分发任务拉取日志
     * 
     * @param executor
     *            异步执行线程池
     * @param userId
     *            用户ID
     * @param startTime
     *            开始时间
     * @param configType
     *            日志配置类型
     * @param lastQueryId
     *            最后查询ID
     */
    public void start(
            // 异步执行线程池
            ExecutorService executor,
            // 用户ID,日志开始时间,查询配置,最后查询ID
            String userId, Date startTime, String configType, String lastQueryId) {
        if (StringUtils.isNotEmpty(configType)) {
            String[] configs = configType.split("#");
            for (String config : configs) {
                tasks.add(new LogLoadTask(userId, startTime, LogType.valueOf(config), lastQueryId));
            }
            // 执行
            execute(executor);
        }
    }

    /**
     * 执行读取
     * 
     * @param executor
     */
    public void execute(ExecutorService executor) {
        try {
            futures = executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * <li>说明：获取从上次拉去到当前时间所有未读的日志
     */
    @SuppressWarnings("unused")
	public List<ILog> getUnReadLogs(ExecutorService executor) {
        lastReadTime = System.currentTimeMillis();
        List<ILog> logs = new ArrayList<ILog>();
        if (futures != null) {
            for (Future<List<ILog>> future : futures) {
                List<ILog> list = null;
                try {
                    list = future.get();
                    if (list != null && list.size() > 0) {
                        logs.addAll(list);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    future.cancel(true);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    future.cancel(true);
                }
            }
            execute(executor);
        }
        return logs;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }
}
