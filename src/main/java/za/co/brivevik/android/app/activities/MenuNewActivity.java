/*
 * Builds the main menu screen as a grid of three square cells per row, and sends each tap to the
 * screen or dialog for that menu entry. onCreate sets up the window, the one-time tooltip and the
 * edit button. It then picks a menu list from the application singleton and passes it to
 * populateData. populateData inflates one row layout for every three items, sizes the cells from
 * the screen, draws the divider lines and calls buildLayout on each cell. buildLayout wires the
 * pressed styling and click routing, which rely on mMenu and the two thumbnail arrays sharing the
 * same index order.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.FirstTimeUsers;
import za.co.brivevik.android.app.controls.MenuItems;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;

/**
 * 
 * Activity that shows all the menus for the android phone, laid out in a grid of three items per row.
 * 
 */
public class MenuNewActivity extends BrivevikActivity {

	/**
	 * Idle-state icon resource ids, one per menu item in list order; filled in populateData and
	 * indexed by the same position as mMenu.
	 */
	private int[] mMenuThumbIds;
	/**
	 * Pressed-state icon resource ids, parallel to mMenuThumbIds; swapped in while a cell is
	 * touched.
	 */
	private int[] mMenuWhiteThumbIds;
	/**
	 * The list currently drawn; populateData receives this same list, so positions here match the
	 * cells and the thumbnail arrays.
	 */
	List<NewMenuOutDTO> mMenu;
	/**
	 * Cell size in pixels: a third of the screen's shorter side, set in populateData and forwarded
	 * to the sub-menu screen.
	 */
	private int mSelectedMenuWidth = 0;

	private int mSelectedMenuHeight = 0;

	/**
	 * Inset in pixels for the divider lines; onCreate replaces this default with 10 or 20 before
	 * populateData runs.
	 */
	private int mMarginSize = 30;
	private int mImageSize = 0;
	/**
	 * Gate checked at the start of a cell click; it is cleared and then restored within the same
	 * click handler.
	 */
	private boolean buttonPress = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored before any helper that takes mContext is called below.
		mContext = MenuNewActivity.this;

		trackPageFullyCompleted(mContext, "Menu", "Query", null,  "Menu (query)");
		
		// Window features must be requested before setContentView, or Android throws an exception.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the soft keyboard hidden while this screen is open.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.menu_new);

		// Set up the toolbar above the menu item
		setUpHeader(this.getWindow().getDecorView(), this.getResources().getString(R.string.menu_menu), false);

		// set up the footer menu buttons
		setUpToolbar(this.getWindow().getDecorView(), false, true);

		// Hides the bottom part of the shared header for this screen.
		setHeaderBottomVisible(false);

		// linToolTip initialization
		final TextView txtTollTipHead = (TextView) findViewById(R.id.textView1);
		final TextView txtTollTip = (TextView) findViewById(R.id.textView2);
		final RelativeLayout relToolTip = (RelativeLayout) findViewById(R.id.linToolTip);

		// Start page not visible from creation if it is none first time users.
		String user = MyBrivevikApplication.getInstance().getStoredMsisdn();
		// The tooltip is shown only on a user's first visit: an unknown user is recorded now, and
		// on any later visit exists is true and the tooltip is hidden.
		FirstTimeUsers firstDB = new FirstTimeUsers(mContext);
		boolean exists = false;

		if (!firstDB.isExists(user)) {
			exists = false;
			firstDB.addUser(user);

		} else {
			exists = true;
		}

		if (exists == true) {
			relToolTip.setVisibility(View.GONE);
		}

