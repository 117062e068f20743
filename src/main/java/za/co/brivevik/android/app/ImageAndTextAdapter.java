/*
 * Adapts an array of labels to rows that show one icon and the label. The icon comes from a
 * TypedArray at the row's position, and the row ids come from a parallel int array.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageAndTextAdapter extends ArrayAdapter<String> {

	private int[] ids;
	private String[] mStrings;
	private TypedArray mIcons;
	private LayoutInflater mInflater;
	private int mViewResourceId;

	public ImageAndTextAdapter(Context ctx, int viewResourceId, int[] ids,
			String[] strings, TypedArray icons) {

		super(ctx, viewResourceId, strings);

		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.ids = ids;
		mStrings = strings;
		mIcons = icons;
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
		// The id comes from the int array rather than from the position, so that array has to be
		// as long as the label array.
		return ids[position];
	}

	/**
	 * Inflates a fresh row on every call without reusing convertView, and reads the icon at the
	 * same position as the label.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = mInflater.inflate(mViewResourceId, null);

		ImageView iv = (ImageView) view.findViewById(R.id.option_icon);
		iv.setImageDrawable(mIcons.getDrawable(position));

		TextView tv = (TextView) view.findViewById(R.id.option_text);
		tv.setText(mStrings[position]);

		return view;
	}
}
