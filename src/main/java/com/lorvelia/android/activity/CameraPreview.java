package com.lorvelia.android.activity;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the camera preview for the scanner screens. Whenever the surface is created
 * or changes, the preview is (re)started in portrait with the given frame and auto-focus
 * callbacks. The camera may be null when it could not be opened; the surface then stays empty.
 */
@SuppressWarnings("deprecation")
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    CameraPreview(Context context, Camera camera,
                  Camera.PreviewCallback previewCb,
                  Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;

        mHolder = getHolder();
        // From here on, the surface callbacks below drive the preview.
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // This only attaches the surface. The preview itself starts in surfaceChanged, which
            // always follows creation.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owning activity stops and releases the camera in onPause.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface or a camera there is nothing to show.
        if (mHolder.getSurface() == null || mCamera == null) {
            return;
        }

        // The preview is stopped before it is set up again with the new surface.
        try {
            // A failure here is ignored, so the setup below still runs.
            mCamera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }

        try {
            // Both scanners force portrait, so the preview is turned by 90 degrees.
            mCamera.setDisplayOrientation(90);

            mCamera.setPreviewDisplay(mHolder);
            // Every preview frame goes to the scanner's callback.
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // Auto-focus is valid only while the preview runs, so it comes after startPreview. Any
            // failure here is only logged.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }
}
