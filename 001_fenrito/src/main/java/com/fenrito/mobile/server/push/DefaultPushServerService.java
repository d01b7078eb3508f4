/*
 * Reads and updates per-user message rows kept in a link table joined to a message content table,
 * for pushing to mobile clients. insertMessageToPeople writes one content row plus one link row
 * per recipient in a single transaction. getMessage returns the link rows that match its flag and
 * marks each returned row through updateSFJZ, so flags 1 and 2 skip that row until its SFJZ
 * changes. updateSFYD and updateSFFS set the other status columns of a link row, identified by its
 * XH.
 */
package com.fenrito.mobile.server.push;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 默认实现推送的服务类
 *
 */
public class DefaultPushServerService extends AbstractPushServerService{

	private final Logger logger = Logger.getLogger(DefaultPushServerService.class); 
	
	@Override
	public Vector<Message> getMessage(int flag,String yhid) {

		JdbcDAO dao = new JdbcDAO();
		Vector<Message> messageVector = new Vector<Message>();

		StringBuffer sql = new StringBuffer();
		// 查询语句
		sql.append("SELECT CONTENT.XXBT,CONTENT.XXNR,CONTENT.FBSJ,CONTENT.XXLB,CONTENT.FSR,GXB.XH,GXB.YHXH,GXB.SFYD,GXB.SFFS ")
				.append("FROM T_ADMIN_MSG_USER_GXB GXB ,T_ADMIN_MSG_CONTENT CONTENT ")
				.append("WHERE CONTENT.XH = GXB.XXXH AND (SFYD IS NULL OR SFYD != '1') ");
		//获取未发送的未读信息
		if(1 == flag){
			sql.append("AND (SFFS IS NULL OR SFFS != '1') ")
			   .append("AND (SFJZ IS NULL OR SFJZ != '1') ");
		}
		//获取某一个人未读的信息
		if(null!=yhid&&2 == flag){
			sql.append(" AND (SFJZ IS NULL OR SFJZ != '1') AND SFFS = '1' ")
			   .append(" AND YHXH = ? ");
		}
		sql.append("ORDER BY FBSJ ASC");

		QueryHelper helper = new QueryHelper(sql.toString());
		// This test must match the one that added the placeholder, or the number of bound
		// parameters would differ from the SQL.
		if(null!=yhid&&2 == flag){
			helper.addParameter(Types.VARCHAR, yhid);
		}
		List<DynaBean> dbList = dao.getListValue(null, helper);
		Message message = null;
		if (null != dbList && dbList.size() > 0)
		{			
			try
			{
				// If a row throws, for example because FBSJ is not a java.util.Date, the loop
				// stops. Messages built before it are still returned and already marked, and later
				// rows are neither returned nor marked.
				for(int i = 0; i < dbList.size(); i++)
				{	
					DynaBean bean = dbList.get(i);
					
					if(null != bean)
					{
						String xh= (String) bean.get("XH");
						String xxbt = (String)bean.get("XXBT");
						String xxnr = (String)bean.get("XXNR");
						Date fbsj = (Date)bean.get("FBSJ");
						String fsr = (String)bean.get("FSR");
						String yhxh = (String)bean.get("YHXH");
						String xxlb = (String)bean.get("XXLB");

						message = new Message();
						message.setXh(xh);
						message.setXxbt(xxbt);
						message.setXxnr(xxnr);
						message.setFbsj(fbsj);
						message.setFsr(fsr);
						message.setYhid(yhxh);
						message.setXxlb(xxlb);
						message.setLoadTime(new Date());
						messageVector.add(message);
						// Each queued row gets SFJZ '1' at once, one update per row, which keeps
						// it out of later flag 1 and flag 2 queries.
						updateSFJZ("1",xh);
					}
				}
			}
			catch(Exception e)
			{
				logger.info("查询数据！查询异常："+e);
				e.printStackTrace();
			}

		}
		return messageVector;
	}

