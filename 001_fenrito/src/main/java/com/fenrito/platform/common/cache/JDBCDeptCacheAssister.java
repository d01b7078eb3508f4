/*
 * Keeps the workflow engine's in-memory department map in step with department records. After init
 * registers this object as a listener with the department notice service, saveCache builds or
 * updates a department object from a record map and stores it under the record's XH key, and
 * deleteCache removes the entry with that key. reload delegates to the shared JDBCUsersCache
 * singleton's reload, and getCache and getAll return null.
 */
package com.fenrito.platform.common.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowDepartment;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * Description: 部门缓存
 *
 */
@Component( "JDBCDeptCacheAssister" )
public class JDBCDeptCacheAssister extends CacheTemplate< Map< String, Object > > {

    private static final String CACHE_NAME = "JDBCDeptCacheAssister";

    /** 通知类 */
    @Resource( name = "DeptNoticeServiceImpl" )
    private INoticeService< Map< String, Object > > noticeService;

    public String getKey() {

        return CACHE_NAME;
    }

    public boolean init() {

        // 注册监听服务
        noticeService.addListener( this );
        return true;
    }

    public boolean reload() {

        // The same reload call the user assister makes, so either assister's reload refreshes the
        // shared singleton.
        JDBCUsersCache.getInstance().reload();
        return true;
    }

    @Override
    public void saveCache( Map< String, Object > bxm ) {

        String bmxh = MapUtils.getString( bxm, "XH" );
        // Looks up the department already cached under XH so that fetchDeptInfo updates that
        // object in place; a null result makes it create a new one. The cast requires any cached
        // instance to be a JDBCWorkflowDepartment, or it throws ClassCastException.
        IDepartment jdbcDept = JDBCUsersCache.getInstance().getDepartment( bmxh );
        jdbcDept = fetchDeptInfo( bxm, ( JDBCWorkflowDepartment )jdbcDept );
        Map< String, IDepartment > allDeps = JDBCUsersCache.getInstance().getAllDepartments();
        // The put replaces any earlier entry for the key; when the object was updated in place,
        // the entry is simply the same reference again.
        allDeps.put( bmxh, jdbcDept );
    }

    @Override
    public void deleteCache( Map< String, Object > bxm ) {

        String bmxh = MapUtils.getString( bxm, "XH" );
        if ( StringUtils.isNotEmpty( bmxh ) ) {
            Map< String, IDepartment > allDeps = JDBCUsersCache.getInstance().getAllDepartments();
            if ( CollectionUtils.isNotEmpty( allDeps ) ) {
                // Stops at the first matching key and removes it with an immediate break, so the
                // key set is never iterated again after the map changes.
                for ( String key : allDeps.keySet() ) {
                    if ( bmxh.equals( key ) ) {
                        JDBCUsersCache.getInstance().getAllDepartments().remove( key );
                        break;
                    }
                }
            }
        }
    }

    @Override
    public Map< String, Object > getCache( String yhid ) {
        return null;
    }

    public List< Map< String, Object > > getAll() {
        return null;
    }

    /**
     * 设置部门信息
     * 
     * @param bean 部门信息map
     * @param dept 已缓存的部门，为空时新建
     */
    private IDepartment fetchDeptInfo( Map< String, Object > bean, JDBCWorkflowDepartment dept ) {

        if ( dept == null ) {
            dept = new JDBCWorkflowDepartment();
        }
        // Only the exact string "1" makes the department active; a missing SFYX becomes "" and so
        // inactive.
        dept.setActive( "1".equals( getMapStringValue( bean, "SFYX" ) ) );
        dept.setDeptId( MapUtils.getString( bean, "XH" ) );
        dept.setDeptName( MapUtils.getString( bean, "ZZQC" ) );
        dept.setDeptShortName( MapUtils.getString( bean, "ZZJC" ) );
        dept.setParentId( MapUtils.getString( bean, "SJZZXH" ) );
        // PXH goes through getIntValue: missing gives 0, a Number is truncated, text such as "12"
        // is parsed, and non-numeric text throws PlatformException.
        dept.setOrder( getIntValue( bean.get( "PXH" ) ) );
        dept.setDirectorString( MapUtils.getString( bean, "FGBMLD" ) );
        dept.setRightMgString( MapUtils.getString( bean, "QXGLRY" ) );
        dept.setDataLimit( MapUtils.getString( bean, "SJQX" ) );
        dept.setDeptType( MapUtils.getString( bean, "ZZLX" ) );
        return dept;
    }

    private int getIntValue( Object obj ) {

        if ( obj == null ) {
            return 0;
        } else if ( obj instanceof Number ) {
            // Non-integer numbers are truncated, e.g. 3.7 becomes 3.
            return ( ( Number )obj ).intValue();
        }
        try {
            // Parses the string form as is, so " 5" with a space fails and is rethrown as
            // PlatformException with the offending value.
            return Integer.valueOf( obj.toString() );
        } catch ( Exception e ) {
            throw new PlatformException( "不能将一个非数字[" + obj + "]字段转换成整形值", e );
        }
    }

    private String getMapStringValue( Map< String, Object > map, String strKey ) {

        // A null or missing value becomes an empty string; any other value uses its toString.
        return null == map.get( strKey ) ? "" : map.get( strKey ).toString();
    }
}
