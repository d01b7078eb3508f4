/*
 * Registers the built-in test events as IEvents constants, each with a display name, a module name
 * and an async flag.
 */
package com.fenrito.platform.v3.util.event.publish;

/**
 * 
 * 功能描述：事件枚举类，每定义一个业务事件，请先在该类中注册。
 *  
 */
public enum Events implements IEvents {
	TEST1("测试事件1","测试模块1",true),
	TEST2("测试事件2","测试模块2",false);
	
	private String name ;
	private String module ;
	private boolean async ;
	
	Events(String name,String module,boolean async){
		this.name = name ;
		this.module = module ;
		this.async = async ;
	}
	
	@Override
	public String getName() {
		return name;
	}

	/**
	 * The setters change the single shared enum constant, so a new value is seen everywhere that
	 * constant is used.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	@Override
	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}
}
