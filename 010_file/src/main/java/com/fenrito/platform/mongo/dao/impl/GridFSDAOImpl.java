/*
 * Stores files in MongoDB GridFS, keyed by the caller's string id. A lazy getter builds the client
 * and bucket from /conf/mongo.properties on first use and keeps the bucket in a volatile field
 * shared by all calls. Saving first deletes any file with the same id and then uploads, so a save
 * replaces earlier content. The byte and File saves turn their data into a stream and reuse the
 * stream save.
 */
package com.fenrito.platform.mongo.dao.impl;

import com.fenrito.platform.mongo.dao.IGridFSDAO;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.model.Filters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.bson.BsonString;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Repository;

/**
 * GridFS 存取实现。连接参数取类路径 /conf/mongo.properties（mongo.host、mongo.port、mongo.dbname、
 * mongo.username、mongo.password），缺省为 localhost:27017 的 fenrito 库；首次存取时才建立连接。
 */
@Repository("GridFSDAO")
public class GridFSDAOImpl implements IGridFSDAO {

	private volatile GridFSBucket bucket;

	private GridFSBucket getBucket() {
		// Double-checked locking. The volatile field lets calls after the first skip the lock, and
		// the second check inside the lock stops two threads from each building a client.
		if (null == bucket) {
			synchronized (this) {
				if (null == bucket) {
					Properties config = new Properties();
					ClassPathResource resource = new ClassPathResource("/conf/mongo.properties");
					// A missing properties file is allowed; every setting then falls back to its
					// default.
					if (resource.exists()) {
						try (InputStream in = resource.getInputStream()) {
							config.load(in);
						} catch (IOException e) {
							throw new IllegalStateException("读取/conf/mongo.properties失败", e);
						}
					}
					String dbname = config.getProperty("mongo.dbname", "fenrito");
					ServerAddress address = new ServerAddress(config.getProperty("mongo.host", "localhost"),
							Integer.parseInt(config.getProperty("mongo.port", "27017")));
					String username = config.getProperty("mongo.username", "");
					// With a username, the credential is created against dbname as its
					// authentication database. Without one, the client connects with no
					// credential.
					MongoClient client = username.isEmpty() ? new MongoClient(address)
							: new MongoClient(address, MongoCredential.createCredential(username, dbname,
									config.getProperty("mongo.password", "").toCharArray()), MongoClientOptions.builder().build());
					bucket = GridFSBuckets.create(client.getDatabase(dbname));
				}
			}
		}
		return bucket;
	}

	@Override
	public void save(InputStream input, String id, String fileName) {
		// Removing first keeps the GridFS file _id unique, since the upload uses id as that _id.
		delete(id);
		getBucket().uploadFromStream(new BsonString(id), fileName, input);
	}

	@Override
	public void save(File file, String id, String fileName) {
		// try-with-resources closes the file stream after the upload. An unreadable or missing
		// file fails as IllegalStateException.
		try (InputStream input = new FileInputStream(file)) {
			save(input, id, fileName);
		} catch (IOException e) {
			throw new IllegalStateException("读取文件失败:" + file, e);
		}
	}

	@Override
	public void save(byte[] bytes, String id, String fileName) {
		save(new ByteArrayInputStream(bytes), id, fileName);
	}

	@Override
	public void delete(String id) {
		// Existence is checked first, so deleting an unknown id does nothing instead of making
		// bucket.delete throw.
		if (null != getBucket().find(Filters.eq("_id", id)).first()) {
			getBucket().delete(new BsonString(id));
		}
	}

	@Override
	public InputStream download(String id) {
		// The caller must close the returned stream. An unknown id fails when the stream is
		// opened.
		return getBucket().openDownloadStream(new BsonString(id));
	}

	@Override
	public void downloadToLocalFile(String id, String path) {
		File file = new File(path);
		if (null != file.getParentFile()) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// The output file is created or truncated before the download starts, so an unknown id
			// leaves an empty file behind.
			getBucket().downloadToStream(new BsonString(id), out);
		} catch (IOException e) {
			throw new IllegalStateException("写入本地文件失败:" + path, e);
		}
	}
}
