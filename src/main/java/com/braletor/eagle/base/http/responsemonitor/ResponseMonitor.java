package com.braletor.eagle.base.http.responsemonitor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Shows each reply body to the reporter and reports the call when the reporter asks for it. The
 * body is peeked, so the caller still reads it in full.
 */
public class ResponseMonitor implements Interceptor {
    /** Bodies longer than this are cut, so they can't be parsed and won't be reported. */
    private static final long MAX_BODY = 1024 * 1024;
    private final IResponseReporter mReporter;

    public ResponseMonitor(IResponseReporter reporter) {
        mReporter = reporter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long end = System.currentTimeMillis();
        String body = response.peekBody(MAX_BODY).string();
        if (mReporter != null && mReporter.needReport(body)) {
            mReporter.report(new ReportModel(request.url().toString(), request.method(), requestBody(request.body()),
                    response.code(), body, end - start, end));
        }
        return response;
    }

    private static String requestBody(RequestBody body) throws IOException {
        if (body == null || body.isOneShot() || body.contentLength() < 0 || body.contentLength() > MAX_BODY) {
            return null;
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
