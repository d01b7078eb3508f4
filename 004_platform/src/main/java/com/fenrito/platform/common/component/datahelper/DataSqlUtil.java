/*
 * Extends PageHelper's SqlUtil so that paging goes through the platform's parser for the dialect.
 * It also holds a per-thread DataAuthVO that the dialect parsers read when building
 * data-permission SQL. The setter and clearer are protected, so only subclasses or same-package
 * code can change the thread's value.
 */
package com.fenrito.platform.common.component.datahelper;

import com.github.pagehelper.SqlUtil;
import com.github.pagehelper.parser.Parser;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.component.datahelper.parser.AbstractDataParser;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.ReflectToolUtil;

/**
 * <b>功能描述：</b> 操作数据库的工具类<br>
 * 
 */
public class DataSqlUtil extends SqlUtil {
    private static final ThreadLocal<DataAuthVO> LOCAL_DATA_AUTH = new ThreadLocal<DataAuthVO>();

    private String dialect;

    public DataSqlUtil(String strDialect) {
        super(strDialect);
        this.dialect = strDialect;
        // This check runs only after super has been called with the same dialect.
        if (strDialect == null || "".equals(strDialect)) {
            throw new IllegalArgumentException("Mybatis分页插件无法获取dialect参数!");
        } else {
            try {
                Parser parser = AbstractDataParser.newParser(strDialect);
                // Overwrites, by reflection, the "parser" field that the superclass set up, so the
                // AbstractDataParser choice is used.
                ReflectToolUtil.setFiledValue(this, "parser", parser);
            } catch (Exception ex) {
                LoggerUtil.error(this.getClass(), "没要对应数据库的分页实现类：", ex);
                // A dialect with no parser fails construction with BaseException.
                throw new BaseException(ex);
            }
        }
    }

    public String getDialect() {
        return dialect;
    }

    public static DataAuthVO getLocalDataAuth() {
        return LOCAL_DATA_AUTH.get();
    }

    protected static void setLocalDataAuth(DataAuthVO dataAuth) {
        LOCAL_DATA_AUTH.set(dataAuth);
    }

    protected static void clearLocalDataAuth() {
        // remove drops the entry, so a pooled thread does not carry the value into its next task.
        LOCAL_DATA_AUTH.remove();
    }

}
