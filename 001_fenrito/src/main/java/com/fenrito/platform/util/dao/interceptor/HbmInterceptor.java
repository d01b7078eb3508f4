/*
 * Hibernate interceptor that stamps timestamps into entity state. On save it sets properties named
 * cjsj or createDate, and on dirty flush it sets xgsj or updateDate, to the current time by
 * rewriting Hibernate's state array, then returns true so Hibernate persists the changed values.
 * The other callbacks do nothing or return null or false, leaving Hibernate's default behaviour. A
 * shared instance is available through getInstance, and each instance builds its own
 * HibernateFactory.
 */
package com.fenrito.platform.util.dao.interceptor;

import com.fenrito.platform.util.dao.HibernateFactory;
import com.fenrito.platform.util.dao.IHibernateFactory;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.EntityMode;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

public class HbmInterceptor implements Interceptor,Serializable{
	private static final long serialVersionUID = -6362747261691380637L;

	private IHibernateFactory factory;

	/**
	 * Created eagerly at class load; the public constructor still lets callers make separate
	 * instances, each with its own factory.
	 */
	private static final HbmInterceptor instance = new HbmInterceptor();
	protected Logger log = Logger.getLogger(this.getClass().getName());

	public static HbmInterceptor getInstance() {
		return instance;
	}

	public HbmInterceptor(){
		factory = new HibernateFactory();
	}

	/** 事务开始之后 */
	public void afterTransactionBegin(Transaction transaction) {}
	/** 事务完成之后 */
	public void afterTransactionCompletion(Transaction transaction) {}
	/** 事务完成之前 */
	public void beforeTransactionCompletion(Transaction transaction) {}
	/**
	 * Returning null lets Hibernate use its own dirty check.
	 */
	public int[] findDirty(Object entity, Serializable id,
			Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		return null;
	}
	public Object getEntity(String entityName, Serializable id)
			throws CallbackException {
		return null;
	}
	public String getEntityName(Object obj) throws CallbackException {
		return null;
	}
	public Object instantiate(String entityName, EntityMode entityMode, Serializable id)
			throws CallbackException {
		return null;
	}
	/**
	 * Null makes Hibernate decide transience by its usual means.
	 */
	public Boolean isTransient(Object entity) {
		return null;
	}
	public void onDelete(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) throws CallbackException {
	}

	/** 更新之前 */
	public boolean onFlushDirty(Object entity,
			Serializable id,
			Object[] currentState,
			Object[] previousState,
			String[] propertyNames,
			Type[] types) throws CallbackException {

		// Hibernate writes currentState rather than the entity's fields, so the array must be
		// changed; each call creates its own Date, so the values may differ slightly.
		setValue(entity, propertyNames,currentState,"xgsj",new Date());
		setValue(entity, propertyNames,currentState,"updateDate",new Date());
		return true;
	}

	/** 读取方法之前 */
	public boolean onLoad(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) throws CallbackException {
		// False reports that the loaded state was not changed.
		return false;
	}

	/** 插入之前 */
	public boolean onSave(Object entity,
			Serializable id,
			Object[] state,
			String[] propertyNames,
			Type[] types) throws CallbackException {
		// Same as the flush case, but for creation timestamps, applied on insert through the state
		// array.
		setValue(entity, propertyNames,state,"cjsj",new Date());
		setValue(entity, propertyNames,state,"createDate",new Date());
		return true;
	}

	
	
	private void setValue(Object entity,String[] propertyNames,Object[] state,String field,Object value){
		
		// Scans every property name without stopping at the first match, compared
		// case-insensitively; for example, names {"id","CJSJ"} with field "cjsj" set state[1]. If
		// nothing matches, state is left untouched; the entity argument is not read.
		for(int i=0;i<propertyNames.length;i++){
			String property = propertyNames[i];
			if(field.equalsIgnoreCase(property)){
				state[i]=value;
			}
		}
	}
	
	
	/**
	 * Looks up a public method whose single parameter is exactly cls and invokes it; any failure,
	 * including an exception thrown by the setter, is only logged, never rethrown.
	 */
	private <E> void setValue(Object entity,String methodName, Class<E>cls,Object value){

		try {
			Method method;
			method = entity.getClass().getMethod(methodName, cls);
			method.invoke(entity, value);
		} catch (Exception e) {
			log.error("类【"+entity.getClass().toString()+"】不存在方法【"+methodName+"】");
		}  
	}	   
	private <E> String getValue(Object entity,String methodName){
		try {
			Method method;
			method = entity.getClass().getMethod(methodName);
			// Wraps the getter's result as "RESUTL:[value]"; if the getter fails or returns null,
			// the exception is caught and an empty string is returned.
			return "RESUTL:["+method.invoke(entity).toString()+"]";
		} catch (Exception e) {
			log.error("类【"+entity.getClass().toString()+"】不存在方法【"+methodName+"】");
			return "";
		}  
	}	   
	public void postFlush(Iterator entities) throws CallbackException {
	}

	public void preFlush(Iterator entities) throws CallbackException {
	}

	public void onCollectionRecreate(Object collection, Serializable key) throws CallbackException {
	}

	public void onCollectionRemove(Object collection, Serializable key) throws CallbackException {
	}

	public void onCollectionUpdate(Object collection, Serializable key) throws CallbackException {
	}

	/**
	 * Passes the SQL through unchanged.
	 */
	public String onPrepareStatement(String sql) {
		return sql;
	}
	public static void main(String[] args) {
	}

	/**获取当前人单位*/
	private String getOrgId(){
		// Reads the organisation id from the action helper held by ActionHelperAuditor.
		return ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
	}
	/**获取当前人用户名*/
	private String getUserName(){
		// Reads the user name from ActionHelper's static getShareName.
		return ActionHelper.getShareName();
	}
}
