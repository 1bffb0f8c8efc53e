/*
 * Shows the photos of one multi-page document as swipeable pages. It lets the user add, retake or
 * delete pages, exit and discard the document, email the photos, or hand the document to an upload
 * service. onCreate resolves the document, then initViewsSetOnClickListeners wires the views;
 * every button except send asks first through showConfirmDialog. Shared state is the document, the
 * zero-based index of the shown page, and the path and bitmap of the shown photo. loadPreviewPhoto
 * owns the bitmap, recycling the old one before decoding the next, and onPause releases it. Adding
 * or retaking goes through showOptionDialog to KWPhotoPreview, and this activity finishes.
 */
package com.bellebex.kwitki.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.UploadItem;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.imageProcessing.KWImageProcessingAndroid;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.tools.BitmapLoader;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KWUploadFileService;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;
import java.util.ArrayList;

public class KWCroppedDocumentActivity extends KwitkiActivity {
	/**
	 * Extra key for the path of a new photo; read only when the document id in the extras loads no
	 * stored document.
	 */
	public  static final String 	PHOTO_PATH = "PHOTO_PATH";
	/**
	 * Action codes passed to showConfirmDialog as buttonId and switched on when the user confirms;
	 * they only need to be distinct.
	 */
	private static final int 		DELETE = 0;
	private static final int 		RETAKE = 1;
	private static final int 		ADD = 2;
	private static final int 		SEND = 3;
	private static final int 		EXIT = 4;
	private static final int 		SEND_MAIL = 5;
	/**
	 * Fling limits in pixels and pixels per second: horizontal travel must exceed 120, vertical
	 * drift must stay within 250, and horizontal speed must exceed 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Bitmap currently shown in photoPreview; replaced in loadPreviewPhoto and recycled in
	 * onPause.
	 */
	private Bitmap photoBMP;
	private ImageView photoPreview;
	private Button send, add, retake, delete;
	private TextView fileNumberTV;
	GestureDetector gestureDetector;
	private String photoPath;
	/**
	 * Path most recently passed to loadPreviewPhoto; onResume decodes it again because onPause
	 * recycled the bitmap.
	 */
	private String lastPathPhoto;
	private KWPhotoDocument photoDocument;
	private ProgressBar pictureProgressingBar;
	/**
	 * Zero-based index of the shown photo; -1 when the document is empty, so the label reads 0/0.
	 */
	private int 					currentPhotoDocumentPage = 0;

