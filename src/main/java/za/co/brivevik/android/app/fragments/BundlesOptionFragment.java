/*
 * Shows one selectable bundle option image. newInstance packs the index and image into the
 * arguments, and setSize must run before the view is built because it sizes the image box.
 * onCreateView gives the grey look to every option whose index minus one differs from the page
 * stored under the preference key "bun2", and the full-colour look to the matching one. setGray
 * switches between the grey, 0.4-scaled look and the full-colour, 1.2-scaled look. Clicks on the
 * root are forwarded to the listener set with setMyOnClickListner.
 */
package za.co.brivevik.android.app.fragments;

import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.controls.MyRelativeLayout;

public class BundlesOptionFragment extends Fragment {
	MyRelativeLayout myLayout;
	/**
	 * Static, so all instances share it; each onCreateView overwrites it with that fragment's own
	 * index.
	 */
	static int mIndex;
	int mintSize;
	ImageView mimgBun;
	private android.view.View.OnClickListener listener;

	public static final BundlesOptionFragment newInstance(String name, int i,
			String code,int intImage) {
		BundlesOptionFragment f = new BundlesOptionFragment();

		Bundle bdl = new Bundle(2);
		bdl.putString("Name", name);
		bdl.putInt("Index", i);
		bdl.putString("Key", code);
		bdl.putInt("Image", intImage);

		f.setArguments(bdl);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buy_bundles_fragment, container, false);
		myLayout = (MyRelativeLayout) v.findViewById(R.id.root);
		mimgBun = (ImageView)v.findViewById(R.id.imgBun);
		
		// mintSize comes from setSize, e.g. setSize(201) gives 140; if setSize was not called
		// first it is 0 and the image gets a zero-by-zero box.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mintSize,mintSize);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mimgBun.setLayoutParams(layout);
		int image = this.getArguments().getInt("Image");
		mimgBun.setImageResource(image);
		mIndex = this.getArguments().getInt("Index");
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        int intOldPage = sp.getInt("bun2", 0);
        
        // With no stored value the page is 0, so index 1 stays in colour, while index 3 is greyed
        // because 3 - 1 = 2 differs from 0.
        if ((mIndex-1)!= intOldPage){
        	myLayout.setScaleBoth(0.4f);
			setGray(true);
        }else{
        	myLayout.setScaleBoth(1.2f);
			setGray(false);
        }
            

		myLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null)
					listener.onClick(v);				
			}
		});
		return v;
	}

	public void setGray(boolean gray){
		if (myLayout!=null){
			if (gray ){
				myLayout.setScaleBoth(0.4f);
			}else{
				myLayout.setScaleBoth(1.2f);
			}
		
			if (mimgBun!=null)
				if (gray ){
					ColorMatrix matrix = new ColorMatrix();
				    matrix.setSaturation(0);           
	
				    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				    mimgBun.setColorFilter(filter);
				}else{
					mimgBun.clearColorFilter();
				}
		}
	}

	public void setSize(int size) {
		mintSize=(int)(size*.7);
	}

	
	public void setMyOnClickListner(android.view.View.OnClickListener l) {
		listener = l;
	}

}
