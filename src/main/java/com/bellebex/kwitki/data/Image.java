/*
 * Plain holder tying an image's location string to its own id and to the id of the receipt it
 * belongs to.
 */
package com.bellebex.kwitki.data;

/** Model danych obrazu. */
public class Image {

    private String url;
    private long id_image;
    private long id_receipt;

    public Image() {

    }

    /**
     * Sets the location and owning receipt; id_image stays 0 until setId_image is called.
     */
    public Image(String url_obrazu,long idreceipt) {
        url = url_obrazu;
        setId_receipt(idreceipt);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url_obrazu) {
        url = url_obrazu;
    }


    public long getId_image() {
        return id_image;
    }

    public void setId_image(long id_image) {
        this.id_image = id_image;
    }

    public long getId_receipt() {
        return id_receipt;
    }

    public void setId_receipt(long id_receipt) {
        this.id_receipt = id_receipt;
    }
}
