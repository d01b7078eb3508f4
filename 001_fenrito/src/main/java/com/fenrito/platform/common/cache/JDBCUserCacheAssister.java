/*
 * Keeps the workflow engine's in-memory user data in step with user records, once init has
 * registered this object with the user notice service. saveCache builds a new user object from a
 * record map, puts it in the shared user map under YHID, then rebuilds that user's place in the
 * role lists and in the user collections of UserFactory's sorted departments. Roles come from the
 * '#'-separated SFLD field. An ORG_DEPT_LEADER role also writes the department director to
 * DeptCache, to the database through DeptDAO, and to the engine's department object. deleteCache
 * only removes the user-map entry, and getCache and getAll return null.
 */
package com.fenrito.platform.common.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.dao.DeptDAO;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.user.service.impl.UserNoticeServiceImpl;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.sort.UserFactory;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowDepartment;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Description: 用户缓存
 *
 */
@Component( "JDBCUserCacheAssister" )
public class JDBCUserCacheAssister extends CacheTemplate< Map< String, Object > > {

    private static final String CACHE_NAME = "JDBCUserCacheAssister";
    /** 用户id */
    private static final String YHID = "YHID";
    /** 用户通知 */
    @Resource( name = "UserNoticeServiceImpl" )
    private UserNoticeServiceImpl noticeService;
    /**
     * Used only for the ORG_DEPT_LEADER role, to record the user as the department's director in
     * this cache.
     */
    @Autowired
    private DeptCache deptCache;
    /**
     * Also used only for ORG_DEPT_LEADER, to persist the new director id.
     */
    @Autowired
    private DeptDAO deptDAO;

    public String getKey() {

        return CACHE_NAME;
    }

    public boolean init() {

        // 注册监听服务
        noticeService.addListener( this );
        // The returned instance is discarded; only the call on the shared singleton matters here.
        JDBCUsersCache.getInstance();
        return true;
    }

    public boolean reload() {

        JDBCUsersCache.getInstance().reload();
        return true;
    }

    @Override
    public void saveCache( Map< String, Object > bxm ) {

        String yhid = MapUtils.getString( bxm, YHID );
        // fetchUserInfo always builds a new object, so the put replaces the cached user rather
        // than updating it; the two refresh steps after it must run on this same new object.
        IUser jdbcUser = fetchUserInfo( bxm );
        JDBCUsersCache.getInstance().getUserCache().put( yhid, jdbcUser );
        refreshUserDepartmentRole( jdbcUser );
        refreshUserFactoryInfo( jdbcUser );
    }

