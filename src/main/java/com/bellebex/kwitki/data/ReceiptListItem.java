/*
 * Receipt copy for list rows that adds a flag for whether the row's remove button is visible,
 * false on creation.
 */
package com.bellebex.kwitki.data;

public class ReceiptListItem extends Receipt {
    private boolean isRemoveButtonVisible = false;
    //use for list
    public ReceiptListItem(Receipt rec) {
        // The implicit Receipt() call runs first, so the six fields not copied here (upload date,
        // uncompressed file, manual-edit flag, first-enter flag, processing time and quality) keep
        // its defaults.
        setId(rec.getId());

        setName(rec.getName());

        setId_user(rec.getId_user());

        setCategoryid(rec.getCategoryid());

        setIdshop(rec.getIdshop());

        setData(rec.getData());

        setPrice(rec.getPrice());

        setWarranty(rec.getWarranty());

        setWarrantydate(rec.getWarrantydate());

        setReminder(rec.getReminder());

        setNote(rec.getNote());

        setFile(rec.getFile());

        setPos_header(rec.getPos_header());

        setIs_done(rec.getIs_done());

        setShop_name(rec.getShop_name());

        setFilePath(rec.getFilePath());

        setThumbFilePath(rec.getThumbFilePath());
    }

    public boolean isRemoveButtonVisible() {
        return isRemoveButtonVisible;
    }

    public void setRemoveButtonVisible(boolean isRemoveButtonVisible) {
        this.isRemoveButtonVisible = isRemoveButtonVisible;
    }
}