	/**
	 * With an id extra it loads that document, or, if none is stored, creates a new one under a
	 * freshly saved temp id holding the PHOTO_PATH photo. Without the extra it takes the
	 * unprepared document from the database. Whatever branch ran, the assignment after them leaves
	 * the index at size - 1, the last photo; e.g. three photos give index 2 and the label 3/3.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropped_document);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("BUNDLE_PHOTO_DOCUMENT_ID")) {
			String photoDocumentId = bundle.getString("BUNDLE_PHOTO_DOCUMENT_ID");
			this.photoDocument = KWPhotoDocument.loadPhotoDocumentWithId(this, photoDocumentId);
			if (this.photoDocument == null) {
				String doc_id = Tools.saveTempReceiptIDToSharedPreferences(this);
				photoPath = bundle.getString(PHOTO_PATH);
				this.photoDocument = new KWPhotoDocument(doc_id, User.getCurrentUserId(this), bundle.getString(PHOTO_PATH));
			} else {
				// photoPath is still unset at this point of onCreate, so the shown photo becomes
				// the document's last one.
				if (photoPath == null || photoPath.length() < 1)
					photoPath = photoDocument.getLastPhoto();
				if (this.photoDocument.getSize() > 0)
				{
					this.currentPhotoDocumentPage = this.photoDocument.getSize() - 1; 
				}
			}
		}else
		{
			MySQLiteHelper database = MySQLiteHelper.getInstance(this.getApplicationContext());
			this.photoDocument = database.getUnPreparedDocuments(); 
			photoPath = this.photoDocument.getLastPhoto();
		}
		this.currentPhotoDocumentPage = this.photoDocument.getSize() - 1;

		// Must come after the document is resolved, because it loads the preview and reads the
		// document size for the label.
		initViewsSetOnClickListeners();

	}

	/**
	 * Passes the document id and the option (1 or 0 from showOptionDialog) to KWPhotoPreview, then
	 * finishes this activity. CLEAR_TOP removes any activities above an existing KWPhotoPreview in
	 * the task.
	 */
	public void takeImage(int option) {
		Intent photoPreviewIntent = new Intent(this, KWPhotoPreview.class);
		photoPreviewIntent.putExtra("BUNDLE_PHOTO_DOCUMENT_ID", photoDocument.getDocument_id());
		photoPreviewIntent.putExtra("KWImageOption", option);
		photoPreviewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(photoPreviewIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViewsSetOnClickListeners() {
		photoPreview = (ImageView) findViewById(R.id.preview_photo_imageView);

		if (photoPath != null && photoPath.length() > 0)
			loadPreviewPhoto(photoPath);

		gestureDetector = new GestureDetector(this, new GestureListener());
		// Every touch on the preview goes to the detector; GestureListener.onDown returning true
		// is what lets it go on to report flings.
		photoPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		fileNumberTV = (TextView) findViewById(R.id.file_number_tv);
		// send and retake are not found yet, so only the label is set here; their enabled state is
		// first applied by the call in onResume.
		updatePageNumberTextView();

		send = (Button) findViewById(R.id.preview_send_button);
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		send.setTypeface(font);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing when the document has no photos. Otherwise it stores an upload
				// item, clears the saved temp id, broadcasts a zero progress and starts
				// KWUploadFileService. The service gets the document id, token, user id, online
				// status and the upload item's id.
				if (photoDocument != null && photoDocument.getSize() > 0) {
					User user = User.getCurrentUserFromSharedPreferences(KWCroppedDocumentActivity.this);
					MySQLiteHelper database = MySQLiteHelper.getInstance(getApplicationContext());
					if (user.getIs_registered() == Constants.USER_REGISTERED)
					{
						UploadItem item = new UploadItem();
						item.setId_user(user.getId_user());
						item.setId_temp_document(photoDocument.getDocument_id());
						// The upload id sent to the service is read from the item this returns, so
						// the reassignment is needed.
						item = database.createUploadItemWithoutKnownId(item);

						// Read before the service starts; zero sends the user to the list screen
						// with the uploading flag instead of simply finishing.
						int cnt = database.getCountReceiptsForUserById(user.getId_user());

						boolean status = Tools.isDeviceOnline(KWCroppedDocumentActivity.this);
						Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

						Intent uploadFileService = new Intent(KWCroppedDocumentActivity.this, KWUploadFileService.class);
						uploadFileService.putExtra("EXTRA_K_PHOTO_DOCUMENT_ID", photoDocument.getDocument_id());
						uploadFileService.putExtra("EXTRA_K_TOKEN", user.getToken());
						uploadFileService.putExtra("EXTRA_K_USER_ID", user.getId_user());
						uploadFileService.putExtra("EXTRA_K_DEVICE_STATUS", status);
						uploadFileService.putExtra("EXTRA_K_UPLOAD_UNDONE_ID", item.getId_upload());

						Intent intentupdate = new Intent();
						intentupdate.setAction("updateservice");
						intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
						intentupdate.putExtra("value_progress", 0);
						sendBroadcast(intentupdate);

						startService(uploadFileService);

						// Only registered users get the document marked finished and saved at this
						// step.
						photoDocument.setIs_finished(1);
						database.updateTempPicturesForDocumentId(photoDocument);
						Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

						if (cnt > 0)
							finish();
						else
						{
							Intent listintent = new Intent(KWCroppedDocumentActivity.this , KwitkiListViewActivity.class); 
							listintent.putExtra("uploading", true);
							startActivity(listintent);
							finish();
						}
					}
					else
					{
						// Unregistered users always go to the list screen, without the uploading
						// flag, and the document is not marked finished here.
						UploadItem item = new UploadItem();
						item.setId_user(user.getId_user());
						item.setId_temp_document(photoDocument.getDocument_id());
						item = database.createUploadItemWithoutKnownId(item);

						boolean status = Tools.isDeviceOnline(KWCroppedDocumentActivity.this);
						Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

						Intent uploadFileService = new Intent(KWCroppedDocumentActivity.this, KWUploadFileService.class);
						uploadFileService.putExtra("EXTRA_K_PHOTO_DOCUMENT_ID", photoDocument.getDocument_id());
						uploadFileService.putExtra("EXTRA_K_TOKEN", user.getToken());
						uploadFileService.putExtra("EXTRA_K_USER_ID", user.getId_user());
						uploadFileService.putExtra("EXTRA_K_DEVICE_STATUS", status);
						uploadFileService.putExtra("EXTRA_K_UPLOAD_UNDONE_ID", item.getId_upload());

						Intent intentupdate = new Intent();
						intentupdate.setAction("updateservice");
						intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
						intentupdate.putExtra("value_progress", 0);
						sendBroadcast(intentupdate);

						startService(uploadFileService);
						Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);
						Intent listintent = new Intent(KWCroppedDocumentActivity.this , KwitkiListViewActivity.class); 
						startActivity(listintent);
						finish(); 
					}
				}
			}

		});

		add = (Button) findViewById(R.id.preview_add_button);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showConfirmDialog(ADD, R.string.confirm_add);
			}
		});

		retake = (Button) findViewById(R.id.preview_retake_button);
		retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showConfirmDialog(RETAKE, R.string.confirm_retake);
			}
		});

		// With photos the button offers to delete the shown page; with none it offers to exit and
		// discard the whole document.
		delete = (Button) findViewById(R.id.preview_remove_button);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (photoDocument != null && photoDocument.getSize() > 0) {
					showConfirmDialog(DELETE, R.string.confirm_delete);
				} else {
					showConfirmDialog(EXIT, R.string.confirm_exit);
				}
			}
		});

		pictureProgressingBar = (ProgressBar) findViewById(R.id.progressing);
		pictureProgressingBar.setVisibility(View.GONE);

		ImageButton sendEmailButton = (ImageButton) findViewById(R.id.sendReceiptButton);

		sendEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showConfirmDialog(SEND_MAIL, R.string.confirm_send_mail);
			}
		});
	}


	
	/**
	 * Refreshes the label and the send and retake states. It also decodes the last shown path
	 * again, since onPause recycled the bitmap; a null path means nothing was ever shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updatePageNumberTextView();

		if (lastPathPhoto != null)
			loadPreviewPhoto(lastPathPhoto);
		if (photoDocument != null)
		{
			photoDocument.getSize();
		}
	}
	
	
	@Override
	protected void onPause() {
		// The view is cleared before recycling so the ImageView never draws a recycled bitmap.
		if (photoBMP != null) {
			photoPreview.setImageBitmap(null);
			photoBMP.recycle();
			photoBMP = null;
		}
		super.onPause();
	}

	// asks for confirmation, then runs the action of the given button
	public void showConfirmDialog(final int buttonId, int message) {
		final KWCroppedDocumentActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Uwaga");
		builder.setMessage(getString(message));

		// The chosen action runs only on the positive button; the negative button just cancels,
		// leaving the document unchanged.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (buttonId) {
				// Takes the shown photo out of the document, moves the index back, refreshes the
				// label and opens the source dialog so another photo can be taken.
				case RETAKE:
					if (photoDocument.getSize() > 0) {
						photoDocument.removePhoto(photoPath, activity);
						currentPhotoDocumentPage--;
					}
					updatePageNumberTextView();
					photoDocument.removePhoto(photoPath, activity);
					showOptionDialog();
					break;
				// Only opens the source dialog; the document is not changed here.
				case ADD:
					showOptionDialog();
					break;
				// With several photos the index stays put so the following photo takes its place,
				// unless the last page was deleted. E.g. deleting page 3 of 3 leaves size 2; index
				// 2 >= 2 drops to 1 and 2/2 is shown. Deleting the only photo shows the logo and
				// sets the index to -1, so the label reads 0/0 and send and retake are disabled.
				case DELETE:
					if (photoDocument.getSize() > 1) {
						photoDocument.removePhoto(photoPath, activity);
						if (currentPhotoDocumentPage >= photoDocument.getSize()) {
							currentPhotoDocumentPage--;
						}
						photoPath = photoDocument.getPhotos(currentPhotoDocumentPage);
						loadPreviewPhoto(photoPath);
					} else {
						photoDocument.removePhoto(photoPath, activity);
						photoPath = "";
						photoPreview.setImageResource(R.drawable.logo);
						currentPhotoDocumentPage = -1;
					}
					updatePageNumberTextView();
					dialog.cancel();
					break;
				case EXIT:
					// Discards the whole document, then closes the screen.
					photoDocument.removeDocument(activity);
					finish();
					break;
				case SEND_MAIL:

					// Attaches only photo files that still exist on disk. Subject and body use the
					// single-receipt strings unless more than one file is attached. The empty
					// subject set first is overwritten before the chooser opens.
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					final ArrayList<Uri> uris = new ArrayList<>();
					for (int i = 0; i < photoDocument.getSize(); i++) {
						File file = new File(photoDocument.getPhotos(i));
						if (file.exists())
							uris.add(Uri.fromFile(file));
					}
					String title = getString(R.string.email_title_no_shop_name);
					String text = getString(R.string.email_text_1_without_price) + getString(R.string.email_text_2);
					if (uris.size() > 1) {
						title = getString(R.string.email_title_more_then_one);
						text = getString(R.string.email_text_more_then_one);
					}
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
					emailIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(emailIntent, KWCroppedDocumentActivity.this.getResources().getString(R.string.pick_email_app)));
					break;
				case SEND:
					// Same steps as the send button, except no progress is broadcast, the document
					// is not marked finished, and the receipt count is read after the service
					// starts.
					if (photoDocument != null && photoDocument.getSize() > 0) {

						User user = User.getCurrentUserFromSharedPreferences(KWCroppedDocumentActivity.this);
						MySQLiteHelper database = MySQLiteHelper.getInstance(getApplicationContext());
						if (user.getIs_registered() == Constants.USER_REGISTERED)
						{
							UploadItem item = new UploadItem();
							item.setId_user(user.getId_user());
							item.setId_temp_document(photoDocument.getDocument_id());
							item = database.createUploadItemWithoutKnownId(item);

							boolean status = Tools.isDeviceOnline(KWCroppedDocumentActivity.this);
							Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

							Intent uploadFileService = new Intent(KWCroppedDocumentActivity.this, KWUploadFileService.class);
							uploadFileService.putExtra("EXTRA_K_PHOTO_DOCUMENT_ID", photoDocument.getDocument_id());
							uploadFileService.putExtra("EXTRA_K_TOKEN", user.getToken());
							uploadFileService.putExtra("EXTRA_K_USER_ID", user.getId_user());
							uploadFileService.putExtra("EXTRA_K_DEVICE_STATUS", status);
							uploadFileService.putExtra("EXTRA_K_UPLOAD_UNDONE_ID", item.getId_upload());
							startService(uploadFileService);
							Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

							int cnt = database.getCountReceiptsForUserById(user.getId_user());

							if (cnt > 0)
								finish();
							else
							{
								Intent listintent = new Intent(KWCroppedDocumentActivity.this , KwitkiListViewActivity.class); 
								startActivity(listintent);
								finish();
							}
						}
						else
						{
							UploadItem item = new UploadItem();
							item.setId_user(user.getId_user());
							item.setId_temp_document(photoDocument.getDocument_id());
							item = database.createUploadItemWithoutKnownId(item);

							boolean status = Tools.isDeviceOnline(KWCroppedDocumentActivity.this);
							Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);

							Intent uploadFileService = new Intent(KWCroppedDocumentActivity.this, KWUploadFileService.class);
							uploadFileService.putExtra("EXTRA_K_PHOTO_DOCUMENT_ID", photoDocument.getDocument_id());
							uploadFileService.putExtra("EXTRA_K_TOKEN", user.getToken());
							uploadFileService.putExtra("EXTRA_K_USER_ID", user.getId_user());
							uploadFileService.putExtra("EXTRA_K_DEVICE_STATUS", status);
							uploadFileService.putExtra("EXTRA_K_UPLOAD_UNDONE_ID", item.getId_upload());
							startService(uploadFileService);
							Tools.clearTempReceiptIDfromSharedPreferences(KWCroppedDocumentActivity.this);
							
							Intent listintent = new Intent(KWCroppedDocumentActivity.this , KwitkiListViewActivity.class); 
							startActivity(listintent);
							finish(); 
						}
					} else {
						// Shown when the document has no photos to send.
						AlertDialog alertDialog = new AlertDialog.Builder(KWCroppedDocumentActivity.this).create();
						alertDialog.setTitle("title");
						alertDialog.setMessage("content");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
					}
					break;
				default:
					dialog.cancel();
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * onDown returns true to claim each gesture, otherwise the detector would not go on to report
	 * onFling.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Vertical drift over 250 px cancels the fling. A leftward travel of more than 120 px
			// at over 200 px/s shows the next page, and a rightward one shows the previous; e.g. x
			// 400 to 250 is 150 px leftward. Any exception is swallowed, and false is always
			// returned.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					showNextPhoto();
				}

				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					showPreviousPhoto();
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	void showNextPhoto() {
		// Stops at the last page: with size 3 and index 2, 3 < 3 fails and nothing changes.
		if (photoDocument != null && currentPhotoDocumentPage + 1 < photoDocument.getSize()) {
			currentPhotoDocumentPage++;
			photoPath = photoDocument.getPhotos(currentPhotoDocumentPage);
			if (photoPath != null && photoPath.length() > 0)
				loadPreviewPhoto(photoPath);
			updatePageNumberTextView();
		}
	}

	void showPreviousPhoto() {
		// Stops at the first page: index 0 gives -1 >= 0, which fails.
		if (photoDocument != null && currentPhotoDocumentPage - 1 >= 0) {
			currentPhotoDocumentPage--;
			photoPath = photoDocument.getPhotos(currentPhotoDocumentPage);
			if (photoPath != null && photoPath.length() > 0)
				loadPreviewPhoto(photoPath);
			updatePageNumberTextView();
		}
	}

	void updatePageNumberTextView() {
		// The label is one-based over the size; index 0 of 3 reads 1/3, and index -1 of 0 reads
		// 0/0.
		if (fileNumberTV != null)
			fileNumberTV.setText((currentPhotoDocumentPage + 1) + "/" + photoDocument.getSize());
		// Send and retake are enabled only when there is at least one photo; with none the preview
		// shows the logo instead.
		if (photoDocument != null && photoDocument.getSize() >= 1) {

			if (send != null) {
				send.setEnabled(true);
			}

			if (retake != null) {
				retake.setEnabled(true);
			}
		} else {
			if (send != null) {
				send.setEnabled(false);
			}

			if (retake != null) {
				retake.setEnabled(false);
			}
			photoPreview.setImageResource(R.drawable.logo);
		}
	}

	void loadPreviewPhoto(String path) {
		// Stored first so onResume can decode the same path again.
		lastPathPhoto = path;
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Point imageSize = KWImageProcessingAndroid.getImageSize(path);

		// Uses the larger of the screen-to-image ratios so the image covers the screen. E.g. a
		// 1080x1920 screen and a 3000x4000 photo give 0.36 and 0.48; 0.48 yields 1440x1920, under
		// the cap.
		float proportionsW = (float) width / imageSize.x;
		float proportionsH = (float) height / imageSize.y;
		float proportions = proportionsW;
		if (proportionsH > proportionsW)
			proportions = proportionsH;
		int desiredWidth = (int) (imageSize.x * proportions);
		int desiredHeight = (int) (imageSize.y * proportions);

		// keep the decoded bitmap within the maximum texture size
		final float MAX_SIZE = 2048;
		float scale = 1;
		// E.g. 4096x3072 gives scale 2 and becomes 2048x1536.
		if (desiredWidth > MAX_SIZE) {
			scale = desiredWidth / MAX_SIZE;
			desiredWidth /= scale;
			desiredHeight /= scale;
		}
		if (desiredHeight > MAX_SIZE) {
			// Multiplies back by any width scale, then divides both sides by height / 2048. E.g.
			// with no width scale, 1500x3000 gives scale about 1.46 and becomes about 1024x2048.
			desiredWidth *= scale;
			desiredHeight *= scale;
			scale = desiredHeight / MAX_SIZE;
			desiredWidth /= scale;
			desiredHeight /= scale;
		}

		// The old bitmap is detached and recycled before the new decode, so only one preview
		// bitmap is held at a time.
		if (photoBMP != null) {
			photoPreview.setImageBitmap(null);
			photoBMP.recycle();
			photoBMP = null;
		}

		photoBMP = BitmapLoader.loadBitmap(path, desiredWidth, desiredHeight);
		photoPreview.setImageBitmap(photoBMP);
	}

	@Override
	public void onBackPressed() {
		showConfirmDialog(EXIT, R.string.confirm_exit);
	    return ;
	}

	private void showOptionDialog() {
		final Dialog dialog;
		dialog = new Dialog(this);
		// The title feature is requested before the content is set. The window is widened to full
		// width only after show().
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.kwitki_add_dialog);
		dialog.show();

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The cancel button only dismisses. The other two call takeImage with 1 or 0, and
		// takeImage finishes this activity.
		Button anuluj = (Button) dialog.findViewById(R.id.buttonAnuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button wybierzzgalerii = (Button) dialog.findViewById(R.id.buttonWybierzZgalerii);
		wybierzzgalerii.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takeImage(1);
				dialog.dismiss();
			}
		});
		Button zrobzdjecie = (Button) dialog.findViewById(R.id.buttonZrobZdjecie);
		zrobzdjecie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeImage(0);
				dialog.dismiss();
			}
		});
	}
}
