/*
 * Hands out numeric IDs from one shared instance. Its synchronized generate keeps the last
 * millisecond used and a counter within that millisecond, and appends a node number fixed when the
 * class loads.
 */
package com.fenrito.platform.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 类说明：唯一编号生成器（单例）。编号 = 毫秒时间戳(yyyyMMddHHmmssSSS) + 3 位毫秒内序号 + 4 位节点号（每个 JVM 启动时取定），
 * 共 24 位数字，同一毫秒内最多 1000 个不重复
 * </p>
 */
public final class UniqueIDGenerator {

	private static final UniqueIDGenerator INSTANCE = new UniqueIDGenerator();

	private long lastTime = 0L;

	private int sequence = 0;

	/**
	 * Node number in the range 0 to 9999, printed as four digits.
	 */
	private final int node = (int) (Math.abs(System.nanoTime() ^ Runtime.getRuntime().hashCode()) % 10000);

	private UniqueIDGenerator() {
	}

	public static UniqueIDGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * 生成一个新的唯一编号
	 */
	public synchronized String generate() {
		long now = System.currentTimeMillis();
		// If the clock steps back, the last millisecond used is kept, so IDs never move backwards
		// in time.
		if (now < lastTime) {
			now = lastTime;
		}
		if (now == lastTime) {
			sequence++;
			if (sequence > 999) {
				// After the 1000th ID in one millisecond (sequence 999), spins until the clock
				// passes lastTime, then restarts the counter at 0.
				while (now <= lastTime) {
					now = System.currentTimeMillis();
				}
				sequence = 0;
			}
		} else {
			sequence = 0;
		}
		lastTime = now;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(now)) + String.format("%03d%04d", sequence, node);
	}
}
