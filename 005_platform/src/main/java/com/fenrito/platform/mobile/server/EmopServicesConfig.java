/*
 * Reads services-config.xml into a static registry that maps each service name to its
 * implementations, one entry per configured version. Each top-level element gives a name and mime,
 * and its child tags choose the type built: normal, business, workflow-action, data-sync or
 * data-commit. Bad or missing attributes are mostly logged and left unset, while a parse or
 * instantiation failure becomes a PlatformException. findService chooses the exact requested
 * version, falling back to the root's base_version. SERVICES and baseVersion are static, so every
 * instance shares them and the latest load wins.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.server.datasync.DataCommitService;
import com.fenrito.platform.mobile.server.datasync.DataSyncService;
import com.fenrito.platform.mobile.server.datasync.DataSyncTable;
import com.fenrito.platform.mobile.server.datasync.IDataCommitProcesser;
import com.fenrito.platform.mobile.server.workflow.BusinessService;
import com.fenrito.platform.mobile.server.workflow.WorkflowActionService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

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

/*
 *
 * mobile service-配置解析工具类
 * *
 */
public class EmopServicesConfig {
	/**
	 * Fallback version used by findService; overwritten by the root base_version attribute on each
	 * parse.
	 */
	private static int baseVersion = 1;
	private static final Map<String, List<IEmopService>> SERVICES = new HashMap<String,List<IEmopService>>();
	private String path;
	public EmopServicesConfig(String path){
		this.path = path;
	}

	//启动加载
	public void load(){
		// If parsing fails part way, the registry keeps only the services put before the failure.
		SERVICES.clear();
		parseXmlPath(path);
	}

	//查找service 根据name
	public IEmopService findService(String sName,int version){
		List<IEmopService> servs = SERVICES.get(sName);
		if (BeanUtils.emptyCollection(servs)) {
			return null;
		}
		for (IEmopService serv : servs) {
			if (version == serv.getVersion()) {
				return serv;
			}
		}
		for (IEmopService serv : servs) {
			if (baseVersion == serv.getVersion()) {
				return serv;
			}
		}
		return null;
	}


	/**
	 * Live key set of the shared static map, not a copy.
	 */
	public Set<String> getServicesNames(){
		return SERVICES.keySet();
	}

	public List<IEmopService> getServiceProviders(String service){
		return SERVICES.get(service);
	}


