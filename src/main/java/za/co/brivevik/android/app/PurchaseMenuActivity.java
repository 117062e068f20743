/*
 * Builds a popup menu of data bundle purchase options and opens the matching screen when one is
 * picked. loadMenuItems reads the application's menu tree once in onCreate. It keeps only the
 * second-level items under the top-level entry named "Purchase data bundles" and hands them to
 * CustomMenu. The menu key toggles that popup, and a pick starts the activity that getIntent
 * returns for the chosen item and its sibling list.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

import za.co.brivevik.android.app.dto.menu.CustomMenu;
import za.co.brivevik.android.app.dto.menu.CustomMenuItem;
import za.co.brivevik.android.app.dto.menu.MenuItemLevel2DTO;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;

public class PurchaseMenuActivity extends BrivevikActivity implements CustomMenu.OnMenuItemSelectedListener {
	private CustomMenu mMenu;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        mMenu = new CustomMenu(this, this, getLayoutInflater());
        mMenu.setHideOnSelect(true);
        mMenu.setItemsPerLineInPortraitOrientation(2);
        mMenu.setItemsPerLineInLandscapeOrientation(8);
        loadMenuItems();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The menu key is consumed to toggle the custom popup; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private void loadMenuItems() {
		final ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		// If getMenu or any item throws, the exception is logged and the items built so far are
		// still set below.
		try {
			final MenuOutDTO[] vMenu = BrivevikApplication.getInstance().getMenu();
			MenuItemLevel2DTO[] vItemLevel2DTO;
			MenuOutDTO vMenuOutDTO;
			MenuItemLevel2DTO vMenuItemLevel2DTO;
			CustomMenuItem cmi;
			
			for (int i = 0; i < vMenu.length; i++) {
				vMenuOutDTO = vMenu[i];
				if ("Purchase data bundles".equals(vMenuOutDTO.getMenuName())) {
					vItemLevel2DTO = vMenuOutDTO.getMenu();
					for (int j = 0; j < vItemLevel2DTO.length; j++) {
						vMenuItemLevel2DTO = vItemLevel2DTO[j];
						cmi = new CustomMenuItem();
						// Captions always get two lines, with the last word on the second. "Daily
						// data bundle 50MB" becomes "Daily data bundle" over "50MB", "Weekly 1GB"
						// becomes "Weekly" over "1GB", and a one-word name gets a blank second
						// line.
						if (vMenuItemLevel2DTO.getMenuName().indexOf(" ") != -1) {
							String vMenuLine1 = vMenuItemLevel2DTO.getMenuName().substring(0, vMenuItemLevel2DTO.getMenuName().indexOf(" "));
							String vMenuLine2 = vMenuItemLevel2DTO.getMenuName().substring(vMenuItemLevel2DTO.getMenuName().indexOf(" ") + 1, vMenuItemLevel2DTO.getMenuName().length());
							if (vMenuLine2.indexOf(" ") != -1) {
								String vMenuLine3 = vMenuLine2.substring(vMenuLine2.lastIndexOf(" ") + 1, vMenuLine2.length());
								vMenuLine2 = vMenuLine2.substring(0, vMenuLine2.lastIndexOf(" "));
								cmi.setCaption(vMenuLine1 + " " + vMenuLine2 + "\r\n" + vMenuLine3);
							} else {
								cmi.setCaption(vMenuLine1 + "\r\n" + vMenuLine2);
							}
						} else {
							cmi.setCaption(vMenuItemLevel2DTO.getMenuName() + "\r\n ");
						}
						cmi.setImageResourceId(getPopupDrawableId(vMenuItemLevel2DTO.getMenuName()));
						// The id is the top-level index i, so all items from one group share it;
						// the attached DTO is what identifies the pick.
						cmi.setId(i);
						cmi.setMenuItemLevel2DTO(vMenuItemLevel2DTO);
						// Each item also carries the full sibling array, which is passed to
						// getIntent on selection.
						cmi.setMenuItemLevel2DTOs(vItemLevel2DTO);
			            menuItems.add(cmi);
					}
				}
			}
		} catch (Exception e) {
			Log.e(PurchaseMenuActivity.class.getName(), e.getMessage(), e);
		}

		// A failure while setting the items is reported and shown in an alert with the exception
		// message.
		try {
	        mMenu.setMenuItems(menuItems);
		} catch (Exception e) {
			sendOmnitureError("Query", null, e.getMessage());
			final AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseMenuActivity.this);
			alert.setTitle("Egads!");
			alert.setMessage(e.getMessage());
			alert.show();
		}
	}
	
	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			// The popup is anchored to the any_old_widget view in the layout.
			mMenu.show(findViewById(R.id.any_old_widget));
		}
	}

	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		startActivity(getIntent(this, selection.getMenuItemLevel2DTO(), selection.getMenuItemLevel2DTOs()));
	}
	
    @Override
    public void onBackPressed() {
		// Back goes to HomeActivity and finishes this screen.
		final Intent intent = new Intent(this, HomeActivity.class);
		finish();
		startActivity(intent);
    }

}
