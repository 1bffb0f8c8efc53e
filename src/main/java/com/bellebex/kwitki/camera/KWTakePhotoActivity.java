/*
 * Opens the system camera or a content picker as soon as the screen is created, depending on the
 * KWImageOption extra: 0 for the camera, any other value for the picker. The chosen image's URI
 * then comes back in onActivityResult. For the camera it first inserts an empty MediaStore entry
 * and passes that URI as EXTRA_OUTPUT. The URI is kept across recreation through
 * onSaveInstanceState, so the result can still be matched to it. The final URI string goes to
 * setImageAndStartAnalize.
 */
package com.bellebex.kwitki.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;

public class KWTakePhotoActivity extends KwitkiActivity {
	private Uri imageUri;
	private int option;
	/**
	 * Used for both the camera and the picker launch; onActivityResult ignores any other request
	 * code.
	 */
	private static final int REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwitki_take_photo_activity);
		initView();
		
		// The launching Intent must carry extras; if the key is missing, the value is 0 and the
		// camera path runs.
		option = getIntent().getExtras().getInt("KWImageOption");
		// A screen recreated with saved state already launched its camera or picker.
		if(savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");
		else if(option == 0)
			takeNewPhoto();
		else
			takePhotoFromGallery();
	}
	
	private void initView(){
		
		Button retakePhotoButton = (Button)findViewById(R.id.retakePhoto);
		Button buttonAcceptPhoto = (Button)findViewById(R.id.buttonAcceptPhoto);
		
		retakePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		buttonAcceptPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void takeNewPhoto(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, "title");
	    // The entry exists before the camera runs, and the capture app writes the photo into it
	    // through EXTRA_OUTPUT.
	    imageUri = getContentResolver().insert(
	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE);
	}
	
	private void takePhotoFromGallery(){
		Intent intent = new Intent();
        // Accepts any image type; CATEGORY_OPENABLE limits choices to items that can be opened as
        // a stream.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			
			String fullPhotoUri = null;
	        // A null Intent, or the camera's Intent without a URI, means the camera path, so the
	        // URI inserted before launch is used; a gallery pick carries its own URI in data.
	        if(data == null || (option == 0 && data.getData() == null)) {
				fullPhotoUri = imageUri.toString();
	        } else {
	        	fullPhotoUri = data.getDataString();
	        }
	        
	        if(fullPhotoUri!=null) {
	        	setImageAndStartAnalize(fullPhotoUri);
	        }
		}
	}
	
	private void setImageAndStartAnalize(String photoURL) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so a recreated screen still knows which entry the camera wrote to.
		outState.putParcelable("imageUri", imageUri);
	}
	
}
