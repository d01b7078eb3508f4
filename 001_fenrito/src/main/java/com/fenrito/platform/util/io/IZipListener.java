package com.fenrito.platform.util.io;

import com.fenrito.platform.util.event.IEventListener;

/**
 * <p>
 * <b>类 IZipListener 定义</b>
 * </p>
 * 
 * 描述: 压缩文件、解压文件的事件监听器
 * 
 */
public interface IZipListener extends IEventListener {

	/**
	 * ZipHelper raises these in order: onStart, onPrepared, onZipStart, then onStartFile and
	 * onEndFile for each file, and last onZipCompleted. A listener exception aborts the whole
	 * operation.
	 */
	public final static String ON_START = "onStart";
	public final static String ON_PREPARED = "onPrepared";
	public final static String ON_ZIP_START = "onZipStart";
	public final static String ON_START_FILE = "onStartFile";
	public final static String ON_END_FILE = "onEndFile";
	public final static String ON_ZIP_COMPLETED = "onZipCompleted";
	
	/**
	 * on_start 事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 */
	public void onStart(ZipHelper.ZipInfo zipInfo);
	/**
	 * on_prepared 事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 */
	public void onPrepared(ZipHelper.ZipInfo zipInfo);
	
	/**
	 * on_zip_start 事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 */
	public void onZipStart(ZipHelper.ZipInfo zipInfo);
	/**
	 * on_start_file事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 * @param file 当前正在处理的文件
	 */
	public void onStartFile(ZipHelper.ZipInfo zipInfo,Object file);
	
	/**
	 * on_end_file 事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 * @param file 当前正在处理的文件
	 */
	public void onEndFile(ZipHelper.ZipInfo zipInfo,Object file);
	
	/**
	 * on_zip_completed 事件触发
	 * @param zipInfo {@link ZipHelper.ZipInfo}
	 */
	public void onZipCompleted(ZipHelper.ZipInfo zipInfo);
}
