/*
 * Holds one file for HttpRequest's multipart upload: its raw bytes, an extension, and a name that
 * the uploader replaces when it is empty.
 */
package com.net.request.http;

public class FormFile {

    private String fileName;
    private String extension;

    /* 上传文件的数据 */
    private byte[] data;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }
}
