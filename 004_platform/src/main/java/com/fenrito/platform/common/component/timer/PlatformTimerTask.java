/*
 * Abstract TimerTask that also carries a start delay and a repeat period in milliseconds; both are
 * 0 until set, and subclasses supply run.
 */
package com.fenrito.platform.common.component.timer;

import java.util.TimerTask;

/**
 * 平台定时任务：由 PlatformTimer 按 delay（首次执行前的等待毫秒数）和 period（执行间隔毫秒数）调度
 */
public abstract class PlatformTimerTask extends TimerTask
{
	/**
	 * 首次执行前的等待时间（毫秒）
	 */
	private long delay;

	/**
	 * 执行间隔（毫秒）
	 */
	private long period;

	public long getDelay()
	{
		return delay;
	}

	public void setDelay(long delay)
	{
		this.delay = delay;
	}

	public long getPeriod()
	{
		return period;
	}

	public void setPeriod(long period)
	{
		this.period = period;
	}
}
