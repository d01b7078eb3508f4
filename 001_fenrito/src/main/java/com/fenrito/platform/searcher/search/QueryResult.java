/*
 * Carries one search's outcome to callers: a hit count, an expend value, the matched DataInstance
 * rows and a list of TSjzxSslsjl records, all set and read through plain accessors with no checks.
 */
package com.fenrito.platform.searcher.search;

import com.fenrito.platform.searcher.loader.DataInstance;

import java.util.List;

public class QueryResult {
    /**
     * This count is set separately from queryResult, so it can differ from that list's size unless
     * the caller sets both.
     */
    private int resultCount = 0;

    private long expend = 0;

    /**
     * Stays null until setQueryResult is called, so readers must handle null, not only an empty
     * list.
     */
    private List<DataInstance> queryResult = null;

    private List<TSjzxSslsjl> lsjl ;

    public long getExpend() {
        return expend;
    }

    public void setExpend(long expend) {
        this.expend = expend;
    }

    public List<DataInstance> getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(List<DataInstance> queryResult) {
        this.queryResult = queryResult;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public List<TSjzxSslsjl> getLsjl() {
        return lsjl;
    }

    public void setLsjl(List<TSjzxSslsjl> lsjl) {
        this.lsjl = lsjl;
    }
}
