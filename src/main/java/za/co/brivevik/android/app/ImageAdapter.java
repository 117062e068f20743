/*
 * Adapts an array of labels to rows that each show two tappable icons, taken from two TypedArrays
 * at the row's position. Each icon's click listener picks the activity to start from the row
 * position alone, so the order of the icons has to match the activity choices in getView. The
 * label array sets the row count and the int array supplies the row ids, so both of them and the
 * left icon array need an entry for every row.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class ImageAdapter extends ArrayAdapter<String> {

	private int[] ids;
	private String[] mStrings;
	private TypedArray mIconsLeft;
	private TypedArray mIconsRight;
	private LayoutInflater mInflater;
	private int mViewResourceId;

	public ImageAdapter(Context ctx, int viewResourceId, int[] ids,
			String[] strings, TypedArray iconsLeft, TypedArray iconsRight) {

		super(ctx, viewResourceId, strings);

		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.ids = ids;
		mStrings = strings;
		mIconsLeft = iconsLeft;
		mIconsRight = iconsRight;
		mViewResourceId = viewResourceId;
	}

	/**
	 * Get total amount of Menu items
	 */
	public int getCount() {
		return mStrings.length;
	}

	/***
	 * get the item (String)
	 */
	public String getItem(int position) {
		return mStrings[position];
	}

	/***
	 * get item ID (int)
	 */
	public long getItemId(int position) {
		return ids[position];
	}

	/**
	 * Inflates a new row on every call and ignores convertView; position is final so that both
	 * click listeners can read it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = mInflater.inflate(mViewResourceId, null);
		// The row itself is made unclickable, which leaves taps to the two icons.
		view.setClickable(false);

		ImageView iv = (ImageView) view.findViewById(R.id.option_icon_left);
		iv.setImageDrawable(mIconsLeft.getDrawable(position));
		iv.setContentDescription(String.valueOf(position));
		iv.setClickable(true);

		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
                if (position == 0) {
                	intent = new Intent(getContext(), AccountSummaryActivity.class);
                } else
                if (position == 1) {
                	intent = new Intent(getContext(), TransferDataBundlesActivity.class);
                } 
                else if (position == 2) {
                	// The left icon of the third row clears the stored token before it opens the
                	// login screen.
                	BrivevikApplication.getInstance().setToken(null);
                	intent = new Intent(getContext(), LoginActivity.class);
                }
                // NEW_TASK lets startActivity run from the adapter's context even when that
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
			}
		});

		// An ArrayIndexOutOfBoundsException from the right-hand lookup is swallowed, so the row is
		// still returned, just without a right-hand listener.
		try {
			if (mIconsRight.length() >= position) {

				iv = (ImageView) view.findViewById(R.id.option_icon_right);
				iv.setImageDrawable(mIconsRight.getDrawable(position));
				iv.setContentDescription(String.valueOf(position + 1));
				iv.setClickable(true);

				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = null;
		                if (position == 0) {
		                	intent = new Intent(getContext(), PurchaseMonthlyDataBundlesActivity.class);
		                } else
		                if (position == 1) {
		                	intent = new Intent(getContext(), TransferAirtimeActivity.class);
		                } 
		                else if (position == 2) {
		                	intent = new Intent(getContext(), PerformRechargeActivity.class);
		                }
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                getContext().startActivity(intent);
					}
				});

			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// no right-hand icon for this row
		}

		return view;
	}
}
