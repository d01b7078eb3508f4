/*
 * Stores file content in GridFS through IGridFSDAO, keyed by WJID, while metadata maps go through
 * IFileInfoService. Each addFile variant marks MLSY with the MONGO_FILE marker, fills an empty
 * WJID, stores the content under that WJID and WJMC, and then saves the record. Deletes remove the
 * records first and then the GridFS entries by WJID. getFileInputStream opens MLSY as a disk path
 * whenever it is not the marker, so records holding a real path are read from disk.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.exception.FileException;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.file.utils.FileUtil;
import com.fenrito.platform.mongo.dao.IGridFSDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** 
 * 文件存储到mongo中，文件信息由文件信息服务保存
 */
public class FileServiceMongoImpl implements IFileService {

	@Autowired
	private IFileInfoService fileInfoService;
	/**
	 * Every content save, delete and download in this class goes through this DAO.
	 */
	@Autowired
	private IGridFSDAO gridDAO;
	
	public IGridFSDAO getGridDAO() {
		return gridDAO;
	}

	/**
	 * Lets the DAO be supplied by hand as well as by injection.
	 */
	public void setGridDAO(IGridFSDAO gridDAO) {
		this.gridDAO = gridDAO;
	}

	private static final String MLSY = "MLSY";
	private static final String WJID = "WJID";
	private static final String WJMC = "WJMC";
	private static final String YWSJID = "YWSJID";
	private static final String ZLXDM = "ZLXDM";
	/**
	 * Written into MLSY in place of a path. getFileInputStream compares against it to choose
	 * GridFS over disk, and downloadFile uses it in the temporary path.
	 */
	private static final String backName="MONGO_FILE";//mongo存储标识
	public FileServiceMongoImpl() {
	}

	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(InputStream input,
			Map<String, Object> fileInfo) throws FileException {
		
		try {
			//文件存储地址
			fileInfo.put(MLSY, backName);
			// The WJID becomes the GridFS key, and getFileInputStream and deleteFileById look
			// content up by the same id. The record is saved only after the content is stored.
			if (StringUtils.isEmpty(fileInfo.get(WJID))) {
				fileInfo.put(WJID, Toolkit.getID());
			}
			//文件名称
			String fileName = MapUtils.getString(fileInfo, WJMC);
			// WJID is read back after any generation, so the GridFS key and the saved record
			// agree.
			String fileId = MapUtils.getString(fileInfo, WJID);
			//保存文件到mongo
			gridDAO.save(input, fileId, fileName);
			// 保存文件基本信息
			fileInfoService.saveFileInfo(fileInfo);
		} catch (Exception ex) {
			// Failures from GridFS or the record save are wrapped; the MLSY and WJID already set
			// remain in the caller's map.
			LoggerUtil.error(getClass(), "保存文件失败:" + fileInfo.toString(), ex);
			throw new FileException("保存文件失败:" + fileInfo.toString(), ex);
		}
		return fileInfo;
	}
	
	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(final File file, final Map<String, Object> fileInfo) throws FileException{
			
		// Same flow as the stream variant, with the DAO reading the file itself; unlike the
		// local-disk variant, there is no existence check before gridDAO.save.
		try {
			//文件存储地址
			fileInfo.put(MLSY, backName);
			if (StringUtils.isEmpty(fileInfo.get(WJID))) {
				fileInfo.put(WJID, Toolkit.getID());
			}
			String fileName = MapUtils.getString(fileInfo, WJMC);
			//保存文件到mongo
			String fileId = MapUtils.getString(fileInfo, WJID);
			gridDAO.save(file, fileId, fileName);
			// 保存文件基本信息
			fileInfoService.saveFileInfo(fileInfo);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "保存文件失败:" + fileInfo.toString(), ex);
			throw new FileException("保存文件失败:" + fileInfo.toString(), ex);
		}
		return fileInfo;
	}
	/**
	 * 添加文件
	 */
	@Override
	public Map<String, Object> addFile(byte[] bytes,
			Map<String, Object> fileInfo) throws FileException {
		
		// Same flow again, handing the byte array to gridDAO.save.
		try {
			//文件存储地址
			fileInfo.put(MLSY, backName);
			if (StringUtils.isEmpty(fileInfo.get(WJID))) {
				fileInfo.put(WJID, Toolkit.getID());
			}
			//文件名称
			String fileName = MapUtils.getString(fileInfo, WJMC);
			//保存文件到mongo
			String fileId = MapUtils.getString(fileInfo, WJID);
			gridDAO.save(bytes, fileId, fileName);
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
	public int deleteFileById(final String id) throws FileException {
		
		try {
			// Returns 0 without touching GridFS when no record exists for id.
			Map<String,Object> fileInfo = getFileInfo(id);
			if(null == fileInfo){
				return 0;
			}
			Map<String,Object> infos = new HashMap<String,Object>();
			infos.put(WJID, id);
			//删除文件
			int count = fileInfoService.deleteFileInfo(infos);
			//删除mongo文件
			if(count>0){
				// GridFS is cleared by the same id used for the record, which matches the key
				// chosen in addFile.
				gridDAO.delete(id);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据子类型代码、业务数据Id删除文件异常" + "id=" + id, e);
			throw new FileException("根据子类型代码、业务数据Id删除文件异常" + "id=" + id, e);
		}
		
	}
	

	/**
	 * 根据字典小类代码 业务数据ID删除文件
	 */

	@Override
	public int deleteFileByDmYwsjId(final String zlxdm, final String ywsjId)
			throws FileException {
		// 查询条件
		Map<String, Object> modelInfo = new HashMap<String, Object>();
		modelInfo.put(ZLXDM, zlxdm);
		modelInfo.put(YWSJID, ywsjId);
		// 删除文件
		try {
			// This is queried before the delete so the WJIDs are still readable. All matching
			// GridFS entries are removed.
			List<Map<String,Object>> lstFile = fileInfoService.queryFileInfos(modelInfo);
			//删除表里的信息
			int count = fileInfoService.deleteFileInfo(modelInfo);
			//删除mongo文件
			if(count>0){
				//取出所有的文件
				for(Map<String,Object> map:lstFile){
					// Uses each record's WJID, the GridFS key, rather than MLSY, which holds only
					// the marker for content stored here.
					String fileId = MapUtils.getString(map, WJID);
					gridDAO.delete(fileId);
				}
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据子类型代码、业务数据Id删除文件异常" + "zlxdm,ywsjId=" + zlxdm + "," + ywsjId, e);
			throw new FileException("根据子类型代码、业务数据Id删除文件异常" + "zlxdm,ywsjId=" + zlxdm + "," + ywsjId, e);
		}
	}

	/**
	 * 获取文件的输入流
	 */
	@Override
	public InputStream getFileInputStream(String id) throws FileException {
		try {
			Map<String,Object> fileInfo = getFileInfo(id);
			String mlsy = MapUtils.getString(fileInfo, MLSY);
			// The marker sits on the left, so a null MLSY does not throw here; it reaches new
			// File, which throws, and the catch wraps that.
			if(backName.equals(mlsy)){
				//mongo文件
				return gridDAO.download(id);
			}else{
				File file = new File(mlsy);
				return new FileInputStream(file);
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取文件流异常" + "文件id=" + id, e);
			throw new FileException("获取文件流异常" + "文件id=" + id, e);
		}
	}

	/**
	 * 根据文件ID获取文件，先下载到本地临时文件
	 */
	@Override
	public File downloadFile(String id) throws FileException {
		try {
			StringBuffer filePath = new StringBuffer();
			// Builds a fresh temporary path from the directory FileUtil derives for TEMP_FILE and
			// the marker, then /temp, the marker and a new UUID, so separate downloads get
			// separate files.
			filePath.append(FileUtil.getFileDiskPath("TEMP_FILE", backName, null)).append("/temp").append(backName)
					.append(Toolkit.getUUID());
			// No metadata lookup is made; whether id exists is left to
			// gridDAO.downloadToLocalFile.
			gridDAO.downloadToLocalFile(id, filePath.toString());
			return new File(filePath.toString());
		} catch (Exception e) {
			String msg = String.format("mongo 获取文件出错id=%s", id);
			LoggerUtil.error(getClass(), msg,e);
			throw new FileException(msg,e);
		}
	}

	/**
	 * 获取文件信息
	 */
	@Override
	public Map<String, Object> getFileInfo(String id) throws FileException {
		try {
			Map<String, Object> modelInfo = new HashMap<String, Object>();
			// Lookup by WJID; a null result is passed through, and deleteFileById treats it as not
			// found.
			modelInfo.put(WJID, id);
			// 文件信息
			return fileInfoService
					.getFileInfo(modelInfo);
			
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
			// Lists the records for one YWSJID without reading GridFS.
			modelInfo.put(YWSJID, ywsjid);
			// 文件信息
			return fileInfoService.queryFileInfos(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据业务数据id=%s 获取文件信息异常", ywsjid, e);
			throw new FileException("根据业务数据id=" + ywsjid + " 获取文件信息异常", e);
		}
	}

	@Override
	public int updateFile(File file, String fileId) throws FileException {
		try {
			// Saves file under fileId and passes fileId as the stored name too. The metadata
			// record is neither read nor changed, and the method returns 1 whenever the save does
			// not throw.
			gridDAO.save(file, fileId, fileId);
			return 1;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "更新mongo文件失败:fileId="+fileId,e);
			throw new FileException("更新mongo文件失败:fileId="+fileId,e);
		}
	}

}
