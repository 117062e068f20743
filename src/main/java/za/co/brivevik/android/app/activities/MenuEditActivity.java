/*
 * Shows the sub-menu keys passed in the "SubMenus" intent extra as a grid of tiles, three per row,
 * and saves the stored menu order to the server when the user leaves. onCreate picks the divider
 * margin and calls populateData, which sizes the tiles from the screen, inflates one new_menu row
 * per three keys and puts a drop listener on the window's decor view. A drop there whose local
 * state is a LinearLayout with a key tag deletes that key from the QuickLinks database and redraws
 * the toolbar. onBackPressed starts MenuTask, which sends the stored link ids, refetches the menu
 * and then closes the page and restarts the app.
 */
package za.co.brivevik.android.app.activities;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.QuickLinks;
import za.co.brivevik.android.app.controls.QuickLinksDetail;
import za.co.brivevik.android.app.dao.NewMenuDAO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;

public class MenuEditActivity extends BrivevikActivity {

	/**
	 * Static, so every instance shares it; onCreate replaces it and onBackPressed reads its status
	 * before starting a MenuTask.
	 */
	private static MenuEditActivity.MenuTask menuTask;
	/**
	 * Reset to false in onCreate and set true only after both the update and the menu refetch in
	 * MenuTask finish without an exception.
	 */
	static boolean saved = false;
	/**
	 * Stays false for one second after onCreate, so a long click in that time starts no drag.
	 */
	boolean startDrag = false;
	
	// Menu sizes
	private int mImageSize;
	/**
	 * The default of 30 is always replaced in onCreate before populateData reads it.
	 */
	private int mMarginSize = 30;

	/**
	 * Set in populateData; in portrait the width equals the height, in landscape the width is a
	 * third of the longer side.
	 */
	private int mSelectedMenuWidth;
	private int mSelectedMenuHeight;

