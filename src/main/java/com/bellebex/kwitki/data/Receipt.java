/*
 * Mutable record of one receipt: links to a user, category and shop by id, plus text for the name,
 * shop name, dates, warranty and note, a price, several file path strings, and long-valued flags
 * and processing figures. The constructor replaces Java's zero defaults with -1 sentinels, so an
 * unset id or price reads as -1. display and toString each render a different fixed subset of
 * fields as text. ReceiptListItem copies most of the fields through the setters.
 */
package com.bellebex.kwitki.data;

public class Receipt {

	private long id;
	private long id_user ;
	private String name;
	private long id_category;
	private long id_shop;
	private String shop_name;
	/**
	 * data and upload_date are kept as plain strings; nothing in this class parses or checks their
	 * format.
	 */
	private String data;
	private String upload_date;
	private double price;
	private String warranty;
	private String warranty_date;
    private String file;
    private String filePath;
    private String thumbFilePath;
	private long reminder;
	private String note;
    private String pos_header;
    private long is_done;
    private String fileNoCompression;
    private long is_manually_edited;
    private long is_first_enter;
    private long time_processing;
    private long processing_quality;

	/**
	 * Every field gets an explicit start value: ids, price, reminder, is_done and
	 * is_manually_edited become -1, text fields null, and processing time and quality 0, so an
	 * unsaved receipt has id -1 rather than 0.
	 */
	public Receipt() {
		setId(-1);
		setId_user(-1);
		setName(null);
		setCategoryid(-1);
		setIdshop(-1);
		setShop_name(null);
		setData(null);
        setUpload_date(null);
		// Price is a double, so this default prints as -1.0 in display.
		setPrice(-1);
		setWarranty(null);
		setWarrantydate(null);
		setReminder(-1);
		setNote(null);
        setFile(null);
        setPos_header(null);
        setIs_done(-1);
        setFilePath(null);
        setThumbFilePath(null);
        setFileNoCompression(null);
        setIs_manually_edited(-1);
        // is_first_enter is the only field that starts at 1. ReceiptListItem also keeps this
        // default, because it does not copy the field.
        setIs_first_enter(1);
        setTime_processing(0);
        setProcessing_quality(0);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String nazwa) {
		this.name = nazwa;
	}

	/**
	 * id_category and id_shop are read and written as getCategoryid/setCategoryid and
	 * getIdshop/setIdshop, not under names that match the fields.
	 */
	public long getCategoryid() {
		return id_category;
	}

	public void setCategoryid(long kategoria) {
		this.id_category = kategoria;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double cena) {
		this.price = cena;
	}

	public String getWarranty() {
		return warranty;
	}

	public void setWarranty(String gwarancja) {
		this.warranty = gwarancja;
	}

	public String getWarrantydate() {
		return warranty_date;
	}

	public void setWarrantydate(String datagwarancji) {
		this.warranty_date = datagwarancji;
	}

	public long getReminder() {
		return reminder;
	}

	public void setReminder(long przypomnienie) {
		this.reminder = przypomnienie;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String notatka) {
		this.note = notatka;
	}

	public long getIdshop() {
		return id_shop;
	}

	public void setIdshop(long id_sklep) {
		this.id_shop = id_sklep;
	}

	public long getId_user() {
		return id_user;
	}

	public void setId_user(long id_user) {
		this.id_user = id_user;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getPos_header() {
		return pos_header;
	}

	public void setPos_header(String pos_header) {
		this.pos_header = pos_header;
	}

	public long getIs_done() {
		return is_done;
	}

	public void setIs_done(long is_done) {
		this.is_done = is_done;
	}

	/**
	 * Joins name, POS header, price, warranty, warranty date, category id and id with commas and
	 * no spaces; null text prints as null. Example: name Milk, price 3.5, category 2, id 7 and the
	 * rest unset gives Milk,null,3.5,null,null,2,7.
	 */
	public String display() {
		StringBuilder reciept = new StringBuilder();
		reciept.append(getName()).append(",");
		reciept.append(getPos_header()).append(",");
		reciept.append(getPrice()).append(",");
		reciept.append(getWarranty()).append(",");
		reciept.append(getWarrantydate()).append(",");
		reciept.append(getCategoryid()).append(",");
		reciept.append(getId());
		return reciept.toString();
	}

	/**
	 * The shop name and POS header, as the receipt list's search reads them. The grid's text
	 * filter keeps a receipt when one of their words starts with the text typed.
	 */
	@Override
	public String toString() {
		// Each null part becomes empty but the space stays: shop ABC with no header gives "ABC ",
		// and both null give a single space.
		return (shop_name == null ? "" : shop_name) + " " + (pos_header == null ? "" : pos_header);
	}

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public String getFileNoCompression() {
        return fileNoCompression;
    }

    public void setFileNoCompression(String fileNoCompression) {
        this.fileNoCompression = fileNoCompression;
    }

    public long getIs_manually_edited() {
        return is_manually_edited;
    }

    public void setIs_manually_edited(long is_manually_edited) {
        this.is_manually_edited = is_manually_edited;
    }

    public String getUpload_date() {
        return upload_date;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public long getIs_first_enter() {
        return is_first_enter;
    }

    public void setIs_first_enter(long is_first_enter) {
        this.is_first_enter = is_first_enter;
    }

    public long getTime_processing() {
        return time_processing;
    }

    public void setTime_processing(long time_processing) {
        this.time_processing = time_processing;
    }

    public long getProcessing_quality() {
        return processing_quality;
    }

    public void setProcessing_quality(long processing_quality) {
        this.processing_quality = processing_quality;
    }
}
