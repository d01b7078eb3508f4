/*
 * Stores uploaded content as files on local disk and keeps each file's metadata map through
 * IFileInfoService. Each addFile variant fills in WJID if it is absent and derives a directory
 * from LXDM, ZLXDM and YWSJID via FileUtil.getFileDiskPath. It then records the full path in MLSY,
 * checks that the path stays inside that directory, writes the content and only after that saves
 * the record. Deletes and reads first look the record up by WJID and then act on its MLSY path, so
 * disk content and record are tied through that one entry.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.file.exception.FileException;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.file.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** 
 * 文件存储在本地磁盘，文件基本信息由文件信息服务保存
 */
public class FileService4LocalDiskImpl implements IFileService {

	/**
	 * Holds the metadata records looked up by WJID; getFileInfo, the saves, the deletes and the
	 * queries all go through it.
	 */
	@Autowired
	private IFileInfoService fileInfoService;

	/**
	 * Map key under which the full storage path (directory plus WJID--WJMC) is recorded; deletes,
	 * reads and updateFile open the file named here.
	 */
	private static final String MLSY = "MLSY";
	private static final String WJID = "WJID";
	private static final String WJMC = "WJMC";
	private static final String YWSJID = "YWSJID";
	private static final String ZLXDM = "ZLXDM";
	private static final String LXDM = "LXDM";

