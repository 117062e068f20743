/*
 * Hosts a full-screen scene-graph fragment inside a layout found by resource name at run time.
 * onCreate resolves the layout and the fragment container id through getIdentifier against the
 * running app's package. It then picks a module from the launching intent: a Standard module built
 * from the package-name and packages-directory extras when any extras exist, or a Zapcode module
 * built from an empty string otherwise. The module goes to a new SceneGraph fragment, which
 * replaces whatever the container holds.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.talnelix.SceneGraph;
import com.talnelix.module.Module;
import com.talnelix.module.Standard;
import com.talnelix.module.Zapcode;

public class SceneGraphActivity extends FragmentActivity 
{
	    
    public static final String EXTRA_PACKAGE_NAME        = "packagename";
    public static final String EXTRA_PACKAGES_DIRECTORY  = "packagesdirectory";
    private int mFragmentContainerId = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String packageName = this.getPackageName();
 
        Resources res = this.getResources();
 
        // The layout is resolved by name against the running app's package, so that app must
        // contain it; getIdentifier returns 0 when no such resource exists.
        int layoutId = res.getIdentifier(
            "eractivity",
            "layout",
            packageName);
        setContentView(layoutId);
              
        mFragmentContainerId = res.getIdentifier(
            "erFragmentContainer",
            "id",
            packageName);
             
        // Determine which module to show
        Intent i = this.getIntent();
        Bundle b = i.getExtras();

        Module module;
        // Any extras at all choose the Standard path, even unrelated ones; a missing key then
        // hands a null string to Standard.
        if(b!=null)
        {
            String pkgName = b.getString(EXTRA_PACKAGE_NAME);
            String packagesDirectory = b.getString(EXTRA_PACKAGES_DIRECTORY);
            module = new Standard(pkgName, packagesDirectory);
        }
        else
        {
            module = new Zapcode("");
        }
         
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        SceneGraph fragment = new SceneGraph();
        // The module must be set before the transaction runs, because SceneGraph.onCreateView
        // calls create on it.
        fragment.setModule(module);
        ft.replace(mFragmentContainerId, fragment);
        // commit only schedules the transaction, so the fragment's view is created later, after
        // onCreate returns.
        ft.commit();
	}
        
}
