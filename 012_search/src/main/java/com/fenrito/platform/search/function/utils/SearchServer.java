/*
 * Builds an HttpSolrServer client for a named Solr core, using the URL that SearchTool.getCoreUrl
 * derives from configuration settings.
 */
package com.fenrito.platform.search.function.utils;

import org.apache.solr.client.solrj.impl.HttpSolrServer;

public class SearchServer {

	private static HttpSolrServer httpSolrServer = null;

	private SearchServer() {

	}

	public static HttpSolrServer getServer(String coreName) {
		if (null == httpSolrServer) {
			return new HttpSolrServer(SearchTool.getCoreUrl(coreName));
		}
		return httpSolrServer;
	}

}
