/*
 * Builds code-generation table models from JDBC result-set metadata, writes generated files into a
 * zip stream or straight to disk, reads project settings from workspace folders, and keeps
 * per-user workspace paths in a properties file. createTableModel is the main path. It takes table
 * names marked as #NAME# out of the query, derives owner and table name, strips the marks and runs
 * the query to turn each column into a ModelProperty. The other static methods are independent
 * helpers that share no mutable state besides the logger.
 */
package com.fenrito.platform.v3.devtools;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.v3.devtools.bean.ModelProperty;
import com.fenrito.platform.v3.devtools.bean.ModelTable;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.DBUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.generator.core.ISystemDBHandler;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 代码生成终端入口
 * 
 */
public class GeneratorHandler {

    /**
     * Java class names stored as a field's type. getTableModeBySql puts every column into one of
     * these, never into any other class.
     */
    private static final  String FILED_INTEGER_TYPE = "java.lang.Integer";
    private static final  String FILED_FLOAT_TYPE = "java.lang.Float";
    private static final  String FILED_DOUBLE_TYPE = "java.lang.Double";
    private static final  String FILED_STRING_TYPE = "java.lang.String";
    private static final  String FILED_DATE_TYPE = "java.sql.Date";    

    /**
     * Text of java.sql.Types constant names, not their int values, paired with the Java type
     * chosen for each column.
     */
    public static final String SQL_DATE_TYPE = "Types.DATE";
    public static final  String SQL_VARCHAR_TYPE = "Types.VARCHAR";
    public static final  String SQL_INTEGER_TYPE = "Types.INTEGER";
    public static final  String SQL_NUMBER_TYPE = "Types.NUMERIC";
    private static final String WORKSPACE_CONFIG = "user-config.xml";
   
    /**
     * Selectors for isInstanceOfClass, which compares them with the literals "DATE" and "NUMBER",
     * so these values must stay the same.
     */
    private static  final String DB_DATE_TYPE = "DATE";
    private static  final String DB_NUMBER_TYPE = "NUMBER";
    private static final  String DIV = "#";
    private static Logger log=Logger.getLogger(GeneratorHandler.class);
    /**
     * 创建表模型
     * @param tableName 表名
     * @param jndi 数据源
     * @return 表模型
     * @throws PlatformException 创建异常
     */
    public static ModelTable createTableModel(String tableName, String jndi) throws PlatformException{
        // The condition 1 = 2 returns no rows, but the driver still reports column metadata. For
        // example, "HR.EMP" gives "SELECT * FROM HR.EMP WHERE 1 = 2 ".
        String sql = String.format("SELECT * FROM %1$s WHERE 1 = 2 ", tableName);
        return createTableModel(tableName, jndi, sql);
    }

    /**
     * 创建表模型
     * @param tableName 表名
     * @param jndi 数据源
     * @param sql 表对应的查询语句
     * @return 表模型
     * @throws PlatformException 创建异常
     */
    public static ModelTable createTableModel(String tableName, String jndi, String sql) throws PlatformException {
        try{
        	ModelTable tableModel = new ModelTable();
            tableModel.setQuerySql(sql);         
            tableModel.setFullTableName(tableName.toUpperCase());
            tableModel.setJndi(jndi);
            // If the first #-marked name in the query differs from tableName (ignoring case and
            // marks), that name becomes the full name. For example, a query over "#HR.EMP#" with
            // tableName "EMP" sets the full name to "HR.EMP".
            String[] tableNames=parseTableNamesFromSQL(sql);
            if (tableNames.length > 0&&!tableNames[0].replaceAll ("#", "").equalsIgnoreCase (tableName)) {  
            	tableModel.setFullTableName(tableNames[0].replaceAll ("#", "").toUpperCase());  
			}
            tableModel.setTables(tableNames);
            // Runs after the full name is final, because it splits that name into owner and table.
            parseTableName(tableModel);
            // Comments and keys are looked up by the tableName argument, not by the name taken
            // from the query.
            Map<String,String> comentsMap=DBUtils.findTableComments(tableName, jndi);
            List<String> keys=DBUtils.findPkList(tableName, jndi);
            // Besides returning the columns, this call fills tableModel's key fields and may set
            // its column-mapping flag.
            tableModel.setTableFields(GeneratorHandler.getTableModeBySql(tableModel,comentsMap,keys));
            tableModel.setConfig(GeneratorUtils.getDefaultConfigModel(tableName));
            tableModel.setConfigQuery(GeneratorUtils.getDefualtListConfigModel(tableName));
            return tableModel;
        }catch(Exception e){
            throw new PlatformException(e);
        }
    }

