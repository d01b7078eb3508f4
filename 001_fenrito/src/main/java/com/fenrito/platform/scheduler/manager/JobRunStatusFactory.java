/*
 * Stateless singleton that writes and reads rows of T_QUARTZ_JOB_RUN_DTST, a per-run status table.
 * Every method works on a Connection supplied by the caller, so commit and closing stay with the
 * caller. Each call builds its own JdbcDAO and QueryHelper, so calls share no state. Rows are read
 * back as DynaBeans and copied into JobRunDetailStatus objects.
 */
package com.fenrito.platform.scheduler.manager;

import com.fenrito.platform.scheduler.bean.JobRunDetailStatus;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class JobRunStatusFactory
{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final JobRunStatusFactory INSTANCE = new JobRunStatusFactory();

    private JobRunStatusFactory()
    {

    }

    public static JobRunStatusFactory getInstance()
    {
        return INSTANCE;
    }

    public void insertRecord(Connection conn, JobRunDetailStatus jobRunStatus)
    {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        // Parameters are positional, so their order must match the eleven listed columns; the key
        // XH comes from IDGenerator rather than from the bean.
        query.setHql(
                "INSERT INTO T_QUARTZ_JOB_RUN_DTST(XH,DETAILID,RWBH,RWMC,RWMS,GLLJ,COLUMN1,COLUMN2,COLUMN3,CJR,CJSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
        query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
        query.addParameter(Types.VARCHAR, jobRunStatus.getDetailid());
        query.addParameter(Types.VARCHAR, jobRunStatus.getRwbh());
        query.addParameter(Types.VARCHAR, jobRunStatus.getRwmc());
        query.addParameter(Types.VARCHAR, jobRunStatus.getRwms());
        query.addParameter(Types.VARCHAR, jobRunStatus.getGllj());
        query.addParameter(Types.VARCHAR, jobRunStatus.getColumn1());
        query.addParameter(Types.VARCHAR, jobRunStatus.getColumn2());
        query.addParameter(Types.VARCHAR, jobRunStatus.getColumn3());
        // The creator CJR is taken from ActionHelper's shared id, not from the bean, and CJSJ is
        // the current time bound as a DATE.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(conn, query);
    }

    /**
     * Returns null, not an empty list, when the DAO yields null; otherwise every matching row,
     * converted.
     */
    public List<JobRunDetailStatus> getJobRunDtstByRwbh(Connection conn, String rwbh)
    {
        List<JobRunDetailStatus> lists = null;
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        query.setHql("SELECT * FROM T_QUARTZ_JOB_RUN_DTST WHERE RWBH=?");
        query.addParameter(Types.VARCHAR, rwbh);
        List<DynaBean> beans = dao.getListValue(conn, query);
        if(beans != null)
        {
            lists = BeanUtils.convertDybeanToList(beans, JobRunDetailStatus.class);
        }
        return lists;
    }
    
    
    /**
     * Same as the lookup by task number, but filtered on the detail id; the same null rule
     * applies.
     */
    public List<JobRunDetailStatus> getJobRunDtstByDetailId(Connection conn, String detailId)
    {
        List<JobRunDetailStatus> lists = null;
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        query.setHql("SELECT * FROM T_QUARTZ_JOB_RUN_DTST WHERE DETAILiD=?");
        query.addParameter(Types.VARCHAR, detailId);
        List<DynaBean> beans = dao.getListValue(conn, query);
        if(beans != null)
        {
            lists = BeanUtils.convertDybeanToList(beans, JobRunDetailStatus.class);
        }
        return lists;
    }
}
