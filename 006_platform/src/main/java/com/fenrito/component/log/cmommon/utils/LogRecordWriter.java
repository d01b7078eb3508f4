package com.fenrito.component.log.cmommon.utils;

import org.apache.log4j.Logger;

/**
 * <p>
 * 类说明：业务日志、行为日志记录的唯一落地点。记录以 JSON 写入 log4j 日志
 * "com.fenrito.component.log.&lt;类型&gt;"（bizlog.operate、bizlog.datatrace、actionlog.login、
 * actionlog.accessmenu），可在 log4j 配置中为这些日志单独指定输出。
 * 如需把记录存入表或 MongoDB，只改本类的 write 方法。
 * </p>
 */
public final class LogRecordWriter {

	private static final String CATEGORY_PREFIX = "com.fenrito.component.log.";

	private LogRecordWriter() {
	}

	/**
	 * 写一条日志记录
	 *
	 * @param type
	 *            记录类型，如 bizlog.operate
	 * @param record
	 *            记录对象（VO 或 Map），按 JSON 输出
	 */
	public static void write(String type, Object record) {
		Logger logger = Logger.getLogger(CATEGORY_PREFIX + type);
		if (!logger.isInfoEnabled()) {
			return;
		}
		String json;
		try {
			json = JsonHelper.parseObject(record);
		} catch (RuntimeException e) {
			json = String.valueOf(record);
		}
		logger.info(json);
	}
}