    /**
     * 获取表结构定义
     * @param tableModel 表的JavaBean模型
     * @param comentsMap 字段注释
     * @param keys 表的主键
     * @return 用于描述表结构定义的BEAN集合
     * @throws PlatformException 获取异常
     */
    public static List<ModelProperty> getTableModeBySql(ModelTable tableModel,Map<String,String> comentsMap, List<String> keys) throws PlatformException {
        // The connection comes from the model's jndi, so createTableModel must set it before this
        // call.
        JdbcDAO jdbc = new JdbcDAO(tableModel.getJndi());
        List<ModelProperty> listModels = new ArrayList<ModelProperty>();
        Connection conn=null;
        ResultSet rs = null;
        Statement stmt=null;
        try {
             conn = jdbc.getConnection();
             stmt=conn.createStatement();
             // The marks and placeholders are removed so the driver receives plain SQL.
             String sql=GeneratorHandler.parseSQL(tableModel.getQuerySql());
             rs = stmt.executeQuery(sql);
             System.out.println("查询语句\n"+sql);
             ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            for (int j = 1; j <= columnCount; j++) {
               ModelProperty fieldModel = new ModelProperty();
                fieldModel.setName(md.getColumnName(j));
                // The fully qualified Java class the driver maps the column to, for example
                // java.math.BigDecimal for a numeric column.
                String type = md.getColumnClassName(j);
                // BigDecimal and Integer both extend Number directly, so both count as numeric
                // here.
                if (isInstanceOfClass(type,DB_NUMBER_TYPE)) {
                    int scale = md.getScale (j);

                    // A numeric column with scale 0 becomes Integer/Types.INTEGER unless the
                    // driver already reports Float or Double. For example, NUMBER(10) with scale 0
                    // becomes Integer, while NUMBER(10,2) with scale 2 becomes
                    // Float/Types.NUMERIC.
                    if (scale == 0 && !FILED_FLOAT_TYPE.equals (type) && !FILED_DOUBLE_TYPE.equals (type)) {
                        fieldModel.setType(FILED_INTEGER_TYPE);  
                        fieldModel.setDbType(SQL_INTEGER_TYPE); 
                    } else {
                        fieldModel.setType(FILED_FLOAT_TYPE);
                        fieldModel.setDbType(SQL_NUMBER_TYPE); 
                    } 
                } else if (GeneratorHandler.isInstanceOfClass(type,DB_DATE_TYPE)) {
                    fieldModel.setType(FILED_DATE_TYPE);
                    fieldModel.setDbType(SQL_DATE_TYPE); 
                } else {
                    fieldModel.setType(FILED_STRING_TYPE);
                    fieldModel.setDbType(SQL_VARCHAR_TYPE); 
                }
                // Both columnNoNulls and columnNullableUnknown make the field required and shown.
                if (md.isNullable (j) != ResultSetMetaData.columnNullable) {
                    fieldModel.setMust(true);
                    fieldModel.setShow(true);
                }
                // The simple class name, for example "java.lang.Integer" gives match "Integer" and
                // format "INTEGER".
                fieldModel.setMatch(fieldModel.getType().substring(fieldModel.getType().lastIndexOf(".")+1));
                fieldModel.setFormat(fieldModel.getMatch().toUpperCase());
                fieldModel.setLimitLength(md.getColumnDisplaySize(j));
                if(comentsMap!=null){
                    // The lookup uses the column name exactly as the driver reports it, so the map
                    // keys must match its case.
                    fieldModel.setDesc(comentsMap.get(fieldModel.getName()));
                    fieldModel.setComments(fieldModel.getDesc());
                }
                // Key columns are forced required and shown even when nullable, and are also
                // collected on the table model.
                if (!BeanUtils.emptyCollection(keys)&&keys.contains(fieldModel.getName())) {
                    fieldModel.setKey(true);
                    fieldModel.setMust(true);
                    fieldModel.setShow(true);
                    tableModel.getKeyFields().add(fieldModel);
                }              
                // Once any column's field name differs from the column name (ignoring case), the
                // flag stays true for the whole table.
                if(!GeneratorUtils.getFieldName(fieldModel.getName()).toUpperCase().equals(fieldModel.getName().toUpperCase()))
                {
                    tableModel.setColumnMapping(true);
                }
                listModels.add(fieldModel);
            }
            return listModels;
        } catch (Exception e) {
        	e.printStackTrace();
            // The message carries the original query, with its marks, rather than the stripped SQL
            // that was executed.
            throw new PlatformException(String.format("解析表信息出错请确定SQL【%1$s】是否正确", tableModel.getQuerySql()),e);
        }
        finally{
            // Resources are closed in reverse order of opening, and on both success and failure.
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(stmt);
            CloseUtils.closeConnections(conn);
        }
    }

