package com.alvevel.ui.models;

/**
 * The result of a chat file upload: code as the upload server answered (0 on success, 103 when
 * the connection failed ...) and the id the server gave the file.
 */
public class UploadResponse {

    private int code;

    private String id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
