package com.braletor.blockchains.bclwallet.util;

import java.util.List;

/**
 * Tracks 1-based page numbers of fixed size 30 and the rows loaded so far, so callers can append
 * each fetched page and ask whether another may exist.
 */
public class PageHelper<T> {
    private int currentPage = 1;
    private int pageSize = 30;
    private List<T> mDataList;

    /**
     * True only while every page so far was full: on page 2, 60 rows means more may follow, and 45
     * rows means none.
     */
    public boolean hasNextPage() {
        int dataListSize = mDataList == null ? 0 : mDataList.size();
        if (dataListSize == currentPage * pageSize) {
            return true;
        }
        return false;
    }

    public int incrementAndGetNextPage() {
        if (!hasNextPage()) {
            throw new IllegalArgumentException("Do not have next page!");
        }
        currentPage++;
        return currentPage;
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList;
    }

    /**
     * The first list is adopted as is; later lists are appended into it, which changes that list
     * object.
     */
    public void addDataList(List<T> mDataList) {
        if (this.mDataList == null) {
            this.mDataList = mDataList;
        } else {
            if (mDataList != null) {
                this.mDataList.addAll(mDataList);

            }
        }
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }


    public int getPageSize() {
        return pageSize;
    }
}
