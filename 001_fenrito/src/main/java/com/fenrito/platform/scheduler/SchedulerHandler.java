/*
 * Holds the process-wide Quartz scheduler and the ISchedulerManager that stores job records, run
 * logs and action records, both in static fields filled by start. onSystemStart calls start when
 * the application starts, and onSystemStop shuts the scheduler down. Adding, rescheduling,
 * stopping and deleting jobs each touch both sides: the job and trigger in Quartz, and the
 * matching record through the manager. The job methods use both fields without null checks, so
 * start must have run first.
 */
package com.fenrito.platform.scheduler;

import com.fenrito.platform.scheduler.bean.JobActionRecord;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.manager.ISchedulerManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class SchedulerHandler implements ISystemResourceLoader {
	
	private static Scheduler globalScheduler=null;//调度服务器实例
	private static ISchedulerManager schedulerManager=null;//调度管理类
	/**
	 * Set as a side effect of initQuartzProp, so getTablePrefix returns null before start.
	 */
	private static String tablePrefix=null;//表前缀
	private static Logger log=Logger.getLogger(SchedulerHandler.class);
	
	public static void start(){
		try{
			long startTime=System.currentTimeMillis();
			// If building or starting Quartz fails, the error is only logged and start still goes
			// on to load the manager.
			try{
				globalScheduler=new StdSchedulerFactory(initQuartzProp()).getScheduler();
				globalScheduler.start();
			}catch(Exception ex){
				ex.printStackTrace();
				log.error("quart任务调度启动异常:"+ex.getMessage());
			}
			initSchedulerManager();
			long endTime=System.currentTimeMillis();
			String jndi=getConnectionJNDI();
			// The log shows the configured JNDI name, or the default data source when none is set.
			log.info("quart任务调度启动："+"共耗时"+(endTime-startTime)+"毫秒;JNDI:"+(StringUtils.isEmpty(jndi)?JdbcDAO.getDefaultDataSource():jndi));
		}catch(PlatformException e){
			e.printStackTrace();
			log.error("获取 ISchedulerManager 出错："+e.toString());
		}
	}
	
	
	protected static Properties initQuartzProp(){
		Properties properties=new Properties();
		properties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");  
		properties.put("org.quartz.threadPool.threadCount", "10"); 
		// Quartz's tables use this prefix, default T_QUARTZ_, which is also kept for
		// getTablePrefix.
		tablePrefix=Configuration.getProperty("job.quartz.database.tableprefix", "T_QUARTZ_");
		String dateName="quartzDb";
		properties.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX"); 
		properties.put("org.quartz.jobStore.tablePrefix", tablePrefix);   
		properties.put("org.quartz.jobStore.dataSource", dateName); 
		// With clustering on, Quartz picks each node's instance id automatically, and nodes with
		// the same instance name share the job store.
		boolean isClustered=Boolean.valueOf(Configuration.getProperty("job.quartz.clustered", "false"));
		if(isClustered){
			properties.put("org.quartz.scheduler.instanceName", "FENRITO_INSTANCE");
			properties.put("org.quartz.scheduler.instanceId", "AUTO");  
			properties.put("org.quartz.jobStore.isClustered", Boolean.TRUE.toString()); 
		}
		String providerClass=Configuration.getProperty("job.db.manager.class","com.fenrito.platform.scheduler.manager.SchedulerManager");
		// The key becomes org.quartz.dataSource.quartzDb.connectionProvider.class. It reads the
		// same job.db.manager.class setting as initSchedulerManager, so one configured class
		// serves as both Quartz's connection provider and the scheduler manager.
		properties.put(String.format("org.quartz.dataSource.%1$s.connectionProvider.class", dateName),providerClass );  
		return properties;
	}
	
	
	protected static void initSchedulerManager(){
		String managerClass=Configuration.getProperty("job.db.manager.class","com.fenrito.platform.scheduler.manager.SchedulerManager");
		// A class that is not an ISchedulerManager fails on this cast.
		schedulerManager=(ISchedulerManager)BeanUtils.loadIntstanceByClass( managerClass);
	}
	
	public static  ISchedulerManager getSchedulerManager(){
		return schedulerManager;
	}
	
	/**
	 * 添加手动任务,已有记录的任务重新激活
	 * @param items
	 */
	public static void addManulJob(JobDetailItem... items)throws PlatformException{
		if(items==null || items.length==0)return ;
		for(int i=0;i<items.length;i++){
				try{
					// The status is read before anything changes. Null means there is no stored
					// record, so a new one is added; otherwise the existing record is reactivated.
					String isActive= schedulerManager.getJobStatus(items[i].getName(),items[i].getGroup());
					items[i].setIsActive("1");
					Trigger trigger=items[i].getTrigger();
					if(trigger==null){
						throw new PlatformException("创建新的任务错误");
					}
					// Replace is true, so a job already stored under this key is overwritten.
					globalScheduler.addJob(items[i], true);
					globalScheduler.scheduleJob(trigger);
					if(isActive==null){
						schedulerManager.addJobRecord(items[i]);
					}else{
						schedulerManager.activeJob(items[i].getName(),items[i].getGroup());
					}
					
				}catch(Exception e){
					e.printStackTrace();
					// The first failing item ends the loop, and items before it stay scheduled.
					throw new PlatformException(e);
				}
		}
	}
	
	public static void updateJob(JobDetailItem... items)throws PlatformException{
		if(items==null || items.length==0)return ;
		for(int i=0;i<items.length;i++){
				try{
					Trigger trigger=items[i].getTrigger();
					if(trigger==null){
						throw new PlatformException("创建新的任务错误");
					}
					// Items flagged "0" are skipped; for the others, the trigger with the same key
					// is replaced by the given one.
					if(!"0".equals(items[i].getIsActive())){
						globalScheduler.rescheduleJob(trigger.getKey(), trigger);
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new PlatformException(e);
				}
		}
	}
	
	/**
	 * 添加任务并记录加载操作,非手动任务已加载时跳过
	 * @param items
	 */
	public static void  addJob(JobDetailItem... items)throws PlatformException {
		if(items==null || items.length==0)return ;
		for(int i=0;i<items.length;i++){
				try{
					boolean isLoad=false;
					// Manual jobs skip the loaded check and are always added; other jobs are
					// skipped when the manager reports them as loaded.
					if(!items[i].isManulJob()){
						isLoad=schedulerManager.isLoadJobClass(items[i].getName(),items[i].getGroup());
					}
					if(!isLoad){
						// An empty flag becomes "1", while items from schedulerJob keep their "S".
						if(StringUtils.isEmpty(items[i].getIsActive()))
							items[i].setIsActive("1");
						 Trigger trigger=items[i].getTrigger();
						 // Items without a trigger are passed over silently, with no action record
						 // or job record.
						 if(trigger!=null){
							 globalScheduler.addJob(items[i], true);
							 globalScheduler.scheduleJob(trigger); 
							 JobActionRecord jobAction=new JobActionRecord();
							 jobAction.setActionJob(items[i].getName());
							 jobAction.setActionJobName(items[i].getJobName());
							 jobAction.setActionGroup(items[i].getGroup());
							 jobAction.setActionUser("SYSTEM");
							 // Action type "I" marks a manual job and "L" marks one loaded by the
							 // system.
							 jobAction.setActionType(items[i].isManulJob()?"I":"L");
							 jobAction.setActionContext(String.format("系统加载任务 %1$s", items[i].getJobClassName()));
							 schedulerManager.addJobActionRecord(jobAction);
							 schedulerManager.addJobRecord(items[i]);
						 }
					}
				}catch(Exception e){
					// Errors are only logged and the loop moves on, so one bad item does not stop
					// the others, unlike in addManulJob.
					log.error("加载job出错："+e.toString());
					e.printStackTrace();
				}
		}
	}

	public static void loadJobs()throws PlatformException{
		try{
			String configJobs=Configuration.getProperty("job.reload.job.class", null);
			if(configJobs!=null){
				// The setting is a comma-separated class list, e.g. " a.B, c.D" gives items for
				// a.B and c.D after trimming. Each item carries only its class name and is marked
				// non-manual, so addJob checks whether it is already loaded.
				String[] classs=configJobs.trim().split(",");
				JobDetailItem [] jobDetailItem=new JobDetailItem[classs.length];
				for(int i=0;i<classs.length;i++){
					jobDetailItem[i]=new JobDetailItem();
					jobDetailItem[i].setManulJob(false);
					jobDetailItem[i].setJobClassName(classs[i].trim());
				}
				SchedulerHandler.addJob(jobDetailItem);
			}
		}catch(Exception e){
			throw new PlatformException(e);
		}
	}
	
	public static List<JobDetailItem> getRuningJobs(){
		List<JobDetailItem> listJobDetail=new ArrayList<JobDetailItem>();
		try {
			List<String> groupNames=globalScheduler.getJobGroupNames();
			if(!BeanUtils.emptyCollection(groupNames)){
				JobDetailItem jobDetailItem=null;
				for(String groupName : groupNames){
					GroupMatcher<JobKey> groupMatcher=GroupMatcher.jobGroupEquals(groupName); 
					Set<JobKey> jobkeys=globalScheduler.getJobKeys(groupMatcher);
					for(JobKey key : jobkeys){
						// Each job is rebuilt as a JobDetailItem from Quartz's detail and given
						// its run count from the manager.
						jobDetailItem= new JobDetailItem(globalScheduler.getJobDetail(JobKey.jobKey(key.getName(), groupName)));
						jobDetailItem.setRunTime(schedulerManager.getJobRunTime(key.getName(), groupName));
						listJobDetail.add(jobDetailItem);
					}
				}
			}
		} catch (SchedulerException e) {
			// A scheduler error ends the listing early, and the jobs collected so far are
			// returned.
			e.printStackTrace();
		}  
		return listJobDetail;
	}
	
	public static List<JobDetail> getDefaultGroupRunJobs(){
		List<JobDetail> listJobDetail=new ArrayList<JobDetail>();
		try {
			// Only FENRITO_GROUP is listed, as JobDetailItem objects typed as JobDetail.
			GroupMatcher<JobKey> groupMatcher=GroupMatcher.jobGroupEquals("FENRITO_GROUP"); 
			Set<JobKey> jobKeys=globalScheduler.getJobKeys(groupMatcher);
			JobDetailItem jobDetailItem=null;
			for(JobKey jobkey : jobKeys ){
				jobDetailItem=new JobDetailItem(globalScheduler.getJobDetail(JobKey.jobKey(jobkey.getName(), "FENRITO_GROUP")));
				jobDetailItem.setRunTime(schedulerManager.getJobRunTime(jobkey.getName(), "FENRITO_GROUP"));
				listJobDetail.add(jobDetailItem);
			}
		} catch (SchedulerException e) {
			e.printStackTrace();
		}  
		return listJobDetail;
	}
	
	public static  void deleteJob(String jobName,String groupName){
			try{
				// The Quartz job is deleted only if present, and a failure there is just logged.
				// The stored record is deleted either way, and only a failure in that step is
				// thrown.
				if(globalScheduler.getJobDetail(JobKey.jobKey(jobName, groupName))!=null){ 
					try{
						globalScheduler.deleteJob(JobKey.jobKey(jobName, groupName));
					}catch(Exception e){
						log.error("删除任务出错:"+e.toString());
					}
				} 
				schedulerManager.deleteJobRecord(jobName, groupName);
			}catch(Exception e){
				log.error("删除任务数据出错:"+e.toString());
				throw new PlatformException("删除任务数据出错:"+e.toString());
			}
	}
	
	public static void stopJobs(String jobName,String group)throws PlatformException{
		try {
			// Quartz removes the job along with its triggers. The record is then disabled rather
			// than deleted, and a failure to disable is logged only at debug level.
			globalScheduler.deleteJob(JobKey.jobKey(jobName,group));
			try {
				schedulerManager.disableJob(jobName,group);
			} catch (PlatformException e) {
				log.debug("停止任务数据删除失败"+e.toString());
			}
		} catch (SchedulerException e) {
			throw new PlatformException("停止任务失败："+e);
		}
	}
	
	public static void stopJobs(String jobName)throws PlatformException{
		stopJobs(jobName,"FENRITO_GROUP");
	}
	
	public static void stopJobs(JobDetail jobdetails){
		stopJobs(jobdetails.getKey().getName(),jobdetails.getKey().getGroup());
	}
	
	public static void shutDownScheduler( )throws PlatformException{
		try {
			globalScheduler.shutdown();
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	public static void addJobActionRecord(JobActionRecord jobAction)throws PlatformException{
		try{
			// When the action has no job name, it is copied from the stored record for the
			// action's job and group.
			if(StringUtils.isEmpty(jobAction.getActionJobName())){
				JobDetailItem jobDetailItem= schedulerManager.getJobRecord(jobAction.getActionJob(),jobAction.getActionGroup());
				jobAction.setActionJobName(jobDetailItem.getJobName());
			}
			schedulerManager.addJobActionRecord(jobAction);
		}catch(Exception e){
			throw new PlatformException(e);
		}
	}
	
	public static String getTablePrefix(){
		return tablePrefix;
	}
	
	public static String getConnectionJNDI(){
		return Configuration.getProperty("job.quartz.jdbc.jndi", null);
	}


	@Override
	public void onSystemStart(ServletContextEvent event) {
		String quertzJndi=SchedulerHandler.getConnectionJNDI();
		// Before the scheduler starts, the servlet context attribute "quartz" gets the JNDI name,
		// or the default data source name when the setting is blank.
		event.getServletContext().setAttribute("quartz", StringUtils.isBlank(quertzJndi)?JdbcDAO.getDefaultDataSource():quertzJndi);
		SchedulerHandler.start();
	}

	@Override
	public void onSystemStop(ServletContextEvent event) {
		// Null when start never built a scheduler, in which case there is nothing to shut down.
		if(globalScheduler!=null){
			try {
				globalScheduler.shutdown();
			} catch (SchedulerException e) {
				log.error("quart任务调度关闭异常:"+e.toString());
			}
		}
	}
	
	@Override
	public boolean throwException() {
		return false;
	}
	
}
