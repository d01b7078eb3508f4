/*
 * Runnable that inserts an already built Logger's entities into T_COMN_YWRZ, skipping the init and
 * check steps.
 */
package com.fenrito.platform.util.log.domain;

import com.fenrito.platform.util.dao.MongoDAO;

public class LogTask implements Runnable {
	private Logger logger;

	public LogTask(Logger Logger) {
		this.logger = Logger;
	}

	public void run() {
		MongoDAO.newInstance().insert("T_COMN_YWRZ", logger.parseToEntities());
	}
}
