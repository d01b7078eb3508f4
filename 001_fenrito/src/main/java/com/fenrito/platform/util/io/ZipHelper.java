/*
 * Compresses files and directories into one zip archive, and extracts a zip archive into a
 * directory, using the Apache Ant zip classes with GBK entry names. Each run builds a ZipInfo,
 * counts the work in a first pass (prepareZip or prepareUnzip) and then copies bytes in a second
 * pass, updating the same ZipInfo counters as it goes. Listener callbacks go through notify in the
 * order onStart, onPrepared, onZipStart, then onStartFile and onEndFile for each file, then
 * onZipCompleted. Extraction resolves every entry name against the destination's canonical path
 * and refuses entries that would land outside it.
 */
package com.fenrito.platform.util.io;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipHelper {
	public final static int BUFFER_SIZE = 8192;
	public final static String ZIP = "zip";
	public final static String UNZIP = "unzip";
	public final static String ENCODING = "GBK";
	
	/**
	 * No listener, and an existing archive file is overwritten; returns the archive's absolute
	 * path.
	 */
	public static String zip(String dest,String... srcs) throws Exception {
		return zip(dest, null, true, srcs);
	}
	
	/**
	 * Takes dest before src, while the four-argument unzip takes src before dest.
	 */
	public static String unzip(String dest,String src) throws Exception {
		return unzip(null, src, dest, true);
	}
	
	public static String zip(String dest,IZipListener listener, boolean force, String... srcs) throws Exception{
		ZipInfo zipInfo = new ZipInfo(listener, ZIP, dest, srcs);
		// onStart fires before the destination checks, so a listener sees the start even when the
		// checks then throw.
		notify(zipInfo, "onStart", null);
		
		File fdest = new File(dest);
		// An existing directory at dest is always rejected; an existing file is replaced only when
		// force is true.
		if (fdest.exists()) {
			if (fdest.isDirectory()) {
				throw new PlatformException("不能生成压缩文件[" + fdest.getAbsolutePath() + "]已经存在同名的目录!");
			} else {
				if (!force) {
					throw new PlatformException("压缩文件[" + fdest.getAbsolutePath() + "]已经存在，必须指定对其覆盖!");
				}
				//如果必须覆盖，那么先删除文件
				fdest.delete();
				fdest.createNewFile();
			}
		} else {
			fdest.createNewFile();
		}
		
		// Counting every source first gives totalSize before any bytes are written, which progress
		// percentages divide by.
		prepareZip(zipInfo, srcs);
		
		notify(zipInfo, "onPrepared", null);
		
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(fdest));
			// Entry names are written in GBK so the unzip side, which also reads with GBK, decodes
			// them the same way.
			zos.setEncoding(ENCODING);
			
			notify(zipInfo, "onZipStart", null);
			
			File fsrc = null;
			if (srcs != null && srcs.length > 0) {
				for (String src : srcs) {
					// Empty and nonexistent sources are skipped without error; each remaining
					// source starts with path "" so its entry is named after the source itself.
					if (!StringUtils.isEmpty(src)) {
						fsrc = new File(src);
						if (fsrc.exists()) {
							zip(zos, fsrc, "", zipInfo);
						}
					}
				}
			}
			
			notify(zipInfo, "onZipCompleted", null);
			
		} catch (IOException f) {
			throw f;
		} finally {
			try {
				zos.close();
			} catch (Exception f) {}
		}
		return fdest.getAbsolutePath();
	}
	
	/**
	 * Dispatches on the event name; a null listener or an unknown name does nothing, and any
	 * exception from a listener is wrapped in a RuntimeException, which aborts the whole run.
	 */
	private static void notify(ZipInfo zipInfo,String method,Object file){
		IZipListener listener = zipInfo.getListener();
		if(listener!=null){
			try {
				if ("onStart".equals(method)) {
					listener.onStart(zipInfo);
				} else if ("onPrepared".equals(method)) {
					listener.onPrepared(zipInfo);
				} else if ("onZipStart".equals(method)) {
					listener.onZipStart(zipInfo);
				} else if ("onStartFile".equals(method)) {
					listener.onStartFile(zipInfo, file);
				} else if ("onEndFile".equals(method)) {
					listener.onEndFile(zipInfo, file);
				} else if ("onZipCompleted".equals(method)) {
					listener.onZipCompleted(zipInfo);
				}
			} catch (Exception f) {
				throw new RuntimeException("处理文件时发生异常："+f.getMessage(),f);
			}
		}
	}
	
	/**
	 * path is the entry name inside the archive; a directory "docs" holding "a.txt" yields entries
	 * "docs/" and "docs/a.txt".
	 */
	private static void zip(ZipOutputStream zos,File fsrc,String path,ZipInfo zipInfo) throws IOException {
		if(fsrc.isDirectory()){
			if(path.length()==0){
				path = fsrc.getName();
			}
			// The trailing slash marks the entry as a directory.
			path = path+"/";
			zos.putNextEntry(new ZipEntry(path));
			File[] files = fsrc.listFiles();
			for(File file:files){
				zip(zos, file, path+file.getName(), zipInfo);
			}
		}else{
			// Per-file state is set before onStartFile so the listener can read the current file
			// and its size.
			zipInfo.setCurrentFile(fsrc.getAbsolutePath());
			zipInfo.currentFileSize = fsrc.length();
			zipInfo.currentFileCompleted = 0;
			notify(zipInfo, "onStartFile", fsrc);
			if(path.length()==0){
				path = fsrc.getName();
			}
			zos.putNextEntry(new ZipEntry(path));
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(fsrc);
				byte[] buffer = new byte[BUFFER_SIZE];
				int length = -1;
				// Copies in chunks of up to 8192 bytes; a 20000-byte file advances both counters
				// by 8192, 8192 and 3616.
				while((length=fis.read(buffer))>0){
					zos.write(buffer, 0, length);
					zos.flush();
					zipInfo.completedSize+=length;
					zipInfo.currentFileCompleted+=length;
				}
				zos.flush();
			}finally{
				try{
					fis.close();
				}catch(Exception f){}
			}
			// Counted before onEndFile so the listener sees a total that includes this file; the
			// current-file state is cleared only afterwards.
			zipInfo.complatedFileCount++;
			notify(zipInfo, "onEndFile", fsrc);
			zipInfo.setCurrentFile(null);
			zipInfo.currentFileSize = 0;
		}
	}
	
	private static void prepareZip(ZipInfo zipInfo,String[] srcs){
		if(srcs!=null&&srcs.length>0){
			File f = null;
			for(String src:srcs){
				f = new File(src);
				if(f.exists()){
					prepareZip(zipInfo, f);
				}
			}
		}
	}
	
	/**
	 * Each directory, including a top-level source, adds one to dirCount; only regular files add
	 * to fileCount and totalSize.
	 */
	private static void prepareZip(ZipInfo zipInfo,File f){
		if(f.exists()){
			if(f.isDirectory()){
				zipInfo.dirCount++;
				File[] fs = f.listFiles();
				for(File fsi:fs){
					prepareZip(zipInfo, fsi);
				}
			}else{
				zipInfo.fileCount++;
				zipInfo.totalSize+=f.length();
			}
		}
	}
	
	/**
	 * src must exist or FileNotFoundException is thrown; an existing directory at dest is reused,
	 * while a plain file there is replaced by a directory only when force is true.
	 */
	public static String unzip(IZipListener listener,String src,String dest,boolean force) throws Exception {
		ZipInfo zipInfo = new ZipInfo(listener, UNZIP, dest, src);
		notify(zipInfo, "onStart", null);
		
		File fsrc = new File(src);
		if(!fsrc.exists()){
			throw new FileNotFoundException(src);
		}
		File fdest = new File(dest);
		if(fdest.exists()){
			if(!fdest.isDirectory()){
				if(force){
					fdest.delete();
					fdest.mkdirs();
				}else{
					throw new RuntimeException("已经存在名为["+dest+"]的文件，必须指定参数以对其删除后重建目录");
				}
			}
		}else{
			fdest.mkdirs();
		}
		
		// The archive is opened once here for counting and again below for extraction.
		prepareUnzip(zipInfo,src);
		notify(zipInfo, "onPrepared", null);
		
		ZipFile zipfile = new ZipFile(src,ENCODING);
		try{
		Enumeration e = zipfile.getEntries();
		notify(zipInfo, "onZipStart", null);
		
		while(e.hasMoreElements()){
			InputStream is = null;
			FileOutputStream fos = null;
			ZipEntry entry = (ZipEntry)e.nextElement();
			String name = entry.getName();
			try{
				if(entry.isDirectory()){
					// A trailing separator is dropped before resolving, so "docs/" becomes "docs".
					char c = name.charAt(name.length()-1);
					if(c==File.separatorChar||c=='/'||c=='\\'){
						name = name.substring(0,name.length()-1);
					}
					File fdir = resolveEntry(fdest, name);
					if(fdir.exists()){
						if(!fdir.isDirectory()){
							fdir.delete();
							fdir.mkdirs();
						}
					}else{
						fdir.mkdirs();
					}
				}else{
					// Unlike zipping, currentFile here is the entry name rather than an absolute
					// path.
					zipInfo.currentFile = name;
					zipInfo.currentFileSize = entry.getSize();
					zipInfo.currentFileCompleted = 0;
					notify(zipInfo, "onStartFile", entry);
					
					File f = resolveEntry(fdest, name);
					// Parent directories are created for names with '/' or '\\', because archives
					// may use either; "a/b/c.txt" creates dest/a/b, and a plain file in the way is
					// deleted first.
					int index = name.lastIndexOf("/");
					String path = fdest.getAbsolutePath();
					if(index!=-1){
						path = path+File.separator+name.substring(0, index);
						File fpath = new File(path);
						if(fpath.exists()){
							if(!fpath.isDirectory()){
								fpath.delete();
								fpath.mkdirs();
							}
						}else{
							fpath.mkdirs();
						}
					}
					index = name.lastIndexOf("\\");
					if(index!=-1){
						path = fdest.getAbsolutePath()+File.separator+name.substring(0, index);
						File fpath = new File(path);
						if(fpath.exists()){
							if(!fpath.isDirectory()){
								fpath.delete();
								fpath.mkdirs();
							}
						}else{
							fpath.mkdirs();
						}
					}
					// Opening the stream truncates any existing file of the same name.
					fos = new FileOutputStream(f);
					is = zipfile.getInputStream(entry);
					byte[] buffer = new byte[BUFFER_SIZE];
					int length = 0;
					while((length=is.read(buffer,0,BUFFER_SIZE))>0){
						fos.write(buffer, 0, length);
						fos.flush();
						zipInfo.completedSize+=length;
						zipInfo.currentFileCompleted+=length;
					}
					zipInfo.complatedFileCount++;
					notify(zipInfo, "onEndFile", entry);
					zipInfo.setCurrentFile(null);
					zipInfo.currentFileSize = 0;
				}
			}catch (Exception f) {
				f.printStackTrace();
				throw new IOException(f);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception f) {}
				}
				
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception f) {}
				}
			}
		}
		}finally{
			// Runs even when extraction throws, so the archive is handed to CloseUtils.close on
			// every path.
			CloseUtils.close(zipfile);
		}
		// Reached only when every entry succeeded.
		notify(zipInfo, "onZipCompleted", null);
		return fdest.getAbsolutePath();
	}
	
	/**
	 * Resolves name under fdest and compares canonical paths; the target must equal the base or
	 * start with the base plus a separator, so with dest /tmp/out the name "../x" resolves to
	 * /tmp/x and is rejected, and /tmp/outside never passes as a prefix match.
	 */
	private static File resolveEntry(File fdest, String name) throws IOException {
		File f = new File(fdest.getAbsolutePath()+File.separator+name);
		String base = fdest.getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("压缩文件中的条目[" + name + "]位于解压目录之外");
		}
		return f;
	}
	
	/**
	 * totalSize here sums the sizes reported by the entries, not bytes on disk.
	 */
	private static void prepareUnzip(ZipInfo zipInfo,String src) throws IOException{
		ZipFile zipfile = new ZipFile(src,ENCODING);
		try{
		Enumeration e = zipfile.getEntries();
		ZipEntry entry = null;
		while(e.hasMoreElements()){
			entry = (ZipEntry)e.nextElement();
			if(entry.isDirectory()){
				zipInfo.dirCount++;
			}else{
				zipInfo.fileCount++;
				zipInfo.totalSize+=entry.getSize();
			}
		}
		}finally{
			CloseUtils.close(zipfile);
		}
	}
	
	/**
	 * <pre>
	 * 用于封装而</br>
	 * 供实现{@link IZipListener}接口的方法使用，用于获取zip或unzip的状态
	 * </pre>
	 */
	public static final class ZipInfo{
		/**
		 * 目标文件
		 */
		private String dest;
		/**
		 * 待处理的文件，要么是待压缩的文件，要么是待解压缩的文件
		 */
		private String[] srcs;
		
		/**
		 * 如果是执行压缩操作，那么表示待压缩的所有文件累计的长度<br/>
		 * 如果是执行解压缩操作，那么表示待解压缩的所有文件累计的长度<br/>
		 */
		public long totalSize = 0;
		
		/**
		 * 如果是执行压缩操作，那么表示已经压缩的及累计的长度<br/>
		 * 如果是执行解压缩操作，那么表示已经解压缩的文件累计的长度
		 */
		public long completedSize = 0;
		
		/**
		 * 文件大小<br/>
		 * 执行的是压缩操作，表示当前正在被压缩的文件的长度<br/>
		 * 执行的是解压缩操作，表示当前正在被解压缩的文件的长度
		 */
		public long currentFileSize = 0;
		
		/**
		 * 如果是执行压缩操作，那么表示正在被压缩的文件<br/>
		 * 如果是执行解压缩操作，那么表示正在被解压缩的文件
		 */
		private String currentFile;
		
		/**
		 * 如果是执行压缩操作，那么表示正在被压缩的文件，累计的长度<br/>
		 * 如果是执行解压缩操作，那么表示正在被解压缩的文件，累计的长度
		 */
		public long currentFileCompleted = 0;
		
		/**
		 * 如果是执行压缩操作，那么表示实际被压缩的目录数量<br/>
		 * 如果是执行解压缩操作，那么表示实际被解压缩的目录数量
		 */
		public long dirCount = 0;
		
		/**
		 * 如果是执行压缩操作，那么表示实际被压缩的文件数量<br/>
		 * 如果是执行解压缩操作，那么表示实际被解压缩的文件数量
		 */
		public long fileCount = 0;
		
		/**
		 * 如果是执行压缩操作，那么表示已经被压缩的文件数量<br/>
		 * 如果是执行解压缩操作，那么表示已经被解压缩的文件数量
		 */
		public long complatedFileCount = 0;
		
		public int level = 0;
		
		/**
		 * <i>zip表示执行的压缩操作</i><br/>
		 * <i>unzip表示执行的解压缩操作</i>
		 */
		private String type;
		
		private IZipListener listener = null;

		/**
		 * srcs is varargs so unzip can pass its single source as a one-element array.
		 */
		public ZipInfo(IZipListener listener,String type,String dest,String... srcs){
			this.listener = listener;
			this.type = type;
			this.dest = dest;
			this.srcs = srcs;
		}
		public String getDest() {
			return dest;
		}

		public void setDest(String dest) {
			this.dest = dest;
		}
		

		public String[] getSrcs() {
			return srcs;
		}
		public void setSrcs(String[] srcs) {
			this.srcs = srcs;
		}

		public String getCurrentFile() {
			return currentFile;
		}

		public void setCurrentFile(String currentFile) {
			this.currentFile = currentFile;
		}
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public IZipListener getListener() {
			return listener;
		}
	}
}
