/*
 * Turns file-record maps into DAO calls and streams stored files back as one ZIP download. Every
 * read passes each result row through getAbsolutelyFilePath, which rewrites the MLSY path key.
 * Most writes first pass the input through setRelativeFilePath before reaching FileInfoDAO;
 * deleteFileInfo passes its map through unchanged. Path conversion failures are logged and
 * swallowed, so the map goes on unchanged. Any other failure is logged and rethrown wrapped in
 * FileException, with the input map in the message. The download walks a nested list of groups and
 * files, reads each MLSY as a file-system path and writes it as a ZIP entry named by WJMC.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.dao.FileInfoDAO;
import com.fenrito.platform.file.exception.FileException;
import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.file.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件基础信息表操作服务类
 * 
 */
@Service("FileInfoService")
public class FileInfoServiceImpl implements IFileInfoService {
	
	/**
	 * Spring injects this DAO; it is the only state, shared by all calls.
	 */
	@Autowired
	private FileInfoDAO fileinfoDAO;

	/**
	 * Paged query: PXH fills ORDERS when it is missing, then DataHelper.startPage runs just before
	 * the DAO query and the converted rows are wrapped in PlatformPageInfo.
	 */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryFileInfos(int pageNum, int pageSize, Map<String, Object> modelInfo)
			throws FileException {
		try {
			// This changes the caller's map: ORDERS becomes PXH when it is absent or null, and any
			// existing value is kept.
			if (null == modelInfo.get("ORDERS")) {
				modelInfo.put("ORDERS", "PXH");
			}
			DataHelper.startPage(pageNum, pageSize);
			return new PlatformPageInfo<Map<String, Object>>(
					getAbsolutelyFilePath(fileinfoDAO.queryFileInfos(modelInfo)));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询【文件基础信息】分页 异常" + modelInfo.toString(), e);
			throw new FileException("查询【文件基础信息】分页 异常" + modelInfo.toString(), e);
		}
	}

	/**
	 * Same default ordering and path conversion as the paged query, but returns every matching
	 * row.
	 */
	@Override
	public List<Map<String, Object>> queryFileInfos(Map<String, Object> modelInfo) throws FileException {
		try {
			if (null == modelInfo.get("ORDERS")) {
				modelInfo.put("ORDERS", "PXH");
			}
			return getAbsolutelyFilePath(fileinfoDAO.queryFileInfos(modelInfo));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询【文件基础信息】分页 异常" + modelInfo.toString(), e);
			throw new FileException("查询【文件基础信息】分页 异常" + modelInfo.toString(), e);
		}
	}

	@Override
	public Map<String, Object> getFileInfo(Map<String, Object> modelInfo) {
		try {
			// A null row passes through the null-safe converter unchanged, and isExist relies on
			// that null to mean "no such record".
			return getAbsolutelyFilePath(fileinfoDAO.getFileInfo(modelInfo));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询【文件基础信息】业务集合信息 异常" + modelInfo.toString(), e);
			throw new FileException("查询【文件基础信息】业务集合信息 异常" + modelInfo.toString(), e);
		}
	}

	@Override
	public List<Map<String, Object>> statisNoUploadFile(Map<String, Object> modelInfo) {
		try {
			return getAbsolutelyFilePath(fileinfoDAO.statisNoUploadFile(modelInfo));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据业务数据id、类型代码查询必填配置的附件上传情况  异常" + modelInfo.toString(), e);
			throw new FileException("根据业务数据id、类型代码查询必填配置的附件上传情况  异常" + modelInfo.toString(), e);
		}
	}

	/**
	 * Upsert. MLSY is made relative first, then isExist decides between update and insert. For
	 * example, an empty WJID gets a new Toolkit ID and is inserted, and WJID "A1" with no stored
	 * row is inserted keeping "A1".
	 */
	@Override
	public int saveFileInfo(Map<String, Object> model) throws FileException {
		try {
			int count = 0;
			model = setRelativeFilePath(model);
			if (isExist(model)) {
				// 更新
				count = fileinfoDAO.updateFileInfo(model);
			} else {
				if (StringUtils.isEmpty(model.get("WJID"))) {
					model.put("WJID", Toolkit.getID());
				}
				count = fileinfoDAO.addFileInfo(model);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "保存【文件基础信息】业务信息异常" + model, e);
			throw new FileException("保存【文件基础信息】业务信息异常" + model, e);
		}
	}

