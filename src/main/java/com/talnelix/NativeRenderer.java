/*
 * Bridges the GL render loop to native code: each frame drains queued key input into native key
 * calls, then passes the current two-finger touch state to nativeRender. Input comes from the UI
 * thread through MySurface, while the frame callbacks run on the GL thread. The key queue is
 * guarded by its own monitor, while the touch fields are plain public fields read as they stand.
 * Surface creation, resize, pause and resume are forwarded to native code, with a camera opened or
 * closed around pause and resume on API levels other than 5, 6 and 7.
 */
package com.talnelix;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class NativeRenderer implements GLSurfaceView.Renderer {

        // Keyboard-related
        private ArrayList<String> keyPresses = new ArrayList<String>();

        // Touch-related
        public Object touchLock = new Object();
        /**
         * Touch coordinates stay -1 until a finger first writes them and keep their last value
         * after that finger lifts.
         */
        public int f0touchX = -1;        
        public int f0touchY = -1;
        public int f1touchX = -1;
        public int f1touchY = -1;
        public boolean f0active = false;
        public boolean f1active = false;
 
        private FroyoCamera mCamera = null;

        public NativeRenderer(Activity activity, SurfaceView cameraPreview) {
            // On API levels 5, 6 and 7 no camera is created, mCamera stays null, and onPause and
            // onResume skip it.
            if ((Build.VERSION.SDK_INT != 7) && (Build.VERSION.SDK_INT != 5) && (Build.VERSION.SDK_INT != 6)) {                
                mCamera = new FroyoCamera(activity, cameraPreview);                
            }
        }

        // Keyboard-related methods - keypresses go in keyPress or backspacePress,
        // are processed each onDrawFrame by processPresses, which in turn calls
        // down to native code to deal with the keypresses
        public void keyPress(String key)
        {
            // The same monitor as processPresses, so an add from the UI thread cannot interleave
            // with a drain on the GL thread.
            synchronized (keyPresses) 
            {
                keyPresses.add(key);
            }
        }
        
        public void backspacePress()
        {
            synchronized (keyPresses) 
            {
                keyPresses.add(null);   // use a null key to signal a backspace
            }
        }
        
        public void processPresses()
        {
            synchronized (keyPresses) 
            {
                // Entries are handled in queue order, for example ["a", null, "b"] gives
                // nativeKeyPress("a"), nativeBackspacePress(), nativeKeyPress("b"), and then the
                // queue is cleared; new presses wait while the native calls run under the lock.
                int numkeyPresses = keyPresses.size();
                for(int a = 0; a < numkeyPresses; a++)                    
                {
                    if (keyPresses.get(a) == null)
                    {
                        nativeBackspacePress();                                                    
                    }
                    else
                    {   
                        nativeKeyPress(keyPresses.get(a));
                    }
                }
                keyPresses.clear();
            }
        }

        // Time-related methods
        public long generateUid()
        {
            final long now = SystemClock.elapsedRealtime();
            // Combines the uptime shifted left by 32 bits with the current wall-clock
            // milliseconds.
            final long l = ((now & 0xFFFFFFFF) << 32);
            final long uid = l + (System.currentTimeMillis() & 0xFFFFFFFF);
            return uid;
        }

        public void onDrawFrame(GL10 egl) {
            // Queued keys are drained before rendering, so a frame reflects the text typed before
            // it.
            processPresses();
            nativeRender(f0active, f0touchX, f0touchY, f1active, f1touchX, f1touchY);
        }
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            nativeResize(w, h);
        }
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            nativeSurfaceCreated();
        }
        public void onPause() {
            if (mCamera != null) {
                // The camera is closed before native code pauses; onResume reopens it before
                // native code resumes.
                mCamera.closeAll();
            }
            nativeOnPause();
        }
        public void onResume() {
            if (mCamera != null) {
                mCamera.openIfNecessary();
            }
            nativeOnResume();
        }
        private static native void nativeBackspacePress();
        private static native void nativeKeyPress(String key);
        private static native void nativeRender(boolean f0active, int f0touchX, int f0touchY, boolean f1active, int f1touchX, int f1touchY);
        private static native void nativeResize(int w, int h);
        private static native void nativeSurfaceCreated();        
        private static native void nativeOnPause();
        private static native void nativeOnResume();

    }
