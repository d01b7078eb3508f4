/*
 * Adds four shared columns to every table that lacks them, after working out which database to
 * search from the configured JDBC URL. For each column in turn it asks the DAO for the tables
 * missing it, then adds it to each one and logs the change. CJSJ and XGSJ go through
 * addDateColumn; CJR and XGR go through addColumn. Each query runs after the previous column's
 * additions.
 */
package com.fenrito.platform.common.component.commoncolumns.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.commoncolumns.dao.CommonColumnDAO;
import com.fenrito.platform.common.component.commoncolumns.service.ICommonColumnService;
import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * CommonColumnServiceImpl
 * 
 * @description 表结构公共字段修复
 */
@Service
public class CommonColumnServiceImpl extends BaseService implements ICommonColumnService
{

    @Autowired
    private CommonColumnDAO commonColumnDAO;

    @Resource(name = "DatabaseConfig")
    private DatabaseConfig config;

    /*
     * (non-Javadoc)
     * @see com.fenrito.platform.common.component.commoncolumns.service.ICommonColumnService#fixTableCommonColumns()
     */
    @Override
    public void fixTableCommonColumns() throws Exception
    {
        // Lowercasing lets the prefix checks and the "databasename=" pattern match whatever case
        // the URL uses, so the derived name is lowercase too.
        String url = config.getUrl().toLowerCase();
        // The username is the fallback for any URL not matched below, and the Oracle branch keeps
        // it.
        String databaseName = config.getUsername();
        if (url.startsWith("jdbc:oracle"))
        {
            // oracle
            databaseName = config.getUsername();
        }
        else if (url.startsWith("jdbc:sqlserver"))
        {
            // sqlserver，url已转为小写
            databaseName = url.replaceFirst(".*databasename=", "");
        }
        else if (url.startsWith("jdbc:mysql"))
        {
            // mysql
            databaseName = url.replaceFirst("jdbc:mysql://[^/]*/", "")
                    .replaceFirst("\\?.*", "");
        }

        LoggerUtil.info(this.getClass(), "开始表结构公共字段修复");

        String fieldName = "CJSJ";
        List<String> tableNames = commonColumnDAO.queryTablesByHaveNoField(fieldName,
                databaseName);
        // An empty list means no table lacks the column, and nothing is changed.
        for (String tableName : tableNames)
        {
            commonColumnDAO.addDateColumn(tableName, fieldName);
            LoggerUtil.info(this.getClass(), "表{} 增加{}", new Object[]{tableName, fieldName});
        }

        fieldName = "XGSJ";
        tableNames = commonColumnDAO.queryTablesByHaveNoField(fieldName, databaseName);
        for (String tableName : tableNames)
        {
            commonColumnDAO.addDateColumn(tableName, fieldName);
            LoggerUtil.info(this.getClass(), "表{} 增加{}", new Object[]{tableName, fieldName});
        }

        fieldName = "CJR";
        tableNames = commonColumnDAO.queryTablesByHaveNoField(fieldName, databaseName);
        for (String tableName : tableNames)
        {
            commonColumnDAO.addColumn(tableName, fieldName);
            LoggerUtil.info(this.getClass(), "表{} 增加{}", new Object[]{tableName, fieldName});
        }

        fieldName = "XGR";
        tableNames = commonColumnDAO.queryTablesByHaveNoField(fieldName, databaseName);
        for (String tableName : tableNames)
        {
            commonColumnDAO.addColumn(tableName, fieldName);
            LoggerUtil.info(this.getClass(), "表{} 增加{}", new Object[]{tableName, fieldName});
        }
        LoggerUtil.info(this.getClass(), "结束表结构公共字段修复");

    }

}
