/*
 * Schedules every task in the list set by setTimerTask on its own java.util.Timer, first after the
 * task's delay and then every period.
 */
package com.fenrito.platform.common.component.timer;

import java.util.List;
import java.util.Timer;

/**
 * 平台定时器
 */
public class PlatformTimer
{
	/**
	 * 定时任务对象
	 */
	private List<PlatformTimerTask> timerTask;

	public void executeTask()
	{
		for (PlatformTimerTask task : timerTask)
		{
			Timer timer = new Timer();
			timer.schedule(task, task.getDelay(), task.getPeriod());
		}
	}

	public void setTimerTask(List<PlatformTimerTask> timerTask)
	{
		this.timerTask = timerTask;
	}
}