    /**
     * 解析SQl中的表名
     * @param sql SQL语句
     * @return 表名的数组
     * @throws PlatformException 解析异常
     */
    public static String[] parseTableNamesFromSQL(String sql)throws PlatformException {
        List<String> list = new ArrayList<String>();
        // The two placeholders are removed first, or the pattern below would return them as table
        // names.
        sql = sql.replaceAll("#ORDERSTRING#","");
        sql = sql.replaceAll("#WHERESTRING#","");
        // Matches a # followed by word characters with optional dots and a closing #, and needs at
        // least two word characters. For example, "from #HR.EMP# e, #DEPT# d" gives ["#HR.EMP#",
        // "#DEPT#"] with the marks kept, while "#A#" is not matched.
        Pattern pattern = Pattern.compile("#\\w+[.]*\\w+#");
        Matcher matcher=pattern.matcher(sql);
        while(matcher.find()){
          list.add(matcher.group());
        }
        return list.toArray(new String[list.size()]);
  }

    /**
     * 获取全部表的注释信息
     * @param jndi 数据源
     * @param tables 表的全名集合
     * @param tableName 表名
     * @param dbHandler 数据库类型处理器
     * @return  Map对[表字段名，注释]
     * @throws PlatformException 获取注释异常
     */
    public static Map<String,String> getTableComments(String jndi,String[] tables,String tableName,ISystemDBHandler dbHandler) throws PlatformException{
        // With no parsed tables the single tableName is used. Otherwise the maps are merged, and
        // for a column name that appears twice, the later table's comment wins.
        if(tables.length>0){
             Map<String,String> allMap=new HashMap<String,String>();
            for (String table : tables) {
                allMap.putAll(dbHandler.getTableComments(table.replaceAll("#",""), jndi));
            }
            return allMap;
        }else{
            return dbHandler.getTableComments(tableName, jndi);
        }
    }
    
    /**
     * 解析SQl的语句
     * @param sql SQL语句
     * @return 解析为标准sql
     */
    public static String parseSQL(String sql) {
        // Placeholders are removed before bare # marks, or their inner words such as ORDERSTRING
        // would be left in the SQL.
        String SQL=sql.replaceAll ("#ORDERSTRING#","");
        SQL=SQL.replaceAll ("#WHERESTRING#","");
        SQL=SQL.replaceAll ("#","");
        return SQL;    
    }
    
