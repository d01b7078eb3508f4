/*
 * Builds one Elasticsearch REST client lazily on first use and shares it after that. getRestClient
 * hands out the low-level client that sits under that same instance.
 */
package com.fenrito.platform.search.function.utils;

import com.fenrito.platform.common.utils.Toolkit;

import java.net.URI;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * <pre>
 * Description:Elasticsearch 客户端工厂，整个应用共用一个客户端。
 * 节点地址取配置项 bd.sys.platform.config.systemConfig.search.esHosts（逗号分隔，如 http://localhost:9200），
 * 未配置时连接 http://localhost:9200。
 * </pre>
 */
public class ESClientFactory {

	private static final String ES_HOSTS = "bd.sys.platform.config.systemConfig.search.esHosts";

	private static final String DEFAULT_HOSTS = "http://localhost:9200";

	/**
	 * volatile so that the double-checked locking in getClient publishes a fully built client to
	 * other threads.
	 */
	private static volatile RestHighLevelClient client = null;

	private ESClientFactory() {

	}

	/**
	 * 获取高级REST客户端，首次调用时按配置创建
	 */
	public static RestHighLevelClient getClient() {
		if (null == client) {
			synchronized (ESClientFactory.class) {
				// Checked again under the lock so that two threads racing past the first check
				// still create only one client.
				if (null == client) {
					String[] urls = Toolkit.getConfigValue(ES_HOSTS, DEFAULT_HOSTS).split(",");
					HttpHost[] hosts = new HttpHost[urls.length];
					for (int i = 0; i < urls.length; i++) {
						URI uri = URI.create(urls[i].trim());
						hosts[i] = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
					}
					client = new RestHighLevelClient(RestClient.builder(hosts));
				}
			}
		}
		return client;
	}

	/**
	 * 获取低级REST客户端（与高级客户端共用连接）
	 */
	public static RestClient getRestClient() {
		return getClient().getLowLevelClient();
	}
}
