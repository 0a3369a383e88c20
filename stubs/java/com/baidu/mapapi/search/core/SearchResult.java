// Stand-in for the Baidu search SDK's SearchResult: base of every search result, with its error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;

    public SearchResult() {
        this.error = ERRORNO.NO_ERROR;
    }
}
