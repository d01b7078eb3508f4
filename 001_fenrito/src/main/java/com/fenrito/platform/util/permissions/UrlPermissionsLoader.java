/*
 * Fetches a user's permissions over HTTP: the base address comes from the "url" property of
 * permissions-loader.xml on the classpath, userId and systemId are appended URL-encoded, and the
 * response body is read as one serialized Java object. Deserialization accepts only classes whose
 * names pass isAllowedClass, and the parameter names match those UrlPermissionsProvider reads. The
 * connection-based overloads return null.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Properties;

public class UrlPermissionsLoader implements IPermissionsLoader{

	private static final String LOADER_FILE="permissions-loader.xml";
	private static final String URL = "url";
	
	@Override
	public IUserPermissions load( String userId, String systemId ) {
		InputStream is = null;
		String urlStr = null;
		try{								
			Properties properties = loadProperties(LOADER_FILE);
			// A missing property makes trim fail, which surfaces as a RuntimeException naming the
			// file and key.
			urlStr = properties.getProperty( URL ).trim();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("从["+LOADER_FILE+"]文件中加载属性["+URL+"]失败!"+e.getMessage(),e);
		}	
		try{
			// String.valueOf turns a null id into the text "null", which is sent as is.
			urlStr += "?userId=" + URLEncoder.encode( String.valueOf( userId ), "UTF-8" )
					+ "&systemId=" + URLEncoder.encode( String.valueOf( systemId ), "UTF-8" );
			URL url = new URL( urlStr );
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			// Each class descriptor is checked before resolution; a rejected name raises
			// InvalidClassException, wrapped below in a RuntimeException.
			ObjectInputStream ois = new ObjectInputStream( is ){
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
					if( !isAllowedClass( desc.getName() ) ){
						throw new java.io.InvalidClassException( desc.getName(), "class not allowed" );
					}
					return super.resolveClass( desc );
				}
			};
			// An object that is not an IUserPermissions fails the cast and is wrapped the same
			// way.
			return (IUserPermissions)ois.readObject();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("userId->[ "+userId+" ],systemId->[ "+systemId+" ]加载用户权限失败!"+e.getMessage(),e);			
		}finally{
			if( is != null ){
				try{
					is.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * 加载配置文件
	 * 
	 * @param path
	 *            文件路径
	 * @return 配置文件对象
	 */
	public static final Properties loadProperties( String path ){
		Properties properties = new Properties();
		InputStream is = null;
		try{
			// Looks up the resource relative to FileLoader's package first, then from the
			// classpath root.
			URL url = FileLoader.class.getResource( path );
			if (url == null)
				url = FileLoader.class.getResource("/" + path);
			if (url != null){
				try {
					is = url.openStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Expects the XML format of java.util.Properties.
			properties.loadFromXML(is);
		}catch(IOException e){
			e.printStackTrace();
			throw new PlatformException("加载配置文件时出错：" + e.getMessage(), e);
		}finally{
			if( is != null ){
				try{
					is.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

	private static boolean isAllowedClass( String name ){
		String n = name;
		// Strips array prefixes: "[[Ljava.lang.String;" becomes "Ljava.lang.String;" and "[I"
		// becomes "I".
		while( n.startsWith( "[" ) ){
			n = n.substring( 1 );
		}
		// One remaining character is a primitive element code such as I, accepted outright.
		if( n.length() == 1 ){
			return true;
		}
		// Unwraps object-array names: "Ljava.lang.String;" becomes "java.lang.String", which
		// passes the prefix test.
		if( n.startsWith( "L" ) && n.endsWith( ";" ) ){
			n = n.substring( 1, n.length() - 1 );
		}
		return n.startsWith( "java.lang." ) || n.startsWith( "java.util." )
				|| n.startsWith( "java.math." ) || n.startsWith( "com.fenrito." );
	}

	@Override
	public IUserPermissions load(Connection conn, String userId, String systemId) {
		// Ignores the connection and returns null.
		return null;
	}

	
	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId) {
		return null;
	}
}
