/*
 * Includes its body only when the database behind the given JNDI name, or the default data source,
 * matches the type attribute; a requested MSSQL type also matches any database type whose isMssql
 * reports true.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 *     如果当前jsp页面在加载的时候如果数据库类型和指定的一致则加载此标签中的内容否则不加载
 * </p>
 *
 */
public class PowerDatabaseTag extends BodyTagSupport {

    private static final long serialVersionUID = -911222099248159327L;
    private String type;
    private String jndi;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJndi() {
        return jndi;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    @Override
    public int doStartTag() throws JspException {
        //判断输入的参数是否满足条件
        DatabaseType testType = null;
        try {
            // A null or unrecognized type name fails here and is rethrown as a RuntimeException
            // naming the value.
            testType = DatabaseType.valueOf(type);
        }catch (Exception e){
            throw new RuntimeException("传入了不支持的数据库类型->["+type+"]");
        }
        //[1]根据参数配置获取当前的数据库类型
        JdbcDAO dao = new JdbcDAO(jndi);
        DatabaseType currentType = null;
        try {
            currentType = dao.getDatabaseType();
        }catch (Exception e){
            // The message names the given JNDI name, or the default data source when none was set.
            String str = StringUtils.isEmpty(jndi) ? JdbcDAO.getDefaultDataSource() : jndi;
            throw new RuntimeException("没有获取到数据源["+str+"]对应的数据库类型!");
        }
        if(currentType == testType){
            return EVAL_BODY_INCLUDE;
        }
        // Reached only when the types differ, so this widens an MSSQL request to every type that
        // reports isMssql.
        if(testType == DatabaseType.MSSQL){//如果配置为MSSQL,而且当前数据库属于MSSQL类型
            if(currentType.isMssql()){
                return EVAL_BODY_INCLUDE;
            }
        }
        return SKIP_BODY;
    }
}