    /**
     * 解析SQl的语句
     * @param sql SQL语句
     * @param tablesName 预表名的数组
     * @return 解析为标准sql
     */
    public static String parseSQL(String sql,String[] tablesName) {
        // Only the given marked names are unmarked. Placeholders and other # marks stay, unlike in
        // the one-argument overload.
        String SQL=sql;     
        if(tablesName.length>0){
            for (String table : tablesName) {
                SQL = SQL.replace(table, table.replaceAll("#", ""));
            }
        }
        return SQL;    
    }
     
    
    /**
     * 判断某个类是某个系统类的实例
     * @param className 类名
     * @param type 系统类的类型
     * @return 是否为实例
     */
    public static boolean isInstanceOfClass(String className,String type) {
        // Only the direct superclass is compared, so a class two levels below Date or Number is
        // not recognized. Load failures are printed and give false.
        boolean isInstance = false;
        try {
            if (!StringUtils.isEmpty(className)) {
                Class obj = BeanUtils.loadClass(className.trim());
                if ("DATE".equals(type) && obj.getSuperclass().getName().equals(Date.class.getName())) {
                    isInstance = true;
                } else if ("NUMBER".equals(type)
                        && obj.getSuperclass().getName().equals(Number.class.getName())) {
                    isInstance = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstance;
    }      

    /**
     * 获取表的主键信息
     * @param tableName 表名
     * @param columnName 列名
     * @return 主键信息
     * @throws PlatformException 获取异常
     */
    public static String getTablePrimaryKeys(String tableName,String columnName)throws PlatformException {
        // Uses the default JdbcDAO data source, not a jndi name. The name is upper-cased before
        // the metadata lookup.
        JdbcDAO jdbc = new JdbcDAO();
        Connection conn=null;
        ResultSet rs = null;
        String primaryKey = null;
 
        try {
            conn = jdbc.getConnection();
            DatabaseMetaData dbMetaData=conn.getMetaData();
            rs = dbMetaData.getPrimaryKeys(null, null, tableName.toUpperCase());         
            // Each row overwrites the last, so a composite key yields only the last column read,
            // and a table without a key yields null.
            while(rs.next()) { 
              primaryKey=rs.getString(columnName);   
            }
        	}catch(Exception e){
        		e.printStackTrace();
            throw new PlatformException("数据库获取注释出错",e);
        	}finally{
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeConnections(conn);
        }
        return primaryKey;
    }
   
    /**
     * 解析表的全名
     * @param model 表的JavaBean模型
     */
   public static void parseTableName(ModelTable model){
        // "HR.EMP" gives owner HR and table EMP. "A.B.C" gives owner A and table "BC", because the
        // later parts are joined without dots. A name without dots leaves the owner unchanged.
        String[] tableinfo=model.getFullTableName().split("\\.");
        if(tableinfo.length>1){
            String tableNames="";
            for (int i = 1; i < tableinfo.length; i++) {
                tableNames+=tableinfo[i];
            }
            model.setOwner(tableinfo[0].toUpperCase());
            model.setTableName(tableNames.toUpperCase());
        }else{
            model.setTableName(model.getFullTableName());
        }        
    }
   
   /**
    * 将生成的文件压缩后写入输出流
    * @param zipFileMap Map对[文件名，文件内容]
    * @param out 输出流
    * @throws PlatformException 压缩异常
    */
   public static void zipCodeDownland(Map<String,byte[]> zipFileMap,OutputStream out) throws PlatformException{
	   // Each map key becomes one entry name and each value its content, written in the map's
	   // iteration order.
	   ZipOutputStream zipOut=null;
	   try 
         {  
		   zipOut = new ZipOutputStream(out);
          for(Map.Entry<String,byte[]> zipFile : zipFileMap.entrySet()){  
        	  log.info("压缩文件："+zipFile.getKey());
              zipOut.putNextEntry(new ZipEntry(zipFile.getKey())); 
              zipOut.write(zipFile.getValue());  
          }
          zipOut.flush();
         } catch (Exception e) {  
	        log.error("压缩出错："+e.toString());
        	e.printStackTrace();
        	throw new PlatformException(e);
         } 
         finally{
        	// Closing the zip stream finishes the archive and also closes out, so the caller
        	// cannot write to out afterwards.
        	CloseUtils.closeOutputStream(zipOut); 
         }
   }
   
   
   /**
    * 将生成的文件写入项目
    * @param codeFileMap Map对[文件路径，文件内容]
    * @throws PlatformException 写文件异常
    */
   public static void appendProject(Map<String,byte[]> codeFileMap) throws PlatformException{
      // Each key is used as a file path, and an existing file is overwritten. Each stream is
      // closed after its write, and the finally block closes the stream that was open when a
      // failure occurred.
      OutputStream fileOut=null;
       try{
        for(Map.Entry<String,byte[]> codeFile : codeFileMap.entrySet()){     
          log.info("生成文件："+codeFile.getKey());  
          fileOut=new FileOutputStream(codeFile.getKey());
          fileOut.write(codeFile.getValue());    
          fileOut.flush(); 
          fileOut.close();
         }
         }
        catch (Exception e) {
        	log.error("生成文件："+e.toString());
        	e.printStackTrace();
        	throw new PlatformException("生成文件出错",e);			
		}finally
		{
			CloseUtils.closeOutputStream(fileOut);
		}   
   }
   
   /**
    * 从工作空间获取项目信息
    * @param workSpace 工作空间地址
    * @return 返回项目信息JSON
    */
   public static String getProjectFromWorkSpace(String workSpace){
        // Returns an empty string when workSpace is not a directory, and "[]" when no subfolder
        // qualifies. Keys in the output are not quoted.
        StringBuilder jsonconext=new StringBuilder();
        File file=new File(workSpace);
        if (file.isDirectory()) {
            File[] projectFolder = file.listFiles();
            List<File> listFiels=Arrays.asList(projectFolder);
            Iterator<File> iter=listFiels.iterator();
            File files=null;
            String filePath=null;
            jsonconext.append("[");
            while (iter.hasNext()) {
                files=iter.next();
                filePath=files.getAbsolutePath();
                if (files.isDirectory()) {
                    // Only subfolders holding both metadata files are listed. The paths are joined
                    // with backslashes.
                    String classPath=filePath+"\\.classpath";
                    String metePath=filePath+"\\.mymetadata";
                    if(GeneratorUtils.isExistsFile(classPath)&&GeneratorUtils.isExistsFile(metePath)){
                        String src=getInfoFromXml(classPath,"classpathentry","kind","src","path");
                        String web=getInfoFromXml(metePath,"attribute","name","webrootdir","value");
                        String context=getXmlRootInfo(metePath,"context-root");
                        src=getCurrentUrl(filePath,src);
                        web=getCurrentUrl(filePath,web);
                        filePath=filePath.replace("\\","/");
                        // The struts value is always written as an empty string.
                        jsonconext.append(String.format("\n{name:\"%1$s\",path:\"%2$s\",src:\"%3$s\",webRoot:\"%4$s\",struts:\"%5$s\",contextRoot:\"%6$s\"}",files.getName(),filePath,src,web,"",context));
                        // The comma depends only on whether more folders follow, and a later
                        // folder may be skipped. The trailing comma is therefore trimmed after the
                        // loop.
                        if(iter.hasNext()){
                            jsonconext.append(",");
                        }
                    }
                        
                }               
            }
            if(jsonconext.charAt(jsonconext.length()-1)==','){
                jsonconext.setLength(jsonconext.length()-1);
            }
            jsonconext.append("]");
        }
    return jsonconext.toString();
   }

    /**
     * 获取当前地址
     * @param rootUrl 工作空间根目录
     * @param url 项目信息文件中的相对目录
     * @return 项目路径
     */
    public static String getCurrentUrl(String rootUrl,String url){
        // Both a leading-slash path and a bare path end up under the root. For example, root
        // "C:\ws\app" with "/src" or "src" gives "C:/ws/app/src".
        if(url!=null&&url.startsWith("/")){
            url=rootUrl+url.replace("/","\\");
        }else{
            url=rootUrl+"\\"+url;
        }
        url=url.replace("\\","/");
        return url; 
    }
    
    
    /**
     * 查找属性attribvalue等于value的节点，返回其attrib属性值
     */
    private static String getInfoFromXml(String filepath,String node,String attribvalue,String value,String attrib){
        // Returns the attrib value of the last node whose attribvalue equals value, or null when
        // none match or reading fails. External entities and external DTD loading are turned off
        // before parsing.
        String info = null;
        InputStream in = null;
        try {
            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = new FileInputStream(filepath);
            Document document = saxReader.read(in);
            List<Document> list = document.selectNodes("//"+node); 
            Iterator<Document> iter = list.iterator(); 
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
                if(value.equals(element.attributeValue(attribvalue)))
                {
                    info=element.attributeValue(attrib);
                }                
            }
        }  catch (Exception e) {
            e.printStackTrace();
       } finally {
            CloseUtils.closeInputStream(in);
       }
       return info;
    }
    
    
    /**
     * Reads filepath and returns the named attribute of its root element, or null when the
     * attribute is absent or the file cannot be parsed. Parse errors are printed rather than
     * thrown.
     */
    public static String getXmlRootInfo(String filepath,String attribute){
        String info=null;
        InputStream in = null;
        try {      
            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            in = new FileInputStream(filepath);
            Document document = saxReader.read(in);
            Element root = document.getRootElement();
            info=root.attributeValue(attribute);
            }  catch (Exception e) {
               e.printStackTrace();
           } finally {
               CloseUtils.closeInputStream(in);
           }
       return info;
    }
    
   /**
    * Adds the userInfo to workspace mapping to the properties loaded from the config and writes
    * them as XML to two places. The first is the classpath copy of the file; the second is the src
    * folder under the parent of srcPath. A missing resource or any write failure throws
    * PlatformException without the cause.
    */
   public static void saveUserWorkSpace(String userInfo,String userWorkSpace,String srcPath){
       Properties prop = Configuration.loadProperties(WORKSPACE_CONFIG);
       prop.setProperty(userInfo, userWorkSpace);
       OutputStream ops=null;
       OutputStream opsrc=null;
       try{
           URL url = GeneratorHandler.class.getResource("/"+WORKSPACE_CONFIG);
           if (url==null) {
               throw new PlatformException("保存用户工作区出错：找不到文件目录");
           }
           // Dropping the first character turns a URL path such as
           // "/C:/app/classes/user-config.xml" into "C:/app/classes/user-config.xml".
           ops=new FileOutputStream(url.getFile().substring(1));
           opsrc =new FileOutputStream(GeneratorUtils.getFileParentDistory(srcPath)+"\\src\\"+WORKSPACE_CONFIG);
           prop.storeToXML(ops, userInfo+"工作区信息");
           prop.storeToXML(opsrc, userInfo+"工作区信息");
       }catch (final Exception e) {
           e.printStackTrace();
           throw new PlatformException("保存用户工作区出错：保存信息失败"); 
       }finally{
           CloseUtils.closeOutputStream(ops);
           CloseUtils.closeOutputStream(opsrc);
       }   
   }
   
   /**
    * Returns the workspace saved for userInfo, or null when none is stored.
    */
   public static String getUserWorkSpace(String userInfo) {
       Properties prop = Configuration.loadProperties(WORKSPACE_CONFIG);
       return prop.getProperty(userInfo, null);
   }
   
   /**
    * Returns true only when an input stream could be opened on the URL. Any failure is printed and
    * gives false, and the stream is closed without being read.
    */
   public static boolean isOpenUrl(String location){
       boolean isOpen=false;
       URLConnection urlCon = null;    
       InputStream inStream=null;
       try {       
           URL url = new URL(location);
           urlCon = url.openConnection();
           inStream= urlCon.getInputStream();
           isOpen=true;
       } catch (final Exception e) {
           e.printStackTrace();
       }finally{
           CloseUtils.closeInputStream(inStream);
       }
       return isOpen;
   }
  
}
