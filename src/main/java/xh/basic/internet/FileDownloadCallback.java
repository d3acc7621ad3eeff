package xh.basic.internet;

/**
 * 文件下载进度回调
 */
public interface FileDownloadCallback {
    /**
     * @param bytesRead     已读取的字节数
     * @param contentLength 总字节数，未知时为-1
     * @param done          是否已读完
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
