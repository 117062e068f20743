/*
 * Shows a purchase submenu whose items are fetched by header name, and opens the matching bundle
 * screen when one is tapped. onCreate asks the application for the level-2 menu of the header
 * passed in the intent. It then builds one styled, clickable TextView per item, with an icon when
 * one is found. Each click listener compares the item's name with four fixed titles to choose the
 * next activity.
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dto.menu.MenuItemLevel2DTO;

public class ViewPurchaseMenuActivity extends LoggedInActivity {
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_account_balances_menu);
		String menuName =  getIntent().getExtras().getString("header");

		updatePageNavigation("purchase data bundles");
		sendOmniture("Query");
		
		//Set heading
    	TextView headingText = (TextView) findViewById(R.id.view_acc_bal_heading);
    	headingText.setText(menuName);
    	LinearLayout listMenu = (LinearLayout)findViewById(R.id.view_account_balances_list);
		// Stays null if the fetch fails; either exception type is reported and the user is logged
		// out, and the method then returns with the list left empty.
		MenuItemLevel2DTO[] mmhierarchy = null;
		try{
			mmhierarchy = BrivevikApplication.getInstance().getLevel2Menu(menuName);
		} catch (ClientProtocolException e1) {
			// Send the error to Omniture			
			sendOmnitureError("Query", null, e1.getMessage());
			BrivevikApplication.getInstance().logout();
		} catch (IOException e1) {
			// Send the error to Omniture			
			sendOmnitureError("Query", null, e1.getMessage());
			BrivevikApplication.getInstance().logout();
		}
		if (mmhierarchy == null) {
			return;
		}
    	for(int i=0; i<mmhierarchy.length; i++) {
    		final MenuItemLevel2DTO mmh = mmhierarchy[i];
    		TextView menuModelLabel = new TextView(this);
    		
    		// Items for which getDrawable returns null get no icon.
    		Drawable drawable = getDrawable(mmh.getMenuName());
    		if (drawable != null) {
				Drawable img = drawable;
				int h = getResources().getDrawable(R.drawable.list_background).getIntrinsicHeight();
				// The top offset is a quarter of the height difference between the list background
				// and the icon, e.g. 80 and 40 give 10; the bounds run from that offset down to
				// the icon's intrinsic height, 5 px in from the left.
				int setValue = (h - img.getIntrinsicHeight()) / 4;
				img.setBounds(5, setValue, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				menuModelLabel.setCompoundDrawables (img ,null, null, null); 
			}
    		
    		menuModelLabel.setText(mmh.getMenuName());
    		menuModelLabel.setPadding(10, 0, 0, 7);
    		menuModelLabel.setTextSize(17);
    		menuModelLabel.setHeight(getResources().getDrawable(R.drawable.list_background).getBounds().height());
    		menuModelLabel.setGravity(Gravity.CENTER_VERTICAL);
    		menuModelLabel.setTypeface(null, Typeface.BOLD);
    		menuModelLabel.setTextColor(Color.rgb(77,77,77));
    		menuModelLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background));
    		menuModelLabel.setCompoundDrawablePadding(20);
    		// mmh is final, so each listener keeps its own item; the next screen gets the tapped
    		// name as its header and this screen's header as its parentHeader.
    		menuModelLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					if("Manage active monthly data bundles".equals(mmh.getMenuName())){
						intent = new Intent(ViewPurchaseMenuActivity.this, ManageMonthlyDataBundlesActivity.class);
	    		    	intent.putExtra("header", mmh.getMenuName());
	    		    	intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
					}else if("Purchase monthly data bundles".equals(mmh.getMenuName())){
						intent = new Intent(ViewPurchaseMenuActivity.this, PurchaseMonthlyDataBundlesActivity.class);
	    		    	intent.putExtra("header", mmh.getMenuName());
	    		    	intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
					}else if("Manage once-off data bundles".equals(mmh.getMenuName())){
						intent = new Intent(ViewPurchaseMenuActivity.this, ManageOnceOffDataBundlesActivity.class);
	    		    	intent.putExtra("header", mmh.getMenuName());
	    		    	intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
					}else if("Purchase once-off data bundles".equals(mmh.getMenuName())){
						intent = new Intent(ViewPurchaseMenuActivity.this, PurchaseOnceOffDataBundlesActivity.class);
	    		    	intent.putExtra("header", mmh.getMenuName());
	    		    	intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
					}
					
					// A name that matches none of the four titles leaves intent null, so the tap
					// does nothing.
					if (intent != null) {
						startActivity(intent);
					}
					
				}
    		});
    		
    		listMenu.addView(menuModelLabel);
    	}	
	}
	/**
	 * Back always returns to the home screen, with no extras.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(ViewPurchaseMenuActivity.this, HomeActivity.class);
    	startActivity(intent);
	}
}
