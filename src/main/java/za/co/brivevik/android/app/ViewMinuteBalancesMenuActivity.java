/*
 * Lists the free-minute packages of an account and opens the per-package detail screen when one is
 * tapped. onCreate takes the serialized balances from the launching intent. With none, it shows a
 * dialog that leads back to the account balances menu. Otherwise it adds one row per free-minute
 * entry, or a single message row, then appends further rows from the application's level 3 menu
 * for this parent and header. Tapped rows pass the balances and a three-level header chain
 * forward; back navigation returns to the account balances menu.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.FreeMinuteBalancesOutDTO;

public class ViewMinuteBalancesMenuActivity extends BrivevikActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_minute_balances_menu);
        
        updatePageNavigation("my balances:view free minute balances");
        sendOmniture("Query");
        
        final String vHeaderName = getIntent().getExtras().getString("header");
        final String vParentMenuName = getIntent().getExtras().getString("parentHeader");   
        
        TextView vHeading = (TextView) findViewById(R.id.view_min_bal_heading);
        vHeading.setText(vHeaderName);
        
        final AccountBalancesOutDTO vAccountBalancesOutDTO;
		
        vAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");
        // No return follows the dialog. The rest of the work is skipped only because it sits in
        // the else branch.
        if(vAccountBalancesOutDTO==null){
        	sendOmnitureError("Query", null, "No minute balance information available");
		       AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewMinuteBalancesMenuActivity.this);
		       alertDialog.setMessage("No minute balance information available")
		               .setNeutralButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface pDialogInterface, int pClicked) {
		        	   Intent vIntent = new Intent(ViewMinuteBalancesMenuActivity.this, ViewAccountBalancesMenuActivity.class);
		                vIntent.putExtra("header", vParentMenuName);
		                ViewMinuteBalancesMenuActivity.this.startActivity(vIntent);
		         }
		       }).show();
		}
        else{
        	// Raw list filled by the level 3 menu lookup. It stays null when the lookup returns
        	// null or throws, and then no extra rows are added.
        	ArrayList menus = null;
            
            final LinearLayout vLinearLayout = (LinearLayout)findViewById(R.id.view_minute_balances_list);
            // A null array and an empty array both give a single plain message row.
            if(vAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO()==null || vAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO().length==0){
            	TextView vMenuItem = new TextView(this);
	            String vMenuName = "No minute balance information available";
	            vMenuItem.setText(vMenuName);
	            vMenuItem.setTextColor(Color.rgb(77, 77, 77));
	            vMenuItem.setPadding(0, 0, 0, 7);
	            vLinearLayout.addView(vMenuItem); 
            }
            else{
		    // Only the first entry is checked. An amount of 0 there shows the limitless message in
		    // place of all package rows, whatever the other entries hold.
		    if(vAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO()[0].getAmountOfFreeMinuteBalanceBean()==0){
		    	TextView vMenuItem = new TextView(this);
	            String vMenuName = "You have limitless talk time";
	            vMenuItem.setText(vMenuName);
	            vMenuItem.setTextColor(Color.rgb(77, 77, 77));
	            vMenuItem.setPadding(0, 0, 0, 7);
	            vLinearLayout.addView(vMenuItem); 
		    }else{
		        for(int f = 0;f < vAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO().length; f++){
	
		            FreeMinuteBalancesOutDTO vFreeMinuteBalancesOutDTO = vAccountBalancesOutDTO.getFreeMinuteBalancesOutDTO()[f];
		            
		            TextView vMenuItem = new TextView(this);
		            // The service type string serves as the row label and as the detail screen's
		            // packageName and header. The detail screen compares it exactly against the
		            // service type strings of its entries.
		            final String vMenuName = vFreeMinuteBalancesOutDTO.getServiceTypeString();
		            vMenuItem.setText(vMenuName);
		            vMenuItem.setTextColor(Color.rgb(77, 77, 77));
		            vMenuItem.setPadding(0, 0, 0, 7);
		            // This second padding call replaces the first, giving a left indent of 10.
		            vMenuItem.setPadding(10, 0, 0, 7);
		            vMenuItem.setTextSize(17f);
		            // The height is set to the current bounds height of the list_background
		            // drawable, the same drawable used as the row background below.
		            vMenuItem.setHeight(this.getResources().getDrawable(R.drawable.list_background).getBounds().height());
		            vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
		            vMenuItem.setTypeface(null, Typeface.BOLD);
		            vMenuItem.setTextColor(Color.rgb(77, 77, 77));
		            vMenuItem.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.list_background));
		            vMenuItem.setCompoundDrawablePadding(20);
		            vMenuItem.setOnClickListener(new View.OnClickListener(){
		            	
		                public void onClick(View pV) {
		                    Intent vIntent = new Intent(
		                            ViewMinuteBalancesMenuActivity.this, ViewMinuteBalancesActivity.class);
		                    
		                    // The header chain moves down a level. This screen's header becomes
		                    // parentHeader and its parent becomes parentParentHeader, which the
		                    // detail screen uses when going back.
		                    vIntent.putExtra("packageName", vMenuName);
		                    vIntent.putExtra("accountBalances", vAccountBalancesOutDTO);
		                    vIntent.putExtra("parentHeader", vHeaderName);
		                    vIntent.putExtra("parentParentHeader", vParentMenuName);
		                    vIntent.putExtra("header", vMenuName);
		                    ViewMinuteBalancesMenuActivity.this.startActivity(vIntent);
		                }
		            });
		            vLinearLayout.addView(vMenuItem); 
		        }
		    }
		}
        try {
            // The lookup may return an ArrayList of entries or a single HashMap. A HashMap is
            // wrapped in a one-element list so the loop below handles both shapes.
            Object obj = BrivevikApplication.getInstance().getLevel3Menu(vParentMenuName, vHeaderName);
            if (obj != null) {
                if(obj instanceof ArrayList) {
                    menus = (ArrayList)obj;
                }
                else {
                    HashMap submenus = (HashMap)obj; 
                    menus = new ArrayList();
                    menus.add(submenus);
                }
            }
        }
        catch(ClientProtocolException cpe) {
        	// Both lookup failures are reported and the user is logged out through the
        	// application; menus stays null.
        	sendOmnitureError("Query", null, cpe.getMessage());
            BrivevikApplication.getInstance().logout();
        }
        catch(IOException ioe) {
            sendOmnitureError("Query", null, ioe.getMessage());
            BrivevikApplication.getInstance().logout();
        }    
        
        if(menus!=null) {
            for(int f = 0;f < menus.size(); f++){

                TextView vMenuItem = new TextView(this);
                final String vMenuName;
                // Each entry is either a plain String name or a HashMap whose "menuName" value
                // gives the name.
                if(menus.get(f) instanceof String) {
                    vMenuName = (String)menus.get(f);
                }
                else {
                    HashMap menu = (HashMap)menus.get(f);
                    vMenuName = (String)menu.get("menuName");
                }
                vMenuItem.setText(vMenuName);
                vMenuItem.setPadding(10, 0, 0, 7);
                vMenuItem.setTextSize(17f);
                vMenuItem.setHeight(this.getResources().getDrawable(R.drawable.list_background).getBounds().height());
                vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
                vMenuItem.setTypeface(null, Typeface.BOLD);
                vMenuItem.setTextColor(Color.rgb(77, 77, 77));
                vMenuItem.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.list_background));
                vMenuItem.setCompoundDrawablePadding(20);
                vMenuItem.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View pV) {
                    	// A "Back" entry leads to the account balances menu under the parent
                    	// header. Any other name opens the detail screen with the same extras as
                    	// the package rows, so it shows balances only if it equals a service type
                    	// string.
                    	if("Back".equals(vMenuName)){
                    		Intent vIntent = new Intent(ViewMinuteBalancesMenuActivity.this, ViewAccountBalancesMenuActivity.class);
                            vIntent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
                            ViewMinuteBalancesMenuActivity.this.startActivity(vIntent);
                    	}else{
                    		Intent vIntent = new Intent(ViewMinuteBalancesMenuActivity.this, ViewMinuteBalancesActivity.class);
                            vIntent.putExtra("packageName", vMenuName);
                            vIntent.putExtra("accountBalances", vAccountBalancesOutDTO);
                            vIntent.putExtra("header", vMenuName);
                            vIntent.putExtra("parentHeader", vHeaderName);
                            vIntent.putExtra("parentParentHeader", vParentMenuName);
                            ViewMinuteBalancesMenuActivity.this.startActivity(vIntent);
                    	}
                    }
                });
                vLinearLayout.addView(vMenuItem); 
            }
        }
        }
	}
	
    @Override
    public void onBackPressed() {

        // finish runs first, then the account balances menu is started with the parent header. The
        // airtime balance and the account balances are forwarded when extras exist.
        finish();
        
        Intent vIntent = new Intent(this, ViewAccountBalancesMenuActivity.class);
	    vIntent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
	    if(getIntent()!=null && getIntent().getExtras()!=null){
    	    vIntent.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));
    	    vIntent.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
	    }
	    startActivity(vIntent);
    }
}
