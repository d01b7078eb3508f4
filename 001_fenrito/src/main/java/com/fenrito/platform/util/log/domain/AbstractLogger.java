/*
 * Records a business log entry off the caller's thread: save queues this object on the shared
 * pool, and run builds the subclass's Logger, initialises it, checks it and stores its entities.
 */
package com.fenrito.platform.util.log.domain;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.dao.MongoDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.thread.ThreadFactory;

/**
 * 封装业务日志详细信息的抽象类
 */
public abstract class AbstractLogger implements Runnable {

	private Logger logger;
	protected Entity parameters;
	/**
	 * Read when the object is constructed, on the creating thread, before save hands it to a pool
	 * thread.
	 */
	protected ActionHelper actionHelper = ActionHelperAuditor.getInstance()
			.getActionHelper();

	public AbstractLogger(Entity parameters) {
		this.parameters = parameters;
	}

	/**
	 * 根据需要记录日志的具体业务操作来创建日志对象
	 *
	 * @return
	 */
	public abstract Logger createLogger();

	/**
	 * 保存日志
	 */
	public void save() {
		ThreadFactory.getInstance().execute(this);
	}

	public void run() {
		logger = createLogger();
		logger.init(actionHelper);
		logger.check();
		MongoDAO.newInstance().insert("T_COMN_YWRZ", logger.parseToEntities());
	}

}