	@Override
	public int updateSFYD(String sfyd,String xh){

		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();

		// Besides SFYD, this always sets SFFS to '1', SFJZ to '0' and RDSJ to now. So with an SFYD
		// other than '1', the row again matches getMessage flag 2 for its user.
		sql.append("UPDATE  T_ADMIN_MSG_USER_GXB SET SFYD = ?,"
				+ "SFFS = ?,SFJZ = ?,RDSJ = ? WHERE XH = ?");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,sfyd);
		query.addParameter(Types.VARCHAR,"1");
		query.addParameter(Types.VARCHAR,"0");
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,xh);
		
		return dao.executeSQL(query);
		 
	}

	@Override
	public int updateSFJZ(String sfjz,String xh){

		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();

		// getMessage calls this with '1' for each returned row; any other value makes the row
		// eligible for flag 1 or flag 2 again.
		sql.append("UPDATE  T_ADMIN_MSG_USER_GXB SET SFJZ = ? WHERE XH = ?");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,sfjz);
		query.addParameter(Types.VARCHAR,xh);
		
		return dao.executeSQL(query);
	}

	@Override
	public int updateSFFS(String sffs,String xh){

		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();

		// Changes only SFFS: setting it to '1' moves a row out of flag 1 results, and into flag 2
		// results when SFJZ and SFYD are not '1'.
		sql.append("UPDATE  T_ADMIN_MSG_USER_GXB SET SFFS = ? WHERE XH = ?");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,sffs);
		query.addParameter(Types.VARCHAR,xh);
		
		return dao.executeSQL(query);
	}
	
	@Override
	public void upgradeMessage(Message message) throws PlatformException{
		
		JdbcDAO dao = new JdbcDAO();
		Vector<Message> messageVector = new Vector<Message>();
		
		//添加查询SQL
		String sql = "SELECT YHID FROM T_ADMIN_RMS_YH";
		QueryHelper helper = new QueryHelper(sql.toString());
		List<DynaBean> dbList = dao.getListValue(null, helper);
		if (null != dbList && dbList.size() > 0){
			try{
				for(int i = 0; i < dbList.size(); i++){
					DynaBean bean = dbList.get(i);
					if(null != bean){
						String yhid = (String)bean.get("YHID");
						message.setYhid(yhid);
						message.setLoadTime(new Date());
					}
					messageVector.add(message);
				}
			}catch(Exception e){
				logger.info("查询数据！查询异常："+e);
				e.printStackTrace();
			}
		}

	}
		
	/**
	 * 
	 * 该方法要求将yhxh 参数传入一个对象数组
     * @param xxbt 消息标题
     * @param xxnr 消息内容
     * @param yhxh 通知人员
     * @param fsr 发送人
     * @return 成功写入的消息集合
     * @throws PlatformException
	 */
	
	@Override
	public Vector<Message> insertMessageToPeople(String xxbt,String xxnr,Object []yhxh,String fsr) throws PlatformException{
		//添加向客户端发送的消息
		Vector<Message> messageVector = new Vector<Message>();
		Message message = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sqlBuffer = new StringBuffer();
		// One content id is generated up front and written as XXXH on every link row, which is how
		// getMessage joins them back.
		String xxxh = IDGenerator.getInstance().generate();
		// The same connection carries every insert so that they commit or roll back together, and
		// the finally block closes it whatever happens.
		Connection conn = dao.getConnection();
		try{
			//添加事务
			conn.setAutoCommit(false);		
			//添加消息信息的表的sql
			sqlBuffer.append("INSERT INTO T_ADMIN_MSG_CONTENT(XH,XXBT,XXNR,XXLB,FBSJ,FSR) VALUES(?,?,?,?,?,?)");
			QueryHelper query = new QueryHelper(sqlBuffer.toString());
			query.addParameter(Types.VARCHAR, xxxh);
			query.addParameter(Types.VARCHAR, xxbt);
			query.addParameter(Types.VARCHAR, xxnr);
			query.addParameter(Types.VARCHAR, "WORKFLOW");
			query.addParameter(Types.DATE, new Date());
			query.addParameter(Types.VARCHAR, fsr);
			dao.executeSQL(conn, query);
			//添加中间表的sql
			for (Object ss : yhxh) {
				String xh = IDGenerator.getInstance().generate();
				//添加消息中间表
				String sql = "INSERT INTO T_ADMIN_MSG_USER_GXB(XH,YHXH,XXXH,SFYD,SFFS,SFJZ)VALUES(?,?,?,'0','0','1')";
				query = new QueryHelper(sql);
				query.addParameter(Types.VARCHAR, xh);
				query.addParameter(Types.VARCHAR, ss.toString());
				query.addParameter(Types.VARCHAR, xxxh);
				// A count of zero adds no message but does not abort, so the result can hold fewer
				// entries than yhxh.
				if(dao.executeSQL(conn, query) > 0){
					message = new Message();
					// The message carries the link row's XH, the same id getMessage returns, so it
					// can be passed to the update methods.
					message.setXh(xh);
					message.setXxbt(xxbt);
					message.setXxnr(xxnr);
					message.setFbsj(new Date());
					message.setYhid(String.valueOf(ss));
					message.setXxlb("WORKFLOW");
					message.setLoadTime(new Date());
					message.setFsr(fsr);
					messageVector.add(message);
				}
			}
			// Switching auto-commit back on commits the open transaction under JDBC rules, making
			// the content row and all link rows visible at once.
			conn.setAutoCommit(true);
		}catch(Exception e){
			e.printStackTrace();
			messageVector.clear();
			try {
				conn.rollback();
			} catch (SQLException e1){
				e1.printStackTrace();
			}
		}finally{
			try{
				if(!conn.isClosed()){
					conn.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		
		return messageVector;
	}
}