	@Override
	public int addFileInfo(Map<String, Object> model) throws FileException {
		try {

			model = setRelativeFilePath(model);
			if (StringUtils.isEmpty(MapUtils.getString(model, "WJID"))) {
				model.put("WJID", Toolkit.getID());
			}
			return fileinfoDAO.addFileInfo(model);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "新增【文件基础信息】业务信息异常" + model, e);
			throw new FileException("新增【文件基础信息】业务信息异常" + model, e);
		}

	}
	
	/**
	 * Returns 0 without inserting when ZLXDM or YWSJID is null. Otherwise MLSY is overwritten with
	 * VITUAL_FILE, so the relative path computed just above is discarded.
	 */
	@Override
	public int addVirtualfile(Map<String, Object> model) throws FileException {
		try {

			model = setRelativeFilePath(model);
			if(null == model.get("ZLXDM")||null == model.get("YWSJID")) {
				return 0;
			}
			// 虚拟文件单独设定目录索引前缀键
			model.put("MLSY", "VITUAL_FILE");
			if (StringUtils.isEmpty(MapUtils.getString(model, "WJID"))) {
				model.put("WJID", Toolkit.getID());
			}
			return fileinfoDAO.addFileInfo(model);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "新增【文件基础信息】业务信息异常" + model, e);
			throw new FileException("新增【文件基础信息】业务信息异常" + model, e);
		}

	}

	/**
	 * Unlike the batch delete, the map goes to the DAO without MLSY conversion.
	 */
	@Override
	public int deleteFileInfo(Map<String, Object> infos) throws FileException {
		try {
			return fileinfoDAO.deleteFileInfo(infos);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "删除【文件基础信息】业务信息异常" + infos, e);
			throw new FileException("删除【文件基础信息】业务信息异常" + infos, e);
		}
	}

	/**
	 * Converts every map, then deletes them one DAO call at a time and sums the counts. An
	 * exception discards the running total and is wrapped.
	 */
	@Override
	public int batchDeleteFileInfo(List<Map<String, Object>> modelInfos) throws FileException {
		try {
			modelInfos = setRelativeFilePath(modelInfos);
			int count = 0;
			for (Map<String, Object> modelInfo : modelInfos) {
				count += fileinfoDAO.deleteFileInfo(modelInfo);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "删除【文件基础信息】业务信息异常" + modelInfos, e);
			throw new FileException("删除【文件基础信息】业务信息异常" + modelInfos, e);
		}
	}

	/**
	 * Returns false without a lookup when WJID is empty. Otherwise it queries with the whole model
	 * map, so other keys in it also reach the DAO lookup.
	 */
	private boolean isExist(Map<String, Object> model) {
		if (StringUtils.isEmpty(model.get("WJID"))) { // 没有id时直接新增，不走更新
			return false;
		}
		boolean result = true;
		if (null == this.getFileInfo(model)) {
			result = false;
		}
		return result;

	}

	@Override
	public int updateFileInfo(Map<String, Object> modelInfo) throws FileException {
		try {
			modelInfo = setRelativeFilePath(modelInfo);
			return fileinfoDAO.updateFileInfo(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "更新【文件基础信息】业务信息异常" + modelInfo, e);
			throw new FileException("更新【文件基础信息】业务信息异常" + modelInfo, e);
		}
	}

	/**
	 * Skips maps whose WJID is null but still updates those with an empty-string WJID. For
	 * example, three maps with one lacking WJID give two DAO calls.
	 */
	@Override
	public int batchUpdateFileInfo(List<Map<String, Object>> modelInfos) throws FileException {
		try {
			int count = 0;
			modelInfos = setRelativeFilePath(modelInfos);
			for (Map<String, Object> modelInfo : modelInfos) {
				if (null != modelInfo.get("WJID")) {
					count += fileinfoDAO.updateFileInfo(modelInfo);
				}
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "批量更新【文件基础信息】业务信息异常" + modelInfos, e);
			throw new FileException("批量更新【文件基础信息】业务信息异常" + modelInfos, e);
		}
	}

	/**
	 * Null-safe. MLSY is replaced only when FileUtil returns a non-empty string, so on failure or
	 * an empty result callers see the stored value.
	 */
	private Map<String, Object> getAbsolutelyFilePath(Map<String, Object> modelInfo) {
		try {
			if(modelInfo !=null ){
				String mlsy = FileUtil.getAbsolutelyFilePath(modelInfo);
				if(StringUtils.isNotEmpty(mlsy)){
					modelInfo.put("MLSY", mlsy);
				}
			}				
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取目录绝对路径" + modelInfo, e);
		}
		return modelInfo;
	}

	/**
	 * Write-side mirror of the converter above. Errors are logged only, so the write continues
	 * with MLSY as supplied.
	 */
	private Map<String, Object> setRelativeFilePath(Map<String, Object> modelInfo) {
		try {
			String mlsy = FileUtil.setRelativeFilePath(modelInfo);
			if (StringUtils.isNotEmpty(mlsy)) {
				modelInfo.put("MLSY", mlsy);
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "设置目录相对路径" + modelInfo, e);
		}
		return modelInfo;
	}

	/**
	 * Each map is modified in place and the same list is returned; reassigning the loop variable
	 * does not touch the list.
	 */
	private List<Map<String, Object>> getAbsolutelyFilePath(List<Map<String, Object>> modelInfos) {
		Iterator<Map<String, Object>> it = modelInfos.iterator();
		while (it.hasNext()) {
			Map<String, Object> modelInfo = it.next();
			modelInfo = getAbsolutelyFilePath(modelInfo);
		}
		return modelInfos;
	}

	private List<Map<String, Object>> setRelativeFilePath(List<Map<String, Object>> modelInfos) {
		Iterator<Map<String, Object>> it = modelInfos.iterator();
		while (it.hasNext()) {
			Map<String, Object> modelInfo = it.next();
			modelInfo = setRelativeFilePath(modelInfo);
		}
		return modelInfos;
	}

	/**
	 * Writes nothing when the map is empty or null. The archive name is LXMC plus ".zip",
	 * URL-encoded as UTF-8, so LXMC "report" gives attachment;fileName=report.zip.
	 */
	@Override
	public void downloadAllFile(HttpServletResponse response, Map<String, Object> map)
			throws FileException {
		if (CollectionUtils.isEmpty(map)) {
			return;
		}
		
		String downloadName = MapUtils.getString(map, "LXMC") + ".zip";
		try {
			// Headers are set before getOutputStream, because headers cannot change once the body
			// starts being written.
			response.setContentType("multipart/form-data");
			response.setHeader("Content-Disposition", "attachment;fileName="
					+ URLEncoder.encode(downloadName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new FileException("下载文件名编码时出现错误.", e);
		}

		OutputStream outputStream = null;
		ZipOutputStream zos = null;
		try {
			outputStream = response.getOutputStream();
			zos = new ZipOutputStream(outputStream);
			// Expects zlxList to be a list of groups, each holding a fileList of maps with MLSY
			// and WJMC.
			List<Map<String, Object>> filelist = (List<Map<String, Object>>) map.get("zlxList");
			this.downloadTolocal(zos, filelist);
		} catch (IOException e1) {
			// An IOException is only logged, so the client receives whatever part of the archive
			// was already written.
			LoggerUtil.error(getClass(), "下载全部附件失败", e1);
		} finally {
			// Closing the ZipOutputStream first writes the archive's central directory; the
			// servlet stream is then closed separately.
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception e1) {
					LoggerUtil.error(getClass(), "关闭输入流时出现错误", e1);
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e1) {
					LoggerUtil.error(getClass(), "关闭输入流时出现错误", e1);
				}
			}
		}
	}

	private void downloadTolocal(ZipOutputStream zos, List<Map<String, Object>> files)
			throws IOException, FileException {
		String path;
		String fileName;
		Map<String, Object> params = new HashMap<String, Object>();
		for (Map<String, Object> file : files) {
			List<Map<String, Object>> filelist = (List<Map<String, Object>>) file.get("fileList");
			// Groups with a null or empty fileList add nothing to the archive.
			if (CollectionUtils.isEmpty(filelist)) {
				continue;
			}
			for (Map<String, Object> map : filelist) {
				// 获取文件路径
				path = (String) map.get("MLSY");
				// 文件名称
				fileName = (String) map.get("WJMC");

				InputStream is = null;
				BufferedInputStream in = null;
				byte[] buffer = new byte[1024];
				// The entry name is WJMC, so two files with the same name in one download collide
				// inside the ZIP.
				ZipEntry entry = new ZipEntry(fileName);

				// The file is opened before putNextEntry, so a missing or unreadable path throws
				// first. That file is left out, the error is logged, and the loop moves on.
				try {
					File fileinfo = new File(path);
					is = new FileInputStream(fileinfo);
					in = new BufferedInputStream(is);
					zos.putNextEntry(entry);

					int len = 0;
					// Copies in chunks of up to 1024 bytes. For example, a 2500-byte file is read
					// as 1024, 1024 and 452 bytes, then -1 ends the loop.
					while ((len = in.read(buffer)) != -1) {
						zos.write(buffer, 0, len);
					}

				} catch (Exception e) {
					LoggerUtil.error(getClass(), "下载全部附件--压缩文件出错", e);
				} finally {

					// Closing the entry here finishes it before the next putNextEntry, even when
					// copying failed partway.
					if (entry != null) {
						try {
							zos.closeEntry();
						} catch (Exception e) {
							LoggerUtil.error(getClass(), "下载全部附件--zip实体关闭失败", e);
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							LoggerUtil.error(getClass(), "下载全部附件--文件输入流关闭失败", e);
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							LoggerUtil.error(getClass(), "下载全部附件--输入缓冲流关闭失败", e);
						}
					}
				}
			}

		}
	}
}
