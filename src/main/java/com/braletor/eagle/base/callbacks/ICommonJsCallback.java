package com.braletor.eagle.base.callbacks;

/**
 * Implementations map a file type and request id to an upload URL.
 */
public interface ICommonJsCallback {
    /**
     * 获取上传文件url
     * @param type
     * @param requestId
     * @return
     */
    String getUploadImageUrl(String type, String requestId);
}
