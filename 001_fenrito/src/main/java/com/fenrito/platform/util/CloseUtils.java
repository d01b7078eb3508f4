/*
 * Closes JDBC and I/O resources without throwing checked exceptions. Each method walks its varargs
 * in the order given, skips a null array or null elements, and closes the rest. A caught failure
 * is printed to standard error and the loop moves on, so one failed close does not leave the later
 * ones open. Statement, Connection and ResultSet are not Closeable, so calls with them pick their
 * own overloads, while streams, readers and writers also fit close(Closeable...). The closeXxx
 * methods run the same loops as the matching close overloads.
 */
package com.fenrito.platform.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 资源关闭工具类
 * 
 */
public class CloseUtils {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CloseUtils() {

	}

	/**
	 * 关闭各种Closeable接口资源
	 * @param closeable
	 */
	public static void close(Closeable... closeable) {
		// A call with no arguments gives an empty array, and an explicit null array is accepted
		// too; both do nothing.
		if (closeable != null && closeable.length > 0) {
			for (Closeable c : closeable) {
				if (c != null) {
					try {
						c.close();
					} catch (IOException e) {
						// Only IOException is caught here, so a RuntimeException from close ends
						// the loop and the later resources are not closed.
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种Statement接口资源
	 */
	public static void close(Statement ...stmts){
		if(stmts != null && stmts.length > 0 ){
			for(Statement c : stmts){
				if(c != null){
					try {
						c.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种Connection接口资源
	 */
	public static void close(Connection ... connections){
		if(connections != null && connections.length > 0){
			for(Connection c : connections){
				if(c != null){
					try {
						c.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种ResultSet接口资源
	 */
	public static void close(ResultSet ...resultSets){
		if(resultSets != null && resultSets.length > 0){
			for(ResultSet r : resultSets){
				if(r != null){
					try {
						r.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种输入流
	 * @param iss
	 */
	public static void closeInputStream(InputStream ...iss){
		if(iss != null && iss.length > 0){
			for (InputStream  is : iss) {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种输出流
	 * @param oss
	 */
	public static void closeOutputStream(OutputStream ...oss){
		if(oss != null && oss.length > 0){
			for (OutputStream os : oss) {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种Reader
	 * @param readers
	 */
	public static void closeReader(Reader ...readers){
		if(readers != null && readers.length > 0){
			for (Reader r : readers) {
				if (r != null) {
					try {
						r.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
	
	/**
	 * 关闭各种Writer
	 * @param writers
	 */
	public static void closeWriter(Writer ...writers){
		if(writers != null && writers.length > 0){
			for (Writer w : writers) {
				if (w != null) {
					try {
						w.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
	
	/**
	 * 关闭各种ResultSet接口资源
	 */
	public static void closeResultSets(ResultSet ...resultSets){
		if(resultSets != null && resultSets.length > 0){
			for(ResultSet r : resultSets){
				if(r != null){
					try {
						r.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种Statement接口资源
	 */
	public static void closeStatements(Statement ...statements){
		if(statements != null && statements.length > 0 ){
			for(Statement c : statements){
				if(c != null){
					try {
						// Only SQLException is caught here, unlike close(Statement...), which
						// catches every Exception.
						c.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 关闭各种Connection接口资源
	 */
	public static void closeConnections(Connection ... connections){
		if(connections != null && connections.length > 0){
			for(Connection c : connections){
				if(c != null){
					try {
						c.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
