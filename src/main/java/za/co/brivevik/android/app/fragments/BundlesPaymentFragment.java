/*
 * Shows one payment option image, built like the other bundle option pages, but it chooses its
 * look from the index alone, with no stored preference. Indexes above 10 get the grey, 0.4-scaled
 * look and the rest get the full-colour, 1.2-scaled look. setSize has to run before onCreateView
 * because the image box is sized from mintSize. Clicks on the root go to whatever listener
 * setMyOnClickListner last stored.
 */
package za.co.brivevik.android.app.fragments;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.controls.MyRelativeLayout;

public class BundlesPaymentFragment extends Fragment {
	MyRelativeLayout myLayout;
	static int mIndex;
	String mAmount;
	String mSize;
	int mintSize;
	ImageView mimgBun;
	private android.view.View.OnClickListener listener;
	float mBig;
	float mSmall;

	public static final BundlesPaymentFragment newInstance(String name, int i,
			String code,int intImage) {
		BundlesPaymentFragment f = new BundlesPaymentFragment();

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
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mintSize,mintSize);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mimgBun.setLayoutParams(layout);
		// getArguments() is null for an instance not made through newInstance, which would throw
		// here.
		int image = this.getArguments().getInt("Image");
		mimgBun.setImageResource(image);
		mIndex = this.getArguments().getInt("Index");
		
		// For example, index 10 stays in colour while index 11 is greyed.
		if (mIndex > 10){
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
					// Saturation 0 turns every pixel grey; clearColorFilter in the other branch
					// restores the original colours.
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
		mintSize = size;
		// Only this truncated 70 percent is kept, e.g. 150 gives 105.
		mintSize=(int)(size*.7);
	}

	
	public void setMyOnClickListner(android.view.View.OnClickListener l) {
		listener = l;
	}

}
