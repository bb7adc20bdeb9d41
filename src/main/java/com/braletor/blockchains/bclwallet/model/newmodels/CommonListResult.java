/*
 * One page of results: the page counters plus the items on that page.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import java.util.List;

public class CommonListResult<T> {
    public int currPage;
    public int pageSize;
    public int totalCount;
    public int totalPage;

    public List<T> list;
}
