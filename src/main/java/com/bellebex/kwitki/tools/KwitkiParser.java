/*
 * Turns server JSON responses into receipt, product, image, tag and shop records and writes them
 * through MySQLiteHelper. The list, single-document and check-status entry points parse the
 * response text, pass each document object to parseKwitek and save the returned Receipt with
 * insertOrUpdateReceipt. parseKwitek writes a document's thumbnails, tags and products to the
 * database, keyed by document_id, before the caller saves the receipt itself, and it looks up or
 * inserts the shop. JSON errors are printed and swallowed, so callers get partial results rather
 * than exceptions.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.util.Log;

import com.bellebex.kwitki.data.Image;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.data.Shop;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwitkiParser {

	/**
	 * Builds a Receipt from one document object, copying each field only when its key is present.
	 * A JSONException thrown partway stops the remaining reads, and the partly filled receipt is
	 * still returned, without is_done set.
	 */
	public static Receipt parseKwitek(JSONObject kwitek, Context context,MySQLiteHelper database) {
		Receipt receipt = new Receipt();
		try {
			
			if(kwitek.has("21"))
			receipt.setPrice(kwitek.optDouble("21"));
			
			if(kwitek.has("description"))
			receipt.setNote(kwitek.optString("description"));
			
			
			// Child rows are stored only when the document carries an id, because thumbnails, tags
			// and products are linked to the receipt through it; without an id the receipt id
			// stays unset.
			if (kwitek.has("document_id")) {
				receipt.setId(kwitek.getLong("document_id"));
				if (kwitek.has("thumbs")) {
					try {
						parseImage(kwitek.getJSONArray("thumbs"), kwitek.getLong("document_id"), database);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null or non-array "tags" or "positions" is skipped, and the fields below are
				// still read.
				if (kwitek.optJSONArray("tags") != null) {
					parseReceiptTag(kwitek.optJSONArray("tags"), receipt.getId(), database);
				}
				if (kwitek.optJSONArray("positions") != null) {
					parseProduct(kwitek.optJSONArray("positions"), database,receipt.getId());
				}
			}

			if(kwitek.has("name"))
				receipt.setName(kwitek.optString("name"));
			
			if(kwitek.has("type")){
				String type=kwitek.getString("type");
				int correctType=0;
				// The server may send the text "null" here; that value gives category 0, while for
				// example "3" gives 3.
				if(type!=null && !type.equals("null")){
				correctType = Integer.valueOf(type);
				}
				receipt.setCategoryid(correctType);
			}

			if(kwitek.has("15")){
				// With org.json, JSONObject.NULL.equals(null) is true, so this branch catches an
				// explicit JSON null and falls back to the upload date; any other value is stored
				// as the receipt date.
				if(kwitek.opt("15").equals(null)){
						if(kwitek.has("uploaded_date")){
						receipt.setUpload_date(kwitek.optString("uploaded_date"));
						}
				}else{
					receipt.setData(kwitek.optString("15"));
				}
			}
			
			if(kwitek.has("warranty")){
				receipt.setWarranty(kwitek.optString("warranty"));
			}
			
			if(kwitek.has("warranty_date")){
				receipt.setWarrantydate(kwitek.optString("warranty_date"));
			}

			receipt.setId_user(User.getCurrentUserId(context));
			
			if(kwitek.has("file")){
				receipt.setFile(kwitek.optString("file"));
			}
			
			if(kwitek.has("pos_1")){
				receipt.setPos_header(kwitek.optString("pos_1"));
			}
			
			// The shop is resolved to a stored row, so both its name and its database id land on
			// the receipt.
			if(kwitek.has("50")){
				Shop shop = parseShop(kwitek.optString("50"),database);
				receipt.setShop_name(shop.getName());
				receipt.setIdshop(shop.getId_shop());
			}
			
			if(kwitek.has("file_no_compression"))
				receipt.setFileNoCompression(kwitek.optString("file_no_compression"));
			
			if(kwitek.has("processing_quality"))
				receipt.setProcessing_quality(kwitek.optLong("processing_quality"));
			
			if(kwitek.has("processing_time"))
				receipt.setTime_processing(kwitek.optLong("processing_time"));
			
			// Reached only when no JSONException occurred above; parseDocListFromCheckStatus may
			// overwrite this value with the server status.
			receipt.setIs_done(1l);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return receipt;
	}

	/**
	 * Upserts each position as a Product tied to documentId; a malformed element is logged and
	 * skipped, and the remaining elements are still stored.
	 */
	public static void parseProduct(JSONArray prod , MySQLiteHelper database,long documentId) {

		for (int i = 0; i < prod.length(); i++) {
			try {

				JSONObject singleprod = prod.getJSONObject(i);
				Product product = new Product();

				if(singleprod.has("1"))
				product.setName(singleprod.getString("1"));
				
				product.setId_receipt(documentId);
				
				if(singleprod.has("8"))
				product.setPrice(singleprod.optDouble("8"));
				
				if(singleprod.has("2"))
				product.setAmount(singleprod.optLong("2"));
				
				if(singleprod.has("position_lp"))
					product.setPosition_lp(singleprod.optLong("position_lp"));

				database.insertOrUpdateProduct(product);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Each array element is cast to a String URL and passed to insertImageThumbIfNotExists.
	 */
	public static void parseImage(JSONArray image,long documentId,MySQLiteHelper database) {

		for (int i = 0; i < image.length(); i++) {
			Image im = new Image();
			try {
				im.setUrl((String) image.get(i));
				im.setId_receipt(documentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			database.insertImageThumbIfNotExists(im);
		}

	}

	public static Shop parseShop(String name,MySQLiteHelper database ){
		Shop shop = new Shop() ;

		shop.setName(name);
		Shop tmpshop;
		// optString turns a JSON null into the text "null", so that text and the empty string both
		// count as no name; only a real name goes through insertAndReturnOrReturnShop.
		if( (shop.getName() != null) && !"".equals(shop.getName()) && !"null".equals(shop.getName()) ){
		 tmpshop=database.insertAndReturnOrReturnShop(shop);
		}else{
	     tmpshop=database.insertShop(shop);
		}	
		return tmpshop;

	}
	
	/**
	 * Adds each tag object as a ReceiptTag of documentId unless the database reports that it is
	 * already on that receipt; "nazwa" supplies the tag name and "id" its id.
	 */
	public static void parseReceiptTag(JSONArray tag,long documentId,MySQLiteHelper database){

		for (int i = 0; i < tag.length(); i++) {
			try {
				JSONObject temptag = tag.getJSONObject(i);
				ReceiptTag receipttag = new ReceiptTag();
				receipttag.setId_receipt(documentId);
				if(temptag.has("nazwa"))
				receipttag.setName_tag(temptag.getString("nazwa"));
				
				if(temptag.has("id"))
				receipttag.setId_receip_tag(temptag.optLong("id"));
				if (!database.checkIfExistsTagInReceipt(receipttag)) {
					database.insertReceiptTag(receipttag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stores each name from a flat array of strings, skipping names already in the tag table.
	 */
	public static void parseTag(JSONArray tag,MySQLiteHelper database){

		for (int i = 0; i < tag.length(); i++) {
			String name;
			name = tag.optString(i);
			Tag tags=new Tag();
			tags.setName(name);
			if (!database.checkIfTagExists(name)) {
				database.insertTag(tags);
			}

		}
	}
	
	

	/**
	 * Expects "body" to be an array whose third element (index 2) is the array of documents; a
	 * response without it writes nothing.
	 */
	public static void parseDocListJson(String jsonDoc,Context context,MySQLiteHelper database) {
		try {
			if(jsonDoc!=null){
		
					JSONObject json = new JSONObject(jsonDoc);
					if (json.has("body")) {
						JSONArray bodyJsonObj = json.getJSONArray("body");
						if(bodyJsonObj.optJSONArray(2)!=null){
						JSONArray objectArr = bodyJsonObj.getJSONArray(2);
							for (int i = 0; i < objectArr.length(); i++) {
								JSONObject kwitek = objectArr.getJSONObject(i);
								Receipt tempRece = KwitkiParser.parseKwitek(kwitek,context,database);
								// Every receipt from this list is flagged as manually edited
								// before the upsert.
								tempRece.setIs_manually_edited(1L);
								database.insertOrUpdateReceipt(tempRece);
							}
						}
					}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a response whose "body" is one document object rather than an array; unlike the list
	 * parsers, it leaves the manually-edited flag untouched.
	 */
	public static void parseSingleDocument(String jsonDoc,Context context,MySQLiteHelper database){
		    if(jsonDoc!=null)
			try {
			JSONObject json = new JSONObject(jsonDoc);
			Log.i("parseSingleDOc","single doc "+ json.toString());
			if(json.has("body")){
				JSONObject jsonObject = json.getJSONObject("body");
					Receipt tempRece = KwitkiParser.parseKwitek(jsonObject,context,database);
					database.insertOrUpdateReceipt(tempRece);
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each body entry wraps a document in "doc_info" and may carry a "status"; the result is true
	 * if at least one entry reports Constants.DOCUMENT_PROCESSING_COMPLETE. A parse failure
	 * partway returns what was found so far, with earlier entries already saved.
	 */
	public static boolean parseDocListFromCheckStatus(String jsonDoc,Context context,MySQLiteHelper database){
		boolean anyDocumentProcessed=false;
		
		try {
			if(jsonDoc!=null){
				JSONObject json = new JSONObject(jsonDoc);
				if (json.has("body")) {
					JSONArray bodyJsonObj = json.getJSONArray("body");
					for (int i = 0; i < bodyJsonObj.length(); i++) {
						JSONObject tempDoc = bodyJsonObj.getJSONObject(i);
						if(tempDoc.has("doc_info")){
							JSONObject temp=tempDoc.getJSONObject("doc_info");
							Receipt tempRece = KwitkiParser.parseKwitek(temp,context,database);
							if(tempDoc.has("status")){
								long status=tempDoc.getLong("status");
								if(status==Constants.DOCUMENT_PROCESSING_COMPLETE)
									anyDocumentProcessed=true;
								// The server status replaces the is_done value of 1 that
								// parseKwitek sets.
								tempRece.setIs_done(status);
							}
							tempRece.setIs_manually_edited(1L);
							
							database.insertOrUpdateReceipt(tempRece);
					}
				}
			  }
			}
	    } catch (JSONException e) {
		 e.printStackTrace();
		}
		return anyDocumentProcessed;
	}
	
	
	/**
	 * Tags are stored only when the response has a "code" other than Constants.NO_TAGS_IN_DB and
	 * also has a "body" array.
	 */
	public static void parseTagsList(String jsonDoc,Context context,MySQLiteHelper database){
		if(jsonDoc!=null)
		{
			try {
			JSONObject json = new JSONObject(jsonDoc);
			if(json.has("code"))
			{
				int code=json.getInt("code");
				if(code!=Constants.NO_TAGS_IN_DB && json.has("body")){
					parseTag(json.getJSONArray("body"), database);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
  }

}
