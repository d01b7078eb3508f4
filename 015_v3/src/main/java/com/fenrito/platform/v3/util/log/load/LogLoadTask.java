/*
 * A Callable that loads one batch of logs of a given type for a user, newer than a start time and
 * after a last-seen id, through the handler from LogDBLoader. After each non-empty batch it
 * records the id of the batch's last log as the new lastQueryId.
 */
package com.fenrito.platform.v3.util.log.load;

import com.fenrito.platform.v3.util.log.LogType;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.db.ILogDBHandler;
import com.fenrito.platform.v3.util.log.db.LogDBLoader;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描述：日志查询任务类<br>
 * 类名：LogLoadTask
 */
public class LogLoadTask implements Callable<List<ILog>> {

    private ILogDBHandler logDBHandler = null;
    private String userId;
    private Date startTime;
    // 最后查询ID
    private volatile String lastQueryId;
    private LogType logType;

    public LogLoadTask(String userId, Date startTime, LogType logType, String lastQueryId) {
        this.userId = userId;
        this.startTime = startTime;
        this.logType = logType;
        this.lastQueryId = lastQueryId;
    }

    @Override
    public List<ILog> call() throws Exception {
        logDBHandler = LogDBLoader.getLogDBHander();
        // The handler is fetched on every call rather than at construction, so a task always uses
        // the handler LogDBLoader returns at run time.
        List<ILog> list = logDBHandler.getLog(userId, startTime, lastQueryId, logType);
        if (list != null && list.size() > 0) {
            // Only a non-empty result moves the cursor; a null or empty batch keeps the previous
            // lastQueryId.
            this.lastQueryId = list.get(list.size() - 1).getId();
        }
        return list;
    }
}