	public void parseXmlPath(String pathName){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		File f = new File(pathName);
		try{
			//禁止外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(f);
			Element root = doc.getDocumentElement();
			// A missing base_version arrives as "", which parseStringToInt rejects, so the whole
			// parse fails.
			String baseVersionStr = root.getAttribute("base_version");
			baseVersion = parseStringToInt(baseVersionStr);
			// The package is joined to each class attribute with no separator: package "a.b" and
			// class ".Foo" give "a.b.Foo".
			String packageName = root.getAttribute("package");
			NodeList nodelist = root.getChildNodes();
			for(int i=0;i<nodelist.getLength();i++){
				Node serviceNode = nodelist.item(i);
				// Only element children become services; whitespace text nodes between them are
				// skipped.
				if(serviceNode.getNodeType()== Node.ELEMENT_NODE){
					List<IEmopService> list = new ArrayList<IEmopService>();

					String name = nodeNameGetAttributeValue(serviceNode,"name");
					String mime = nodeNameGetAttributeValue(serviceNode, "mime");
					if(serviceNode.hasChildNodes()){
						NodeList nl = serviceNode.getChildNodes();
						for(int k=0;k<nl.getLength();k++){
							Node n = nl.item(k);
							if(n instanceof Element){
								// Each child tag adds one implementation to this service's list;
								// image-service and unknown tags add none.
								if("normal-service".equals(n.getNodeName())){
									list.add(normalServiceSetValue(n, packageName, mime, name));
								} else if ("image-service".equals(n.getNodeName())){
									//image-service 不做处理
								} else if("business-service".equals(n.getNodeName())){
									list.add(userServiceSetValue(new BusinessService(), n, packageName, mime, name));
								} else if("workflow-action-service".equals(n.getNodeName())){
									list.add(userServiceSetValue(new WorkflowActionService(), n, packageName, mime, name));
								} else if("datasync-service".equals(n.getNodeName())){
									list.add(datasyncServiceSetValue(n, packageName, mime, name));
								} else if ("datacommit-service".equals(n.getNodeName())){
									list.add(parseDataCommitService(n,packageName,mime, name));
								}
							}
						}
					}

					// A later element with the same name replaces the earlier list. A service with
					// no recognised children is stored with an empty list, so findService returns
					// null for it.
					SERVICES.put(name, list);
				}
			}

		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
			throw new PlatformException("解析配置services文件时发生异常："+e.getMessage());
		}
	}
	//Normal Service value set to attr
	public IEmopService normalServiceSetValue(Node n,String packageName,String mime,String name){
		NormalEmopService node = new NormalEmopService();
		try{
			String version = nodeNameGetAttributeValue(n,"version");
			// A missing or non-numeric version is logged and left unset rather than failing the
			// whole parse.
			node.setVersion(Integer.parseInt(version));
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String path = nodeNameGetAttributeValue(n,"path");
			node.setPath(path);
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String cls = nodeNameGetAttributeValue(n,"class");
			// With no class attribute, the default NormalEmopService under the configured package
			// is used.
			if(StringUtils.isEmpty(cls)){
				node.setStrClass(packageName+".NormalEmopService");
			}
			else{
				node.setStrClass(packageName + cls);
			}
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String method = nodeNameGetAttributeValue(n,"method");
			node.setMethod(method);
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		node.setMimeType(mime);
		node.setServiceType(name);
		return node;
	}

	//User Service value set to attr
		public IEmopService userServiceSetValue(NormalEmopService node,Node n,String packageName,String mime,String name){
			try{
				String version = nodeNameGetAttributeValue(n,"version");
				node.setVersion(Integer.parseInt(version));
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			try{
				String path = nodeNameGetAttributeValue(n,"path");
				node.setPath(path);
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			try{
				String cls = nodeNameGetAttributeValue(n,"class");
				if(StringUtils.isEmpty(cls)){
					node.setStrClass(packageName+".NormalEmopService");
				}
				else{
					node.setStrClass(packageName + cls);
				}
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			try{
				String method = nodeNameGetAttributeValue(n,"method");
				node.setMethod(method);
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			node.setMimeType(mime);
			node.setServiceType(name);
			return node;
		}

	//DataSync Service value set to attr
	public IEmopService datasyncServiceSetValue(Node n,String packageName,String mime,String name){
	     DataSyncService node = new DataSyncService();
	     try{
	    		String version = nodeNameGetAttributeValue(n,"version");
				node.setVersion(Integer.parseInt(version));
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			node.setMimeType(mime);
			node.setServiceType(name);
			NodeList nl = n.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				Node nc = nl.item(i);
				if(nc instanceof Element){
					if("datasync-table".equals(nc.getNodeName())){
						DataSyncTable t = parseDataSyncTable(nc,packageName,mime);
						// Tables are stored under their table attribute, which parseDataSyncTable
						// puts in the serviceType field.
						node.put(t.getServiceType(), t);
					}
				}
			}

			return node;
	}


	//DataCommit Service value set to attr
	public IEmopService parseDataCommitService(Node n,String packageName,String mime,String name){
	     DataCommitService node = new DataCommitService();
	     try{
	    		String version = nodeNameGetAttributeValue(n,"version");
				node.setVersion(Integer.parseInt(version));
			}catch(Exception e){
				SysLog.error(getClass(), e.getMessage());
			}
			node.setMimeType(mime);
			node.setServiceType(name);
			NodeList nl = n.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				Node nc = nl.item(i);
				if(nc instanceof Element){
					if("datacommit-processer".equals(nc.getNodeName())){
						IDataCommitProcesser t = parseDataCommitProcessor(nc,packageName,mime);
						// Processers are stored under the type each instance reports itself.
						node.put(t.getProcesserType(), t);
					}
				}
			}

			return node;
	}

	/**
	 * Unlike the normal service, no default class is set when the class attribute is empty.
	 */
	private DataSyncTable parseDataSyncTable(Node nc,String packageName,String mime) {
		DataSyncTable dst = new DataSyncTable();
		try{
    		String path = nodeNameGetAttributeValue(nc,"path");
			dst.setPath(path);
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String cls = nodeNameGetAttributeValue(nc,"class");
			if(!StringUtils.isEmpty(cls)){
				dst.setStrClass(packageName + cls);
			}
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String method = nodeNameGetAttributeValue(nc,"method");
			dst.setMethod(method);
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		try{
			String table = nodeNameGetAttributeValue(nc,"table");
			dst.setServiceType(table);
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		dst.setMimeType(mime);
		return dst;
	}

	/**
	 * Instantiates package+class through BeanUtils; a missing class attribute leaves just the
	 * package name. A null instance or one not implementing IDataCommitProcesser throws, which
	 * aborts the whole load.
	 */
	private IDataCommitProcesser parseDataCommitProcessor(Node nc, String packageName, String mime) {
		IDataCommitProcesser dst = null;
		Object obj ;
		String cls = null, type = null;
		try{
    		cls = packageName+nodeNameGetAttributeValue(nc,"class");
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}

		try{
    		type = nodeNameGetAttributeValue(nc,"type");
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}

		obj = BeanUtils.loadIntstanceByClass(cls);
		if(obj==null){
			throw new PlatformException("无法实例化数据提交处理程序["+cls+"]");
		}
		if(obj instanceof IDataCommitProcesser){
			dst = (IDataCommitProcesser)obj;
		} else {
			throw new PlatformException("配置的数据提交处理程序["+cls+"]并未实现[IDataCommitProcesser]接口");
		}
		return dst;
	}



	/**
	 * Tries decimal, or hex after the first 'x', then hex as a last resort. "0x1A" gives 26, "12"
	 * gives 12, "ff" fails decimal and gives 255, and "" fails both and throws.
	 */
	private int parseStringToInt(String s) throws Exception{
		int index = s.indexOf('x');
		if(index != -1){
			s = s.substring(index+1);
		}
		boolean exc =false;
		int result = 0;
		try{
			result = Integer.parseInt(s, index != -1 ? 16 : 10);
			exc = false;
		}catch(Exception e){
			exc = true;
		}
		if(exc){
			try{
				result = Integer.parseInt(s, 16);
				exc = false;
			}catch(Exception e){
				exc = true;
			}
		}
		if(exc)throw new Exception("你的配置属性类型出错,您配置的不是int类型！");
		return result;
	}

	/**
	 * Returns "" when the attribute or the node's attribute map is absent; the
	 * NullPointerException that causes is only logged.
	 */
	private String nodeNameGetAttributeValue(Node n,String name){
		String temp= "";
		try{
			temp = n.getAttributes().getNamedItem(name).getNodeValue();
		}catch(Exception e){
			SysLog.error(getClass(), e.getMessage());
		}
		return temp;
	}

}
