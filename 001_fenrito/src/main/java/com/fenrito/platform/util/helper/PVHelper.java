/*
 * Keeps a page-visit counter in memory in a singleton that is created on first use. The counter is
 * written with XMLEncoder to an XML file under WEB-INF/config/pv_count of the web application. The
 * constructor loads the saved count, or starts a new one, and reads the save interval. visit adds
 * one to the count and writes the file only when that interval has passed since the last save;
 * immediate writes it at once. visit, immediate and instance creation are synchronized, so updates
 * and writes do not interleave.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * 页面访问量统计帮助类，访问量定期保存到文件中
 * </p>
 * 
 */
public class PVHelper {
	protected static final Logger log = Logger.getLogger(PVHelper.class);
	public static final String PV_CACHE_TIMES = "platform.pv.cache.times";
	public static final String FILE_NAME = "fenrito-pv-count.xml";

	private static PVHelper pvhelper = null;
	private PVModel pvmodel = null;
	private String path = null;
	private long cacheTimes = 1800000;// 默认30分钟

	private PVHelper() {
		this.init();
	}

	/**
	 * 初始化,主要是读取文件pv信息
	 */
	private void init() {
		log.info("\ufffd\ufffd\u02bc\ufffd\ufffd\u8bfb\u53d6\u9875\u9762\u8bbf\u95ee\u91cf\u6587\u4ef6");
		try {
			String basepath = SystemListener.getSysApplication().getRealPath("/WEB-INF");
			File directory = new File(basepath + File.separator + "config" + File.separator + "pv_count");
			if (!directory.exists()) {
				directory.mkdirs();
			}
			path = directory.getAbsolutePath();
			File f = new File(path + File.separator + FILE_NAME);
			if (!f.exists()) {
				log.warn("\u9875\u9762\u8bbf\u95ee\u91cf\u6587\u4ef6\ufffd\u013c\ufffd[" + f.getAbsolutePath()
						+ "]\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u4e0d\u5b58\u5728,\u91cd\u65b0\u5f00\u59cb\u8ba1\u6570");
				pvmodel = new PVModel();
				save(pvmodel);
			} else {
				// Closing the decoder closes its file stream too.
				XMLDecoder decoder = new XMLDecoder(new FileInputStream(f));
				try {
					pvmodel = (PVModel) decoder.readObject();
				} finally {
					decoder.close();
				}
			}
			// 加载缓存
			String strtimes = Configuration.getProperty(PV_CACHE_TIMES, "1800");
			try {
				// The setting is in seconds, so the default 1800 becomes 1,800,000 ms. A value
				// that cannot be parsed falls back to the same 30 minutes.
				cacheTimes = Long.parseLong(strtimes) * 1000;
			} catch (Exception e) {
				cacheTimes = 1800000;
			}
		} catch (Exception e) {
			log.error("从文件中加载历史页面访问量信息时发生异常:" + e.getMessage(), e);
			// Any load failure stops construction, so getInstance throws and pvhelper stays null
			// for the next attempt.
			throw new PlatformException("从文件中加载历史页面访问量信息时发生异常:" + e.getMessage(), e);
		}
	}

	/**
	 * 请求执行一次访问量增加
	 */
	public synchronized long visit() {
		pvmodel.setCount(pvmodel.getCount() + 1);
		// 缓存管理
		long lastSave = pvmodel.getLastSave().getTime();
		long current = System.currentTimeMillis();
		// With the default interval, a visit 1,800,001 ms after the last save writes the file.
		// Until then, counts since the previous save exist only in memory.
		if (current - lastSave > cacheTimes) {// 超过缓存时间则保存
			// lastSave is set before save, so the backup name built in save uses this new time.
			pvmodel.setLastSave(new Date(current));
			save(pvmodel);
		}
		return pvmodel.getCount();
	}

	/**
	 * 保存pv信息
	 * 
	 * @param pvmodel
	 */
	private void save(PVModel pvmodel) {
		FileOutputStream fos = null;
		XMLEncoder encoder = null;
		try {
			File f = new File(path + File.separator + FILE_NAME);
			if (!f.exists()) {
				f.createNewFile();
			} else {
				// The old file is kept as backup_ plus the lastSave milliseconds plus .xml, and a
				// new file is then written under the usual name.
				f.renameTo(new File(path + File.separator + "backup_" + pvmodel.getLastSave().getTime() + ".xml"));
				f = new File(path + File.separator + FILE_NAME);
			}
			log.info("保存访问量信息[" + pvmodel.toString() + "]到文件中");
			fos = new FileOutputStream(f);
			encoder = new XMLEncoder(fos);
			encoder.writeObject(pvmodel);
			encoder.flush();
			encoder.close();
		} catch (Exception e) {
			// Write failures are only logged. The in-memory count keeps growing, and the next save
			// that falls due tries again.
			log.error("保存访问量信息时,发生异常：" + e.getMessage(), e);
		} finally {
			CloseUtils.closeOutputStream(fos);
		}

	}

	/**
	 * 立刻将pv统计信息写到文件中
	 */
	public synchronized void immediate() {
		pvmodel.setLastSave(new Date());
		save(pvmodel);
	}

	public static final PVHelper getInstance() {
		synchronized (PVHelper.class) {
			if (pvhelper == null) {
				pvhelper = new PVHelper();
			}
		}
		return pvhelper;
	}

}
