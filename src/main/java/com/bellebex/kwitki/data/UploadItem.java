/*
 * Plain holder pairing an upload's id with a user id and a string document id; there is no
 * constructor, so both longs start at 0 and the string at null.
 */
package com.bellebex.kwitki.data;

public class UploadItem {

    private long id_upload;
    private long id_user;
    private String id_temp_document;

    public long getId_upload() {
        return id_upload;
    }

    public void setId_upload(long id_upload) {
        this.id_upload = id_upload;
    }

    public long getId_user() {
        return id_user;
    }

    public void setId_user(long id_user) {
        this.id_user = id_user;
    }


    public String getId_temp_document() {
        return id_temp_document;
    }

    public void setId_temp_document(String id_temp_document) {
        this.id_temp_document = id_temp_document;
    }
}
