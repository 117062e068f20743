/*
 * openIfNecessary and surfaceCreated both call startPreview, so whichever of the two comes last
 * starts the picture. surfaceDestroyed only stops the preview and keeps the camera open for the
 * next surface, while closeAll stops it and releases the camera. Failures to open or to attach the
 * preview are logged and leave the scene running without a picture.
 */
package com.talnelix;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Back camera shown in the preview view behind the GL surface (API 8 calls only). The preview
 * starts once both the camera is open and the preview surface exists.
 */
class FroyoCamera implements SurfaceHolder.Callback {

    private final Activity mActivity;
    private final SurfaceView mPreview;
    private Camera mCamera = null;
    private boolean mHasSurface = false;

    public FroyoCamera(Activity activity, SurfaceView cameraPreview) {
        mActivity = activity;
        mPreview = cameraPreview;
        mPreview.getHolder().addCallback(this);
    }

    public void openIfNecessary() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // In use by another app, or no permission: the scene runs without the camera.
            Log.e("ASG", "Camera unavailable", e);
        }
        // Runs even after a failed open; it returns at once while mCamera is null, and a later
        // call tries to open again.
        startPreview();
    }

    public void closeAll() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Cleared so the next openIfNecessary opens the camera anew.
            mCamera = null;
        }
    }

    private void startPreview() {
        if (mCamera == null || !mHasSurface) {
            return;
        }
        // getRotation counts quarter turns 0 to 3: rotation 0 gives 90, 1 gives 0, and 3 gives (90
        // - 270 + 360) % 360 = 180; adding 360 keeps the result non-negative.
        int degrees = 90 * mActivity.getWindowManager().getDefaultDisplay().getRotation();
        mCamera.setDisplayOrientation((90 - degrees + 360) % 360);
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("ASG", "Camera preview failed", e);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
