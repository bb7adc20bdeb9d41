/*
 * Wraps a response body to report download progress. Length and type are delegated, and source()
 * hands out one cached buffered stream whose reads call the callback with the running byte count.
 */
package com.braletor.eagle.base.http;

import com.braletor.eagle.base.http.callbacks.RetrofitFileCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 文件下载，可显示下载进度的`ResponseBody`
 */

public final class FileResponseBody<T> extends ResponseBody {
    private ResponseBody responseBody;
    private RetrofitFileCallback<T> callback;
    private BufferedSource bufferedSource;

    public FileResponseBody(ResponseBody responseBody, RetrofitFileCallback<T> callback) {
        this.responseBody = responseBody;
        this.callback = callback;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so repeated source() calls share one stream and one count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // End of stream returns -1 and adds nothing, so the final callback repeats the
                // total. For example, 2048 bytes read in two chunks report 1024, 2048, then 2048
                // again.
                bytesRead += read != -1 ? read : 0;
                callback.onLoading(responseBody.contentLength(), bytesRead);
                return read;
            }
        };
    }
}
