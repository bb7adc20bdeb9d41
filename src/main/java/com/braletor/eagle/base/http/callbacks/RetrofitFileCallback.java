package com.braletor.eagle.base.http.callbacks;

/**
 * Progress of an upload or download body (see FileRequestBody and FileResponseBody).
 *
 * @param <T> the type of the call's result
 */
public interface RetrofitFileCallback<T> {
    /**
     * @param total    the body length in bytes, -1 when unknown
     * @param progress the bytes written or read so far
     */
    void onLoading(long total, long progress);
}
