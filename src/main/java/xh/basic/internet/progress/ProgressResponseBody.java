/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress; type and length come straight
 * from the wrapped body. source lazily wraps the wrapped body's source once in a counting
 * ForwardingSource. Each read adds its byte count to a running total and calls the listener with
 * that total, the length and whether the end was reached.
 */
package xh.basic.internet.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装OkHttp的响应体，读取时报告进度
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressResponseListener progressListener;
    /**
     * Built on the first source() call and reused, so the count carries across calls.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /** 每次读取后累计已读字节数并通知监听 */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total for this one source.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // 读完时返回-1
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // contentLength is queried on each read, and the listener gets -1 when the
                    // length is unknown.
                    progressListener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
