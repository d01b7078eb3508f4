/*
 * Opens one MongoDB database per named entry of an XML file on the classpath and offers insert,
 * delete, update, query, count and GridFS access on it. newInstance is the only way in: it reads
 * the `<mongo name="...">` element, builds a client with credentials and an optional
 * server-selection timeout, and caches the instance by configuration name. Queries come in two
 * forms: a list of QueryCondition objects joined under one logical operator, or an Entity whose
 * keys become equality filters. Both forms meet in one private query method that applies sorting,
 * limit and skip and wraps each result in an Entity.
 */
package com.fenrito.platform.util.dao;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.gridfs.GridFS;
import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.bson.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MongoDAO  { 
	
	public static final String CONFIG_FILE = "fenrito-mongo-config.xml";
	public static final String DEFAULT_CONFIG_NAME = "default";		
	/**
	 * Keyed by configuration name. Entries are added only by the synchronized newInstance, so each
	 * name is built once and then shared.
	 */
	public static final Map<String, MongoDAO> CACHE = new HashMap<String, MongoDAO> ();
	private MongoClient client = null;	
	private MongoDatabase db = null;
	   
	/**
	 * The credential is created against dbname, so the user must be defined in that same database.
	 */
	private MongoDAO(String host, int port, String dbname, String username, String password, int timeout){
		
		try {					
			MongoCredential credential = MongoCredential.createCredential(username, dbname, password.toCharArray());		
			ServerAddress address = new ServerAddress(host, port);			
			List<MongoCredential> credentials = new ArrayList<MongoCredential>();            
			credentials.add(credential);
			MongoClientOptions options = null;
			// A timeout of -1 means the file had no timeout element, and the driver's default
			// server-selection timeout is left in place. Any other value is passed in
			// milliseconds.
			if(timeout != -1) {
				options = MongoClientOptions.builder()
						.serverSelectionTimeout(timeout)
						.build();
			}else {
				options = MongoClientOptions.builder()
						.build();
			}
			client = new MongoClient(address, credentials, options);
			db = client.getDatabase(dbname);		
		} catch (Exception e) {
			// Any driver error is wrapped, so callers only see PlatformException.
			throw new PlatformException("调用构造方法创建MongoDAO实例出错!" + e.getMessage(),e);
		}  
	} 	
	
	public static MongoDAO newInstance() {
		// A null name is mapped to DEFAULT_CONFIG_NAME by the overload below.
		return newInstance(null);
	}
	
	/**
	 * Synchronized so that two threads asking for the same name cannot both read the file and open
	 * two clients.
	 */
	public static synchronized MongoDAO newInstance(String configName) {
		
		if(StringUtils.isEmpty(configName)){
			configName = DEFAULT_CONFIG_NAME;
		}	
		
		if(!CACHE.containsKey(configName)){
			
			try{
			
				NodeList list = findNodeList(configName);
				String host = findNodeValue(list, "host");
				// port must be present and numeric, otherwise Integer.valueOf throws and the
				// failure is reported as PlatformException below.
				int port = Integer.valueOf(findNodeValue(list, "port"));
				String dbname = findNodeValue(list, "dbname");
				String username = findNodeValue(list, "username");
				String password = findNodeValue(list, "password");
				int timeout = -1;
				String t = findNodeValue(list, "timeout");
				// timeout is optional. An absent or empty element keeps -1.
				if(!StringUtils.isEmpty(t)) {
					timeout = Integer.valueOf(t);
				}
			
				MongoDAO dao = new MongoDAO(host, port, dbname, username, password, timeout);
				CACHE.put(configName, dao);
				
			}catch (Exception e) {
				throw new PlatformException("实例化MongoDAO出错!" + e.getMessage(), e);
			}			
		}			
		
		return CACHE.get(configName);
	} 
	
	/**
	 * Loads CONFIG_FILE from the classpath root and returns the child nodes of the mongo element
	 * whose name attribute equals configName. Any failure, including a missing file or no matching
	 * element, becomes a PlatformException without the cause.
	 */
	private static NodeList findNodeList(String configName) {
		
		try {	
			String configFilePath = MongoDAO.class.getResource("/"+CONFIG_FILE).toString();			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Turns off resolution of external general and parameter entities while the
			// configuration file is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(configFilePath);
			XPath xpath = XPathFactory.newInstance().newXPath();
			//配置名称以变量方式传入XPath表达式
			xpath.setXPathVariableResolver(variableName -> configName);
			// When no element matches, evaluate returns null and the cast and getChildNodes below
			// fail, which lands in the catch.
			Element element = (Element)xpath.evaluate("//mongo[@name=$name]", doc, XPathConstants.NODE); 			
			return element.getChildNodes();
			
		}catch (Exception e) {
			throw new PlatformException("解析配置文件出错!");
		} 	
	}
	
	/**
	 * Scans the direct children for the first node with this name that has a child, and returns
	 * that child's text trimmed. An element written as `<timeout/>` has no child, so it is treated
	 * like an absent one and gives null.
	 */
	private static String findNodeValue(NodeList list, String nodeName){
		
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(nodeName.equals(node.getNodeName())&&node.getFirstChild()!=null){
				return node.getFirstChild().getNodeValue().trim();
			}
		}
		
		return null;
	}
	
	private static Document toDocument(Entity entity){
		
		// Document's map constructor copies the Entity's key/value pairs, so Entity must be a Map
		// of String to Object.
		return new Document(entity);
	}
	
	private static List<Document> toDocuments(List<Entity> entities){
		
		List<Document> documents = new ArrayList<Document>();
		
		// Null or empty input gives an empty list rather than null.
		if(entities == null || entities.size()<=0){
			return documents;
		}
		
		for(Entity entity:entities){
			documents.add(toDocument(entity));
		}
		
		return documents;
	}
	
	/**
	 * 新增单条数据
	 * 
	 * @param collection	文档名称
	 * @param entity		单条数据
	 */
	public void insert(String collection, Entity entity){
			
		MongoCollection<Document> coll = db.getCollection(collection);
		coll.insertOne(toDocument(entity));
	}
	
	/**
	 * 新增一个或多行数据
	 * 
	 * @param collection	文档名称
	 * @param entities		一个或多行数据
	 */
	public void insert(String collection, List<Entity> entities){
		
		// Returns before insertMany, which would otherwise be handed an empty list.
		if(entities == null || entities.size()<1){
			return;
		}		
		
		MongoCollection<Document> coll = db.getCollection(collection);
		coll.insertMany(toDocuments(entities));
	}
	
	/**
	 * 删除所有符合查询条件的记录，如果删除成功则返回删除的记录条数。
	 * <b>注意：该方法删除是依照Entity的条件进行删除，
	 * 		    如果Entity中的条件为空，
	 * 		    则将会删除该文档collection中的所有数据！慎用！
	 * </b> 
	 * 
	 * @param collection	文档名称
	 * @param entity		删除条件信息
	 */
	public int delete(String collection, Entity entity){
		
		MongoCollection<Document> coll = db.getCollection(collection);
		DeleteResult result = coll.deleteMany(toDocument(entity));
		if(result!=null){
			// The driver reports a long. It is narrowed to int, and a null result counts as 0.
			return (int)result.getDeletedCount();
		}
		return 0;
	}
	
	/**
	 * 修改多条数据。需要注意，fields里面一定要有"$set",和新的数据,及要修改的数据
	 * 
	 * @param collection	文档名称
	 * @param query			修改条件
	 * @param fields		修改内容
	 */
	public int update(String collection, Entity query, Entity fields){
		
		MongoCollection<Document> coll = db.getCollection(collection);
		UpdateResult result = coll.updateMany(toDocument(query), toDocument(fields));
		if(result!=null){
			// This is the modified count, not the matched count, so matched documents that already
			// held the new values are not counted.
			return (int)result.getModifiedCount();
		}
		return 0;
	}
	
	/**
	 * 查询集合中的所有数据
	 * 
	 * @param collection	集合名称 
	 */
	public List<Entity> query(String collection){
		// The cast picks the QueryCondition overload over the Entity one for the null argument.
		// The values -1 mean no limit and no skip.
		return query(collection, (List<QueryCondition>)null, null, -1, -1);
	}
	
	/**
	 * 根据指定条件查询集合中数据
	 *  
	 * @param collection	集合名称
	 * @param conditions	(默认)查询条件为多个条件之间为and的关系，如果查询条件间关系均为or，
	 * 						则需将conditions中每个条件对象的logical属性均赋值为$or。
	 * 
	 */
	public List<Entity> query(String collection, List<QueryCondition> conditions){
		return query(collection, conditions, null, -1, -1);
	}
	
	/**
	 * 根据指定条件查询集合中数据
	 * 
	 * @param collection	集合名称
	 * @param conditions	(默认)查询条件为多个条件之间为and的关系，如果查询条件间关系均为or，
	 * 						则需将conditions中每个条件对象的logical属性均赋值为$or。
	 * @param orderings		排序规则
	 * 
	 */
	public List<Entity> query(String collection, List<QueryCondition> conditions, List<OrderingRule> orderings){
		return query(collection, conditions, orderings, -1, -1);
	}
	
	/**
	 * 根据指定条件查询集合中数据
	 * 
	 * @param collection	集合名称
	 * @param conditions	(默认)查询条件为多个条件之间为and的关系，如果查询条件间关系均为or，
	 * 						则需将conditions中每个条件对象的logical属性均赋值为$or。
	 * @param orderings		排序规则
	 * @param limit			结果最多N条
	 * @param skip			忽略前N条
	 * 
	 */
	public List<Entity> query(String collection, List<QueryCondition> conditions, 
			List<OrderingRule> orderings, int limit, int skip){
		
		Document document = null;
		// A null or empty condition list leaves document null, which the private query turns into
		// an unfiltered find.
		if(conditions != null && conditions.size()>0){
			document = buildConditions(conditions);
		}	
		
		return query(collection, document, orderings, limit, skip);
	}
	
	/**
	 * Shared end of every public query. A null or empty filter reads the whole collection,
	 * orderings become a sort document, and limit and skip are applied only when they are 0 or
	 * more. A limit of 0 is passed through, which the driver treats as no limit.
	 */
	private List<Entity> query(String collection, Document conditionDocument,
			List<OrderingRule> orderings, int limit, int skip){		
		
		MongoCollection<Document> coll = db.getCollection(collection);
		FindIterable<Document> results = null;
		if(conditionDocument !=null && conditionDocument.size()>0){
			results = coll.find(conditionDocument);	
		}else{
			results = coll.find();
		}		
		
		if(orderings != null && orderings.size()>0){
			results = results.sort(buildOrderings(orderings)); 
		}	
		
		if(limit>-1){
			results = results.limit(limit);
		}
		
		if(skip>-1){
			results = results.skip(skip);
		}
		
		List<Entity> list = new ArrayList<Entity>();
		// Iterates the driver cursor to the end and wraps each BSON document in a new Entity. The
		// whole result is held in memory.
		for (MongoCursor<Document> cursor = results.iterator(); cursor.hasNext();) {
			Document document = cursor.next();
			list.add(new Entity(document));
		}		
		
		return list;
	}
	
	/**
	 * 根据指定条件查询集合中数据（entity中的键值作为查询条件）
	 * 
	 * @param collection	集合名称 
	 * @param entity		查询条件
	 */
	public List<Entity> query(String collection, Entity entity){
		return query(collection, entity, null, -1, -1);
	}
	
	/**
	 * 根据指定条件查询集合中数据（entity中的键值作为查询条件）
	 * 
	 * @param collection	集合名称 
	 * @param entity		查询条件
	 * @param orderings		排序规则
	 */
	public List<Entity> query(String collection, Entity entity, List<OrderingRule> orderings){
		return query(collection, entity, orderings, -1, -1);
	}
	
	/**
	 * 根据指定条件查询集合中数据（entity中的键值作为查询条件）
	 * 
	 * @param collection	集合名称 
	 * @param entity		查询条件
	 * @param orderings		排序规则
	 * @param limit			结果最多N条
	 * @param skip			忽略前N条
	 */
	public List<Entity> query(String collection, Entity entity, List<OrderingRule> orderings, int limit, int skip){
		
		Document document = new Document();
		// A null or empty entity keeps the empty Document, which the private query treats as no
		// filter.
		if(entity !=null && entity.size()>0){
			document = parseToDocument(entity);
		}	
		
		return query(collection, document, orderings, limit, skip);
	}
	
	/**
	 * Each key becomes an implicit equality match. For example, {"status":"A","age":30} finds
	 * documents with exactly those two values.
	 */
	private Document parseToDocument(Entity entity){
		
		//将Entity中的键值复制为查询条件
		Document document = new Document();
		document.putAll(entity);
		return document;
	}
	
	/**
	 * 根据条件查询总数
	 * 
	 * @param collection	集合名称
	 * @param conditions	(默认)查询条件为多个条件之间为and的关系，如果查询条件间关系均为or，
	 * 						则需将conditions中每个条件对象的logical属性均赋值为$or。
	 * @return				条件记录总数
	 */
	public long count(String collection, List<QueryCondition> conditions) {
		
		MongoCollection<Document> coll = db.getCollection(collection);
		// The conditions are combined exactly as in query, so mixed logical operators throw here
		// too.
		Document conditionDocument = buildConditions(conditions);		
		return coll.count(conditionDocument);		
	}	
	
	/**
	 * The constant names are written to the filter verbatim as MongoDB comparison operators, so
	 * they keep the dollar sign.
	 */
	public static enum QueryOperator{
		
		$eq,
		$ne,
		$lt,
		$lte,
		$gt,
		$gte,
		$in,
		$nin,
		$regex;
	}
	
	/**
	 * Used as the top-level key that joins all conditions of one query, for example "$or" over an
	 * array of field filters.
	 */
	public static enum LogicalOperator{
		
		$or,
		$and,
		$not,
		$nor;
	}	
	
	/**
	 * One field comparison. Without explicit values the operator defaults to $eq and the logical
	 * operator to $and.
	 */
	public static final class QueryCondition {
		
		private String field;
		private Object value;
		private QueryOperator operator = QueryOperator.$eq;
		private LogicalOperator logical = LogicalOperator.$and;
		
		public QueryCondition(String field, Object value){
			this.field = field;
			this.value = value;
		}
		
		public QueryCondition(String field, Object value, QueryOperator operator){
			this.field = field;
			this.value = value;
			this.operator = operator;
		}
	
		public QueryCondition(String field, Object value, 
				QueryOperator operator, LogicalOperator logical){
			this.field = field;
			this.value = value;
			this.operator = operator;
			this.logical = logical;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public QueryOperator getOperator() {
			return operator;
		}

		public void setOperator(QueryOperator operator) {
			this.operator = operator;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
		
		public LogicalOperator getLogical() {
			return logical;
		}

		public void setLogical(LogicalOperator logical) {
			this.logical = logical;
		}		
	}	
	
	/**
	 * 将JSONArray转换为List<QueryCondition>
	 * @param conditions	由查询条件JSONObject组成的数组
	 * @return				查询条件列表，数组为空时返回null
	 */
	public static List<QueryCondition> buindQueryCondition(JSONArray conditions) {
		// An empty or null array gives null, not an empty list. The query overloads treat null as
		// no filter.
		List<QueryCondition> querys = null;
		if (conditions != null && conditions.size() > 0) {
			querys = new ArrayList<QueryCondition>(conditions.size());
			JSONObject json;
			for (int i = 0; i < conditions.size(); i++) {
				json = conditions.getJSONObject(i);
				querys.add(buindQueryCondition(json));
			}
		}
		return querys;
	}
	/**
	 * 将JSONObject转换为QueryCondition
	 * @param json
	 * @return
	 * JSONObject的值与QueryCondition的属性对应
	 */
	public static QueryCondition buindQueryCondition(JSONObject json){
		if(json==null){
			return null;
		}
		// field is required, because json-lib's getString throws when the key is missing. operator
		// and logical come from optString, which yields "" when absent, so the defaults below
		// apply.
		String field = json.getString("field");
		Object value = json.get("value");
		String operator = json.optString("operator");
		String logical = json.optString("logical");
		
		QueryCondition qc = new QueryCondition(field, value);
		// The string must be an exact constant name including the dollar sign, for example
		// {"field":"age","value":18,"operator":"$gt"}. Any other text makes valueOf throw
		// IllegalArgumentException.
		qc.setOperator(StringUtils.isEmpty(operator)?QueryOperator.$eq:QueryOperator.valueOf(operator));
		qc.setLogical(StringUtils.isEmpty(logical)?LogicalOperator.$and:LogicalOperator.valueOf(logical));
		return qc;
	}
	
	/**
	 * 将JSONObject转换为List<OrderingRule>
	 * @param json
	 * @return
	 * JSONObject的key为排序字段,value为排序方式ASC/DESC. 如{"lm_sort":"ASC"}
	 */
	public static List<OrderingRule> buindOrderingRule(JSONObject json){
		if(json==null){
			return null;
		}
		List<OrderingRule> rules = new ArrayList<>();
		Iterator<String> iter = json.keySet().iterator();
		// One rule per key, in the key order of the JSONObject. Each value must be exactly "ASC"
		// or "DESC" or valueOf throws.
		while(iter.hasNext()){
			String field = iter.next();
			String way = json.getString(field);
			OrderingRule rule = new OrderingRule(field, OrderingWay.valueOf(way));
			rules.add(rule);
		}
		return rules;
	}
	
	/**
	 * Builds {logic: [{field: {operator: value}}, ...]}. For example, conditions age $gt 18 and
	 * name $eq "a", both $and, give {"$and":[{"age":{"$gt":18}},{"name":{"$eq":"a"}}]}. The first
	 * condition's logical operator is used for the whole list.
	 */
	private Document buildConditions(List<QueryCondition> conditions) {
		
		if(conditions == null || conditions.size()<1){
			return null;
		}		
		
		// Must run before the first logical operator is taken as the one for all, since the list
		// can only carry one.
		checkConditions(conditions);
		LogicalOperator logic = conditions.get(0).getLogical();
		List<Document> documents = new ArrayList<Document>();
		
		for (QueryCondition condition : conditions) {

		    Document document = new Document(condition.field, new Document(condition.operator.name(), condition.value));
			documents.add(document);
		}		
		
		return new Document(logic.name(), documents);
	}
	
	private void checkConditions(List<QueryCondition> conditions){
		
		if(conditions == null || conditions.size()==0){
			return;
		}
		
		LogicalOperator  logicalOperator = conditions.get(0).getLogical();
		
		for(QueryCondition condition:conditions){
			
			// Enum constants are singletons, so reference comparison is enough here.
			if(logicalOperator != condition.getLogical()){
				throw new PlatformException("该方法只支持同种类型的操作符，请换用query(String collection, Entity entity)方法作查询!");
			}
		}		
	}
	
	
	public static enum OrderingWay {
		
		/**
		 * 1 and -1 are MongoDB's ascending and descending sort directions.
		 */
		ASC(1),
		DESC(-1);

		private int value;
		
		private OrderingWay(int value) {
			
			this.value = value;
		}

		public int getValue() {
			return value;
		}		
	}
	
	public static final class OrderingRule {
		
		private String field;
		private OrderingWay way;
		
		public OrderingRule(String field, OrderingWay way){
			
			this.field = field;
			this.way = way;
		}

		public String getField() {
			return field;
		}

		public OrderingWay getWay() {
			return way;
		}
		
		
	}
	
	private Document buildOrderings(List<OrderingRule> orderings) {

		if(orderings == null || orderings.size()<1){
			return null;
		}		
		
		// Document keeps insertion order, so the first rule is the primary sort key, the next
		// breaks ties, and so on.
		Document document = new Document();
		
		for (OrderingRule ordering : orderings) {

			document.append(ordering.field, ordering.way.value);
		}		
		
		return document;
	}
	
	public GridFS getGridFS(){
		
		// GridFS needs the legacy DB API, so it is fetched from the same client under the current
		// database name. A new GridFS object is built on each call.
		return new GridFS(client.getDB(db.getName()));
	}
	
	public GridFS getGridFS(String name){
		
		// name selects the bucket, meaning the prefix of the files and chunks collections.
		return new GridFS(client.getDB(db.getName()), name);
	}
	
	
}
