/*
 * A strip of equally weighted menu cells inside linToolbar. Each addMenuItem inflates a menu_item
 * layout, sets its image, tags it with the item name and wires click, long-press drag and a press
 * highlight. addNullMenuItem fills a slot with an empty cell. mMenu records every added item in
 * add order beside the views, and clear empties both. dragEnabled is read at each long press, but
 * clickableEnabled is read only when an item is added, so setClickable affects only items added
 * afterwards.
 */
package za.co.brivevik.android.app.controls;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.R;

public class Toolbar extends RelativeLayout {

    LinearLayout linToolbar;

    Context mContext;

    /**
     * Holds entries in the same order as the cells in linToolbar, including placeholders from
     * addNullMenuItem.
     */
    List<MenuItems> mMenu = new ArrayList<MenuItems>();

    private boolean dragEnabled = false;
    private boolean clickableEnabled = true;

    public Toolbar(Context aContext) {
        super(aContext);
        init(aContext);
    }

    public Toolbar(Context aContext, AttributeSet aAtt) {
        super(aContext, aAtt);
        init(aContext);
    }

    public void clear() {
        linToolbar.removeAllViews();
        mMenu.clear();
    }

    public void setDragEnabled(boolean aBln) {
        this.dragEnabled = aBln;
    }

    /**
     * Does not call View.setClickable; it only sets the flag setTouch reads, so cells already
     * added keep their touch listener.
     */
    public void setClickable(boolean aBln) {
        this.clickableEnabled = aBln;
    }

    @SuppressLint("InflateParams")
	private void init(Context aContext) {
        View rootView;
        // Kept because addMenuItem and addNullMenuItem inflate cells after construction.
        mContext = aContext;
        LayoutInflater vLayoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = vLayoutInflater.inflate(R.layout.toolbar, null);

        removeAllViews();
        addView(rootView);

        linToolbar = (LinearLayout) rootView.findViewById(R.id.linToolbar);
    }

    @SuppressLint("InflateParams")
	public void addMenuItem(MenuItems aMenuItem, View.OnClickListener aListener) {
        mMenu.add(aMenuItem);
        LinearLayout.LayoutParams layout;
        LayoutInflater vLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuItem = vLayoutInflater.inflate(R.layout.menu_item, null);
        // Both the cell root and its inner menu layout carry the item name, so the view handed to
        // the click listener (vLin) can be identified by getTag.
        menuItem.setTag(aMenuItem.getName());
        ImageView img = (ImageView) menuItem.findViewById(R.id.imageMenu);
        img.setImageDrawable(getResources().getDrawable(aMenuItem.mImageResource));
        // Width and height MATCH_PARENT with weight 1 give every cell the same share of the
        // container's space.
        layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        menuItem.setLayoutParams(layout);
        LinearLayout vLin = (LinearLayout) menuItem.findViewById(R.id.menu);
        vLin.setClickable(true);
        vLin.setOnClickListener(aListener);
        vLin.setTag(aMenuItem.getName());
        vLin.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final boolean ret;
				// A drag starts only if dragEnabled is set at the moment of the long press; the
				// pressed view is passed as local state so a drop handler can tell which cell
				// moved. The return value of startDrag, or false when dragging is off, decides
				// whether the long press counts as handled.
				if (dragEnabled) {
					ClipData data = ClipData.newPlainText("", "Drop on toolbar");
					DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
					ret = v.startDrag(data, shadowBuilder, v, 0);
				} else {
					ret = false;
				}
				return ret;
			}
		});
        setTouch(vLin);
        linToolbar.addView(menuItem);
    }

    /**
     * Adds an empty cell with no image, tag or listeners that still takes a weighted share of
     * space, and records the item in mMenu so the list stays aligned with the cells.
     */
    public void addNullMenuItem(MenuItems aMenuItem) {
        mMenu.add(aMenuItem);
        LinearLayout.LayoutParams layout;
        LayoutInflater vLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuItem = vLayoutInflater.inflate(R.layout.menu_item, null);

        layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        menuItem.setLayoutParams(layout);
        LinearLayout vLin = (LinearLayout) menuItem.findViewById(R.id.menu);
        vLin.setClickable(true);
        linToolbar.addView(menuItem);
    }

	/**
	 * Registers the highlight only if clickableEnabled was true when the item was added. While
	 * linToolbar is enabled, down and move paint dark gray and any other action clears the
	 * background; returning false lets click and long click still fire.
	 */
	protected void setTouch(LinearLayout view) {
		if (clickableEnabled) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (linToolbar.isEnabled()) {
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							view.setBackgroundColor(getResources().getColor(
									R.color.colour_dark_gray));
						} else {
							view.setBackgroundColor(0);
						}

					}
					return false;
				}
			});
		}
	}

    /**
     * Changes only this view and linToolbar; the cells keep their own enabled state, but the press
     * highlight stops because it checks linToolbar.
     */
    public void setEnabled(boolean aEnabled){
		super.setEnabled(aEnabled);
        linToolbar.setEnabled(aEnabled);
    }
}
