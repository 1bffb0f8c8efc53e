/*
 * Runs on the IntentService worker thread: onHandleIntent copies the token, user id, device status
 * and either one document id or a list of ids with matching upload item ids from the extras into
 * fields. For each document it can load, it calls prepareAndSendPhotoDocument, which clears that
 * document's notification and calls uploadFile. uploadFile builds a PDF with one page per photo
 * and, when the device status is true, sends it through ConnectionManager. It reports each outcome
 * with a broadcast on the "receiver_from_server" or "updateservice" action. Fields outlive a
 * single intent, so an extra missing from a later intent leaves the earlier value in place, except
 * photoDocumentId, which is reset each time.
 */
package com.bellebex.kwitki.tools;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KWUploadFileService extends IntentService {

	private String token, photoDocumentId;
	private ArrayList<String> photoDocumentsIds;

	
	NotificationManager mNotificationManager;
	/**
	 * Set by prepareAndSendPhotoDocument and cancelled again in onDestroy, so only the last
	 * document's notification id is cancelled there.
	 */
	int mNotificationId = 0;

	/**
	 * Stays -1 unless the intent carries it. It is echoed back as "undone_remove" when a single
	 * upload succeeds.
	 */
	long upload_item_id = -1;
	long idUser;
	/**
	 * Read in parallel with photoDocumentsIds: element i is the upload item for document i.
	 */
	private long[] uploadItemsIds;


	/**
	 * When false, uploadFile discards the built PDF and reports progress -2 without contacting the
	 * server.
	 */
	public boolean status_device= false;
	
	IntentFilter filter;
	Thread td;
	

	
	public KWUploadFileService() {
		super("KWUploadFileService");
	}
	
	
	/**
	 * Nothing is uploaded unless the token is non-empty. If a single id and an id list are both
	 * present, the single id wins and the list is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		
		if (intent.getExtras().containsKey( "EXTRA_K_TOKEN" )) {
			this.token = intent.getExtras().getString( "EXTRA_K_TOKEN" );
		}
		
		intent.getExtras().containsKey( "EXTRA_K_COMPANY_ID" );
		
		
		
		//pobieranie id dokumentu singleupload
		photoDocumentId = null;
		if (intent.getExtras().containsKey( "EXTRA_K_PHOTO_DOCUMENT_ID" )) {
			this.photoDocumentId = intent.getExtras().getString( "EXTRA_K_PHOTO_DOCUMENT_ID" );
		}
		
		//pobieranie id dokumentow multiupload
		if(intent.getExtras().containsKey( "EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY" ))
		{
			this.photoDocumentsIds= intent.getStringArrayListExtra("EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY");
		}
		
		//pobieranie id
		if(intent.getExtras().containsKey( "EXTRA_K_USER_ID"))
		{
			idUser= intent.getExtras().getLong("EXTRA_K_USER_ID");
		}
		
		if(intent.getExtras().containsKey("EXTRA_K_DEVICE_STATUS"))
			status_device = intent.getBooleanExtra("EXTRA_K_DEVICE_STATUS", false);
		
		if(intent.getExtras().containsKey("EXTRA_K_UPLOAD_UNDONE_ID"))
			upload_item_id = intent.getLongExtra("EXTRA_K_UPLOAD_UNDONE_ID", -1);

		if(intent.getExtras().containsKey("EXTRA_K_UPLOAD_UNDONE_IDS"))
			uploadItemsIds = intent.getLongArrayExtra("EXTRA_K_UPLOAD_UNDONE_IDS");

		
		
		// The single upload passes 1 as the notification offset, so its notification id is the
		// document's user id plus 1.
		if ((token!= null && token.length() > 0) && photoDocumentId != null ) {
			//upload single
			KWPhotoDocument photoDocument = KWPhotoDocument.loadPhotoDocumentWithId(this, photoDocumentId);

			if (photoDocument != null) {
				this.prepareAndSendPhotoDocument(photoDocument, upload_item_id, 1);
			}
			
		} else if ((token != null && token.length() > 0) && photoDocumentsIds != null && photoDocumentsIds.size() > 0) {
			

			// The loop index i picks the matching upload item id and the notification offset, so
			// the first listed document uses offset 0.
			for (int i = 0; i < photoDocumentsIds.size(); i++) {
				KWPhotoDocument photoDocument;
				photoDocument = KWPhotoDocument.loadPhotoDocumentWithId(this, photoDocumentsIds.get(i));
				
				if (photoDocument != null)
				{
					this.prepareAndSendPhotoDocument(photoDocument, uploadItemsIds[i], i);
				}
					
				else
				{
					
					// A document that cannot be loaded is reported as failed with an int value of
					// 0. Its temp copy and its upload-item row are then removed by document id.
					Intent intentError = new Intent("receiver_from_server");
					intentError.setAction("receiver_from_server");
					intentError.addCategory(Intent.CATEGORY_DEFAULT);	
					intentError.putExtra("message", this.getResources().getString(R.string.dialog_document_added_filed));
					intentError.putExtra("value", 0);
					this.sendBroadcast(intentError);
					
					KWPhotoDocument.deletePhotoDocumentFromTemp(this, photoDocumentsIds.get(i));
						
					MySQLiteHelper database =MySQLiteHelper.getInstance(this);
						
					database.deleteUploadItemByDocumentID(photoDocumentsIds.get(i));
				}
							
			}
			
		}
		
	}
	
	
	/**
	 * The notification id is the document's user id plus the offset i, truncated to int. For
	 * example, user 42 with i = 3 gives id 45.
	 */
	protected void prepareAndSendPhotoDocument( KWPhotoDocument photoDocument, long undone_id, int i) {
		
		 Intent notificationIntent = new Intent(this, KwitkiListViewActivity.class);
		 notificationIntent.setAction(Intent.ACTION_MAIN);
		 notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		 Long lmId = photoDocument.getUser_id() + i;
		 
		 mNotificationId= lmId.intValue();
		// Sets an ID for the notification
        
        
        mNotificationManager = (NotificationManager)
            	this.getSystemService(Context.NOTIFICATION_SERVICE);
         
        // Clears any notification already shown under this id before the upload starts.
        if (mNotificationManager != null) {
            // Cancels the previous notification
            mNotificationManager.cancel(mNotificationId);
        }
		 

		this.uploadFile(photoDocument, undone_id);
	}
	
	/**
	 * Returns true whenever the server replied, whatever code it sent. It returns false when the
	 * PDF is missing, the device status is false or no reply came.
	 */
	protected boolean uploadFile( KWPhotoDocument photoDocument, long undone_id ) {
		
		Log.i("KwitkiFIX", "uploadFileStart");

		Document pdfDocument = new Document();
		// The PDF is named after the local document id. The first photo's path is kept so it can
		// later be moved into place as the thumbnail.
		String filename="kwDocument_"+photoDocument.getDocument_id()+".pdf";
		String filenameThumb = photoDocument.getPhotos(0);

	    // inJustDecodeBounds reads only the dimensions, so the first page takes the first photo's
	    // size without loading its pixels. A 1200x1600 photo gives a 1200x1600 page.
	    BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoDocument.getPhotos(0), options);		
		 
		pdfDocument.setPageSize(new Rectangle(options.outWidth, options.outHeight));
		pdfDocument.setMargins(0, 0, 0, 0);
		
	    
		try {
			// The writer must be attached before open(). A failure here is only printed, and it
			// leaves no file for the exists check below.
			PdfWriter.getInstance(pdfDocument, new FileOutputStream(Tools.getFilesPdfDirectoryPath() + filename));
	    	pdfDocument.open();
			} 
		catch (Exception e) {
    		e.printStackTrace();
		}
		
		// Page size in the PDF document takes effect on the next new page, so each pass sizes the
		// following page from the next photo (i+1). The last photo uses its own size because there
		// is no next page. A page that can't be added fails the whole PDF.
		boolean allPagesAdded = true;
		for( int i = 0; i < photoDocument.getSize(); i++ ) 
		{
		    String photopath = photoDocument.getPhotos(i);
		    String nextPhotopath;
		    if(i<photoDocument.getSize()-1)
		    {
		    	nextPhotopath = photoDocument.getPhotos(i+1);
		    	}
		    else
		    {
		    	nextPhotopath= photopath;
		    }
		    File nextImgFile = new File(nextPhotopath);
		    File imgFile = new  File(photopath);
		    	    
		    try {
		    	    // imgnext is loaded only to size the following page. For photos A, B, C, page
		    	    // A is sized in advance, A's pass sets B's size, B's pass sets C's size, and
		    	    // C's pass reuses C.
		    	    Image imgnext = Image.getInstance(nextImgFile.getPath());
		    		Image image = Image.getInstance(imgFile.getPath());
		    		image.setDpi(300, 300);
		    		// the page size set here applies to the page after this image
		    		 pdfDocument.setPageSize(new Rectangle(imgnext.getWidth(),imgnext.getHeight()));
		    		 pdfDocument.setMargins(0, 0, 0, 0);
		    		 pdfDocument.add(image);
					} 
		    catch (Exception e) {
				e.printStackTrace();
				allPagesAdded = false;
		    }
		    
		    
	          }

		// close() writes out the finished PDF, so it must run before the file is checked, sent or
		// deleted.
		pdfDocument.close();
	    File thumbFile = new File(filenameThumb);
	    File file = new File(Tools.getFilesPdfDirectoryPath() + filename);
		if (!allPagesAdded)
			file.delete();
		
		// The file is missing when PdfWriter or open() failed above, because the exception is only
		// printed, or when a page failed.
		if (file.exists()) {
			
			if (status_device) {
				Log.i("KwitkiFIX", "status device ok");
				// message is the raw JSON reply; null means no reply came back.
				String message = ConnectionManager.sendFile(this, file, token, idUser, photoDocument.getDocument_id());
				
				if (message != null) {
					

					// If parsing fails, a failure broadcast goes out and code stays 0 for the
					// checks below.
					int code = 0;
					long id_added = 0L;
					
					try {
					
						JSONObject jsonObj = new JSONObject(message);
					    code = jsonObj.getInt("code");
					    id_added = jsonObj.getLong("body");
					} catch (JSONException e) {

						Intent intent = new Intent("receiver_from_server");
						intent.setAction("receiver_from_server");
						intent.addCategory(Intent.CATEGORY_DEFAULT);	
						intent.putExtra("message", this.getResources().getString(R.string.dialog_document_added_filed));
						intent.putExtra("value", 0);
						this.sendBroadcast(intent);
						e.printStackTrace();
					}
					
					Intent intent = new Intent("receiver_from_server");
					intent.setAction("receiver_from_server");
					intent.addCategory(Intent.CATEGORY_DEFAULT);	
					
					// On success, the PDF and the thumbnail are renamed to the server-assigned id.
					// The broadcast then carries that id, the new paths and the undone id before
					// the local document is removed.
					if (code == Constants.SUCCESS) {
						
						// successfull
						// check appsflyer first photo uploaded
						User.checkAndReportUserFirstPhoto(getApplicationContext());

				       
			            Log.i("DocumentUpload", " document upload appsflyera");
			            AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "document upload", "");
						
						// With id_added 5817, the files become 5817.pdf in the PDF directory and
						// 5817.png in the thumbs directory, whatever the photo's own format.
						String filenamePath = Tools.getFilesPdfDirectoryPath() + String.valueOf(id_added) + ".pdf";
						String filenameThumbPath = Tools.getFilesThumbsDirectoryPath() + String.valueOf(id_added) + ".png";

						File destinationThumbFile = new File(filenameThumbPath);
						File destinationFile = new File(filenamePath);
						
						file.renameTo(destinationFile);
						
						thumbFile.renameTo(destinationThumbFile);
						
						intent.putExtra("message", this.getResources().getString(R.string.dialog_document_added_success));
						intent.putExtra("value", id_added);
						intent.putExtra("undone_remove", undone_id);
						intent.putExtra("file_path", filenamePath);
						intent.putExtra("file_thumb_path", filenameThumbPath);
						
						photoDocument.removeDocument(this.getApplicationContext());

						
					} else if(code!=Constants.RESPONSE_TOKEN_EXPIRED){
						
						intent.putExtra("message", this.getResources().getString(R.string.dialog_document_added_filed));
						intent.putExtra("value", -1L);
						
						photoDocument.removeFileonly(this.getApplicationContext());
						
					}
					
					
					this.sendBroadcast(intent);
					
					return true;
				} else {
	
	
					// With no reply, progress -2 is reported for this document id, the service is
					// stopped and the PDF is deleted.
					Intent intentupdate = new Intent();
		  			intentupdate.setAction("updateservice");
		  			intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
		  			intentupdate.putExtra("document_id", photoDocument.getDocument_id());
		  			intentupdate.putExtra("value_progress", -2);
		  			this.sendBroadcast(intentupdate);
		  			this.stopSelf(); 

		  			file.delete();
	
					return false;
				}
				
			} else if (!status_device) {
				
				// Same report as a missing reply, but without a document_id extra.
				Intent intentupdate = new Intent();
	  			intentupdate.setAction("updateservice");
	  			intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
	  			intentupdate.putExtra("value_progress", -2);
	  			this.sendBroadcast(intentupdate);
	  			this.stopSelf(); 

	  			file.delete();


				return false;
			}
		} else if (!file.exists()) {
			
			
			// Covers a writer or page failure: a failure is reported with -1L and the service
			// stops.
			Intent intent = new Intent("receiver_from_server");
			intent.setAction("receiver_from_server");
			intent.addCategory(Intent.CATEGORY_DEFAULT);	
			intent.putExtra("message", this.getResources().getString(R.string.dialog_document_added_filed));
			intent.putExtra("value", -1L);
			this.sendBroadcast(intent);
			
			this.stopSelf(); 
		
			return false;
					
		}
		
	
		
		return false;
	}
	
	
	/**
	 * If no intent reached prepareAndSendPhotoDocument, the manager is fetched here, and the id
	 * still holds its starting value of 0.
	 */
	@Override
	public void onDestroy() {

        if (mNotificationManager != null) {
            // Cancels the ongoing notification
            mNotificationManager.cancel(mNotificationId);
        } else {

        	mNotificationManager = (NotificationManager)
	            	this.getSystemService(Context.NOTIFICATION_SERVICE);
        	
        	// Cancels the ongoing notification
        	mNotificationManager.cancel(mNotificationId);

        }

		super.onDestroy();
	}
	

}
