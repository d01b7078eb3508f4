/*
 * Collects TComnSjjhLog entries in a concurrent queue and writes them from a Timer thread every
 * period milliseconds: each log, its TComnSjjhQqcs request record and each non-null TComnSjjhRzzb
 * detail entry are inserted through their services. getInstance creates the single instance and
 * starts the timer. stop flushes once and cancels the timer, and the next addTTableLog starts a
 * new timer because started is false again.
 */
package com.fenrito.platform.datachange.comn;

import com.fenrito.platform.datachange.bean.TComnSjjhLog;
import com.fenrito.platform.datachange.bean.TComnSjjhRzzb;
import com.fenrito.platform.datachange.service.TComnSjjhLogService;
import com.fenrito.platform.datachange.service.TComnSjjhQqcsService;
import com.fenrito.platform.datachange.service.TComnSjjhRzzbService;

import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * 用于持久化日志信息，先将日志信息放到队列中，后定时执行插入操作
 */
public class TableLogPersistence extends TimerTask {
	
  /**
   * Interval in milliseconds between queue drains.
   */
  private long period = 60000;
  private Timer timer = null;
  /**
   * Cleared by stop so that addTTableLog knows it must start a new timer.
   */
  private boolean started = false;
  private Queue<TComnSjjhLog> queue = new ConcurrentLinkedQueue<TComnSjjhLog>();
  private Logger log = Logger.getLogger(this.getClass());
  private static TableLogPersistence tableLogPersistenceImp  = null;
  
  private TableLogPersistence(){
	  
  }
  
  /**
   * 产生TTableLog持久化对象
   * @return
   */
  public synchronized static TableLogPersistence getInstance() {
	  if(tableLogPersistenceImp == null) {
		  tableLogPersistenceImp = new TableLogPersistence();
		  tableLogPersistenceImp.start();
		}
	    return tableLogPersistenceImp;
  }
  
  /**
   * A TimerTask can be scheduled only once, so each start schedules a new task that calls run().
   */
  public void start() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				TableLogPersistence.this.run();
			}
		}, 0, period);
		started = true;
  }
  
  public void stop() {
		// Pending entries are written on the caller's thread before the timer is cancelled.
		this.run();
		try {
			timer.purge();
		} catch (Exception f) { }
		try {
			timer.cancel();
		} catch (Exception f) { }
		timer = null;
		started = false;
  }
  	
  public void run() {
		if(hasTableLog()) {
			try {
			TComnSjjhLog tableLog = null;
			TComnSjjhLogService tableLogService = new TComnSjjhLogService();
			TComnSjjhRzzbService tableRzzbService = new TComnSjjhRzzbService();
			TComnSjjhQqcsService tableQqcsService = new TComnSjjhQqcsService();
			// Draining continues until the queue is empty, so entries added meanwhile are written
			// in the same pass. An exception ends the pass; the entry being written has already
			// been polled and is not retried, while the rest wait for the next run.
			while((tableLog = poll()) != null) {
				tableLogService.insert(tableLog);
				tableQqcsService.insert(tableLog.getTComnSjjhQqcs());
				List<TComnSjjhRzzb> tTableRzzbas = tableLog.getTTableRzzbs();
				// getTTableRzzbs must not return null, or the pass ends in the catch below.
				for (TComnSjjhRzzb tTableRzzb : tTableRzzbas) {
					if(null!=tTableRzzb){
						tableRzzbService.insert(tTableRzzb);
					}
				}
			}
			} catch(Exception f) {
				log.info("插入日志信息异常："+f.getMessage());
				f.printStackTrace();
			}
		}
  }
  
  /**
   * 添加日志到队列
   * @param tableLog
   */
  public void addTTableLog(TComnSjjhLog tableLog) {
	// The entry is queued before the restart check, so a restarted timer picks it up on its first
	// run.
	queue.add(tableLog);
	
	if(!started) {
		start();
	}
  }
  
  protected TComnSjjhLog peek() {
		return queue.peek();
  }
	
  protected TComnSjjhLog poll() {
		return queue.poll();
  }
  
  private boolean hasTableLog() {
		return queue.size() > 0;
  }
  
}
