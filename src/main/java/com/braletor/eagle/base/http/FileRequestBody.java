/*
 * Wraps another request body to report upload progress. Length and media type pass straight
 * through, and writeTo sends the wrapped body's bytes through a counting sink that calls the
 * callback after each chunk goes downstream.
 */
package com.braletor.eagle.base.http;

import com.braletor.eagle.base.http.callbacks.RetrofitFileCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 可以监听上传进度的`RequestBody`
 */

public final class FileRequestBody<T> extends RequestBody {
    private RequestBody requestBody;
    private RetrofitFileCallback<T> callback;

    public FileRequestBody(RequestBody requestBody, RetrofitFileCallback<T> callback) {
        this.requestBody = requestBody;
        this.callback = callback;
    }

    private Sink sink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            // Counters live in each wrapper, so every writeTo starts again from zero.
            long bytesWritten = 0L;
            long totalLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Length is fetched on the first write, and asked again on later writes only while
                // it is zero.
                if (totalLength == 0) {
                    totalLength = contentLength();
                }
                bytesWritten += byteCount;
                // Example: a 1000-byte body written as 600 then 400 bytes reports (1000, 600) then
                // (1000, 1000).
                callback.onLoading(totalLength, bytesWritten);
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new wrapper per call: the body is written more than once when the debug log copies it first.
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // Flush pushes what the buffer still holds into the counting sink, so the last bytes are
        // sent and reported.
        bufferedSink.flush();
    }
}
