/*
 * Quartz job that calls each IPlatformMointor in its list in order and stops at the first one that
 * throws, rethrowing it as JobExecutionException. The failing monitor's message is stored in log
 * and returned by getRunLog. @DisallowConcurrentExecution keeps Quartz from running two instances
 * of this job definition at the same time.
 */
package com.fenrito.platform.system.job.jobs;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.system.job.AbstractBaseJob;
import com.fenrito.platform.system.job.bean.IPlatformMointor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 监控任务
 * 
 *
 */

@DisallowConcurrentExecution
public class PlatformMoitorJob extends AbstractBaseJob {
	private String log = "";
	private List<IPlatformMointor> mointors = new ArrayList<IPlatformMointor>();
	
	private void initMointors(){
		mointors = new ArrayList<IPlatformMointor>();
	}
	
	
	@Override
	public String getRunLog() {		
		return log;
	}

	@Override
	public void run(JobExecutionContext jobContext, List<Map<String, Object>> jobItem)
			throws JobExecutionException {
		initMointors();
		if(CollectionUtils.isNotEmpty(mointors)){
			for(IPlatformMointor mointor:mointors){
				try {
					mointor.run();					
				}catch(Exception e){
					log = e.getMessage();
					LoggerUtil.error(mointor.getClass(), "监控服务异常", e);
					throw new JobExecutionException("监控服务异常",e);
				}
			}
		}
	}
	

	
}
