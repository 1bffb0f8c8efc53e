/*
 * Plain holder for one tag name attached to a receipt, with the tag row's own id and the receipt's
 * id; there is no constructor, so the ids start at 0 and the name at null.
 */
package com.bellebex.kwitki.data;

public class ReceiptTag {

    private long id_receip_tag;
    private String name_tag;
    private long id_receipt;

    public String getName_tag() {
        return name_tag;
    }

    public void setName_tag(String name_tag) {
        this.name_tag = name_tag;
    }

    public long getId_receipt() {
        return id_receipt;
    }

    public void setId_receipt(long id_receipt) {
        this.id_receipt = id_receipt;
    }

    public long getId_receip_tag() {
        return id_receip_tag;
    }

    public void setId_receip_tag(long id_receip_tag) {
        this.id_receip_tag = id_receip_tag;
    }
}
