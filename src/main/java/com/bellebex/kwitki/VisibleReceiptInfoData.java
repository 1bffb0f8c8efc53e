/*
 * Plain holder linking a receipt id to its page count, its position in a list and an Image, with
 * no logic or checks.
 */
package com.bellebex.kwitki;

import com.bellebex.kwitki.data.Image;

public class VisibleReceiptInfoData {

	private long receiptid;
	private int pages;
	private int positionInList;
	private Image image;
	
	/**
	 * The no-argument constructor leaves id and counts at 0 and image null until the setters are
	 * called.
	 */
	public VisibleReceiptInfoData() {}
	
	public VisibleReceiptInfoData(long receiptid, int pages, int positionInList, Image image) {
		this.receiptid = receiptid;
		this.pages = pages;
		this.positionInList = positionInList;
		this.image = image;
	}

	public long getReceiptid() {
		return receiptid;
	}

	public void setReceiptid(long receiptid) {
		this.receiptid = receiptid;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
	
	public int getPositionInList() {
		return positionInList;
	}

	public void setPositionInList(int positionInList) {
		this.positionInList = positionInList;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