    @Override
    public void deleteCache( Map< String, Object > bxm ) {

        String yhid = MapUtils.getString( bxm, YHID );
        if ( StringUtils.isNotEmpty( yhid ) ) {
            Map< String, IUser > userCache = JDBCUsersCache.getInstance().getUserCache();
            if ( CollectionUtils.isNotEmpty( userCache ) ) {
                // Removes only the first equal key and breaks at once, so iteration never
                // continues over a modified map; role lists and department collections are left as
                // they are.
                for ( String key : userCache.keySet() ) {
                    if ( yhid.equals( key ) ) {
                        JDBCUsersCache.getInstance().getUserCache().remove( key );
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
     * 设置用户信息
     * 
     * @param bean 用户信息map
     */
    private final IUser fetchUserInfo( Map< String, Object > bean ) {

        IUser user = new JDBCWorkflowUser();
        user.setUserId( MapUtils.getString( bean, YHID ) );
        user.setUserName( MapUtils.getString( bean, "YHMC" ) );
        user.setDepartment( MapUtils.getString( bean, "BMBH" ) );
        // The department name and data limit below come from this lookup by user id, not from
        // BMBH, so the user id must resolve to a department for department.getName() to work.
        DepartmentVO department = UserHelper.getUserDept( MapUtils.getString( bean, YHID ) );
        // 用户信息排序标志
        user.setOrder( getIntValue( bean.get( "PXH" ) ) );
        // 用户信息用户类型
        user.setDelegate( MapUtils.getString( bean, "YHBJ" ) );
        // 用户信息有效
        user.setValid( "1".equals( getMapStringValue( bean, "SFYX" ) ) );
        // 用户信息可用
        user.setActive( "1".equals( getMapStringValue( bean, "SFZG" ) ) );
        // 用户信息邮箱地址
        user.setMailAddress( MapUtils.getString( bean, "WWYX" ) );
        // 用户信息电话号码
        user.setTelephone( MapUtils.getString( bean, "BGDH" ) );
        // 用户信息移动电话
        user.setMobile( MapUtils.getString( bean, "YHSJ" ) );
        user.setYhcw( MapUtils.getString( bean, "YHCW" ) );

        // 用户信息部门名称
        user.setDepartmentName( department.getName() );
        // 用户信息是否领导标记
        String userTypeStr = MapUtils.getString( bean, "SFLD" );
        // SFLD such as "WORKER#DEPT_LEADER" is split on '#' and every part is added as a user
        // type, empty parts included ("A##B" adds ""); the raw string is also kept.
        if ( StringUtils.isNotEmpty( userTypeStr ) ) {
            String[] userType = userTypeStr.split( "#" );// #分隔
            for ( String type : userType ) {
                user.addUserType( type );
            }
            user.setUserTypeString( userTypeStr );// 角色字符串
        }

        // 用户信息性别
        user.setUserSex( !"0".equals( MapUtils.getString( bean, "XB" ) ) );

        // When SFLD was empty the type string was never set here, and the user defaults to WORKER.
        // Otherwise setUserType runs, and its failures are only logged, so the user is still built
        // and cached.
        if ( StringUtils.isEmpty( user.getUserTypeString() ) ) {
            user.addUserType( "WORKER" );
        } else {
            try {
                setUserType( user );
            } catch ( Exception e ) {
                LoggerUtil.error( getClass(), "填充用户角色时出现异常", e );
            }
        }
        // 用户信息数据权限
        user.setDataLimit( department.getSjqx() );
        // 用户信息是否委托任务
        user.setDelegateTask( "1".equals( MapUtils.getString( bean, "SFWTRW" ) ) );

        // 授权开始时间
        user.setAuthBeginDate( MapUtils.getUtilDate( bean, "SQKSSJ" ) );

        // 授权结束时间
        user.setAuthEndDate( MapUtils.getUtilDate( bean, "SQJZSJ" ) );
        // 用户代号
        user.setUserCode( MapUtils.getString( bean, "YHDH" ) );

        return user;
    }

    /**
     * 刷新用户的按角色信息
     * 
     * @param jdbcUser
     */
    private void refreshUserDepartmentRole( IUser jdbcUser ) {

        try {
            // Clears the user from every role list first, so a role dropped since the last save
            // does not linger. Removal uses contains and remove on the new object, so it only
            // finds entries the lists treat as equal to it. Any error is logged, not rethrown, so
            // saveCache still goes on to refresh the departments.
            deleteUserCache( jdbcUser );
            Set< String > userTypes = jdbcUser.getUserTypeSet();
            for ( String userType : userTypes ) {
                if ( !StringUtils.isEmpty( userType ) ) {
                    addUserCacheByUserType( userType, jdbcUser );// 添加用户到缓存
                }
            }
        } catch ( Exception e ) {
            LoggerUtil.error( getClass(), "更新流程用户角色缓存出错", e );
        }
    }

    private void refreshUserFactoryInfo( IUser jdbcUser ) {

        if ( null == jdbcUser ) {
            return;
        }
        Map< String, IDepartment > departments = UserFactory.getInstance().getSortDepartment();
        if ( CollectionUtils.isEmpty( departments ) ) {
            return;
        }
        // 遍历部门信息
        IDepartment department = null;
        // Earlier entries of the user are removed from every department first.
        // Adds the user only to the first department whose id equals the user's department. A user
        // with no matching department is left out.
        boolean added = false;
        for ( String key : departments.keySet() ) {
            department = departments.get( key );
            if ( null == department ) {
                continue;
            }
            // Matches by user id rather than by object reference, because the user object is
            // rebuilt on every save.
            removeUserById( department.getAllUsers(), jdbcUser.getUserId() );
            // Each non-null department must have a non-null id, since equals is called on it; it
            // is compared with the BMBH value set on the user.
            if ( !added && department.getDeptId().equals( jdbcUser.getDepartment() ) ) {
                department.getAllUsers().add( jdbcUser );
                added = true;
            }
        }
    }

    private void removeUserById( Collection< ? extends IUser > users, String userId ) {

        if ( null == users || null == userId ) {
            return;
        }
        // Removing through the iterator keeps the iteration valid and drops every entry with that
        // id, not just the first.
        Iterator< ? extends IUser > it = users.iterator();
        while ( it.hasNext() ) {
            IUser u = it.next();
            if ( null != u && userId.equals( u.getUserId() ) ) {
                it.remove();
            }
        }
    }

    /**
     * 添加用户角色到列表
     * 
     * @param userType
     * @param iuser
     */
    private void addUserCacheByUserType( String userType, IUser iuser ) {

        // Each role name feeds one or two shared lists. DEPT_LEADER goes to the H list and the
        // combined department-leader list, and DEPT_LEADERS goes to the S list and the combined
        // list. Other names are ignored, except ORG_DEPT_LEADER, which updates the department
        // director.
        if ( "WORKER".equals( userType ) ) {
            JDBCUsersCache.getInstance().getAllDeptWorkers().add( iuser );
        } else if ( "DEPT_LEADER".equals( userType ) ) {
            JDBCUsersCache.getInstance().getAllHDeptLeaders().add( iuser );
            JDBCUsersCache.getInstance().getAllDeptLeaders().add( iuser );
        } else if ( "DEPT_LEADERS".equals( userType ) ) {
            JDBCUsersCache.getInstance().getAllSDeptLeaders().add( iuser );
            JDBCUsersCache.getInstance().getAllDeptLeaders().add( iuser );
        } else if ( "DEPT_SPEAKER".equals( userType ) ) {
            JDBCUsersCache.getInstance().getAllSpeakers().add( iuser );
        } else if ( "ORG_LEADER".equals( userType ) ) {
            // Inserted at index 0, so organisation leaders come ahead of those appended for
            // ORG_LEADERS.
            JDBCUsersCache.getInstance().getAllLeaders().add( 0, iuser );
        } else if ( "ORG_LEADERS".equals( userType ) ) {
            JDBCUsersCache.getInstance().getOtherLeaders().add( iuser );
            // A user holding both ORG_LEADER and ORG_LEADERS ends up once in the all-leaders list,
            // not twice.
            if ( !iuser.hasUserType( "ORG_LEADER" ) ) {
                JDBCUsersCache.getInstance().getAllLeaders().add( iuser );
            }
        } else if ( "ORG_DEPT_LEADER".equals( userType ) ) {
            //更新内存
            String deptId = iuser.getDepartment();
            // The department must be cached under the user's BMBH, since the returned map is
            // written to without a null check.
            Map< String, Object > dept = deptCache.getCache( deptId );
            dept.put( "FGBMLD", iuser.getUserId() );
            //同步到数据库
            Map< String, Object > updateModel = new HashMap<>();
            // The update model carries just the department key and the new director id.
            updateModel.put( "XH", deptId );
            updateModel.put( "FGBMLD", iuser.getUserId() );
            deptDAO.updateDept( updateModel );
            //同步到流程引擎的内存
            JDBCWorkflowDepartment jdbcDept = ( JDBCWorkflowDepartment )JDBCUsersCache.getInstance().getDepartment( deptId );
            jdbcDept.setDirector( iuser );
            jdbcDept.setDirectorString( iuser.getUserId() );
        }
    }

    /**
     * 更新角色之前删除用户缓存
     * 
     * @param ijdbcUser
     */
    private void deleteUserCache( IUser ijdbcUser ) {

        if ( JDBCUsersCache.getInstance().getAllDeptWorkers().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllDeptWorkers().remove( ijdbcUser );
        }
        if ( JDBCUsersCache.getInstance().getAllHDeptLeaders().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllHDeptLeaders().remove( ijdbcUser );
        }
        if ( JDBCUsersCache.getInstance().getAllSDeptLeaders().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllSDeptLeaders().remove( ijdbcUser );
        }
        if ( JDBCUsersCache.getInstance().getAllSpeakers().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllSpeakers().remove( ijdbcUser );
        }

        if ( JDBCUsersCache.getInstance().getOtherLeaders().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getOtherLeaders().remove( ijdbcUser );
        }

        if ( JDBCUsersCache.getInstance().getAllLeaders().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllLeaders().remove( ijdbcUser );
        }

        // A loop rather than a single if, because a user with both DEPT_LEADER and DEPT_LEADERS is
        // added to the combined list twice, and each remove call drops one occurrence.
        while ( JDBCUsersCache.getInstance().getAllDeptLeaders().contains( ijdbcUser ) ) {
            JDBCUsersCache.getInstance().getAllDeptLeaders().remove( ijdbcUser );
        }
    }

    /**
     * Description: 设置用户类型角色
     * 
     * @param iuser 用户
     */
    private void setUserType( IUser iuser ) {

        // Splitting on the character class [#] is the same as splitting on '#'. Only the six
        // listed names are added, and fetchUserInfo has already added every part of the string.
        String[] userTypes = iuser.getUserTypeString().split( "[#]" );
        for ( String userType : userTypes ) {
            if ( !StringUtils.isEmpty( userType ) ) {
                if ( "WORKER".equals( userType ) ) {
                    iuser.addUserType( "WORKER" );
                } else if ( "DEPT_LEADER".equals( userType ) ) {
                    iuser.addUserType( "DEPT_LEADER" );
                } else if ( "DEPT_LEADERS".equals( userType ) ) {
                    iuser.addUserType( "DEPT_LEADERS" );
                } else if ( "DEPT_SPEAKER".equals( userType ) ) {
                    iuser.addUserType( "DEPT_SPEAKER" );
                } else if ( "ORG_LEADER".equals( userType ) ) {
                    iuser.addUserType( "ORG_LEADER" );
                } else if ( "ORG_LEADERS".equals( userType ) ) {
                    iuser.addUserType( "ORG_LEADERS" );
                }
            }
        }
    }

    private int getIntValue( Object obj ) {

        if ( obj == null ) {
            return 0;
        } else if ( obj instanceof Number ) {
            return ( ( Number )obj ).intValue();
        }
        try {
            // Same conversion as in fetchUserInfo's PXH handling: null gives 0, a Number is
            // truncated, and text that does not parse throws PlatformException.
            return Integer.valueOf( obj.toString() );
        } catch ( Exception e ) {
            throw new PlatformException( "不能将一个非数字[" + obj + "]字段转换成整形值", e );
        }
    }

    private String getMapStringValue( Map< String, Object > map, String strKey ) {

        // A null or missing value becomes "", so the "1".equals checks treat it as false.
        return null == map.get( strKey ) ? "" : map.get( strKey ).toString();
    }
}
