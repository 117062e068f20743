/*
 * Base screen for the balance pages: it builds a custom pop-up menu from the "My balances" entry
 * of the application menu and toggles it with the device menu key. Choosing an item starts the
 * activity that the inherited getIntent builds from that item and its siblings. Back always goes
 * to the home screen unless a subclass overrides it.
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

public class ViewBalancesMenuActivity extends BrivevikActivity implements CustomMenu.OnMenuItemSelectedListener {
	
	private CustomMenu mMenu;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.main);

		// init menu
	    mMenu = new CustomMenu(this, this, getLayoutInflater());
	    mMenu.setHideOnSelect(true);
   	    // Four captions per row in portrait, eight in landscape.
   	    mMenu.setItemsPerLineInPortraitOrientation(4);
   	    mMenu.setItemsPerLineInLandscapeOrientation(8);
	    loadMenuItems();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean did = false;
		
		// The menu key is taken over to toggle the custom menu; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
			did = true;
		} else {
			did = super.onKeyDown(keyCode, event);
		}
		
		return did;
	}	
	
	private void loadMenuItems() {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		
		try {
			// Any exception while walking the menu data is logged, and the items collected so far
			// are still installed below.
			MenuOutDTO[] vMenu = BrivevikApplication.getInstance().getMenu();
	    	MenuItemLevel2DTO[] vItemLevel2DTO;
	    	MenuOutDTO vMenuOutDTO;
	    	MenuItemLevel2DTO vMenuItemLevel2DTO;
	    	CustomMenuItem cmi;

	    	for (int i = 0; i < vMenu.length; i += 1) {
				vMenuOutDTO = (MenuOutDTO)vMenu[i];

				// Only the top-level entry named exactly "My balances" (case-sensitive)
				// contributes items.
				if ("My balances".equals(vMenuOutDTO.getMenuName())) {
					vItemLevel2DTO = vMenuOutDTO.getMenu();

		        	for (int j = 0; j < vItemLevel2DTO.length; j += 1) {
						vMenuItemLevel2DTO = (MenuItemLevel2DTO)vItemLevel2DTO[j];

						cmi = new CustomMenuItem();

						// Captions are split over two lines: the last word goes on the second line
						// and the rest on the first. "View airtime balance" becomes "View
						// airtime\r\nbalance", "Prepaid balance" becomes "Prepaid\r\nbalance", and
						// a single word gets a blank second line so every caption is two lines
						// tall.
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
						// The id is the outer index i, so every item from the same top-level entry
						// gets the same id.
						cmi.setId(i);
						cmi.setMenuItemLevel2DTO(vMenuItemLevel2DTO);
						// Each item also carries its full sibling array, which is handed to
						// getIntent when the item is chosen.
						cmi.setMenuItemLevel2DTOs(vItemLevel2DTO);
						menuItems.add(cmi);
					}
				}
			}
		} catch (Exception ex) {
			sendOmnitureError("Query", null, ex.getMessage());
			Log.e(ViewBalancesMenuActivity.class.getName(), ex.getMessage(), ex);
		}
		
    	// Installing the items is wrapped separately so a failure here shows an alert rather than
    	// only a log entry.
    	try {
	        mMenu.setMenuItems(menuItems);		    
    	} catch (Exception ex) {
			sendOmnitureError("Query", null, ex.getMessage());
	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle("Egads!");
	        alert.setMessage(ex.getMessage());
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
	  * Callback from CustomMenu; the selected item's own DTO and its siblings decide which
	  * activity starts.
	  */
	 public void MenuItemSelectedEvent(CustomMenuItem selection) {
		 startActivity(getIntent(this, ((CustomMenuItem)selection).getMenuItemLevel2DTO(), ((CustomMenuItem)selection).getMenuItemLevel2DTOs()));
	 }
}
