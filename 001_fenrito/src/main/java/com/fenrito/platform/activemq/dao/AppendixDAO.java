/*
 * Stores message attachments in T_ADMIN_MSG_APPENDIX through a JdbcDAO on the data source named by
 * platform.activemq.dataSource. An attachment takes one of two routes. The three-argument save
 * inserts a row with an empty BLOB, which updateBlob then fills on the same connection. The
 * four-argument save keeps a web-relative path in XXFJLJ and writes the bytes to disk. blobToOS
 * streams a stored BLOB back out, and every method works on the Connection the caller passes in.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgAppendix;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息附件数据库操作数据访问层
 * 
 */
public class AppendixDAO {
	
	/**
	 * Built once in the constructor and shared by every method below.
	 */
	private JdbcDAO dao;
	
	public AppendixDAO() {
		// The second argument, an empty string, is what getProperty is given as the fallback when
		// the key is absent.
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 保存消息附件，不包含BLOB字段
	 * @param c Connection
	 * @param model TAdminMsgAppendix
	 * @return 影响数据库行数
	 */
	public int saveTAdminMsgAppendix(Connection c,TAdminMsgAppendix model) {
		// Empty_BLOB() gives the new row a BLOB that updateBlob can later select FOR UPDATE and
		// write into, so this insert must run before updateBlob for the same XH.
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_APPENDIX ");
		sb.append("(XH, XXXH, XXFJMC, XXFJNR) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, Empty_BLOB()) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxfjmc());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 保存消息附件
	 * @param c Connection
	 * @param model TAdminMsgAppendix
	 * @return 影响数据库行数
	 */
	public int saveTAdminMsgAppendix(Connection c,TAdminMsgAppendix model, List<byte[]> bytes) {
		// No BLOB is stored on this route: the first byte array goes to a file and only its
		// web-relative path is kept in XXFJLJ.
		StringBuilder sb = new StringBuilder();
		
		//获取文件扩展名
		String ext = "";
		// The extension keeps its dot and starts at the last one, so "a.tar.gz" gives ".gz"; a
		// null name or one without a dot leaves ext empty.
		if (model.getXxfjmc() != null && model.getXxfjmc().lastIndexOf(".") != -1) {
			ext = model.getXxfjmc().substring(model.getXxfjmc().lastIndexOf("."));
		}
		
		//获取文件路径
		String path = null;
		String savePath = null;
		// With null or empty bytes, path and savePath stay null, XXFJLJ is inserted as null and no
		// file is written.
		if (bytes != null && bytes.size() > 0) {
			// For example, XXFJLJ "/srv/app/WEB-INF/UPLOAD_FILE/MESSAGE/M7" with XH "42" and ext
			// ".pdf" gives path "/srv/app/WEB-INF/UPLOAD_FILE/MESSAGE/M7/42.pdf" and savePath
			// "/WEB-INF/UPLOAD_FILE/MESSAGE/M7/42.pdf"; if the segment is absent, indexOf gives -1
			// and substring throws before anything is inserted.
			path = model.getXxfjlj() + "/" + model.getXh() + ext;
			//XT_CORE/WEB-INF/UPLOAD_FILE/MESSAGE/MESSAGE20180809025/123.JPG
			savePath = path.substring(path.indexOf("/WEB-INF/UPLOAD_FILE/MESSAGE/"));
		}
		
		sb.append("INSERT INTO T_ADMIN_MSG_APPENDIX ");
		sb.append("(XH, XXXH, XXFJMC, XXFJLJ) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxfjmc());
		helper.addParameter(java.sql.Types.VARCHAR, savePath);
		
		// The INSERT runs on c before the folder and file are created.
		int i = dao.executeSQL(c, helper);
		
		//保存附件本地文件
		if (bytes != null && bytes.size() > 0) {
			//创建文件夹
			FileUtils.createNoExists(model.getXxfjlj());
			//创建文件
			FileUtils.createFile(bytes.get(0), path);
		}
		
		// Returns the INSERT's row count; only bytes.get(0) was written to disk, and any further
		// arrays in the list are ignored.
		return i;
	}

	/**
	 * 更新BLOB字段
	 * @param c Connection
	 * @param xh String
	 * @param bytes List
	 */
	public void updateBlob(Connection c, String xh, List<byte[]> bytes) {
		// When bytes is null or empty, the database is not touched and only a notice is printed.
		if (null != bytes && bytes.size() > 0) {//存储BLOB字段准备
		    // FOR UPDATE locks the row while its BLOB is rewritten; if no row has this XH, the
		    // query returns nothing and nothing is written.
		    String sql = "SELECT XXFJNR FROM T_ADMIN_MSG_APPENDIX WHERE XH = ? FOR UPDATE"; 
		    PreparedStatement ps = null; 
		    ResultSet rs = null;
		    OutputStream os = null;
		    try {
			    ps = c.prepareStatement(sql); 
			    ps.setString(1, xh); 
			    rs = ps.executeQuery(); 
			    
			    if (rs.next()) { 
			        System.out.println("插入字节数据到BLOB字段..."); 
			        Blob blob = rs.getBlob("XXFJNR");
			        // JDBC BLOB positions start at 1, so writing begins at the first byte.
			        os = blob.setBinaryStream(1l); 
			        
			    	// Collects the same bytes in list order for the UPDATE below, so arrays of 3
			    	// and 5 bytes give an 8-byte value.
			    	ByteArrayOutputStream content = new ByteArrayOutputStream();
			    	for (byte[] b : bytes) {
				        os.write(b); 
				        content.write(b);
				    }
			        
				    os.flush(); 
				    // A driver whose Blob is a local copy (MySQL) stores nothing written to it, so the
				    // bytes are also written to the row.
				    QueryHelper helper = new QueryHelper("UPDATE T_ADMIN_MSG_APPENDIX SET XXFJNR = ? WHERE XH = ?");
				    helper.addParameter(java.sql.Types.BLOB, content.toByteArray());
				    helper.addParameter(java.sql.Types.VARCHAR, xh);
				    dao.executeSQL(c, helper);
			        System.out.println("插入成功"); 
			    } 
		    } catch (Exception e) { 
		        // Any SQL or I/O failure is rethrown unchecked with the original as its cause, and
		        // the finally block still closes the stream, the result set and the statement.
		        throw new RuntimeException(e);
		    } finally {
		    	CloseUtils.closeOutputStream(os);
		    	CloseUtils.closeResultSets(rs);
		    	CloseUtils.closeStatements(ps);
		    	bytes = null;
		    	System.gc();
		    }
		} else {
			System.out.println("没有要插入到BLOB字段的字节数据");
		}
	}
	
	/**
	 * 将BLOB字段数据写入到流中
	 * @param c Connection
	 * @param xh String
	 * @param os OutputStream
	 */
	public void blobToOS(Connection c, String xh, OutputStream os) {
		// The caller owns os: it is written to and flushed but never closed here, and only the
		// input stream opened from the value is closed.
		InputStream is = null;
		
		String sql = "SELECT XXFJNR FROM T_ADMIN_MSG_APPENDIX WHERE XH = ?";
        QueryHelper helper = new QueryHelper(sql);
	    helper.addParameter(java.sql.Types.VARCHAR, xh);
	    DynaBean db = dao.getSingleRow(c, helper); 
        
        // The driver gives a Blob (Oracle) or the bytes themselves (MySQL LONGBLOB).
        Object blob = db.get("XXFJNR");
    
		try {
			
			is = blob instanceof Blob ? ((Blob) blob).getBinaryStream() : new ByteArrayInputStream((byte[]) blob);
		    // Copies in 256 KB chunks (262144 bytes), and each write uses the count l actually
		    // read, so a short last chunk is not padded.
		    byte[] b = new byte[256 * 1024];
		    int l = -1;
		    
		    while ((l = is.read(b)) != -1) {
		        os.write(b, 0, l);
			}
		    
		    os.flush();
		    
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			CloseUtils.closeInputStream(is);
		}
	}

}
