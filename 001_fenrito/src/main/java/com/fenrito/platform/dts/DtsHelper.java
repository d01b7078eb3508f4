/*
 * Moves DtsEntity trees between databases through files or streams. Export writes the list with
 * Java serialization inside GZIP. Import reads it back, admitting only classes from a fixed set of
 * package prefixes, then upserts every node and its children table by table and records each
 * node's result and process type. When import gets a null connection, it opens its own with
 * auto-commit off and commits, rolls back and closes it itself. With a caller's connection, it
 * leaves the transaction to the caller.
 */
package com.fenrito.platform.dts;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 数据传输助手。 <p class="detail">
 * 功能：数据传输助手；<br>
 * </p>
 * 
 * @ClassName: DtsHelper
 */
public class DtsHelper {
	/**
	 * 日志记录器
	 */
	protected static final Logger log = Logger.getLogger(DtsHelper.class);
	/**
	 * FormBeanDAO对象。
	 */
	protected static final FormBeanDAO dao = new FormBeanDAO();
	/**
	 * 私有的构造方法
	 */
	private DtsHelper() {

	}
	/**
	 * 导入数据到数据库，并记录每条数据的处理结果
	 * @param conn 数据连接
	 * @param list 数据对象列表
	 */
	public static void importd(Connection conn, List<DtsEntity> list) { 
		// Captured before conn may be replaced, so only a connection opened here is committed,
		// rolled back and closed.
		boolean notNullConnection = conn != null;

		try {
			if (list == null || list.size() < 1) {
				return;
			}
			if (conn == null) {
				JdbcDAO baseDAO = new JdbcDAO();
				conn = baseDAO.getConnection();
				conn.setAutoCommit(false);
			}

			DataTable t;
			int result = 0;
			for (DtsEntity e : list) {
				// Tables are looked up in the DAO's default data source. A node with an unknown
				// table or an empty key column is logged and skipped, keeping its prior result.
				t = DataTable.findDataTable(dao.getDsJndi(), e.getTable());
				if (t == null) {
					log.error("从默认的dsJndi[" + dao.getDsJndi() + "]连接中没有找到需要导入的表["
							+ e.getTable() + "]");
					continue;
				}
				if (!allKeyHasValue(e.getEntity(), t)) {
					log.error("需要导入的数据[" + t.getTable() + "]中并未对所有主键字段设置值!");
					continue;
				}
				// Rows that already exist by key are updated and the others inserted; a node
				// counts as successful only when exactly one row was affected.
				if (dao.isExistsByKey(conn, e.getTable(), e.getEntity())) {
					result = dao.update(conn, e.getTable(), e.getEntity());
					e.setProcessType(DtsEntity.UPDATE);
				} else {
					result = dao.insert(conn, e.getTable(), e.getEntity());
					e.setProcessType(DtsEntity.INSERT);
				}
				e.setResult(result == 1);
				if (e.getSublist() != null) {
					// Children go through the same connection. Since it is non-null there, the
					// nested call neither commits nor closes, so the whole tree shares one
					// transaction.
					importd(conn, e.getSublist());
				}
			}
			if (!notNullConnection) {
				conn.commit();
			}
		} catch (Exception e) {
			if (!notNullConnection) {
				JdbcDAO.rollback(conn);
			}
			throw PlatformException.processException(e);
		} finally {
			if (!notNullConnection) {
				CloseUtils.close(conn);
			}
		}
	}
	/**
	 * 检测实体中所有主键字段是否都已经设置值。
	 * @param e 实体对象
	 * @param t 数据表对象
	 * @return 是否都设置值。
	 */
	private static boolean allKeyHasValue(Map e, DataTable t) {
		// A key fails when its value is null or its toString is empty; a table with no key columns
		// passes.
		boolean allHave = true;
		for (DataTable.DataTableColumn column : t.getKeys()) {
			allHave = allHave && e.get(column.getName()) != null
					&& !StringUtils.isEmpty(e.get(column.getName()).toString());
		}
		return allHave;
	}
	/**
	 * 从文件导入数据到数据库。
	 * @param conn 数据库连接
	 * @param filePath 文件路径
	 */
	public static void importd(Connection conn, String filePath) {
		FileInputStream fis = null;
		try {
			// The file stream is closed in the finally block in every case, including when the
			// import throws.
			fis = new FileInputStream(filePath);
			importd(conn, fis);
		} catch (Exception e) {
			throw PlatformException.processException(e);
		} finally {
			CloseUtils.close(fis);
		}
	}
	/**
	 * 导入数据到数据库，并返回导入的数据对象。
	 * @param conn 数据库连接
	 * @param is 文件输入流
	 */
	@SuppressWarnings("unchecked")
	public static List<DtsEntity> importd(Connection conn, InputStream is) {
		GZIPInputStream gis = null;
		ObjectInputStream ois = null;
		try {
			gis = new GZIPInputStream(is);
			// Each class descriptor is checked before it is resolved, so a stream that names any
			// class outside the allowed prefixes fails with InvalidClassException before anything
			// is written to the database.
			ois = new ObjectInputStream(gis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isImportableClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "不支持导入的数据类型");
					}
					return super.resolveClass(desc);
				}
			};
			Object o = ois.readObject();
			// A serialized null returns null without touching the database.
			if (o == null) {
				return null;
			}
			List<DtsEntity> list = (List<DtsEntity>) o;
			DtsHelper.importd(conn, list);
			return list;
		} catch (Exception e) {
			throw PlatformException.processException(e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					throw new PlatformException("关闭对象输入流发生异常!" + e.getMessage(), e);
				}
			}
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e2) {
					throw new PlatformException("关闭压缩输入流发生异常!" + e2.getMessage(), e2);
				}
			}
		}
	}
	/**
	 * 判断导入数据中出现的类型是否属于数据传输所用的类型。
	 * @param name 类名
	 * @return 是否可以导入
	 */
	private static boolean isImportableClass(String name) {
		String n = name;
		boolean array = false;
		// Array descriptors such as "[[Ljava.lang.String;" lose every leading "[" and then "L" and
		// ";", leaving java.lang.String to be checked. Primitive arrays such as "[I" reduce to one
		// letter and are admitted.
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.startsWith("com.fenrito.platform.")
				|| n.startsWith("java.lang.")
				|| n.startsWith("java.util.")
				|| n.startsWith("java.math.")
				|| n.startsWith("java.sql.")
				|| n.startsWith("org.apache.commons.beanutils.");
	}
	/**
	 * 将数据导出到流中。
	 * @param list 数据对象列表
	 * @param os 输出流
	 */
	public static void export(List<DtsEntity> list, OutputStream os) {
		if (os == null) {
			throw new NullPointerException("无法将数据存入为null的流中!");
		}
		// A null or empty list writes nothing, not even a GZIP header.
		if (list == null || list.size() < 1) {
			return;
		}
		try {
			GZIPOutputStream zos = new GZIPOutputStream(os);
			ObjectOutputStream dos = new ObjectOutputStream(zos);
			dos.writeObject(list);
			dos.flush();
			zos.flush();
			// finish writes the GZIP trailer without closing os, which stays the caller's to
			// close.
			zos.finish();
		} catch (Exception e) {
			throw PlatformException.processException(e);
		}
	}
	/**
	 * 将数据导出到指定输出流中。
	 * @param dte 数据对象
	 * @param os 输出流
	 */
	public static void export(DtsEntity dte, OutputStream os) {
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		list.add(dte);
		export(list, os);
	}
	/**
	 * 将数据导出到指定文件中。
	 * @param dte 数据对象
	 * @param fileName 文件路径
	 */
	public static void export(DtsEntity dte, String fileName) {
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		list.add(dte);
		export(list, fileName);
	}
	/**
	 * 将数据导出到指定文件中。
	 * @param list 数据对象列表
	 * @param fileName 待导出的文件路径
	 */
	public static void export(List<DtsEntity> list, String fileName) {
		FileOutputStream fos = null;
		try {
			File f = new File(fileName);
			// An existing directory at the path is an error; an existing file is deleted and
			// recreated empty before the data is written.
			if (f.exists()) {
				if (!f.isFile()) {
					throw new PlatformException("已经存在名为[" + fileName + "]的目录，无法生成文件!");
				}
				f.delete();
			}
			f.createNewFile();
			fos = new FileOutputStream(f);
			DtsHelper.export(list, fos);
		} catch (Exception e) {
			throw PlatformException.processException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					throw new PlatformException("关闭文件输出流发生异常!" + e.getMessage(), e);
				}
			}
		}
	}

}
