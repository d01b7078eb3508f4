/*
 * Reads services-config.xml into a map from each service name to its configured service objects,
 * one per version, and answers lookups by name and version. load clears the map and parses the
 * file given to the constructor. The root element supplies the fallback base_version and a package
 * prefix for class names. Each top-level element gives a service name and mime type, and its child
 * elements are built into service objects by the builder for their tag. findService then picks the
 * exact version or falls back to the base version.
 */
package com.fenrito.mobile.server;

import com.fenrito.mobile.server.datasync.DataCommitService;
import com.fenrito.mobile.server.datasync.DataSyncService;
import com.fenrito.mobile.server.datasync.DataSyncTable;
import com.fenrito.mobile.server.datasync.IDataCommitProcesser;
import com.fenrito.platform.mobile.server.workflow.BusinessService;
import com.fenrito.platform.mobile.server.workflow.WorkflowActionService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmopServicesConfig {
	
	/**
	 * Version findService falls back to when the requested one is absent; each parse replaces it
	 * with the root's base_version.
	 */
	private int BASE_VERSION=1;
	
	/**
	 * Maps each service name to every configured version of it. A later element with the same name
	 * replaces the earlier list, and an element without a name is stored under the empty string.
	 */
	private final Map<String,List<IEmopService>> services = new HashMap<String, List<IEmopService>>();
	
	public void load(){
		// Clearing first stops entries from a previous load from surviving; if parsing then fails,
		// entries put before the failure stay.
		services.clear();
		parseXmlPath(path);
	}
	
	private String path;
	
	public EmopServicesConfig(String path){
		this.path=path;
	}
	
	/**
	 * Searches for an exact version first, then for the base version, in configuration order.
	 * Example: with versions 1 and 2 configured and base_version 1, a request for 3 gives the
	 * version-1 service and a request for 2 gives version 2. If no version-1 entry existed either,
	 * the result would be null.
	 */
	public IEmopService findService(String sName,int version){
		List<IEmopService> servs = services.get(sName);
		// An absent name, or one mapped to an empty list such as a service whose children were all
		// image-service, yields null.
		if(BeanUtils.emptyCollection(servs)){
			return null;
		}
		for (IEmopService serv : servs) {
			if(version == serv.getVersion()){
				return serv;
			}
		}
		for (IEmopService serv : servs) {
			if(BASE_VERSION == serv.getVersion()){
				return serv;
			}
		}
		return null;
	}
	
	public Set<String> getServicesNames(){
		// This is the map's own key set, so it reflects later loads.
		return services.keySet();
	}
	
	public List<IEmopService> getServiceProviders(String service){
		return services.get(service);
	}
	
	public void  parseXmlPath(String pathName){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
		File f = new File(pathName);
		try {
			 //不解析外部实体
			 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 // With the two features above, entity references are kept as nodes instead of being
			 // expanded.
			 dbf.setExpandEntityReferences(false);
			 DocumentBuilder db = null;
		     db = dbf.newDocumentBuilder();
		     Document doc = null;
		     doc = db.parse(f);
		     Element root=doc.getDocumentElement();
		     String base_version = root.getAttribute("base_version");
		     // base_version is required: a missing attribute reads as an empty string,
		     // parseStringToInt rejects it, and the catch below rethrows that as a
		     // PlatformException.
		     BASE_VERSION = parseStringToInt(base_version);//把配置的字符串转换为int值
		     // The package is prepended verbatim to class attributes; a missing attribute gives an
		     // empty prefix.
		     String packageName = root.getAttribute("package");
		     NodeList nodelist = root.getChildNodes();
		     for(int i = 0 ; i < nodelist.getLength() ; i++){
		    	 Node node = nodelist.item(i);
		      	 // Only element children of the root define services; whitespace text and comments
		      	 // are skipped.
		      	 if(node.getNodeType() == Node.ELEMENT_NODE){
		      		 List<IEmopService> list = new ArrayList<IEmopService>();
		      		 String name = nodeNameGetAttributeValue(node,"name");
			      	 String mime=nodeNameGetAttributeValue(node,"mime");
			      	 if(node.hasChildNodes()){
		      	        NodeList nl = node.getChildNodes();
		      	        for(int k = 0;k < nl.getLength();k++){
		      	        	Node n = nl.item(k); 
		      	        	// Tags not listed below are ignored like image-service, so a service
		      	        	// with only such children ends up with an empty list.
		      	        	if(n instanceof Element){
		      	        		if("normal-service".equals(n.getNodeName())){
		      	        			list.add(normalServiceSetValue(n, packageName, mime, name));
		      	        		}else if("image-service".equals(n.getNodeName())){
		      	        			//image-service 不做处理
		                        }else if("business-service".equals(n.getNodeName())){
		                        	// Business and workflow-action entries use the same attribute
		                        	// parsing, applied to an instance of their own type.
		                        	BusinessService sp = new BusinessService();
		                        	list.add(userServiceSetValue(sp, n, packageName, mime, name));
		                        }else if("workflow-action-service".equals(n.getNodeName())){
		                        	WorkflowActionService sp = new WorkflowActionService();
		                        	list.add(userServiceSetValue(sp, n, packageName, mime, name));
		                        }else if("datasync-service".equals(n.getNodeName())){
		                        	list.add(datasyncServiceSetValue(n, packageName, mime, name));
		                        }else if("datacommit-service".equals(n.getNodeName())){
		                        	list.add(parseDataCommitService(n, packageName, mime, name));
		                        }
		      	        	}
		      	        }
			      	 }
			      	 services.put(name, list);
		      	 }
		     }
		}catch (Exception e) {
			e.printStackTrace();
			// Every failure, including one raised inside a builder, is rethrown as a single
			// PlatformException carrying the original message.
			throw new PlatformException("解析配置services文件时发生异常："+e.getMessage());
		}		     
	}
	/**
	 * 解析配置的普通服务信息
	 * @param n
	 * @param packageName
	 * @param mime
	 * @param name
	 * @return
	 */
	public IEmopService normalServiceSetValue(Node n,String packageName,String mime,String name){
		// Each attribute is read in its own try block, so a missing or bad one leaves only that
		// property unset. A missing version reads as an empty string, Integer.parseInt throws, and
		// the version keeps the object's default.
		NormalEmopService node =new NormalEmopService();
		try{
		      	     String version = nodeNameGetAttributeValue(n,"version");
		      	     node.setVersion(Integer.parseInt(version));
		      	   }catch(Exception e){}
		      	   try{
		      	     String path = nodeNameGetAttributeValue(n, "path");
		      	     node.setPath(path);
		      	   }catch(Exception e){}
		      	   try{
		      	     String cls = nodeNameGetAttributeValue(n, "class");
		      	     if(StringUtils.isEmpty(cls)){
		      	    	node.setStrClass(packageName+".NormalEmopService");
		      	     }else{
		      	    	// The class attribute is appended with no separator, so with package a.b
		      	    	// it must start with a dot: .Foo gives a.b.Foo. The default above adds the
		      	    	// dot itself.
		      	    	node.setStrClass(packageName+cls);
		      	     }
		      	   }catch(Exception e){}
		      	   try{
		      	     String method = nodeNameGetAttributeValue(n, "method");
		      	     node.setMethod(method);
		      	   }catch(Exception e){}
		      	   node.setMimeType(mime);
		      	   node.setServiceType(name);
		      	   return node;
	}
	/**
	 *解析配置的业务服务和流程操作服务信息
	 * @param node
	 * @param n
	 * @param packageName
	 * @param mime
	 * @param name
	 * @return
	 */
	public IEmopService userServiceSetValue(NormalEmopService node, Node n,String packageName,String mime,String name){
		// Same steps as normalServiceSetValue, but on the caller's instance, so the returned
		// object keeps its BusinessService or WorkflowActionService type.
		try{
      	     String version = nodeNameGetAttributeValue(n,"version");
      	     node.setVersion(Integer.parseInt(version));
      	   }catch(Exception e){}
      	   try{
      	     String path = nodeNameGetAttributeValue(n, "path");
      	     node.setPath(path);
      	   }catch(Exception e){}
      	   //处理类路径
      	   try{
      	     String cls = nodeNameGetAttributeValue(n, "class");
      	     if(StringUtils.isEmpty(cls)){
      	    	node.setStrClass(packageName+".NormalEmopService");
      	     }else{
      	    	node.setStrClass(packageName+cls);
      	     }
      	   }catch(Exception e){}
      	   //处理方法
      	   try{
      	     String method = nodeNameGetAttributeValue(n, "method");
      	     node.setMethod(method);
      	   }catch(Exception e){}
      	   //处理mimetype和服务类型
      	   node.setMimeType(mime);
      	   node.setServiceType(name);
      	   return node;
	}
	/**
	 * 解析配置的数据更新服务类信息
	 * @param n 该服务的配置节点
	 * @param packageName 该节点下的包名
	 * @param mime  mimetype类型
	 * @param name 该服务的服务名称
	 * @return
	 */
	public IEmopService datasyncServiceSetValue(Node n,String packageName,String mime,String name){
	       DataSyncService node = new DataSyncService();
	       try{
		   		String version = nodeNameGetAttributeValue(n,"version");
		   		node.setVersion(Integer.parseInt(version));
		       }catch(Exception e){}
		       node.setMimeType(mime);
		       node.setServiceType(name);
		       NodeList nl = n.getChildNodes();
		       //取该服务元下的子节点信息，该子节点为数据同步信息
		       for(int i = 0;i<nl.getLength();i++){
		    	   Node nc = nl.item(i);
		    	   if(nc instanceof Element){
		    		   if("datasync-table".equals(nc.getNodeName())){
		    			   DataSyncTable t = parseDataSyncTable(nc, packageName, mime);
		    			   // Tables are keyed by their table attribute, which parseDataSyncTable
		    			   // stores as the table's service type.
		    			   node.put(t.getServiceType(), t);
		    		   }
		    	   }
		       }
	return node;
	}
	/**
	 * 解析配置的数据提交服务信息
	 * @param n
	 * @param packageName
	 * @param mime
	 * @param name
	 * @return
	 */
	public IEmopService parseDataCommitService(Node n,String packageName,String mime,String name){
		DataCommitService node = new DataCommitService();
		try{
			   String version = nodeNameGetAttributeValue(n,"version");
			   node.setVersion(Integer.parseInt(version));
		   }catch(Exception e){}
		   node.setMimeType(mime);
		   node.setServiceType(name);
		   NodeList nl = n.getChildNodes();
		   //取该服务元下的子节点信息，该子节点为数据提交信息
		    for(int i = 0;i<nl.getLength();i++){
		   	   Node nc = nl.item(i);
		   	   if(nc instanceof Element){
		   		   if("datacommit-processer".equals(nc.getNodeName())){
		   			   IDataCommitProcesser t = parseDataCommitProcessor(nc, packageName, mime);
		   			   // Processors are keyed by the type each instance reports through
		   			   // getProcesserType.
		   			   node.put(t.getProcesserType(), t);
		   		   }
		   	   }
		    }
	    return node;
	}
	/**
	 * 解析配置的节点表（为数据同步节点）
	 * @param nc
	 * @param packageName
	 * @param mime
	 * @return
	 */
	private DataSyncTable parseDataSyncTable(Node nc,String packageName,String mime){
		DataSyncTable dst = new DataSyncTable();
		 //处理路径
   	   try{
   	     String path = nodeNameGetAttributeValue(nc, "path");
   	     dst.setPath(path);
   	   }catch(Exception e){}
       //处理类路径
   	   try{
   	     String cls = nodeNameGetAttributeValue(nc, "class");
   	     // Unlike normal services there is no default class here: an empty attribute leaves the
   	     // table's class unset.
   	     if(!StringUtils.isEmpty(cls)){
   	    	 dst.setStrClass(packageName+cls);
    	     }
   	   }catch(Exception e){}
      //处理方法
   	   try{
   	     String method = nodeNameGetAttributeValue(nc, "method");
   	     dst.setMethod(method);
   	   }catch(Exception e){}
   	  //处理表名信息
   	   try{
   	     String table = nodeNameGetAttributeValue(nc, "table");
   	     // The table name doubles as this entry's service type, which datasyncServiceSetValue uses
   	     // as its key.
   	     dst.setServiceType(table);
    	  }catch(Exception e){}
          dst.setMimeType(mime);
		return dst;
	}
	/**
	 * 解析配置的数据提交处理程序
	 * @param nc
	 * @param packageName
	 * @param mime
	 * @return
	 */
	private IDataCommitProcesser parseDataCommitProcessor(Node nc,String packageName,String mime){
		IDataCommitProcesser dst = null;
   	   String cls = null;
   	   String type = null;
       //处理类路径
   	   try{
   	     // A missing class attribute leaves cls as the bare package prefix.
   	     cls = packageName+nodeNameGetAttributeValue(nc, "class");
      }catch(Exception e){}
       //处理类型
   	   try{
   	     type = nodeNameGetAttributeValue(nc, "type");
   	   }catch(Exception e){}
   	  // A class that cannot be instantiated, or that does not implement IDataCommitProcesser,
   	  // stops parsing with a PlatformException that parseXmlPath wraps again.
   	  Object obj = BeanUtils.loadIntstanceByClass(cls);
   	  if(obj==null){
   		  throw new PlatformException("无法实例化数据提交处理程序["+cls+"]");
   	  }
   	  if(obj instanceof IDataCommitProcesser){
   		  dst = (IDataCommitProcesser)obj;
   		  return dst;
   	  }else{
   		  throw new PlatformException("配置的数据提交处理程序["+cls+"]并未实现[IDataCommitProcesser]接口");
   	  }
	}
	/**
	     * 将合法的16 进制和10进制数字串转化成int
	     * 
	     * @param s
	     *            (String) 合法的字符串，字符只能是数字
	     * @return (int) 如果字符串合法，则返回相应的int ，否则抛出异常
	     */
	private int parseStringToInt(String s) throws Exception {
		// A string containing x is read as hex from after the first x, so 0x1A gives 26. Otherwise
		// it is read as decimal, with hex as a second try: 12 gives 12 and 1F gives 31. An empty
		// or otherwise invalid string fails both attempts and throws.
		int index = s.indexOf("x");
		if (index != -1) {
			s = s.substring(index + 1);
		}
		boolean exc = false;
		int result = 0;
		try {
			result = Integer.parseInt(s, index != -1 ? 16 : 10);
			exc = false;
		} catch (Exception e) {
			exc = true;
		}
		if (exc) {
			try {
				result = Integer.parseInt(s, 16);
				exc = false;
			} catch (Exception e) {
				exc = true;
			}
		}
		if (exc) {
			throw new Exception("你的配置属性类型出错,您配置的不是int类型！");
		}
		return result;
	}
	/**
	 * 得到name属性的value
	 * @return
	 */
	private String nodeNameGetAttributeValue(Node n,String name){
		String temp = "";
		try{
			 // A node with no attributes, or without the named one, makes this chain throw; the
			 // exception is caught, so the result is the empty string, never null.
			 temp = n.getAttributes().getNamedItem(name).getNodeValue();
		}catch(Exception e){
			
		}
		return temp;
	}
	public static void main(String[] args) {
		// Parses the source-tree copy of the configuration without calling load. It prints the
		// service type of one version-1 lookup and the number of table processers in the datasync
		// service.
		EmopServicesConfig config = new EmopServicesConfig("src/com/fenrito/mobile/server/services-config.xml");
		config.parseXmlPath(config.path);
		IEmopService service = config.findService("DATASYNC_COMMIT_DATA",1);
		System.out.println(service.getServiceType());
		
		DataSyncService service2 = (DataSyncService)config.findService("DATASYNC_REQUEST",1);
		
		System.out.println(service2.getTableProcessers().size());
	}
}
