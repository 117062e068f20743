/*
 * Shows one bundle type option image, built the same way as the other option pages but keyed on
 * the preference "bun3". The index and image travel in the arguments from newInstance, and setSize
 * has to be called before onCreateView because the image box is sized from mintSize. The option
 * whose index minus one equals the stored page gets the full-colour, 1.2-scaled look, and every
 * other option gets the grey, 0.4-scaled look through setGray.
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

public class BundlesOptionTypeFragment extends Fragment {
	MyRelativeLayout myLayout;
	/**
	 * Shared by all instances because it is static; the most recently created view leaves its own
	 * index here.
	 */
	static int mIndex;
	int mintSize;
	ImageView mimgBun;
	private android.view.View.OnClickListener listener;

	public static final BundlesOptionTypeFragment newInstance(String name, int i,
			String code,int intImage) {
		BundlesOptionTypeFragment f = new BundlesOptionTypeFragment();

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
		View v = inflater
				.inflate(R.layout.buy_bundles_fragment, container, false);
		myLayout = (MyRelativeLayout) v.findViewById(R.id.root);
		mimgBun = (ImageView) v.findViewById(R.id.imgBun);

		// Uses 70 percent of the value passed to setSize, truncated, e.g. 300 gives 210; without
		// an earlier setSize both sides are 0.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				mintSize, mintSize);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mimgBun.setLayoutParams(layout);
		int image = this.getArguments().getInt("Image");
		mimgBun.setImageResource(image);
		mIndex = this.getArguments().getInt("Index");

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		int intOldPage = sp.getInt("bun3", 0);

		// Index 1 matches when nothing is stored yet, since the default page is 0; any index other
		// than stored page plus one is greyed.
		if ((mIndex - 1) != intOldPage) {
			myLayout.setScaleBoth(0.4f);
			setGray(true);
		} else {
			myLayout.setScaleBoth(1.2f);
			setGray(false);
		}

		myLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is read at click time, so setMyOnClickListner works before or after
				// the view exists; with no listener the click does nothing.
				if (listener != null)
					listener.onClick(v);
			}
		});
		return v;
	}

	public void setGray(boolean gray) {
		if (myLayout != null) {
			if (gray) {
				myLayout.setScaleBoth(0.4f);
			} else {
				myLayout.setScaleBoth(1.2f);
			}

			if (mimgBun != null)
				if (gray) {
					ColorMatrix matrix = new ColorMatrix();
					matrix.setSaturation(0);

					ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
							matrix);
					mimgBun.setColorFilter(filter);
				} else {
					mimgBun.clearColorFilter();
				}
		}
	}

	public void setSize(int size) {
		mintSize = (int) (size * .7);
	}

	public void setMyOnClickListner(android.view.View.OnClickListener l) {
		listener = l;
	}

}
