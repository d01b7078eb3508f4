/*
 * Maps a dialect to a paging Parser. The platform's own parsers cover Oracle, the MySQL family and
 * SQL Server, and PageHelper's built-in parsers cover the others. The string overload handles DM,
 * then hands every other name to the enum overload.
 */
package com.fenrito.platform.common.component.datahelper.parser;

import com.github.pagehelper.Dialect;
import com.github.pagehelper.parser.Parser;
import com.github.pagehelper.parser.impl.AbstractParser;
import com.github.pagehelper.parser.impl.Db2Parser;
import com.github.pagehelper.parser.impl.H2Parser;
import com.github.pagehelper.parser.impl.HsqldbParser;
import com.github.pagehelper.parser.impl.InformixParser;
import com.github.pagehelper.parser.impl.PostgreSQLParser;
import com.github.pagehelper.parser.impl.SqlServer2012Dialect;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.component.datahelper.parser.dialect.impl.DmParser;
import com.fenrito.platform.common.component.datahelper.parser.dialect.impl.MysqlParser;
import com.fenrito.platform.common.component.datahelper.parser.dialect.impl.OracleParser;
import com.fenrito.platform.common.component.datahelper.parser.dialect.impl.SqlServerParser;

/**
 * <b>功能描述：</b> 数据权限Sql的解释器<br>
 * 
 */
public abstract class AbstractDataParser extends AbstractParser {
    /**
     * 按方言名取解析器；PageHelper 4.1.6 的 Dialect 没有达梦（dm），达梦以 DmParser 的类名作方言名
     */
    public static Parser newParser(String dialect) {
        // Only the exact fully qualified DmParser class name selects DM; any other string goes
        // through Dialect.of.
        if (DmParser.class.getName().equals(dialect)) {
            return new DmParser();
        }
        return newParser(Dialect.of(dialect));
    }

    public static Parser newParser(Dialect dialect) {
        Parser parser = null;
        switch (dialect) {
        case oracle:
            parser = new OracleParser();
            break;
        case mysql:
        // mariadb and sqlite fall through to the same MySQL parser.
        case mariadb:
        case sqlite:
            parser = new MysqlParser();
            break;
        case hsqldb:
            parser = new HsqldbParser();
            break;
        case postgresql:
            parser = new PostgreSQLParser();
            break;
        case sqlserver:
            parser = new SqlServerParser();
            break;
        case sqlserver2012:
            // PageHelper's SQL Server 2012 class is used directly as the Parser here.
            parser = new SqlServer2012Dialect();
            break;
        case db2:
            parser = new Db2Parser();
            break;
        case informix:
            parser = new InformixParser();
            break;

        case h2:
            parser = new H2Parser();
            break;
        default:
            // Reached by any dialect with no case above; a null dialect throws
            // NullPointerException at the switch before this.
            throw new BaseException("分页插件" + dialect + "方言错误!");
        }
        return parser;
    }
}
