/*
 * Contract for storing and querying scheduler job data: job records, their active or disabled
 * state, last run time, run logs and an audit trail of actions. Because it extends Quartz's
 * ConnectionProvider, every implementation must also supply the JDBC connections Quartz uses. Jobs
 * are addressed throughout by the pair of job name and group.
 */
package com.fenrito.platform.scheduler.manager;

import com.fenrito.platform.scheduler.bean.JobActionRecord;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.bean.JobRunDetail;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Timestamp;

import org.quartz.utils.ConnectionProvider;

public interface ISchedulerManager extends ConnectionProvider
{
    String getJobStatus(String jobName, String group);
    
    int getJobRunTime(String jobName,String group);

    void addJobRecord(JobDetailItem jobItem);

    void deleteJobRecord(String jobName, String group);

    JobDetailItem getJobRecord(String jobName, String group);

    void activeJob(String jobName, String group);

    void disableJob(String jobName, String group);

    void updateJobRecord(JobDetailItem jobItem) throws PlatformException;

    void updateJobRunTime(String jobName, String group, Timestamp lastRunTime);
    
    void addJobRunLog(JobRunDetail runLog);

    void addJobActionRecord(JobActionRecord actionRecord) throws PlatformException;

    boolean isLoadJobClass(String jobClassName, String group) throws PlatformException;
}