	public FileService4LocalDiskImpl() {
	}

	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(InputStream input,
			Map<String, Object> fileInfo) throws FileException {
		String fileDirPath;
		// 如果添加的文件，在文件信息没有给出文件id，则默认生成一个
		if (null == fileInfo.get(WJID)) {
			// Only a missing or null WJID is replaced. The caller's map is changed in place and
			// returned, so the caller sees the generated WJID.
			fileInfo.put(WJID, Toolkit.getID());
		}
		// 文件存储目录
		fileDirPath = FileUtil.getFileDiskPath(
				MapUtils.getString(fileInfo, LXDM),
				MapUtils.getString(fileInfo, ZLXDM),
				MapUtils.getString(fileInfo, YWSJID));
		// The file name is WJID, two dashes, then WJMC; for example, WJID a1 and WJMC x.pdf under
		// directory d give d/a1--x.pdf.
		String filePath = fileDirPath + "/" + MapUtils.getString(fileInfo, WJID)+"--"+MapUtils.getString(fileInfo, WJMC);
		// MLSY is set before any disk or record work, so the map printed in a failure message
		// already shows the intended path.
		fileInfo.put(MLSY, filePath);
		try {
			// Rejects an LXDM, ZLXDM or YWSJID that is not a single path element, and any WJMC
			// that moves the file out of fileDirPath. The FileException thrown here is caught
			// below and wrapped again.
			if (!isStorePath(fileInfo, fileDirPath, filePath)) {
				throw new FileException("保存文件失败:" + fileInfo.toString());
			}
			// 文件目录
			File storePath = new File(fileDirPath);
			// The directory is created only after the path check has passed, so a rejected path
			// never creates folders.
			if (!storePath.exists()) {// 目录不存在则，创建目录
				storePath.mkdirs();
			}
			// 创建文件
			FileUtils.createFile(input, filePath);
			// 保存文件基本信息
			fileInfoService.saveFileInfo(fileInfo);
		} catch (Exception ex) {
			// Any failure (path check, canonicalisation IOException, disk write or record save) is
			// logged with the whole map and rethrown as a FileException carrying the cause.
			LoggerUtil.error(getClass(), "保存文件失败:" + fileInfo.toString(), ex);
			throw new FileException("保存文件失败:" + fileInfo.toString(), ex);
		}
		// Returns the same map instance, now holding WJID and MLSY.
		return fileInfo;
	}
	
	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(File file, Map<String, Object> fileInfo) throws FileException{
		
		// Built up front so that the missing-file check, a close failure and FileNotFoundException
		// all report the same message.
		String errMsg = "文件不存在fileInfo="+fileInfo;
		// A null or non-existent file is rejected before any stream is opened.
		if(null==file || !file.exists()){
			LoggerUtil.error(getClass(), errMsg);
			throw new FileException(errMsg);
		}
		try {
			InputStream input = new FileInputStream(file);
			// Delegates to the stream variant, which does the path checks, the write and the
			// record save; the stream is closed in finally whether that succeeds or throws.
			try {
				return addFile(input, fileInfo);
			} finally {
				// A failure on close is only logged, so it never replaces the result of addFile or
				// the exception it threw.
				try {
					input.close();
				} catch (IOException ce) {
					LoggerUtil.error(getClass(), errMsg, ce);
				}
			}
			
		} catch (FileNotFoundException e) {
			// Reached when the file cannot be opened even though exists() passed, for example when
			// it is a directory.
			LoggerUtil.error(getClass(), errMsg,e);
			throw new FileException(errMsg,e);
		}
	}
	
	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(byte[] bytes,
			Map<String, Object> fileInfo) throws FileException {
		// Same steps as the stream variant; only FileUtils.createFile receives a byte array
		// instead of a stream.
		String fileDirPath;
		// 如果添加的文件，在文件信息没有给出文件id，则默认生成一个
		if (null == fileInfo.get(WJID)) {
			fileInfo.put(WJID, Toolkit.getID());
		}
		// 文件存储目录
		fileDirPath = FileUtil.getFileDiskPath(
				MapUtils.getString(fileInfo, LXDM),
				MapUtils.getString(fileInfo, ZLXDM),
				MapUtils.getString(fileInfo, YWSJID));
		String filePath = fileDirPath + "/" + MapUtils.getString(fileInfo, WJID)+"--"+MapUtils.getString(fileInfo, WJMC);
		fileInfo.put(MLSY, filePath);
		try {
			if (!isStorePath(fileInfo, fileDirPath, filePath)) {
				throw new FileException("保存文件失败:" + fileInfo.toString());
			}
			// 文件目录
			File storePath = new File(fileDirPath);
			if (!storePath.exists()) {// 目录不存在则，创建目录
				storePath.mkdirs();
			}
			// 创建文件
			FileUtils.createFile(bytes, filePath);
			// 保存文件基本信息
			fileInfoService.saveFileInfo(fileInfo);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "保存文件失败:" + fileInfo.toString(), ex);
			throw new FileException("保存文件失败:" + fileInfo.toString(), ex);
		}
		return fileInfo;
	}

	/**
	 * 根据文件ID删除文件
	 */
	@Override
	public int deleteFileById(String id) throws FileException {
		
		try {
			// A null record means nothing to delete, so 0 is returned without touching the disk.
			Map<String,Object> fileInfo = getFileInfo(id);
			if(null == fileInfo){
				return 0;
			}
			// Deletes by WJID alone; the record read above supplies the MLSY path, which can no
			// longer be read once the row is gone.
			Map<String,Object> infos = new HashMap<String,Object>();
			infos.put(WJID, id);
			//删除文件
			int count = fileInfoService.deleteFileInfo(infos);
			//删除本地硬盘
			if(count>0){
				// The disk file is removed only when the record delete reports at least one row,
				// so a count of 0 leaves the file in place.
				String filePath = MapUtils.getString(fileInfo, MLSY);
				deletelocalDisk(filePath);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据子类型代码、业务数据Id删除文件异常" + "id="
					+ id, e);
			throw new FileException("根据子类型代码、业务数据Id删除文件异常" + "id="
					+ id, e);
		}
		
	}
	/**
	 * 目录名称是否为单级目录
	 */
	private static boolean isPathElement(String name) {
		// A name counts as one element when File.getName returns it unchanged and it is not . or
		// ..; for example, a/b gives b and fails, .. fails, and abc passes. A null name is
		// accepted.
		return null == name || (new File(name).getName().equals(name)
				&& !".".equals(name) && !"..".equals(name));
	}

	/**
	 * 文件是否位于其存储目录下
	 */
	private static boolean isStorePath(Map<String, Object> fileInfo, String fileDirPath, String filePath)
			throws IOException {
		// All three directory parts must be single elements before the canonical comparison runs.
		if (!isPathElement(MapUtils.getString(fileInfo, LXDM))
				|| !isPathElement(MapUtils.getString(fileInfo, ZLXDM))
				|| !isPathElement(MapUtils.getString(fileInfo, YWSJID))) {
			return false;
		}
		// Canonicalising resolves .. segments, so the check compares where the file would really
		// land. With directory d, a WJMC of ../../y gives a parent other than d and returns false,
		// and sub/y fails because its parent is d/sub.
		File parent = new File(filePath).getCanonicalFile().getParentFile();
		return null != parent && parent.equals(new File(fileDirPath).getCanonicalFile());
	}

	/**
	 * 删除本地硬盘
	 */
	private void deletelocalDisk(String filePath){
		File file = new File(filePath);
		// A file already missing from disk is skipped, so removing a record whose file is gone
		// still completes.
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * 根据字典小类代码 业务数据ID删除文件
	 */

	@Override
	public int deleteFileByDmYwsjId(String zlxdm, String ywsjId)
			throws FileException {
		// 查询条件
		Map<String, Object> modelInfo = new HashMap<String, Object>();
		// Both entries are put even when a value is null, and the same map drives both the query
		// and the delete.
		modelInfo.put(ZLXDM, zlxdm);
		modelInfo.put(YWSJID, ywsjId);
		// 删除文件
		try {
			// This is queried before the delete, because the records holding MLSY are gone
			// afterwards. All matching files are removed from disk.
			// The returned count is whatever deleteFileInfo reports.
			List<Map<String, Object>> lstFile = fileInfoService.queryFileInfos(modelInfo);
			//删除表里的信息
			int count = fileInfoService.deleteFileInfo(modelInfo);
			//删除本地硬盘
			if(count>0){
				//取出所有的文件
				for(Map<String,Object> map:lstFile){
					// Each matching record's MLSY path is removed from disk.
					String filePath = MapUtils.getString(map, MLSY);
					deletelocalDisk(filePath);
				}
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据子类型代码、业务数据Id删除文件异常" + "zlxdm,ywsjId="
					+ zlxdm + "," + ywsjId, e);
			throw new FileException("根据子类型代码、业务数据Id删除文件异常" + "zlxdm,ywsjId="
					+ zlxdm + "," + ywsjId, e);
		}
		

	}

	/**
	 * 获取文件的输入流
	 */
	@Override
	public InputStream getFileInputStream(String id) throws FileException {
		try {
			Map<String,Object> fileInfo = getFileInfo(id);
			// A null record makes this dereference throw, and the catch below wraps that into a
			// FileException. The caller must close the returned stream.
			String mlsy = (String)fileInfo.get(MLSY);
			File file = new File(mlsy);
			//硬盘文件
			return new FileInputStream(file);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取文件流异常" + "文件id=" + id, e);
			throw new FileException("获取文件流异常" + "文件id=" + id, e);
		}
	}

	/**
	 * 根据文件ID获取文件
	 */
	@Override
	public File downloadFile(String id) throws FileException {
		
		Map<String,Object> fileInfo = getFileInfo(id);
		if (null == fileInfo) {
			throw new FileException("文件不存在文件id=" + id);
		}
		// Returns a File for the recorded path without checking that it exists on disk.
		String mlsy = MapUtils.getString(fileInfo,MLSY);
		return new File(mlsy);
	}

	/**
	 * 获取文件信息
	 */
	@Override
	public Map<String, Object> getFileInfo(String id) throws FileException {
		try {
			Map<String, Object> modelInfo = new HashMap<String, Object>();
			// The lookup is by WJID only. Whatever IFileInfoService returns, including null, is
			// passed through, and deleteFileById, downloadFile and updateFile treat null as not
			// found.
			modelInfo.put(WJID, id);
			// 文件信息
			return fileInfoService.getFileInfo(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取文件信息文件id=" + id, e);
			throw new FileException("获取文件信息文件id=" + id, e);
		}
	}

	@Override
	public List<Map<String, Object>> queryFileInfoByYwsjid(String ywsjid)
			throws FileException {
		try {
			Map<String, Object> modelInfo = new HashMap<String, Object>();
			// Lists the records for one YWSJID without touching the disk.
			modelInfo.put(YWSJID, ywsjid);
			// 文件信息
			return fileInfoService.queryFileInfos(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据业务数据id=%s 获取文件信息异常", ywsjid, e);
			throw new FileException("根据业务数据id=" + ywsjid + " 获取文件信息异常", e);
		}
	}
	
	@Override
	public int updateFile(File file,String fileId)throws FileException{
		
		// Overwrites the content at the recorded MLSY path with a copy of file. Returns 1 after
		// the copy, or 0 when no record exists for fileId.
		Map<String,Object> fileInfo = getFileInfo(fileId);
		if(null != fileInfo){
			String filePath = MapUtils.getString(fileInfo, MLSY);
			File targetFile = new File(filePath);
			try {
				//如果目标文件不存在，则创建文件
				if(!targetFile.exists()){
					//存储目录
					String dir = filePath.substring(0, filePath.lastIndexOf('/'));
					// The directory is the part before the last '/', the separator addFile uses
					// when building MLSY; for example, d/a1--x.pdf gives d.
					File dirFile = new File(dir);
					if(!dirFile.exists()){
						// mkdirs also creates any missing parent levels.
						dirFile.mkdirs();
					}
					targetFile.createNewFile();
				}
				// An existing target is overwritten by the copy, and the record itself is left
				// unchanged.
				FileUtils.copy(file, targetFile);
				return 1;
			} catch (IOException e) {
				String msg = "更新文件流出错 fileId= "+fileId;
				LoggerUtil.error(getClass(), msg,e);
				throw new FileException(msg,e);
			}
		}
		return 0;
	}

}
