package com.braletor.eagle.base.http.responsemonitor;

/**
 * One call handed to {@link IResponseReporter#report(ReportModel)}: the request and the reply
 * body that asked for the report.
 */
public class ReportModel {
    private String url;
    private String method;
    private String requestBody;
    private int httpCode;
    private String responseBody;
    private long tookMs;
    private long time;

    public ReportModel(String url, String method, String requestBody, int httpCode, String responseBody, long tookMs, long time) {
        this.url = url;
        this.method = method;
        this.requestBody = requestBody;
        this.httpCode = httpCode;
        this.responseBody = responseBody;
        this.tookMs = tookMs;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /** How long the call took, in milliseconds. */
    public long getTookMs() {
        return tookMs;
    }

    /** When the reply arrived, in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }
}
