/*
 * Hosts the native scene graph in a fragment and draws it over a camera preview, booting native
 * state once per process. The first view creation stores the application context, loads the native
 * libraries and installs three bundled packages. It then passes the files directory and the locale
 * strings to native init, and static flags make later fragments skip both steps. setModule must be
 * called before the view is created, since onCreateView calls create on the module. Lifecycle
 * calls go to the surface, and static helpers expose the stored context, files directory, package
 * version data and native API version.
 */
package com.talnelix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnelix.module.Module;

import java.io.IOException;
import java.util.Locale;

public class SceneGraph extends Fragment{

    private Module mModule = null;
    private MySurface mSurface = null;

    public void setModule(Module module)
    {
        mModule = module;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();
        // initialize must come first: it stores mContext, which prepare reads through
        // getUIPackagesDirectory, and it loads the libraries that native init needs.
        initialize(activity.getApplicationContext(), activity.getPackageName());
        prepare(activity, activity.getPackageName());
        mModule.create();
        // The GL surface is translucent and drawn over the camera preview.
        SurfaceView cameraPreview = new SurfaceView(activity);
        mSurface = new MySurface(activity, cameraPreview);
        // Media-overlay z-order places the GL surface above the camera preview surface, which is
        // added to the same layout before it.
        mSurface.setZOrderMediaOverlay(true);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(cameraPreview);
        layout.addView(mSurface);
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The surface resumes after the fragment, while onPause pauses it before the fragment, so
        // the renderer runs only while the fragment is resumed.
        mSurface.onResume();
    }

    @Override
    public void onPause()
    {
        mSurface.onPause();
        super.onPause();
    }

    /**
     * Static, so every SceneGraph instance in the process shares this state.
     */
    private static Context mContext = null;
    private static boolean mHasInitialized = false;
    private static String mUserAgent = null;
    private static boolean mHasPrepared = false;
    
    public static String getUIPackagesDirectory() 
    {
        // Valid only after initialize has stored mContext.
        return mContext.getFilesDir().getAbsolutePath();
    } 
    
    public static Context getAppContext() 
    {
        return mContext;
    }
    
    public static void initialize(Context appContext, String appName)
    {
        // The second and later calls return at once, even with a different context.
        if (mHasInitialized) 
        {
            return;
        }
        mHasInitialized = true;
        mContext = appContext;
        loadLibraries();

        installBasePackages();
    }
    
    public static void prepare(Context appContext, String appName)
    {
        if (mHasPrepared) 
        {
            return;
        }
        mHasPrepared = true;

        String uiDir = getUIPackagesDirectory();        
        // Lowercasing with Locale.US avoids locale-specific case rules; for example, locale en_US
        // gives "en_us" and language "en".
        String loc = appContext.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US);
        String lang = appContext.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
        // The same files directory is passed as both the root path and the storage path.
        initWithoutContext(uiDir, uiDir, loc, lang);
    }

    public static String getPackageVersion() 
    {
        // The assert is checked only when assertions are enabled; otherwise a null context fails
        // on the next call.
        assert mContext != null;
        String ans = "";
        try {
            // The version code becomes a decimal string, and it stays "" when the package lookup
            // fails.
            ans = Integer.toString(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionCode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // leave the version empty
        }
        return ans;
    }
    
    public static String getPackageVersionName() 
    {
        assert mContext != null;
        String ans = "";
        try {
            ans = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // leave the version name empty
        }
        return ans;
    }
    
    private static void installBasePackages()
    {
        // Each package is installed in its own try, so one failure still lets the others install;
        // failures are only printed.
        try {
            PackageManager.installPackage(mContext, "primitives.mp3", "primitives");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            PackageManager.installPackage(mContext, "ui.mp3", "ui");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            PackageManager.installPackage(mContext, "js.mp3", "js");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private static void loadLibraries()
    {
        // Loaded first, so it is already present when the libraries after it load.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("scenegraph");
        // The same API-level test as NativeRenderer: levels 5 to 7 get the eclair glue, all others
        // the froyo glue.
        if ((Build.VERSION.SDK_INT != 7) && (Build.VERSION.SDK_INT != 5) && (Build.VERSION.SDK_INT != 6)) 
        {
            System.loadLibrary("scenegraph_glue_froyo");
        } 
        else 
        {
            System.loadLibrary("scenegraph_glue_eclair");
        }        
    }
        
    public static int getSceneGraphApiVersion()
    {
        return nativeGetSceneGraphApiVersion();
    }
    
    private static native void initWithoutContext(String rootPath, String storagePath, String locale, String language); 
    
    private static native int nativeGetSceneGraphApiVersion();

    public static long generateUid()
    {
        // The same computation as NativeRenderer.generateUid: the uptime shifted left by 32 bits
        // plus the wall-clock milliseconds.
        final long now = SystemClock.elapsedRealtime();
        final long l = ((now & 0xFFFFFFFF) << 32);
        final long uid = l + (System.currentTimeMillis() & 0xFFFFFFFF);
        return uid;
    }
}
