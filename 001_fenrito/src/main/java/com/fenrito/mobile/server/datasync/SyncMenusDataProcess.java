/*
 * Keeps a user's stored menu relations in line with a freshly loaded menu list. For the mobile
 * side, syncMobileMenusData compares the new list with the stored rows and returns JSON with menus
 * changed since the last sync, relations to add and relations to drop; it writes nothing to the
 * database. For the server side, syncServerMenuData replaces the stored rows outright in one
 * transaction. Both first resolve the system id and then filter every query by it in the SSXT
 * column.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class SyncMenusDataProcess
{
	
	/**
	 * 同步手机端用户菜单关系
	 * 1.获取当前用户同步前的菜单关系
	 * 2.获取同步时间之后修改过的菜单配置。
	 * 3.获取本次需要同步的菜单关系。
	 * 4.获取本次需要删除的菜单关系。
	 * 5.将2、3、4合并输出返回给手机端
	 * @param menus
	 * @param userId
	 * @param syncDate
	 * @param systemId
	 * @return
	 * @throws PlatformException
	 */
	public String syncMobileMenusData( List<PermissionsMenu> menus ,String userId ,Date syncDate ,String systemId ) throws PlatformException
	{
		// Every query below matches SSXT against this resolved value, not against the raw
		// systemId.
		String ssxtXh = new NewRmsPermissionsLoader().getSystemId( systemId );
		
		List<DynaBean> yhcds = getOldYhcd( userId ,ssxtXh );
		JSONArray allMenus = getAllMenus( syncDate ,ssxtXh );
		JSONArray syncYhcds = getSyncYhcds( menus ,yhcds ,userId );
		JSONArray delYhcds = getDelYhcds( menus ,yhcds );
		
		StringBuffer json = new StringBuffer(); 
		// The result is three comma-separated members with no enclosing braces, so the caller must
		// place it inside a JSON object.
		json.append("\"allMenus\":"+allMenus.toString()+",");
		json.append("\"syncYhcds\":"+syncYhcds.toString()+",");
		json.append("\"delYhcds\":"+delYhcds.toString());
		return json.toString();
	}

	/**
	 * 获取本次需要同步的菜单关系。
	 * @param menus
	 * @param yhcds
	 * @param userId
	 * @return
	 */
	public JSONArray getSyncYhcds( List<PermissionsMenu> menus ,List<DynaBean> yhcds ,String userId )
	{
		JSONArray arr = new JSONArray();
		// Example: menus A, B and C against stored rows B and D give new rows for A and C here,
		// and getDelYhcds returns D. A null or empty menus list gives an empty array.
		if( menus != null && menus.size() > 0 )
		{
			for( PermissionsMenu menu : menus )
			{
				boolean flag = false ;
				String newCdbh = menu.getMenuId() ;//新菜单编号
				if( yhcds!=null && yhcds.size()>0 )
				{
					for( DynaBean yhcd : yhcds )
					{
						String oldCdbh = (String)yhcd.get("CDBH") ;//旧菜单编号
						// Menus are matched by menu number only. Each menu runs a linear scan, so
						// the cost grows with the number of menus times the number of stored rows.
						if( !newCdbh.equals( oldCdbh ) )continue ;
						else 
						{
							flag = true ;
							break ;
						}
					}
				}
				if( !flag )
				{
					JSONObject syncObj = new JSONObject();
					// Each new relation gets a fresh id and has the user as both creator and
					// modifier. The timestamps are text in the same pattern that getAllMenus uses
					// for CJSJ and XGSJ.
					syncObj.put("XH", IDGenerator.getInstance().generate() );
					syncObj.put("YHID", userId);
					syncObj.put("CDBH", menu.getMenuId());
					syncObj.put("CJR", userId);
					syncObj.put("CJSJ", DateUtils.simpleDateFormat( new Date() ,"yyyy-MM-dd HH:mm:ss" ));
					syncObj.put("XGR", userId);
					syncObj.put("XGSJ", DateUtils.simpleDateFormat( new Date() ,"yyyy-MM-dd HH:mm:ss" ));
					syncObj.put("ORGID", Configuration.getProperty("system.orgid" ,null));
					syncObj.put("SSXT", menu.getSystemId());
					arr.add( syncObj );
				}
			}
		}
		return arr ;
	}

	/**
	 * 获取本次需要删除的菜单关系。
	 * @param menus
	 * @param yhcds
	 * @return
	 */
	public JSONArray getDelYhcds( List<PermissionsMenu> menus ,List<DynaBean> yhcds )
	{
		JSONArray arr = new JSONArray();
		// Null or empty stored rows yield an empty array. With no menus, every stored row is
		// listed for deletion.
		if( yhcds!=null && yhcds.size()>0 )
		{
			for( DynaBean delYhcd : yhcds )
			{
				boolean flag = false ;
				String delCdbh = (String)delYhcd.get("CDBH") ;
				if( menus!=null && menus.size()>0 )
				{
					for( PermissionsMenu menu : menus )
					{
						if( !delCdbh.equals( menu.getMenuId() ) )continue ;
						else 
						{
							flag = true ;
							break ;
						}
					}
				}
				if( !flag )
				{
					JSONObject delObj = new JSONObject();
					// Only YHID and CDBH are copied from the stored row.
					delObj.put("YHID", (String)delYhcd.get("YHID"));
					delObj.put("CDBH", (String)delYhcd.get("CDBH"));
					arr.add( delObj );
				}
			}
		}
		return arr ;
	}
	
	/**
	 * 同步服务端用户与菜单关系数据
	 * 1.将当前用户原来的菜单权限关系全部删除。
	 * 2.将当前最新获取的菜单权限全部保存到数据库中。
	 * @param menus
	 * @param userId
	 * @param systemId
	 * @throws PlatformException
	 */
	public void syncServerMenuData( List<PermissionsMenu> menus ,String userId ,String systemId ) throws PlatformException
	{
		String ssxtXh = new NewRmsPermissionsLoader().getSystemId( systemId );
		JdbcDAO dao = new JdbcDAO();
		// Both helper calls receive this connection, which is what places their statements in the
		// transaction below.
		Connection conn = dao.getConnection() ;
		try
		{
			// Delete and insert share one transaction, so the user never keeps half of the old
			// relations and half of the new ones. Any SQLException or unchecked exception triggers the rollback.
			conn.setAutoCommit( false );
			this.deleteOldYhcd( userId ,ssxtXh ,conn );
			this.insertNewYhcd( menus ,userId ,ssxtXh, conn );
			conn.commit();
		}
		catch ( SQLException e )
		{
			try
			{
				// A rollback failure is only printed, so the original SQLException is the one that
				// gets wrapped and thrown.
				conn.rollback();
			}
			catch ( SQLException e1 )
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new PlatformException("同步服务端用户菜单关系数据出错：" ,e );
		}
		catch ( RuntimeException e )
		{
			try
			{
				conn.rollback();
			}
			catch ( SQLException e1 )
			{
				e1.printStackTrace();
			}
			// Unchecked exceptions, such as a NullPointerException from a null menus list in
			// insertNewYhcd, are rethrown unchanged after the rollback.
			throw e;
		}
		finally
		{
			// Runs on every path, after either commit or rollback.
			CloseUtils.closeConnections( conn );
		}
		
	}
	
	/**
	 * 获取同步时间之后修改过的菜单配置
	 * @param syncDate 当前用户上次进行数据同步的时间
	 * @param ssxtXh
	 * @return
	 */
	public JSONArray getAllMenus( Date syncDate ,String ssxtXh )
	{
		// Only rows modified after syncDate are returned. Both timestamps come back as text
		// formatted by the database function.
		String sql = " SELECT XH ,SSXT ,CDXH ,CDMC ,FCDXH ,SFYX ,PXH ,TPWZ ,LJDZ ,BZ ,CJR ," +
		             " U_POWER.P_TO_CHAR(CJSJ,'YYYY-MM-DD HH24:MI:SS')  CJSJ ,XGR ," +
		             " U_POWER.P_TO_CHAR(XGSJ,'YYYY-MM-DD HH24:MI:SS') XGSJ " +
		             " FROM T_ADMIN_RMS_CD  WHERE XGSJ > ? AND SSXT = ? ";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper( sql );
		helper.addParameter( Types.DATE, syncDate );
		helper.addParameter( Types.VARCHAR ,ssxtXh );
		List<DynaBean> list = dao.getListValue(null, helper);
		JSONArray arr = new JSONArray() ;
		// An empty array is returned, not null, when nothing has changed.
		if( list!=null && list.size()>0 )
		{
			arr = JSONArray.fromObject( list );
		}
		return arr ;
	}
	
	/**
	 * 获取当前用户同步前的菜单关系。
	 * @param yhid
	 * @param ssxtXh
	 * @return
	 */
	public List<DynaBean> getOldYhcd( String yhid ,String ssxtXh )
	{
		// Returns all columns; callers read CDBH and YHID from each row.
		String sql = " SELECT * FROM T_ADMIN_RMS_YHCDLSGXB WHERE YHID = ? AND SSXT = ?";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper( sql );
		helper.addParameter( Types.VARCHAR, yhid );
		helper.addParameter( Types.VARCHAR ,ssxtXh );
		return dao.getListValue(null, helper);
	}
	
	/**
	 * 删除原有用户菜单关联关系
	 * @param yhid
	 * @param ssxtXh
	 * @param conn 
	 */
	public void deleteOldYhcd( String yhid ,String ssxtXh ,Connection conn )
	{
		// Removes every stored relation of this user in this system, whatever menus those
		// relations point to.
		String sql = "DELETE FROM T_ADMIN_RMS_YHCDLSGXB WHERE YHID = ? AND SSXT = ?";
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper( sql );
		helper.addParameter( Types.VARCHAR ,yhid );
		helper.addParameter( Types.VARCHAR ,ssxtXh );
		dao.executeSQL(conn ,helper );
	}
	
	/**
	 * 保存新增用户菜单关联关系
	 * @param menus
	 * @param yhid 用户编号  ( 同时也是操作人员编号 )
	 * @param ssxtXh
	 * @param conn 
	 */
	public void insertNewYhcd( List<PermissionsMenu> menus ,String yhid ,String ssxtXh ,Connection conn )
	{
		// Runs one insert per menu, each with a new id. An empty list leaves the user with no rows
		// after the delete, and a null list throws NullPointerException.
		for( PermissionsMenu menu : menus )
		{
			String sql = "INSERT INTO T_ADMIN_RMS_YHCDLSGXB(XH,YHID,CDBH,SSXT,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(?,?,?,?,?"+" ,?,?,?,?)";
			JdbcDAO dao = new JdbcDAO();
			QueryHelper helper = new QueryHelper( sql );
			helper.addParameter( Types.VARCHAR ,IDGenerator.getInstance().generate() );
			helper.addParameter( Types.VARCHAR ,yhid );
			helper.addParameter( Types.VARCHAR ,menu.getMenuId() );
			helper.addParameter( Types.VARCHAR ,ssxtXh );
			helper.addParameter( Types.VARCHAR ,yhid );
			// Creation and modification times are two separate new Date values, so they can differ
			// slightly.
			helper.addParameter( Types.DATE ,new Date() );
			helper.addParameter( Types.VARCHAR ,yhid );
			helper.addParameter( Types.DATE ,new Date() );
			helper.addParameter( Types.VARCHAR ,Configuration.getProperty("system.orgid", null) );
			dao.executeSQL(conn, helper );
		}
	}
	
	public static void main( String[] args )
	{
		// Loads the permissions of user "system" for the configured id, which defaults to "emop",
		// and reads the menu list without using it.
		String sytemId = Configuration.getProperty("emop.sytem.id", "emop") ;
		
		IPermissionsLoader permissonsLoader = new NewRmsPermissionsLoader();
		IUserPermissions userPermissions = permissonsLoader.load("system", sytemId );
		userPermissions.getMenuList();
	}
	
}
