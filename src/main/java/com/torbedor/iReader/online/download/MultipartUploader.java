/*
 * Builds one multipart/form-data POST body that holds a slice of a file, and sends it through a
 * Downloader. init must run first. It records the target URL and form field, sets chunkSize to the
 * whole file length, and creates the HTTP client with a PdfThreads listener bound to this
 * uploader. sendChunk then joins a part header, file bytes read at offset chunkCount * 1024 and a
 * closing boundary, and posts the result. chunkCount advances after each successful read.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

import java.io.UnsupportedEncodingException;

public class MultipartUploader  {
    private String fieldName;
    int chunkIndex;
    String filePath;
    private String uploadUrl;
    boolean async;
    private int chunkSize;
    int chunkCount;
    private int lastChunkSize;
    private Downloader httpClient;
    private byte[] body;

    public final void sendChunk() {
        String url = UrlConfig.buildUrl(uploadUrl) + "";
        // Fixed boundary. It must match the one named in the Content-Type header set below.
        String boundary = "---------------------------7dc3342271896";
        String nl = "\r\n";
        String bline = "--" + boundary + nl;
        // 前半部分字节
        StringBuilder sb = new StringBuilder();
        sb.append(bline);
        // 基本key value
        sb.append("Content-Disposition: form-data; name=\"" + this.fieldName
                + "\"; filename=\"" + FileUtil.getFileName(this.filePath)
                + "\"" + nl);
        sb.append("Content-Type: application/octet-stream" + nl);
        sb.append(nl);
        // 结尾分隔符
        String tail = nl + "--" + boundary + "--" + nl;

        this.body = null;
        byte[] h = null;
        try {
            h = sb.toString().getBytes("UTF-8");
        } catch (Exception e1) {
            h = null;
        }
        if (h != null) {
            int chunkSizeTemp;
            // Slice size: the first slice is chunkSize bytes, the whole file length set in init.
            // When chunkIndex equals chunkCount + 1 the slice is lastChunkSize. Any other slice is
            // 1024 bytes.
            if (this.chunkIndex == 0) { // 第一块
                chunkSizeTemp = this.chunkSize;
            } else {
                if (chunkIndex == (this.chunkCount + 1)) { // 最后一块
                    chunkSizeTemp = this.lastChunkSize;
                } else { // 中间的正常块
                    chunkSizeTemp = 1024;
                }
            }

            // The body is sized as header plus slice plus tail. The tail is plain ASCII, so its
            // char length equals its UTF-8 byte length.
            this.body = new byte[h.length + chunkSizeTemp + tail.length()];

            System.arraycopy(h, 0, this.body, 0, h.length);
            int offset = h.length;
            // 文件的二进制数据
            if (FileUtil.readFileBytes(this.filePath,
                    chunkCount * 1024, chunkSizeTemp,
                    this.body, offset) == false) {
                this.body = null;
            } else {
                offset += chunkSizeTemp;
                // Moves the next read offset forward by 1024 bytes.
                chunkCount++;

                // 收尾
                try {
                    byte[] end = tail.getBytes("UTF-8");
                    System.arraycopy(end, 0, this.body, offset, end.length);
                } catch (UnsupportedEncodingException e1) {
                    this.body = null;
                }
            }
        }
        // Only a fully assembled body is sent.
        if (this.body != null) {
            httpClient.addHeader("Content-Type", "multipart/form-data;boundary="
                    + boundary);
            httpClient.post(url, this.body);
        }
    }

    /**
     * Requires init first, because httpClient is created there. This replaces the PdfThreads
     * listener set in init.
     */
    public final void setListener(ProgressListener listener) {
        this.httpClient.setListener(listener);
    }

    public void init(String filePath, String url, String fieldName,
                     boolean async) {
        this.uploadUrl = url;
        this.filePath = filePath;
        this.fieldName = fieldName;
        this.async = async;
        // The file length is cast to int and becomes the size of the first slice.
        this.chunkSize = (int) FileUtil.getFileLength(this.filePath);
        this.httpClient = new Downloader();
        this.httpClient.setListener(new PdfThreads(this));
    }

}
