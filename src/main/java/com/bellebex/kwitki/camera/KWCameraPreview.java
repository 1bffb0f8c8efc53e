/*
 * Ties a Camera to this SurfaceView's holder. Whichever of setCamera and surfaceCreated comes
 * second starts the preview, and every surface change starts it again. Each start runs one
 * auto-focus if the camera supports FOCUS_MODE_AUTO. The autofocusingNow flag is set when a focus
 * starts and cleared in the focus callback or when the surface goes away; the activity reads it
 * through isAutofocusingNow.
 */
package com.bellebex.kwitki.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Shows the live preview of the camera it is given, turned to portrait, and focuses once each time
 * the preview starts. While that focus runs, KWCameraActivity starts no focus of its own for the
 * shutter; the photo it asked for meanwhile is taken here when the focus ends.
 */
public class KWCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. setCamera reads it to decide whether
	 * the preview can start at once.
	 */
	private boolean surfaceReady = false;
	private boolean autofocusingNow = false;

	public KWCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Shows this camera's preview, now if the surface is ready, otherwise once it is created.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		if (surfaceReady) {
			startPreview();
		}
	}

	public boolean isAutofocusingNow() {
		return autofocusingNow;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity stops and releases the camera in onPause.
		surfaceReady = false;
		autofocusingNow = false;
	}

	private void startPreview() {
		try {
			// The preview is stopped first so that surfaceChanged can restart a running preview on
			// the resized surface.
			camera.stopPreview();
			camera.setPreviewDisplay(getHolder());
			// A fixed 90 degrees shows the camera image upright in portrait. The value is not
			// derived from the device's current rotation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("KWCameraPreview", "preview failed", e);
			return;
		} catch (RuntimeException e) {
			// The camera was released meanwhile.
			Log.e("KWCameraPreview", "preview failed", e);
			return;
		}
		List<String> focusModes = camera.getParameters().getSupportedFocusModes();
		// The flag stops a second focus from starting while one is still running. This can happen
		// when surfaceChanged follows surfaceCreated before the first focus ends.
		if (!autofocusingNow && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			autofocusingNow = true;
			camera.autoFocus(autoFocusCallback);
		}
	}

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera focusedCamera) {
			// Cleared whether or not the focus succeeded, so the activity may start its own focus
			// again.
			autofocusingNow = false;
			// With any other host context the focus just ends and no photo is taken.
			if (getContext() instanceof KWCameraActivity) {
				KWCameraActivity activity = (KWCameraActivity) getContext();
				if (activity.isRequestTakePhoto()) {
					activity.takePicture();
					activity.setRequestTakePhoto(false);
				}
			}
		}
	};
}
