/*
 * Collects what one event publication produced: an EventLog with handler counts and details, an
 * Entity of named result values, a message, and a flag saying whether the next step should run,
 * true by default. Reads go through getResult() and getLog(), which print a warning when the event
 * is async but still return the data.
 */
package com.fenrito.platform.v3.util.event.publish;

import com.fenrito.platform.v3.dts.Entity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 
 * 功能描述：事件处理结果。
 *  
 */
public class EventResult {
	/**
	 * Must be set through setEvent before any call that reaches getResult(), getLog() or
	 * getEventName(), since each of these dereferences it.
	 */
	private EventDefinition event = null ;

	private EventLog log ;
	private Entity result ;
	
	private String message = null ;
	private boolean executeNext = true ;
	
	public EventResult(){
		log = new EventLog();
		result = new Entity();
	}
	protected void setEvent(EventDefinition event){
		this.event = event;
	}
	public void setLog(EventLog log){
		this.log = log ;
	}
	public String getEventName(){
		return event.getName();
	}
	public int getHandlerNumber(){
		return getLog().getHandlerNumber();
	}
	public int getSuccessNumber(){
		return getLog().getSuccessNumber();
	}
	public int getFailNumber(){
		return getLog().getFailNumber();
	}
	public boolean isAllSuccess(){
		// True when every counted handler succeeded; for example, 3 handlers with 3 successes
		// gives true, and 0 handlers also gives true because 0 == 0.
		return  getLog().getHandlerNumber() == getLog().getSuccessNumber();
	}
	public boolean containsKey(Object key){
		return getResult().containsKey(key);
	}
	
	public boolean containsValue(Object value){
		return getResult().containsValue(value);
	}
	
	public Object get(Object key){
		return getResult().get(key);
	}
	
	public Object put(String key,Object value){
		// Writes to the result directly, bypassing getResult(), so no async warning is printed and
		// the event need not be set yet.
		return result.put(key, value);
	}
	
	public Set<String> keySet(){
		return getResult().keySet();
	}
	
	public Collection<Object> values(){
		return getResult().values();
	}
	public String getString(String key){
		return getResult().getString(key);
	}
	public Date getDate(String key){
		return getResult().getDate(key);
	}
	public Integer getInt(String key){
		// Passes 0 as the default for a missing key; the Long, Float and Double getters do the
		// same with their own zero.
		return getResult().getInt(key, 0);
	}
	public Long getLong(String key){
		return getResult().getLong(key, 0L);
	}
	public Float getFloat(String key){
		return getResult().getFloat(key, 0F);
	}
	public Double getDouble(String key){
		return getResult().getDouble(key, 0D);
	}
	
	protected Entity getResult(){
		if(event.isAsync()){
			System.out.println("在异步事件上获取事件结果数据无效！");
		}
		return result;
	}
	protected String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setExecuteNext(boolean executeNext){
		this.executeNext = executeNext;
	}
	protected boolean isExecuteNext(){
		return executeNext;
	}
	public List<EventLogDetail> getDetails(){
		return getLog().getLogDetails();
	}
	private EventLog getLog(){
		if(event.isAsync()){
			System.out.println("在异步事件上获取事件结果数据无效！");
		}
		return log;
	}
}
