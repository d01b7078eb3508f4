package com.fenrito.platform.job;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import com.fenrito.platform.system.job.AbstractBaseJob;

/**
 * A job class whose every run fails, so that the run log of failed runs can be seen.
 */
public class FailingJob extends AbstractBaseJob {

	static final String FAILURE = "planned failure of the test job";

	@Override
	public void run(JobExecutionContext context, List<Map<String, Object>> jobItem) throws JobExecutionException {
		throw new JobExecutionException(FAILURE);
	}

	@Override
	public String getRunLog() {
		return "";
	}
}
