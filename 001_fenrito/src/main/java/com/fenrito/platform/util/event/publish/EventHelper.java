/*
 * Publishes one named event. The constructor resolves the definition from EventCache, callers add
 * parameters, and publish either runs the handlers on this thread or queues an EventTask with the
 * current ActionHelper. publishEvent evaluates each handler script in one ScriptEngine over one
 * connection and transaction, records each handler's outcome in an EventLog, and commits unless a
 * handler failed without skip. Scripts report messages and the continue flag through the shared
 * EventResult, and complete records that the run has ended.
 */
package com.fenrito.platform.util.event.publish;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.event.service.EventUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.thread.ThreadFactory;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;

/**
 * <p>
 * Title: EventHelper.java
 * </p>
 * 
 * <p>
 * Description: 事件发布类
 * </p>
 * 
 */
public class EventHelper {

    // 事件名称
    private String eventName;
    // 事件定义
    private EventDefinition event = null;
    // 事件参数
    private Entity parameters = new Entity();
    // 事件监听返回结果
    private EventResult result = new EventResult();
    // 是否启用跟踪
    private boolean trace = false;
    // 是否执行完成
    private boolean complete = false;

    /**
     * 构造函数
     * 
     * @param eventName
     *            事件名称
     */
    public EventHelper(String eventName) {
        if (StringUtils.isEmpty(eventName)) {
            throw new PlatformException("不能设置空的事件名称!");
        }
        this.eventName = eventName;
        // Resolved once, so a later cache reload does not change the definition this instance
        // publishes.
        event = EventCache.getInstance().getEvent(this.eventName);
        if (event == null) {
            throw new PlatformException("根据事件名称，没有获取到事件配置信息!");
        }
        result.setEvent(event);
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * <p>
     * Description: 增加一个事件参数
     * </p>
     * 
     * @param name
     *            参数名称
     * @param value
     *            参数值
     */
    public void addParameter(String name, Object value) {
        // Parameters are also bound into the script engine by name when the handlers run.
        parameters.put(name, value);
    }

    /**
     * <p>
     * Description: 开启事件流程跟踪记录日志详细信息
     * </p>
     * 
     * @param trace
     *            是否启用事件跟踪
     */
    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    /**
     * <p>
     * Description: 是否已开始启动事件跟踪功能
     * </p>
     * 
     * @return 是否已开始启动事件跟踪功能
     */
    public boolean isTrace() {
        return trace;
    }

    /**
     * <p>
     * Description: 发布事件 当事件执行完成后，只会有本方法返回异步执行流程标识返回
     * </p>
     * 
     * @return 事件监听异步执行流程标识(用户可以通过此标识，去系统查询事件执行流程的执行时间及执行结果)
     */
    public String publish() {
        if (event == null) {
            throw new PlatformException("不能发布空事件!");
        }
        String flag = null;
        // 检测是否启用了事件跟踪功能，若启用则生成异步标识
        if (trace) {
            // Without tracing, flag stays null; that null goes to the pool and is returned to the
            // caller.
            flag = IDGenerator.getInstance().generate();
        }

        // 当某个事件是异步执行的，则将其放到线程池中执行
        if (event.isAsync()) {
            // The ActionHelper of the publishing thread is captured for the task, and flag is the
            // key isComplete later passes to the pool.
            EventTask task = new EventTask(event, parameters,
                ActionHelperAuditor.getInstance().getActionHelper());
            ThreadFactory.getInstance().execute(task, flag);
        } else {
            // Passing false makes the log insert below run on this thread.
            publishEvent(event, parameters, false);
        }
        return flag;
    }

    /**
     * <p>
     * Description: 执行事件处理程序
     * </p>
     * 
     * @param event
     *            事件定义
     * @param parameters
     *            事件执行参数
     * @param async
     *            是否是异步执行流程
     */
    @SuppressWarnings("unchecked")
    protected void publishEvent(EventDefinition event, Entity parameters,
            boolean async) {
        // With no handlers no connection is opened and no log is written; complete is still set.
        List<EventHandler> handlers = event.getHandlers();
        if (handlers != null && handlers.size() != 0) {
            Connection connection = null;
            Exception exception = null;
            try {
                // One connection with auto-commit off is bound as "connection" for every handler,
                // so all their writes commit or roll back together.
                connection = new JdbcDAO().getConnection();
                connection.setAutoCommit(false);
                ScriptEngine engine = ScriptEngineBuilder.getInstance()
                    .getScriptEngine();
                engine.put("connection", connection);
                engine.put("daoFactory", DaoFactory.getInstance());
                engine.put("param", parameters);
                engine.put("result", result);
                // Parameters are put after the fixed bindings, so a parameter named connection,
                // daoFactory, param or result replaces that binding.
                setScriptEngineParameter(engine, parameters);
                // 事件执行日志
                EventLog log = new EventLog();
                log.setId(IDGenerator.getInstance().generate());
                log.setEventId(event.getId());
                log.setEventName(event.getName());
                log.setInvokerId(ActionHelper.getShareId());
                log.setInvokerName(ActionHelper.getShareName());
                log.setInvokeTime(new Date());
                log.setParameter(parameters.toString());
                // The count covers every handler, including invalid and skipped ones.
                log.setHandlerNumber(handlers.size());
                int successNumber = 0, failNumber = 0, i = 0;
                // 默认执行下一个事件处理程序，可在脚本中修改此标志不执行下一个事件处理程序的执行
                boolean executeNext = true;

                for (EventHandler handler : handlers) {
                    i++;
                    EventLogDetail logDetail = new EventLogDetail();
                    logDetail.setId(IDGenerator.getInstance().generate());
                    logDetail.setHandlerId(handler.getId());
                    logDetail.setHandlerName(handler.getName());
                    logDetail.setLogId(log.getId());
                    logDetail.setOrder(i);
                    // State "-1" means not run; it stays when the handler is invalid, when an
                    // earlier script cleared executeNext, or after an earlier failure without
                    // skip.
                    logDetail.setState("-1");
                    log.addEventLogDetail(logDetail);
                    // 只有当配置信息为有效，且不收任何异常，则执行该事件处理程序
                    if (!executeNext || !handler.isValid()) {
                        continue;
                    }

                    if (exception != null) {
                        continue;
                    }
                    // Both are reset before each handler, so a script must clear executeNext
                    // itself to stop the handlers after it.
                    result.setMessage(null);
                    result.setExecuteNext(true);

                    try {
                        // The script's return value is discarded, and a handler with an empty
                        // script counts as a success.
                        executeEventHandler(engine, handler);
                        logDetail.setState("1");
                        successNumber++;
                    } catch (Exception e) {
                        logDetail.setState("0");
                        failNumber++;
                        logDetail.setException(new PlatformException(e)
                            .writeToString());
                        // A skipped failure is counted and logged but neither stops later handlers
                        // nor prevents the commit.
                        if (handler.isSkipException()) {
                            e.printStackTrace();
                            continue;
                        } else {
                            // A failure without skip is kept and blocks every later handler; it is
                            // rethrown after the log is written so the transaction rolls back.
                            exception = e;
                        }
                    } finally {
                        logDetail.setMessage(result.getMessage());
                        // The finally block also runs after continue, so a failed handler's
                        // message and continue flag are still taken.
                        executeNext = result.isExecuteNext();
                    }
                }
                /*
                 * 清除脚本对象中所有与脚本相关的对象
                 */
                engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
                log.setSuccessNumber(successNumber);
                log.setFailNumber(failNumber);
                // The log is written before commit or rollback, through EventUtils with null
                // rather than the handlers' connection.
                insertEventLog(log, async);
                result.setLog(log);
                if (exception != null) {
                    // Throwing here sends the failure to the rollback in the catch below.
                    throw exception;
                }
                // 提交事务
                connection.commit();
            } catch (Exception e) {
                // Every failure, including a handler failure kept above, rolls back all handler
                // writes and is rethrown as a PlatformException.
                JdbcDAO.rollback(connection);
                throw new PlatformException("发布事件失败!" + e.getMessage(), e);
            } finally {
                CloseUtils.close(connection);
                // Set in finally, so complete is true after a failed run too: it reports that the
                // run ended, not that it succeeded.
                complete = true;
            }
        } else {
            complete = true;
        }
    }

    /*
     * 用脚本引擎执行事件处理程序脚本
     */
    private Object executeEventHandler(ScriptEngine engine, EventHandler handler) {
        Object result = null;
        if (handler == null) {
            return null;
        }
        String script = handler.getContent();
        if (StringUtils.isEmpty(script)) {
            return null;
        }
        try {
            // The prefix loads Nashorn's compatibility script so importPackage works, then imports
            // the listed packages before each handler's script.
            String importPackage = "load('nashorn:mozilla_compat.js');importPackage(java.util);importPackage(java.lang);importPackage(com.fenrito.platform.util);importPackage(com.fenrito.platform.util.helper);importPackage(java.sql);";
            result = engine.eval(importPackage + script);
        } catch (Exception e) {
            // The full script is printed to standard output before the failure is wrapped and
            // thrown.
            System.out.println("执行脚本引擎时发生异常,执行的脚本为->[\r\n" + script + "\r\n->]");
            throw new PlatformException("执行脚本引擎时发生异常!" + e.getMessage(), e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void setScriptEngineParameter(ScriptEngine engine,
            Entity parameters) {
        // Each parameter becomes a top-level script variable under its own name.
        if (parameters != null && parameters.size() > 0) {
            Iterator<String> iter = parameters.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = parameters.get(key);
                engine.put(key, value);
            }
        }
    }

    /**
     * <p>
     * Description: 返回事件监听执行结果
     * </p>
     * 
     * @return 事件监听执行结果
     */
    public EventResult getResult() {
        return result;
    }

    /**
     * <p>
     * Description: 插入事件执行日志
     * </p>
     * 
     * @param log
     *            事件执行日志对象
     * @param async
     *            是否是异步执行流程
     */
    public void insertEventLog(final EventLog log, boolean async) {
        // Captured on the calling thread so the queued insert runs with the same helper installed.
        final ActionHelper actionHelper = ActionHelperAuditor.getInstance()
            .getActionHelper();
        // 当定义的事件为异步执行，增加插入日志的线程池队列,将插入日志的方面也变为异步执行
        if (!async) {
            // Synchronous case: the log is inserted on this thread before publishEvent goes on.
            EventUtils.insertEventLog(null, log);
        } else {
            ThreadFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ActionHelperAuditor.getInstance().setAuditorInfo(
                        actionHelper);
                    EventUtils.insertEventLog(null, log);
                }
            });
        }
    }

    /**
     * <p>
     * Description: 判断该流程是否执行完成
     * </p>
     * 
     * @param flag
     *            异步标识符
     * @return 是否执行完成
     */
    public boolean isComplete(String flag) {
        // Synchronous events report this instance's flag and ignore flag; asynchronous ones ask
        // the pool, and flag is null unless tracing was on.
        if (!event.isAsync()) {
            return this.complete;
        } else {
            return ThreadFactory.getInstance().isComplete(flag);
        }
    }
}
