/*
 * Wraps one OperateRecord as a Runnable; OperateRecord.save builds one and passes it to
 * ThreadFactory's execute.
 */
package com.fenrito.platform.v3.util.record;

public class RecordTask implements Runnable {

	private OperateRecord record;
	
	public RecordTask(OperateRecord record){
		this.record = record;
	}
	
	@Override
	public void run() {
		
	}

}
