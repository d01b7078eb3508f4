package com.fenrito.platform.mongo.dao;

import java.io.File;
import java.io.InputStream;

/**
 * MongoDB GridFS 文件存取。文件以调用方给出的id（附件的WJID）为键存放，
 * 同一id再次保存时替换原内容。
 */
public interface IGridFSDAO {

	/**
	 * 保存输入流内容
	 */
	void save(InputStream input, String id, String fileName);

	/**
	 * 保存本地文件内容
	 */
	void save(File file, String id, String fileName);

	/**
	 * 保存字节内容
	 */
	void save(byte[] bytes, String id, String fileName);

	/**
	 * 删除文件，文件不存在时不做处理
	 */
	void delete(String id);

	/**
	 * 读取文件内容
	 */
	InputStream download(String id);

	/**
	 * 将文件内容写入本地文件（目录不存在时创建）
	 */
	void downloadToLocalFile(String id, String path);
}
