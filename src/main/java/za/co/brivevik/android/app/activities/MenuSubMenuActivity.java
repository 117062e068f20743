/*
 * Builds a two-pane menu screen: the left column lists top-level menu entries taken from a menu
 * list cached on the application singleton, and the right column lists the children of the
 * selected entry. onCreate reads button sizes and icon arrays from the launching intent and picks
 * one of two cached lists, depending on whether a stored number is present. It then hands that
 * list to populateData. populateData inflates one button per entry and, after a 100 ms delay,
 * calls selectMainMenu, which highlights the chosen button, rebuilds the right pane and, after 150
 * ms more, scrolls the left column to the button. The selected index, icon arrays and child key
 * array are fields shared by these steps and their click handlers.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.MenuItems;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;

public class MenuSubMenuActivity extends BrivevikActivity {

	/**
	 * Lets the top-level click handler run one click at a time; the handler clears it on entry and
	 * sets it again at its end.
	 */
	private boolean buttonPress = true;

	// Sub menu config
	private int mSelectedIndex;
	/**
	 * Width and height of each left-column button, from the intent extras "width" and "height", 0
	 * when absent.
	 */
	private int mMenuWidth;
	private int mMenuHeight;
	/**
	 * Normal icons indexed by menu position; populateData replaces the intent's array with one
	 * rebuilt from the menu keys, so its length equals the menu size.
	 */
	private int[] mMenuImages;
	private int mImageSize;
	/**
	 * Highlighted icons, indexed by the same position as mMenuImages; populateData builds the
	 * screen only when this is non-null.
	 */
	private int[] mMenuWhiteImages;
	/**
	 * Keys of the children currently shown in the right pane, indexed by the tag on each child
	 * row; each selectMainMenu call replaces it.
	 */
	private String[] mSubMenuNames;
	List<NewMenuOutDTO> mMenu;

	private String PAGE_NAME = "MyBrivevikMenuSub";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		trackPageFullyCompleted(mContext, "Menu", "Query", null, "Menu (query)");

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.menu_sub_menu);

		// header
		setUpHeader(getWindow().getDecorView(), getResources().getString(R.string.menu_menu), false);
		setUpToolbar(getWindow().getDecorView(), false, true);
		setHeaderBottomVisible(false);

		// Menu dimensions and images
		mMenuWidth = getIntent().getIntExtra("width", 0);
		mMenuHeight = getIntent().getIntExtra("height", 0);
		mMenuImages = getIntent().getIntArrayExtra("images");
		mMenuWhiteImages = getIntent().getIntArrayExtra("imageswhite");
		mImageSize = getIntent().getIntExtra("imagesize", 0);

		// The starting selection comes from the singleton, so the index must fall inside the
		// chosen menu list, because selectMainMenu indexes the list with it.
		mSelectedIndex = MyBrivevikApplication.getInstance().getMenuSelectedIndex();

		// Fixes the left column to the configured menu width and the full height.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mMenuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout linLeft = (LinearLayout) findViewById(R.id.linLeft);
		linLeft.setLayoutParams(layout);

		// Check and populate menu
		if (!isStoredMsisdnEmpty()) {

			// Check for array
			if (MyBrivevikApplication.getInstance().getNewMenuOutDTO() != null && MyBrivevikApplication.getInstance().getNewMenuOutDTO().getMenu() != null) {
				// The menu object and its list are both checked, so when either is null nothing is
				// populated and the left column stays empty.
				mMenu = MyBrivevikApplication.getInstance().getNewMenuOutDTO().getMenu();
				populateData(mMenu);
			}
		} else {
			// Check for array
			if (MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO() != null && MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO().getMenu() != null) {
				// Without a stored number, the list from the no-number menu is shown instead.
				mMenu = MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO().getMenu();
				populateData(mMenu);
			}
		}

	}

	/**
	 * Fills the left column from the list; onCreate passes mMenu, so the parameter and the field
	 * refer to the same list. The white icon array from the intent is read by the same position,
	 * so it needs at least as many entries as the list.
	 */
	private void populateData(final List<NewMenuOutDTO> pMenuOutDTOs) {

		if (mMenuWhiteImages != null) {

			// Define the images
			mMenuImages = new int[mMenu.size()];
			for (int j = 0; j < mMenu.size(); j++) {
				mMenuImages[j] = getSubMenuImageBlack(mMenu.get(j).getMenuKey());
			}

			// For the dynamic adding of Buttons
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Get the left bar to populate
			final LinearLayout linLeft = (LinearLayout) findViewById(R.id.linLeft);
			// Clears any earlier buttons so a repeated call does not duplicate entries.
			linLeft.removeAllViews();

			// A single square LayoutParams of mImageSize, centred, is shared by every icon.
			RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
			paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Button Layout
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mMenuWidth, mMenuHeight);

			for (int k = 0; k < pMenuOutDTOs.size(); k++) {

				// Need a final value for the onclick to work
				final int position = k;

				// The login entry's label is written into the shared DTO itself, reflecting the
				// login state at the time the buttons are built.
				if (pMenuOutDTOs.get(k).getMenuKey().equals("login_logout")) {
					if (MyBrivevikApplication.getInstance().isLoggedIn()) {
						pMenuOutDTOs.get(k).setMenuDisplayName("Logout");
					} else {
						pMenuOutDTOs.get(k).setMenuDisplayName("Login");
					}

				}
				// Inflated without a parent, so the root's XML layout params are not applied; the
				// sizes are set explicitly on rel1 below.
				final View layout = inflater.inflate(R.layout.menu_button, null);

				// rel1 is the clickable button; its tag holds the position k, which the click
				// handler parses back into an index into mMenu.
				final RelativeLayout relPos = (RelativeLayout) layout.findViewById(R.id.rel1);
				final ImageView image = (ImageView) layout.findViewById(R.id.imageView1);
				final TextView text = (TextView) layout.findViewById(R.id.textView1);

				// Set the layout
				relPos.setLayoutParams(param);

				// Set the tag
				relPos.setTag(k);

				image.setLayoutParams(paramsImage);
				image.setImageResource(mMenuImages[k]);
				text.setText(pMenuOutDTOs.get(k).getMenuDisplayName());

				// Make the button clickable
				relPos.setClickable(true);
				// Gives visual press feedback only. While the finger is down or moving, the button
				// takes the highlight look; any other action reverts it to the unselected look,
				// even for the current selection, until a later selectMainMenu restores it.
				relPos.setOnTouchListener(new View.OnTouchListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onTouch(View view, MotionEvent event) {

						// A button disabled for a second after a click shows no feedback.
						if (relPos.isEnabled()) {
							if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
								if (MyBrivevikApplication.getInstance().isYouth()) {
									// setBackground exists only from API 16, so older devices use
									// the deprecated setBackgroundDrawable.
									if (Build.VERSION.SDK_INT < 16) {
										// noinspection deprecation
										relPos.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_youth));
									} else {
										relPos.setBackground(getResources().getDrawable(R.drawable.background_youth));
									}
								} else {
									relPos.setBackgroundColor(getResources().getColor(R.color.colour_red));
								}
								image.setImageResource(mMenuWhiteImages[position]);
								text.setTextColor(getResources().getColor(R.color.colour_white));

							} else {

								relPos.setBackgroundColor(getResources().getColor(android.R.color.transparent));
								image.setImageResource(mMenuImages[position]);
								if (MyBrivevikApplication.getInstance().isYouth()) {
									text.setTextColor(getResources().getColor(R.color.colour_white));
								} else {
									text.setTextColor(getResources().getColor(R.color.colour_dark_gray));
								}
							}
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires.
						return false;
					}
				});

				// Dispatches in three cases: the login_logout entry, a leaf entry with an empty
				// child list, and an entry with children. An entry whose child list is null
				// matches no case.
				relPos.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (buttonPress) {
							buttonPress = false;
							// Disables the button for 1000 ms to absorb repeated taps; the Handler
							// re-enables it on the main thread.
							relPos.setEnabled(false);
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {

								@Override
								public void run() {
									relPos.setEnabled(true);

								}
							}, 1000);

							// The tag is the Integer k, so toString and parseInt recover the
							// position, for example tag 3 gives index 3, which also becomes the
							// stored selection.
							mSelectedIndex = Integer.parseInt(relPos.getTag().toString());

							if ("login_logout".equals(mMenu.get(mSelectedIndex).getMenuKey())) {

								if (MyBrivevikApplication.getInstance().isLoggedIn()) {
									// When logged in, a confirmation dialog is shown. Yes flags
									// the account overview for reload, clears the login state,
									// opens the login_logout screen, finishes this one and closes
									// the dialog; No only closes the dialog.
									showMessageDialog(getString(R.string.ask_logout), getString(R.string.yes), new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
											MyBrivevikApplication.getInstance().setLoggedIn(false);
											Intent intent = getTheIntent("login_logout");
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										}
									}, getString(R.string.no), new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											stopMessageDialog();
										}
									});
								} else {
									// When logged out, the login_logout screen opens directly and
									// this screen finishes.
									Intent intent = getTheIntent("login_logout");
									startTheActivity(intent);
									finish();
								}

							} else if (mMenu.get(mSelectedIndex).getChildren() != null && mMenu.get(mSelectedIndex).getChildren().size() == 0) {
								if (!"login_logout".equals(mMenu.get(mSelectedIndex).getMenuKey())) {
									try {
										try {
											// Maps the key to a MenuItems entry; any Exception or
											// Error thrown in this block is caught and ignored, so
											// a failed lookup leaves the screen as it is.
											MenuItems menu = getMenuItem(mMenu.get(mSelectedIndex).getMenuKey());
											if (menu.getName() != null) {
												// Both account overview names return to the home
												// screen instead of starting a new one.
												if (menu.getName().equalsIgnoreCase("account_overview") || menu.getName().equalsIgnoreCase("account_overview_line")) {
													goHome();
												} else {
													if (menu != null && menu.getName() != null) {

														Intent intent = getTheIntent(menu.getName());
														if (menu.getBundle() != null) {
															intent.putExtras(menu.getBundle());
														}
														// Marks the started screen as opened from this menu;
														// onResume removes the same extra from this
														// activity's own intent.
														intent.putExtra("backSubMenu", true);
														startTheActivity(intent);

													}
												}
											}

										} catch (Exception e) {

										}
									} catch (Error e) {

									}

								} else {
									Intent intent = getTheIntent("login_logout");
									startTheActivity(intent);
									finish();
								}

							} else if (mMenu.get(mSelectedIndex).getChildren() != null && mMenu.get(mSelectedIndex).getChildren().size() > 0) {
								// An entry with children only swaps the right pane to show them.
								selectMainMenu(mSelectedIndex);
							}
							buttonPress = true;
						}
					}
				});

				// Set the button into the liner layout
				linLeft.addView(layout);
			}

			// Set font in the header and bottom bar
			applyVodafoneFont(getWindow().getDecorView());

			// Execute the first selection
			Handler handle = new Handler();
			// Posted after all buttons are added, so selectMainMenu finds them in linLeft when it
			// runs 100 ms later.
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					selectMainMenu(mSelectedIndex);

				}
			}, 100);

		} else {
			// Without highlighted icons the screen closes rather than showing a partial menu.
			finish();
		}

	}

	/**
	 * Restyles every left button, giving the one at pDisplayIndex the highlight look, white text
	 * and icon, and a hidden divider, and giving the others a transparent background and normal
	 * icon. It then replaces the right pane with a freshly inflated view listing that entry's
	 * children. The entry's child list must be non-null.
	 */
	private void selectMainMenu(final int pDisplayIndex) {

		final LinearLayout linLeft = (LinearLayout) findViewById(R.id.linLeft);
		final LinearLayout linRight = (LinearLayout) findViewById(R.id.linRight);

		// For the dynamic adding of Buttons
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Set the visibility of the sub view
		final View viewSub = inflater.inflate(R.layout.menu_sub_sub_menu, null);
		// Kept hidden while it is filled, then shown after the animation is attached.
		viewSub.setVisibility(View.GONE);

		final ImageView imageEdit;

		final LinearLayout linLine = (LinearLayout) viewSub.findViewById(R.id.linSubMain);

		for (int k = 0; k < linLeft.getChildCount(); k++) {

			final View v = linLeft.getChildAt(k);

			final TextView text = (TextView) v.findViewById(R.id.textView1);

			final ImageView image = (ImageView) v.findViewById(R.id.imageView1);
			final LinearLayout linB = (LinearLayout) v.findViewById(R.id.linBLine1);

			if (k != pDisplayIndex) {

				v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

				// Unselected text is white in the youth style and dark gray otherwise.
				if (MyBrivevikApplication.getInstance().isYouth()) {
					text.setTextColor(getResources().getColor(R.color.colour_white));
				} else {
					text.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				}

				linB.setVisibility(View.VISIBLE);
				image.setImageResource(mMenuImages[k]);

			} else {
				if (MyBrivevikApplication.getInstance().isYouth()) {
					if (Build.VERSION.SDK_INT < 16) {
						// noinspection deprecation
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_youth));
					} else {
						v.setBackground(getResources().getDrawable(R.drawable.background_youth));
					}
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.colour_red));
				}
				text.setTextColor(getResources().getColor(R.color.colour_white));

				// INVISIBLE rather than GONE hides the divider under the selected button but keeps
				// its space, so the button heights stay equal.
				linB.setVisibility(View.INVISIBLE);

				image.setImageResource(mMenuWhiteImages[k]);
			}
		}

		// Clear out View to add view correctly
		linRight.removeAllViews();
		// One slot per child; row i stores its key at index i and carries tag i, so with three
		// children the tags 0 to 2 map directly to keys.
		mSubMenuNames = new String[mMenu.get(pDisplayIndex).getChildren().size()];

		for (int i = 0; i < mMenu.get(pDisplayIndex).getChildren().size(); i++) {
			final View viewLine = inflater.inflate(R.layout.menu_sub_line, null);

			ImageView image = (ImageView) viewLine.findViewById(R.id.imageView1);
			TextView text = (TextView) viewLine.findViewById(R.id.textView1);

			String name = mMenu.get(pDisplayIndex).getChildren().get(i).getMenuDisplayName();
			String key = mMenu.get(pDisplayIndex).getChildren().get(i).getMenuKey();

			text.setText(name);
			image.setImageResource(getSubMenuImage(key));
			viewLine.setClickable(true);
			mSubMenuNames[i] = key;
			viewLine.setTag(i);
			// Shows medium gray while pressed and dark gray otherwise; it returns false so the
			// click still fires.
			viewLine.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (viewLine.isEnabled()) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN || arg1.getAction() == MotionEvent.ACTION_MOVE) {
							viewLine.setBackgroundColor(getResources().getColor(R.color.colour_medium_gray));
						} else {
							viewLine.setBackgroundColor(getResources().getColor(R.color.colour_dark_gray));
						}
					}
					return false;
				}

			});
			viewLine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disables the row for 1000 ms, as the top-level buttons do.
					viewLine.setEnabled(false);
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {
							viewLine.setEnabled(true);
						}
					}, 1000);

					int index = Integer.parseInt(v.getTag().toString());
					// The virtual_reality key calls startZapper instead of resolving a screen.
					if (mSubMenuNames[index].equalsIgnoreCase("virtual_reality")) {
						startZapper();
					} else {

						// Then do the default
						MenuItems item = getMenuItem(mSubMenuNames[index]);
						// A missing item name and a missing intent both show the same dialog
						// naming the key.
						if (item.getName() != null) {
							Intent intent = getTheIntent(item.getName());
							if (intent == null) {
								showMessageDialog("Unable to find menu item " + mSubMenuNames[index]);
							} else {
								if (item.getBundle() != null) {
									intent.putExtras(item.getBundle());
								}
								startTheActivity(intent);
							}
						} else {
							showMessageDialog("Unable to find menu item " + mSubMenuNames[index]);
						}
					}
				}
			});
			linLine.addView(viewLine);
		}

		linRight.addView(viewSub);

		// The Edit button
		imageEdit = (ImageView) viewSub.findViewById(R.id.imageViewEdit);
		// The edit icon appears only when logged in. When clicked, it passes the current child
		// keys as the "SubMenus" string array to the menu_edit screen, reading the field at click
		// time.
		if (MyBrivevikApplication.getInstance().isLoggedIn()) {
			imageEdit.setClickable(true);
			imageEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vBundle = new Bundle();
					vBundle.putStringArray("SubMenus", mSubMenuNames);

					Intent intent = getTheIntent("menu_edit");
					intent.putExtras(vBundle);
					startTheActivity(intent);
				}
			});
		} else {
			imageEdit.setVisibility(View.GONE);
		}

		viewSub.invalidate();

		// The slide-in animation is attached only when the device check returns false.
		if (!MyBrivevikApplication.getInstance().isBlackBerry()) {

			// Animation
			Animation animationSlideOutRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
			// An animation set this way starts when the view is next drawn, which the visibility
			// change below triggers.
			viewSub.setAnimation(animationSlideOutRight);
		}

		viewSub.setVisibility(View.VISIBLE);

		// Set the font
		applyVodafoneFont(getWindow().getDecorView());

		// Scroll to the Specific View
		Handler handle = new Handler();
		// Delayed 150 ms so the left column has been laid out and the button's getTop is
		// meaningful.
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollTo(pDisplayIndex);

			}
		}, 150);

	}

	/**
	 * Scrolls so the chosen button sits 25 px below the top of the scroll view; for example, a
	 * button whose top is 300 gives a scroll position of 275.
	 */
	private void scrollTo(final int pDisplayIndex) {

		final LinearLayout linLeft = (LinearLayout) findViewById(R.id.linLeft);
		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		View v = linLeft.getChildAt(pDisplayIndex);

		scrollView1.animate();
		scrollView1.scrollTo(0, v.getTop() - 25);
	}

	/**
	 * Left empty, so number clicks do nothing on this screen.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {

	}

	@Override
	protected void onResume() {

		// After resuming, the backSubMenu extra is removed from this activity's intent, so later
		// reads of getIntent() no longer see it.
		super.onResume();

		// Remove
		getIntent().removeExtra("backSubMenu");

	}

}
