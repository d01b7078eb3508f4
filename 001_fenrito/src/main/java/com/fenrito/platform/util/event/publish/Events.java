/*
 * Lists the publishable events, each with a display name, a module name and an async flag, read
 * through IEvents.
 */
package com.fenrito.platform.util.event.publish;

/**
 * 定义有哪些发布事件
 */

 public enum Events implements IEvents {
	/**
	 * TEST1 is marked asynchronous and TEST2 synchronous, through the third constructor argument.
	 */
	TEST1("测试事件1", "测试模块1", true), 
	TEST2("测试事件2", "测试模块2", false),;
	
	// 事件名称
	private String name;
	// 模块名称
	private String module;
	// 是否异步执行
	private boolean async;
	
	
	private Events(String name, String module, boolean async) {
		this.name = name;
		this.module = module;
		this.async = async;
	}
	
	// ----------------------公共方法，没什么好解释的---------------------------
	
	public String getName() {
		return name;
	}
	
	/**
	 * Enum constants are single shared instances, so these setters change the values every caller
	 * in the JVM sees.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public String getModule() {
		return module;
	}
	
	public void setModule(String module) {
		this.module = module;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}
}
