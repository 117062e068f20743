/*
 * Runs a GL surface view that feeds touch and keyboard input to a NativeRenderer and forwards
 * pause and resume to it and to an accelerometer manager. Touch events track up to two pointers by
 * id and write their positions and active flags into public renderer fields, which the renderer
 * passes to native rendering on every frame. Key releases reach the renderer's queue as characters
 * or backspaces through this view's key listener. The soft keyboard is shown or hidden on the UI
 * thread, and it is shown again on resume when the flag says it was open. The owner must call
 * onPause and onResume so the renderer and camera close and reopen.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class MySurface extends GLSurfaceView implements View.OnKeyListener {

    private AccelerometerManager mAccelerometerManager = null;
    private boolean mKeyboardOpen = false;
    private Activity mActivity = null;
    /**
     * Pointer id of the first tracked finger, -1 when none; ids stay stable across events, while
     * indices shift as other pointers lift.
     */
    private int mFinger0Id = -1;
    /**
     * Pointer id of the second tracked finger, -1 when none; it is taken only by
     * ACTION_POINTER_DOWN.
     */
    private int mFinger1Id = -1;

    public MySurface(Activity context, SurfaceView cameraPreview) {
        super(context);
        mActivity = context;
        if (mAccelerometerManager == null) {
            mAccelerometerManager = new AccelerometerManager(context);
        }
        setKeepScreenOn(true);

        setOnKeyListener(this);

        mRenderer = new NativeRenderer(context, cameraPreview);

        if (Build.VERSION.SDK_INT >= 14) {
            setEGLConfigChooser(new ConfigChooser());
            getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        // The background colour has alpha 0x00, so the camera preview placed beneath this view in
        // SceneGraph can show through.
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setRenderer(mRenderer);
        if (Build.VERSION.SDK_INT >= 11) {
            setPreserveEGLContextOnPause(true);
        }

        // The view must be focusable in touch mode to take focus, so that key events and soft
        // input reach onKey.
        setFocusableInTouchMode(true);
    }

    public void showKeyboard() {
        final MySurface surface = this;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("ASG", "Show keyboard");
                mKeyboardOpen = true;
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                surface.requestFocus();
                // toggleSoftInput flips the keyboard's current state, while hideKeyboard closes it
                // through this view's window token instead.
                imm.toggleSoftInput(0,0);
            }
        });
    }

    public void hideKeyboard() {
        final MySurface surface = this;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("ASG", "Hide keyboard");
                mKeyboardOpen = false;
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(surface.getWindowToken(), 0);
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key releases are handled; the back key returns false so the system still handles
        // it.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mRenderer.backspacePress();
            } else {
                // Keys with no character give 0, which is still queued as a one-character string.
                int unic  = event.getUnicodeChar();
                char[] chars = Character.toChars(unic);
                String s = new String(chars);
                mRenderer.keyPress(s);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        int indx = MotionEventCompat.getActionIndex(event);

        boolean updatePositions = false;

        switch (action) {
            // A new finger is taken only while no second finger is tracked, so a third finger is
            // ignored.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mFinger1Id == -1) {
                    mFinger1Id = MotionEventCompat.getPointerId(event, indx);
                    mRenderer.f1active = true;
                }
                updatePositions = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // finger ids are pointer ids, not pointer indices
                int liftedId = MotionEventCompat.getPointerId(event, indx);
                // When the first finger lifts, the second is promoted: with ids 0 and 1 tracked,
                // lifting 0 leaves mFinger0Id 1 and mFinger1Id -1, and f0active stays true.
                if (mFinger0Id == liftedId) {
                    mFinger0Id = mFinger1Id;
                    mFinger1Id = -1;
                    mRenderer.f1active = false;
                } else if (mFinger1Id == liftedId) {
                    mFinger1Id = -1;
                    mRenderer.f1active = false;
                }
                updatePositions = true;
                break;
            case MotionEvent.ACTION_DOWN:
                mFinger0Id = MotionEventCompat.getPointerId(event, indx);
                mRenderer.f0active = true;
                updatePositions = true;
                break;
            // The last pointer went up: a second finger still recorded is promoted, or else the
            // first is cleared and marked inactive.
            case MotionEvent.ACTION_UP:
                if (mFinger1Id != -1) {
                    mFinger0Id = mFinger1Id;
                    mFinger1Id = -1;
                    mRenderer.f1active = false;
                } else {
                    mFinger0Id = -1;
                    mRenderer.f0active = false;
                }
                updatePositions = true;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePositions = true;
                break;
        }

        if (updatePositions) {
            // findPointerIndex gives -1 when the id is absent from this event; any exception from
            // reading that pointer is swallowed and leaves the previous coordinates in the
            // renderer.
            try {
                if (mFinger0Id != -1) {
                    indx = MotionEventCompat.findPointerIndex(event, mFinger0Id);
                    mRenderer.f0touchX = (int)MotionEventCompat.getX(event, indx);
                    mRenderer.f0touchY = (int)MotionEventCompat.getY(event, indx);
                }
            } catch (Exception e) {
                ;
            }
            try {
                if (mFinger1Id != -1) {
                    indx = MotionEventCompat.findPointerIndex(event, mFinger1Id);
                    mRenderer.f1touchX = (int)MotionEventCompat.getX(event, indx);
                    mRenderer.f1touchY = (int)MotionEventCompat.getY(event, indx);
                }
            } catch (Exception e) {
                ;
            }
        }

        synchronized (mRenderer.touchLock) {

        }

        // Every touch event is consumed, so no other view handles touches on this surface.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only DPAD_CENTER is claimed here, while other keys return false and fall through to
        // other handling.
        return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The renderer closes the camera and pauses native code, and the accelerometer manager is
        // paused after it.
        mRenderer.onPause();
        mAccelerometerManager.onPause();

        if (mKeyboardOpen) {
            hideKeyboard();
            mKeyboardOpen = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mRenderer.onResume();
        mAccelerometerManager.onResume();

        if (mKeyboardOpen) {
            showKeyboard();
        }
    }

    /**
     * Assigned once in the constructor, and read by onKey, onTouchEvent, onPause and onResume.
     */
    public NativeRenderer mRenderer;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection fic = new BaseInputConnection(this, false);
        outAttrs.actionLabel=null;
        // TYPE_NULL makes the input method send raw key events, which reach onKey instead of going
        // through text composition.
        outAttrs.inputType=EditorInfo.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return fic;
    }
}
