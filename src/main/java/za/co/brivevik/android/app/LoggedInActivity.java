/*
 * Shows the main layout with a custom popup menu built from the menu entries held by
 * BrivevikApplication. The Menu key shows or hides the menu, and choosing an item starts the
 * intent that getIntent builds for that entry. Menu names are split into two-line captions, and
 * each item keeps its entry and uses its index as its id. Failures while building or setting the
 * items go to sendOmnitureError, and a failure while setting them also shows an alert.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

import za.co.brivevik.android.app.dto.menu.CustomMenu;
import za.co.brivevik.android.app.dto.menu.CustomMenuItem;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;

public class LoggedInActivity extends BrivevikActivity implements
		CustomMenu.OnMenuItemSelectedListener {
	private CustomMenu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mMenu = new CustomMenu(this, this, getLayoutInflater());
		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(3);
		mMenu.setItemsPerLineInLandscapeOrientation(8);

		loadMenuItems();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Returns true for the Menu key to mark it handled; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu key toggles the custom menu
			doMenu();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void loadMenuItems() {
		
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		try {

			CustomMenuItem cmi;
			
			MenuOutDTO[] vMenu = BrivevikApplication.getInstance().getMenu();

			for (int i = 0; i < vMenu.length; i++) {
				MenuOutDTO vMenuOutDTO = vMenu[i];

				cmi = new CustomMenuItem();

				// The first word goes on line one. Of the rest, only the last word moves to line
				// two when more than one word remains. For example, "Transfer Data Bundles" gives
				// "Transfer Data" and "Bundles", and "Contact Us" gives "Contact" and "Us".
				if (vMenuOutDTO.getMenuName().indexOf(" ") != -1) {

					String vMenuLine1 = vMenuOutDTO.getMenuName().substring(0,
							vMenuOutDTO.getMenuName().indexOf(" "));

					String vMenuLine2 = vMenuOutDTO.getMenuName().substring(
							vMenuOutDTO.getMenuName().indexOf(" ") + 1,
							vMenuOutDTO.getMenuName().length());

					if (vMenuLine2.indexOf(" ") != -1) {
						String vMenuLine3 = vMenuLine2.substring(vMenuLine2
								.lastIndexOf(" ") + 1, vMenuLine2.length());
						vMenuLine2 = vMenuLine2.substring(0, vMenuLine2
								.lastIndexOf(" "));

						cmi.setCaption(vMenuLine1 + " " + vMenuLine2 + "\r\n"
								+ vMenuLine3);
					} else {
						cmi.setCaption(vMenuLine1 + "\r\n" + vMenuLine2);
					}

				} else {
					// A one-word name gets a blank second line, so each branch adds exactly one
					// line break.
					cmi
							.setCaption(vMenuOutDTO.getMenuName() + "\r\n" + " ");
				}

				cmi.setImageResourceId(getPopupDrawableId(vMenuOutDTO
						.getMenuName()));

				cmi.setId(i);

				cmi.setMenuOutDTO(vMenuOutDTO);
				menuItems.add(cmi);
			}

		} 
		catch(Exception e) {
			sendOmnitureError("Query", null, e.getMessage());

			Log.e(LoggedInActivity.class.getName(), e.getMessage(), e);
		}
		
		try {
			mMenu.setMenuItems(menuItems);
		} catch (Exception e) {
			sendOmnitureError("Query", null, e.getMessage());
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Egads!");
			alert.setMessage(e.getMessage());
			alert.show();
		}
	}

	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(findViewById(R.id.any_old_widget));
		}
	}

	/**
	 * Opens the screen for the selected menu item.
	 * 
	 * @param selection the selected menu item
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {

		startActivity(getIntent(this, selection.getMenuOutDTO()));
		
	}
}
