/*
 * Prints the progress of a zip or unzip run to standard output, one line per callback, and
 * measures elapsed time between callbacks. onStart records the run's start time, which onPrepared
 * and onZipCompleted subtract from. onStartFile and onEndFile bracket each file with itemStart and
 * itemEnd, and onEndFile resets both to zero afterwards.
 */
package com.fenrito.platform.util.io;

import java.util.Calendar;

public class DefaultZipListener implements IZipListener {
	private long start = 0;
	private long prepared = 0;
	private long completed = 0;
	private long itemStart = 0;
	private long itemEnd = 0;
	
	@Override
	public void onEndFile(ZipHelper.ZipInfo zipInfo, Object file) {
		this.itemEnd = System.currentTimeMillis();
		// Percentage is completedSize*100.0/totalSize; e.g. 512 of 2048 bytes prints 25.00%.
		System.out.printf("----处理完成,耗时:%1$.3f秒.已完成：(%2$d/%3$d) %4$.2f%% \n",(itemEnd-itemStart)/1000.0,zipInfo.completedSize,zipInfo.totalSize,zipInfo.completedSize*100.0/zipInfo.totalSize);
		itemStart = 0;
		itemEnd = 0;
	}

	@Override
	public void onPrepared(ZipHelper.ZipInfo zipInfo) {
		this.prepared = System.currentTimeMillis();
		
		System.out.printf("--计算完成，耗时： %1$.3f秒,共计:%2$.3fMB,目录数量%3$d个,文件数量：%4$d个 \n",(prepared-start)/1000.0,zipInfo.totalSize/1024.0/1024,zipInfo.dirCount,zipInfo.fileCount);
	}

	@Override
	public void onStart(ZipHelper.ZipInfo zipInfo) {
		this.start = System.currentTimeMillis();
		System.out.println("-启动");
		System.out.println("--源   文  件："+this.toString(zipInfo.getSrcs()));
		System.out.println("--目标文件："+zipInfo.getDest());
		System.out.printf("--开始时间：%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL \n",Calendar.getInstance());
		System.out.println("--开始计算待处理的文件信息");
	}
	
	/**
	 * Joins the sources with commas, dropping the trailing comma; {"a","b"} gives "[a,b]" and null
	 * or empty gives "[]".
	 */
	private String toString(String[] srcs){
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("[");
		if(srcs!=null&&srcs.length>0){
			for(String s:srcs){
				buffer.append(s).append(",");
			}
			buffer.deleteCharAt(buffer.length()-1);
		}
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public void onStartFile(ZipHelper.ZipInfo zipInfo, Object file) {
		this.itemStart = System.currentTimeMillis();
		System.out.printf("----开始压缩/解压缩文件：%1$s,文件大小：[%2$.3f]kb\n",zipInfo.getCurrentFile(),zipInfo.currentFileSize/1024.0);
	}

	@Override
	public void onZipCompleted(ZipHelper.ZipInfo zipInfo) {
		this.completed = System.currentTimeMillis();
		System.out.printf("-压缩/解压缩完成，耗时%1$.3f秒!\n", (this.completed - this.start) / 1000.0);
	}

	@Override
	public void onZipStart(ZipHelper.ZipInfo zipInfo) {
		System.out.println("--开始执行压缩/解压缩");
	}

	@Override
	public String getDescription() {
		return "控制台打印压缩或加压文件的状态";
	}

	@Override
	public boolean throwException(String eventName) {
		return false;
	}
}