		// The tooltip text is set and made dismissable only when a stored number exists; with no
		// number it is always hidden, even on a first visit.
		if (!isStoredMsisdnEmpty()) {
			txtTollTipHead.setText(getString(R.string.edit_links));
			txtTollTip.setText(getString(R.string.click_drag));

			relToolTip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					relToolTip.setVisibility(View.GONE);
				}
			});
		} else {
			relToolTip.setVisibility(View.GONE);
		}

		// A tap anywhere on the window also dismisses the tooltip.
		this.getWindow().getDecorView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				relToolTip.setVisibility(View.GONE);

			}
		});

		// The edit button is shown only to logged-in users; it is disabled further down whenever
		// the fallback menu is drawn.
		ImageView imgEdit = (ImageView) findViewById(R.id.imageView01);
		if (MyBrivevikApplication.getInstance().isLoggedIn()) {
			imgEdit.setClickable(true);
			imgEdit.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					List<String> subs = new ArrayList<String>();

					// Reads the full menu from the application rather than mMenu, and keeps only
					// draggable entries, in order, as the editable set.
					NewMenuOutDTO menu = MyBrivevikApplication.getInstance().getNewMenuOutDTO();

					for (int i = 0; i < menu.getMenu().size(); i++) {
						NewMenuOutDTO out = menu.getMenu().get(i);

						if (out.getDraggable()) {
							subs.add(out.getMenuKey());
						}
					}

					// Copies the keys into a String array for Bundle.putStringArray; an empty
					// array is passed if no item is draggable.
					String[] array = new String[subs.size()];

					for (int i = 0; i < subs.size(); i++) {
						array[i] = subs.get(i);
					}

					Bundle vBundle = new Bundle();
					vBundle.putStringArray("SubMenus", array);

					Intent intent = getTheIntent("menu_edit");
					intent.putExtras(vBundle);
					startTheActivity(intent);

				}

			});
		} else {
			imgEdit.setVisibility(View.GONE);
		}

		// Low-density screens get a tighter inset of 10 pixels, all others 20.
		if (MyBrivevikApplication.getInstance().getScreenSize(mContext) == DisplayMetrics.DENSITY_LOW) {
			mMarginSize = 10;
		} else {
			mMarginSize = 20;
		}

		// Falls back to the menu for users without a stored number when the full menu or its item
		// list is missing.
		if (MyBrivevikApplication.getInstance().getNewMenuOutDTO() == null
				|| MyBrivevikApplication.getInstance().getNewMenuOutDTO().getMenu() == null) {

			try {
				imgEdit.setEnabled(false);
				mMenu = MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO().getMenu();

				populateData(mMenu);
			} catch (Exception e) {
			}
		} else {

			// Even when the full menu is loaded, a user with no stored number still gets the
			// fallback menu, with editing disabled.
			if (isStoredMsisdnEmpty()) {
				imgEdit.setEnabled(false);
				mMenu = MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO().getMenu();

				populateData(mMenu);

			} else {
				imgEdit.setEnabled(true);
				mMenu = MyBrivevikApplication.getInstance().getNewMenuOutDTO().getMenu();
				populateData(mMenu);

			}

		}

		// Applies the app's custom font to every view under the decor view, after all cells have
		// been added.
		applyVodafoneFont(this.getWindow().getDecorView());
	}

	@SuppressLint("NewApi")
	private void populateData(List<NewMenuOutDTO> pMenuOutDTOs) {
		// Arrays are sized to the list so each position i gets one idle icon and one pressed icon.
		mMenuThumbIds = new int[pMenuOutDTOs.size()];
		mMenuWhiteThumbIds = new int[pMenuOutDTOs.size()];

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from API 13; older devices use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		// Uses the shorter side so the cells fit in either orientation. For example, 720x1280
		// gives 720.
		int vScreenWidth = size.y;
		if (size.x < size.y)
			vScreenWidth = size.x;

		for (int i = 0; i < pMenuOutDTOs.size(); i++) {
			NewMenuOutDTO vMenuOutDTO = pMenuOutDTOs.get(i);
			mMenuThumbIds[i] = getSubMenuImageBlack(vMenuOutDTO.getMenuKey());
			mMenuWhiteThumbIds[i] = getSubMenuImage(vMenuOutDTO.getMenuKey());
		}

		// With 720, each cell is 240x240 pixels.
		mSelectedMenuWidth = vScreenWidth / 3;
		mSelectedMenuHeight = mSelectedMenuWidth;

		// Icon size is a fraction of the cell height, truncated: 240 * 0.4 = 96 on low density,
		// otherwise 240 * 0.35 = 84.
		if (MyBrivevikApplication.getInstance().getScreenSize(mContext) == DisplayMetrics.DENSITY_LOW)
			mImageSize = (int) (mSelectedMenuHeight * 0.4);
		else
			mImageSize = (int) (mSelectedMenuHeight * 0.35);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLine;

		// Horizontal Line at bottom
		LinearLayout lineh = null;

		// Vertical Line at the left

		LinearLayout linevL = null;

		// Vertical Line at the right

		LinearLayout linevR = null;

		ImageView image = null;
		TextView text = null;

		// One shared params object centres every icon in its cell at mImageSize square.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout linMain = (LinearLayout) findViewById(R.id.linMain);

		// cleaning existing children
		linMain.removeAllViews();

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(mSelectedMenuWidth, mSelectedMenuHeight);

		int pos = 0; // Counter holder between 0 and 2 inclusive
		viewLine = inflater.inflate(R.layout.new_menu, null);
		lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine1);
		LinearLayout layout = (LinearLayout) viewLine.findViewById(R.id.linRLine1);

		// tmp ends up as the index of the first item in the last row. For 7 items: 7/3 = 2, then
		// 6, so item 6 alone forms the last row. For 6 items: 6 equals the size, so tmp drops to 3
		// and items 3 to 5 form the last row.
		int tmp = pMenuOutDTOs.size()/3;//integer division [0,1,2,3,4]/3 =[0,0,0,1,1]
		tmp*= 3;//tmp is the index of the first item after the last full row
		/**
		 * If there are exact multiples of 3 items, the last row starts at the last full row,
		 * otherwise, it starts after the last full row.
		 */
		if(tmp==pMenuOutDTOs.size()) tmp-=3;

		// Walks the items in order, filling slots 0, 1 and 2 of each row and starting a new row
		// whenever pos returns to 0.
		for (int i = 0; i < pMenuOutDTOs.size(); i++) {

			// If the Login/Logout menu option was present adjust the text
			if (pMenuOutDTOs.get(i).getMenuKey().equals("login_logout")) {
				if (MyBrivevikApplication.getInstance().isLoggedIn()) {
					pMenuOutDTOs.get(i).setMenuDisplayName("Logout");
				} else {
					pMenuOutDTOs.get(i).setMenuDisplayName("Login");
				}
			}

			// A fresh row layout is inflated and appended for each group of three; the slot 1 and
			// slot 2 branches reuse this viewLine.
			if (pos == 0) { // first item on the line

				viewLine = inflater.inflate(R.layout.new_menu, null);
				linMain.addView(viewLine);
			}

			if (pos == 0) { // first item on the line

				// The first slot keeps references to its left and right lines so that slots 1 and
				// 2 can hide them later in the same row.
				RelativeLayout relPos = (RelativeLayout) viewLine.findViewById(R.id.rel1);

				image = (ImageView) viewLine.findViewById(R.id.imageView1);
				text = (TextView) viewLine.findViewById(R.id.textView1);
				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine1);
				linevR = (LinearLayout) viewLine.findViewById(R.id.linRLine1);
				linevL = (LinearLayout) viewLine.findViewById(R.id.linLLine1);

				RelativeLayout.LayoutParams layoutParamsBottomLineLeftL = (RelativeLayout.LayoutParams) lineh
						.getLayoutParams();
				// The bottom line of the left cell is inset from the left edge only.
				layoutParamsBottomLineLeftL.setMargins(mMarginSize, 0, 0, 0);
				lineh.setLayoutParams(layoutParamsBottomLineLeftL);

				// Items in the first row get their vertical lines inset from the top.
				if (i < 3) {

					// Right Line
					RelativeLayout.LayoutParams layoutParamsRightLineTop = (RelativeLayout.LayoutParams) linevR
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, mMarginSize, 0, 0);
					linevR.setLayoutParams(layoutParamsRightLineTop);

					// Left Line
					RelativeLayout.LayoutParams layoutParamsLeftLineTop = (RelativeLayout.LayoutParams) linevL
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, mMarginSize, 0, 0);
					linevL.setLayoutParams(layoutParamsLeftLineTop);
				}

				// Items in the last row get their vertical lines inset from the bottom. When a row
				// is both first and last, this call replaces the top margin set above, because
				// setMargins sets all four sides.
				if (i >= tmp) {

					// Right Line
					RelativeLayout.LayoutParams layoutParamsRightLineTop = (RelativeLayout.LayoutParams) linevR
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, 0, 0, mMarginSize);
					linevR.setLayoutParams(layoutParamsRightLineTop);

					// Left Line
					RelativeLayout.LayoutParams layoutParamsLeftLineTop = (RelativeLayout.LayoutParams) linevL
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, 0, 0, mMarginSize);
					linevL.setLayoutParams(layoutParamsLeftLineTop);
				}

				relPos.setLayoutParams(buttonParams);
				// The item is kept as the cell's tag, while buildLayout receives its index i for
				// the array and mMenu lookups.
				relPos.setTag(pMenuOutDTOs.get(i));
				buildLayout(relPos, image, text, i);

			} else if (pos == 1) { // Second item on line

				// Right Line

				if (linevR != null)
					linevR.setVisibility(View.INVISIBLE);

				RelativeLayout relPos = (RelativeLayout) viewLine.findViewById(R.id.rel2);
				// The second cell is made visible only when an item reaches this slot.
				relPos.setVisibility(View.VISIBLE);
				image = (ImageView) viewLine.findViewById(R.id.imageView2);
				text = (TextView) viewLine.findViewById(R.id.textView2);
				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine2);

				LinearLayout linev = (LinearLayout) viewLine.findViewById(R.id.linRLine2);
				LinearLayout linev1 = (LinearLayout) viewLine.findViewById(R.id.linLLine2);
				// Same top and bottom inset rules as slot 0, applied to this cell's own pair of
				// vertical lines.
				if (i < 3) {

					// Right Line
					RelativeLayout.LayoutParams layoutParamsRightLineTop = (RelativeLayout.LayoutParams) linev
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, mMarginSize, 0, 0);
					linev.setLayoutParams(layoutParamsRightLineTop);

					// Left Line
					RelativeLayout.LayoutParams layoutParamsLeftLineTop = (RelativeLayout.LayoutParams) linev1
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, mMarginSize, 0, 0);
					linev1.setLayoutParams(layoutParamsLeftLineTop);

				}

				if (i >= tmp) {

					// Right Line
					RelativeLayout.LayoutParams layoutParamsRightLineTop = (RelativeLayout.LayoutParams) linev
							.getLayoutParams();
					layoutParamsRightLineTop.setMargins(0, 0, 0, mMarginSize);
					linev.setLayoutParams(layoutParamsRightLineTop);

					// Left Line
					RelativeLayout.LayoutParams layoutParamsLeftLineTop = (RelativeLayout.LayoutParams) linev1
							.getLayoutParams();
					layoutParamsLeftLineTop.setMargins(0, 0, 0, mMarginSize);
					linev1.setLayoutParams(layoutParamsLeftLineTop);
				}

				relPos.setLayoutParams(buttonParams);
				relPos.setTag(pMenuOutDTOs.get(i));
				buildLayout(relPos, image, text, i);

			} else if (pos == 2) { // third on Line

				// Left Line

				if (linevL != null)
					linevL.setVisibility(View.INVISIBLE);

				RelativeLayout relPos = (RelativeLayout) viewLine.findViewById(R.id.rel3);
				relPos.setVisibility(View.VISIBLE);

				image = (ImageView) viewLine.findViewById(R.id.imageView3);
				text = (TextView) viewLine.findViewById(R.id.textView3);

				lineh = (LinearLayout) viewLine.findViewById(R.id.linBLine3);

				RelativeLayout.LayoutParams layoutParamsBottomLineRightR = (RelativeLayout.LayoutParams) lineh
						.getLayoutParams();
				// The bottom line of the right cell is inset from the right edge only, mirroring
				// slot 0.
				layoutParamsBottomLineRightR.setMargins(0, 0, mMarginSize, 0);
				lineh.setLayoutParams(layoutParamsBottomLineRightR);

				relPos.setLayoutParams(buttonParams);
				relPos.setTag(pMenuOutDTOs.get(i));
				buildLayout(relPos, image, text, i);

			}

			// Cells in the last row hide their bottom line, so the grid has no line under its
			// final row.
			if (i >= tmp) {
				lineh.setVisibility(View.INVISIBLE);
			}

			image.setLayoutParams(imageParams);
			// Cells start with the idle icon; buildLayout switches to the white icon while the
			// cell is pressed.
			image.setImageResource(mMenuThumbIds[i]);

			text.setText(pMenuOutDTOs.get(i).getMenuDisplayName());

			pos++;

			// Wraps pos back to the first slot after three items, so the next item opens a new
			// row.
			if (pos >= 3) {
				pos = 0;
			}
		}

	}

	@SuppressLint("NewApi")
	protected void buildLayout(final RelativeLayout relPos, final ImageView image, final TextView text,
			final int selectedIndex) {

		relPos.setClickable(true);
		// The touch listener only restyles the cell. Down and move show the pressed look, and
		// every other action restores the idle look. Nothing happens while the cell is disabled.
		relPos.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (relPos.isEnabled()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) { // pressed

						if (MyBrivevikApplication.getInstance().isYouth()) {

							// Need to check if sdk is greater than jellybean or not
							if (Build.VERSION.SDK_INT < 16) {
								// setBackground was added in API 16; older devices need
								// setBackgroundDrawable.
								relPos.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_youth)); // backgroundwithout
																														// border
							} else {
								relPos.setBackground(getResources().getDrawable(R.drawable.background_youth)); // backgroundwithout
																												// border
							}

						} else
							relPos.setBackgroundColor(getResources().getColor(R.color.colour_red)); // pressed
																										// background

						image.setImageResource(mMenuWhiteThumbIds[selectedIndex]);
						text.setTextColor(getResources().getColor(R.color.colour_white));

					} else {
						relPos.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						image.setImageResource(mMenuThumbIds[selectedIndex]);

						if (MyBrivevikApplication.getInstance().isYouth())
							text.setTextColor(getResources().getColor(R.color.colour_white));
						else
							text.setTextColor(getResources().getColor(R.color.colour_dark_gray));
					}
				}
				// Returning false lets the event continue, so the click listener below still
				// fires.
				return false;
			}
		});

		relPos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (buttonPress) {
					buttonPress = false;
					// The cell stays disabled for 1000 ms, so further taps on it during that time
					// are ignored. The Handler posts back to the thread that created it.
					relPos.setEnabled(false);
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {
						public void run() {
							relPos.setEnabled(true);
						}
					}, 1000);

					// Routing order: the login or logout entry first, then items with children,
					// which open the sub-menu, then a lookup by menu key.
					if ("login_logout".equals(mMenu.get(selectedIndex).getMenuKey())) {
						if (MyBrivevikApplication.getInstance().isLoggedIn()) {
							showMessageDialog(getString(R.string.ask_logout), getString(R.string.yes),
									new OnClickListener() {

										@Override
										public void onClick(View v) {

											// Updating login state to logged out
											MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
											// Clears the login flag and marks the account overview
											// for reload before opening the login screen and
											// closing this menu.
											MyBrivevikApplication.getInstance().setLoggedIn(false); // Logs
																									// you
																									// out
											stopMessageDialog();

											Intent intent = getTheIntent("login_logout");
											startTheActivity(intent);
											finish();
										}
									}, getString(R.string.no), new OnClickListener() {

										@Override
										public void onClick(View v) {
											stopMessageDialog();

										}
									});
						} else {
							// A user who is not logged in goes straight to the login screen, and
							// this menu closes.
							Intent intent = getTheIntent("login_logout");
							startTheActivity(intent);

							finish();
						}
					} else if ("login_logout".equals(mMenu.get(selectedIndex).getMenuKey())) {

						Intent intent = getTheIntent("login_logout");
						startTheActivity(intent);

						finish();
					}
					// Checks to see if the menu item has and sub items, if so open sub items page if not go check
					// across navigation list for item
					else if (mMenu.get(selectedIndex).getChildren() != null
							&& mMenu.get(selectedIndex).getChildren().size() != 0) {

						// The sub-menu receives the same cell size, icon size and icon arrays, so
						// it can draw cells that look the same; the chosen position is stored in
						// the application.
						Bundle bun = new Bundle();
						bun.putInt("width", mSelectedMenuWidth);
						bun.putInt("height", mSelectedMenuHeight);
						bun.putInt("imagesize", mImageSize);
						bun.putIntArray("images", mMenuThumbIds);
						bun.putIntArray("imageswhite", mMenuWhiteThumbIds);

						MyBrivevikApplication.getInstance().setMenuSelectedIndex(selectedIndex);

						Intent intent = getTheIntent("menu_sub");
						intent.putExtras(bun);
						startTheActivity(intent);

					} else {

						// Items without children are resolved through getMenuItem. A null result,
						// or an item without a name, does nothing.
						MenuItems item = getMenuItem(mMenu.get(selectedIndex).getMenuKey());

						// The account overview needs a stored number; without one, a dialog sends
						// the user to login instead.
						if (item != null && "account_overview".equals(item.getName()) && isStoredMsisdnEmpty()) {
							// Display a dialog asking the user to login if they clicked on an item that requires a
							// login
							showMessageDialog(getResources().getString(R.string.please_login_data),
									getString(R.string.ok), new OnClickListener() {
										public void onClick(View v) {
											stopMessageDialog();

											Intent intent = getTheIntent("login_logout");
											startTheActivity(intent);
											finish();
										}
									});

						} else if (item != null && item.getName() != null) {

							Intent intent = getTheIntent(item.getName());

							if (item.getBundle() != null)
								intent.putExtras(item.getBundle());

							// Marks the launched screen as opened from this menu.
							intent.putExtra("backMenu", true);
							startTheActivity(intent);
						}
					}
					// Restored at the end of every click path, including those that only open a
					// dialog.
					buttonPress = true;
				}
			}
		});
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {

	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then goHome is called.
		super.onBackPressed();

		goHome();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Drops this extra from the launching intent, so later reads of that intent on resume no
		// longer see it.
		getIntent().removeExtra("backSubMenu");
	}

}