	private String PAGE_NAME = "MyBrivevikMenuEdit";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Enable progress animation loading page
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Window features must be requested before setContentView below; requesting them
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.menu_drag_page);
		this.trackPageFullyCompleted(mContext, "Menu", "Query", null, "Menu (query)");
		this.setUpHeader(getWindow().getDecorView(), getResources().getString(R.string.menu_drag_menu), false);
		this.setUpToolbar(getWindow().getDecorView(), true, false);
		setHeaderBottomVisible(false);

		menuTask = new MenuEditActivity.MenuTask();
		// Must not be null, since populateData reads menu.length at once.
		String[] menu = getIntent().getStringArrayExtra("SubMenus");

		// Low density gives 10 px margins beside the divider lines, any other density 20 px.
		if (MyBrivevikApplication.getInstance().getScreenSize(mContext) == DisplayMetrics.DENSITY_LOW) {
			mMarginSize = 10;
		} else{
			mMarginSize = 20;
		}

		// Runs after mMarginSize is chosen because the row lines take their margins from it.
		populateData(menu);

		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				startDrag = true;
			}
		}, 1000);

		// Cleared on every creation so a save from an earlier visit is not reported.
		MenuEditActivity.saved = false;
	}

	@Override
	public void onBackPressed() {
		// The activity is not finished here; MenuTask closes the dialog and the page when it
		// completes.
		showProgressDialog(getString(R.string.updating_menu), getString(R.string.menu_drag_menu));

		if (!menuTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			new MenuTask().execute();
		}
	}

	/**
	 * Searches each top-level item and then its direct children, in list order, and returns the
	 * display name of the first key match; deeper levels are not searched.
	 */
	private String getDisplayName(String key) {
		NewMenuOutDTO menuDTO = MyBrivevikApplication.getInstance().getNewMenuOutDTO();
		for (int i = 0; i < menuDTO.getMenu().size(); i++) {
			if (((NewMenuOutDTO) menuDTO.getMenu().get(i)).getMenuKey().equals(key)) {
				return ((NewMenuOutDTO) menuDTO.getMenu().get(i)).getMenuDisplayName();
			}
			if (((NewMenuOutDTO) menuDTO.getMenu().get(i)).getChildren() != null) {
				for (int j = 0; j < ((NewMenuOutDTO) menuDTO.getMenu().get(i)).getChildren().size(); j++) {
					if (key.equals(((NewMenuOutDTO) ((NewMenuOutDTO) menuDTO.getMenu().get(i)).getChildren().get(j)).getMenuKey())) {
						return ((NewMenuOutDTO) ((NewMenuOutDTO) menuDTO.getMenu().get(i)).getChildren().get(j)).getMenuDisplayName();
					}
				}
			}
		}
		// With no match the tile is shown with an empty label.
		return "";
	}
	
	private void populateData(String[] menu) {
		Integer[] vMenuThumbIds = new Integer[menu.length];
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int vScreenWidth;
		int vScreenHeight;
		boolean vRotated = false;
		
		// getSize exists from API 13; older devices use getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    display.getSize(size);
		} else {
		    size.x = display.getWidth();
		    size.y = display.getHeight();
		}
		
		// vScreenWidth ends up as the shorter side, and vRotated is true when width is at least
		// height.
		vScreenWidth  = size.y;

		if (size.x<size.y) {
			vScreenWidth = size.x;
		} else {
			vRotated = true;
		}
		
		// For 1080x1920 tiles are 360x360; for 1920x1080 they are 640 wide and 360 high.
		vScreenHeight = (int) (vScreenWidth / 3);
		mSelectedMenuHeight = vScreenHeight;
		mSelectedMenuWidth = vScreenHeight;			
		if (vRotated) {
			mSelectedMenuWidth = size.x / 3 ;			
		}
		
		// Calculate the size of the image/logo
		if (MyBrivevikApplication.getInstance().getScreenSize(mContext) == DisplayMetrics.DENSITY_LOW) {
			// A 360 px tile gives a 144 px icon at low density, 126 at medium and 108 otherwise.
			mImageSize = (int) (mSelectedMenuHeight * 0.4);
		} else if (MyBrivevikApplication.getInstance().getScreenSize(mContext) == DisplayMetrics.DENSITY_MEDIUM) {
			mImageSize = (int) (mSelectedMenuHeight * 0.35);
		} else {
			mImageSize = (int) (mSelectedMenuHeight * 0.30);
		}

		for (int i = 0; i < menu.length; i++) {
			vMenuThumbIds[i] = getSubMenuImageBlack(menu[i]);
		}

		LinearLayout linMain = (LinearLayout) findViewById(R.id.linMain);
		// Clearing first keeps a repeat call from stacking rows.
		linMain.removeAllViews();
		getWindow().getDecorView().setOnDragListener(new OnDragListener() {	
			@Override
			public boolean onDrag(View v, DragEvent event) {
				boolean state = true;
				switch (event.getAction()) {
				case DragEvent.ACTION_DROP:
					// Only a LinearLayout local state enters the delete branch; the tiles here
					// pass their RelativeLayout, so they fall through to default and the drop
					// returns true.
					if (event.getLocalState() instanceof LinearLayout) {
						// Delete from database
						QuickLinks db = new QuickLinks(mContext);
						List<QuickLinksDetail> qLinks = db.getLinks(MyBrivevikApplication.getInstance().getStoredMsisdn());
						LinearLayout vNewMenus = (LinearLayout) event.getLocalState();

						// The tag must be longer than one character; it is trimmed and compared
						// ignoring case, and only the first matching link is deleted.
						if (vNewMenus.getTag()!=null && vNewMenus.getTag().toString().length() > 1) {
							String name = vNewMenus.getTag().toString().trim(); 
							for (int i = 0; i < qLinks.size(); i++) {
								if (qLinks.get(i).mKey.equalsIgnoreCase(name)) {
									db.deleteMenuByKey(MyBrivevikApplication.getInstance().getStoredMsisdn(), qLinks.get(i).mKey);
									break;
								}
							}

							// Refresh the toolbar
							setUpToolbar(getWindow().getDecorView(), true, false);
						}
						// Every other event returns true, and true on ACTION_DRAG_STARTED keeps
						// this view receiving the rest of the drag.
						state = false;
						break;
					} 
				default:
					break;
				} 
				return state;
			}
		});
		 
		// Display menu options
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relPos = null;
		ImageView image = null;
		TextView text = null;
		LinearLayout lineh = null;
		LinearLayout linevL = null;
		LinearLayout linevR = null;
		// Both parameter objects are shared by every tile and icon, so changing one changes all of
		// them.
		LayoutParams imageParams = new LayoutParams(mImageSize, mImageSize);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
		android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(
				mSelectedMenuWidth, mSelectedMenuHeight);

		View viewLine = inflater.inflate(R.layout.new_menu, null);
		int intPos = 0;

		// tmp is the index of the first tile in the last row: 7 keys give 6, 6 keys give 6 - 3 =
		// 3, and 3 keys give 0.
		int tmp = (menu.length / 3) * 3;
		if (tmp == menu.length) {
			tmp = tmp - 3;
		}

		for (int i = 0; i < menu.length; i++) {
			String name = getDisplayName(menu[i]);
			// Every third key starts a new row, and the row's first tile lines are looked up once
			// for it.
			if (intPos == 0) {
				viewLine = inflater.inflate(R.layout.new_menu, null);
				linMain.addView(viewLine);
			}

			if (intPos == 0) {
				relPos = (RelativeLayout) viewLine.findViewById(R.id.rel1);
				image = (ImageView) viewLine.findViewById(R.id.imageView1);
				text = (TextView) viewLine.findViewById(R.id.textView1);
				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine1);
				linevR = (LinearLayout) viewLine.findViewById(R.id.linRLine1);
				linevL = (LinearLayout) viewLine.findViewById(R.id.linLLine1);

				LayoutParams layoutParamsBottomLineLeftL = (LayoutParams) lineh
						.getLayoutParams();
				layoutParamsBottomLineLeftL.setMargins(mMarginSize, 0, 0, 0);
				lineh.setLayoutParams(layoutParamsBottomLineLeftL);

				// The first row's vertical lines get a top margin; setMargins sets all four sides,
				// so in a single row the bottom-margin block after this replaces it.
				if (i < 3) {
					LayoutParams layoutParamsRightLineTop = (LayoutParams) linevR
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, mMarginSize, 0, 0);
					linevR.setLayoutParams(layoutParamsRightLineTop);

					LayoutParams layoutParamsLeftLineTop = (LayoutParams) linevL
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, mMarginSize, 0, 0);
					linevL.setLayoutParams(layoutParamsLeftLineTop);
				}

				if (i >= tmp) {
					LayoutParams layoutParamsRightLineTop = (LayoutParams) linevR
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, 0, 0, mMarginSize);
					linevR.setLayoutParams(layoutParamsRightLineTop);

					LayoutParams layoutParamsLeftLineTop = (LayoutParams) linevL
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, 0, 0, mMarginSize);
					linevL.setLayoutParams(layoutParamsLeftLineTop);
				}
			} else if (intPos == 1) {
				// A second tile hides the right line of this row's first tile.
				if (linevR != null) {
					linevR.setVisibility(LinearLayout.INVISIBLE);
				}
				relPos = (RelativeLayout) viewLine.findViewById(R.id.rel2);
				// The second and third slots are made visible only when a key fills them.
				relPos.setVisibility(LinearLayout.VISIBLE);
				image = (ImageView) viewLine.findViewById(R.id.imageView2);
				text = (TextView) viewLine.findViewById(R.id.textView2);
				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine2);
				LinearLayout linev = (LinearLayout) viewLine.findViewById(R.id.linRLine2);
				LinearLayout linev1 = (LinearLayout) viewLine.findViewById(R.id.linLLine2);

				if (i < 3) {
					LayoutParams layoutParamsRightLineTop = (LayoutParams) linev
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, mMarginSize, 0, 0);
					linev.setLayoutParams(layoutParamsRightLineTop);

					LayoutParams layoutParamsLeftLineTop = (LayoutParams) linev1
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, mMarginSize, 0, 0);
					linev1.setLayoutParams(layoutParamsLeftLineTop);
				}

				if (i >= tmp) {
					LayoutParams layoutParamsRightLineTop = (LayoutParams) linev
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, 0, 0, mMarginSize);
					linev.setLayoutParams(layoutParamsRightLineTop);

					LayoutParams layoutParamsLeftLineTop = (LayoutParams) linev1
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, 0, 0, mMarginSize);
					linev1.setLayoutParams(layoutParamsLeftLineTop);
				}

			} else if (intPos == 2) {
				// A third tile hides the left line (linLLine1) of this row's first tile.
				if (linevL != null) {
					linevL.setVisibility(LinearLayout.INVISIBLE);
				}
				relPos = (RelativeLayout) viewLine.findViewById(R.id.rel3);
				relPos.setVisibility(LinearLayout.VISIBLE);
				image = (ImageView) viewLine.findViewById(R.id.imageView3);
				text = (TextView) viewLine.findViewById(R.id.textView3);
				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine3);

				LayoutParams layoutParamsBottomLineRightR = (LayoutParams) lineh
						.getLayoutParams();
				layoutParamsBottomLineRightR.setMargins(0, 0, mMarginSize, 0);
				lineh.setLayoutParams(layoutParamsBottomLineRightR);
			}

			// Tiles in the last row get no bottom line.
			if (i >= tmp) {
				lineh.setVisibility(LinearLayout.INVISIBLE);
			}

			relPos.setLayoutParams(buttonParams);
			// The tag carries the menu key, so a dragged tile's key can be read from its view.
			relPos.setTag(menu[i]);

			image.setLayoutParams(imageParams);
			image.setImageResource(vMenuThumbIds[i]);
			
			text.setText(name);
			relPos.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean state = false;
					// Returning false before the delay leaves the long click unconsumed.
					if (startDrag) {
						ClipData.Item item = new ClipData.Item(
								(CharSequence) "Drop on toolbar");

						ClipData dragData = new ClipData((CharSequence) "",
								new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
								item);
	
						View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
						// The tile view itself goes in as local state, which the drop listener
						// checks.
						state = v.startDrag(dragData, myShadow, v, 0);
					}
					return state;
				}
			});

			// Move to the next column of the row
			intPos++;
			// Wraps back to the first column after the third.
			if (intPos > 2) {
				intPos = 0;
			}
		}
		// Applied to the whole decor view after all rows exist, so every new label is covered.
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Saves the order in the background and then closes the page, restarting the app in both the
	 * success and the failure case.
	 */
	private class MenuTask extends
	AsyncTask<String, String, NewMenuOutDTO> {

		@Override
		protected NewMenuOutDTO doInBackground(String... params) {
			NewMenuOutDTO vVSPOutDTO = null;

			try {
				// Collect the ids of the menu options in their current order
				QuickLinks db = new QuickLinks(mContext);
				List<QuickLinksDetail> qLinks = db.getLinks(MyBrivevikApplication.getInstance().getStoredMsisdn());
				int id;
				String ids = "";
				// Only positive ids are joined, in stored order: ids 4, 0, 7 build "4|7|", trimmed
				// to "4|7".
				for (int i = 0; i < qLinks.size(); i++) {
					id = qLinks.get(i).mId;
					if (id > 0) {
						ids = ids + id + "|";
					}
				}

				// With no positive id the string is empty, substring throws, and the catch leaves
				// the result null.
				ids = ids.substring(0, ids.length() - 1);

				NewMenuDAO vNewMenuDAO = new NewMenuDAO();
				String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
				// The update response is what gets returned; the refetch result is not kept here.
				vVSPOutDTO = vNewMenuDAO.updateMenu(mContext, num, ids);
				vNewMenuDAO.getMenu(mContext, num);
				MenuEditActivity.saved = true;
			}catch (Exception e) {}
			return vVSPOutDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(NewMenuOutDTO vVSPOutDTO) {			
			super.onPostExecute(vVSPOutDTO);
			// Closes the dialog shown in onBackPressed.
			stopProgressDialog();
			// A failed update is reported before the page closes, so it is not taken for a save.
			if (vVSPOutDTO == null || !vVSPOutDTO.isSuccessfull()) {
				showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopMessageDialog();
						finish();
						MyBrivevikApplication.getInstance().restartApp();
					}
				});
				return;
			}
			// On a successful update the page closes and the app restarts without a message.
			finish();
			MyBrivevikApplication.getInstance().restartApp();
		}
	}
	
	@Override
	protected void numberClicked(boolean refresh) {
		
	}
}
