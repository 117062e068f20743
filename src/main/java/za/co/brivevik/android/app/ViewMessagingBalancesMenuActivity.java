/*
 * Shows messaging-balance options. It reads the header names and the AccountBalancesOutDTO from
 * the intent extras, fetches a level-3 menu through BrivevikApplication and adds one clickable row
 * per menu entry. A click is dispatched on the row's exact label: "Back" returns to the account
 * balances menu, the SMS and MMS labels open their detail activities with the DTO and header
 * names, and any other label does nothing. A missing DTO brings up a dialog that leads back to
 * ViewAccountBalancesMenuActivity, and the back key goes there too, forwarding the incoming
 * extras.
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
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;

public class ViewMessagingBalancesMenuActivity extends BrivevikActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_messaging_balances_menu);

		String pageNavigationScreenName = "my balances:view messaging balances";
		updatePageNavigation(pageNavigationScreenName);

		sendOmniture("Query");

		// get header name
		String vHeaderName = getIntent().getExtras().getString("header");
		// getExtras() must be non-null here, as only "parentHeader" is checked for null.
		String vParentMenuName = getIntent().getExtras().getString("parentHeader");
		// HomeActivity is started without returning, so the rest of onCreate still runs and the
		// menu lookup receives a null parent name.
		if (vParentMenuName == null) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		// update header values in page
		TextView heading = (TextView) findViewById(R.id.view_mess_bal_heading);
		heading.setText(vHeaderName);
		
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.view_message_balances_list);

		final AccountBalancesOutDTO vAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent()
		.getExtras().getSerializable("accountBalances");
		// Without the DTO no menu is fetched. The dialog's button starts the account balances menu
		// with the parent header, and this activity is left open.
		if (null == vAccountBalancesOutDTO) {
			String exceptionMessage = "Bundle information is currently unavailable. Please try again later.";
			sendOmnitureError("Query", null, exceptionMessage);
			new AlertDialog.Builder(this)
					.setMessage(exceptionMessage)
					.setNeutralButton(
							getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface pDialogInterface,
										int pClicked) {
									Intent i = new Intent(
											ViewMessagingBalancesMenuActivity.this,
											ViewAccountBalancesMenuActivity.class);
									i.putExtra("header", vParentMenuName);
									startActivity(i);
								}
							}).show();
		} else {
			ArrayList vMenus = null;
			try 
			{
				// A single HashMap is wrapped in a list. On a protocol or IO failure the error is
				// reported, the user is logged out and vMenus stays null, which leads to the
				// placeholder.
				Object menu = BrivevikApplication
						.getInstance().getLevel3Menu(vParentMenuName, vHeaderName);
				if (menu instanceof ArrayList) {
					vMenus = (ArrayList) menu;
				} else if (menu instanceof HashMap) {
					vMenus = new ArrayList();
					vMenus.add(menu);
				}
			} catch (ClientProtocolException e) {
				String exceptionMessage = e.getMessage();
				sendOmnitureError("Query", null, exceptionMessage);
				BrivevikApplication.getInstance().logout();
			} catch (IOException e) {
				String exceptionMessage = e.getMessage();
				sendOmnitureError("Query", null, exceptionMessage);
				BrivevikApplication.getInstance().logout();
			}
			
			// A failed fetch, an empty list or a result of any other type all end in a single
			// plain TextView placeholder with no padding or colour set.
			if (vMenus == null || vMenus.size() == 0) {
				TextView vMenuItem = new TextView(this);
				vMenuItem.setText("No bundle information available");
				vLinearLayout.addView(vMenuItem);
			} else {
				for (int i = 0; i < vMenus.size(); i++) {
					HashMap vMenuItemLevel3DTO = (HashMap)vMenus.get(i);
					// create text views
					TextView vMenuItem = new TextView(this);
					// "menuName" is shown as it stands, without the "View ... balance" wrapping
					// used on the data screen, and it is also the key the click handler matches
					// on.
					final String vMenuName = (String)vMenuItemLevel3DTO.get("menuName");
					vMenuItem.setPadding(10, 0, 0, 7);
					vMenuItem.setTextSize(17);
					vMenuItem.setHeight(getResources().getDrawable(R.drawable.list_background).getBounds().height());
					vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
					vMenuItem.setTypeface(null, Typeface.BOLD);
					vMenuItem.setTextColor(Color.rgb(77, 77, 77));
					vMenuItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background));
					vMenuItem.setCompoundDrawablePadding(20);
					vMenuItem.setText(vMenuName);
					
					vMenuItem.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View pV) {
		
							// Matching uses equals, so it is exact and case sensitive. "Back"
							// sends only the parent header, not the DTO.
							if ("Back".equals(vMenuName)) {
								Intent i = new Intent(ViewMessagingBalancesMenuActivity.this,ViewAccountBalancesMenuActivity.class);
								i.putExtra("header", getIntent().getExtras().getString("parentHeader"));
								startActivity(i);
							} 
							else if ("View SMS balances".equals(vMenuName)) {
								// The SMS and MMS branches send identical extras and differ only
								// in the target activity; the label is sent as both "packageName"
								// and "header".
								Intent i = new Intent(ViewMessagingBalancesMenuActivity.this,ViewSmsMessagingBalancesActivity.class);
								i.putExtra("packageName", vMenuName);
								i.putExtra("accountBalances", vAccountBalancesOutDTO);
								i.putExtra("parentHeader", vHeaderName);
								i.putExtra("parentParentHeader", vParentMenuName);
								i.putExtra("header", vMenuName);
								startActivity(i);
							} 
							else if ("View MMS balances".equals(vMenuName)) {
								Intent i = new Intent(ViewMessagingBalancesMenuActivity.this,ViewMmsMessagingBalancesActivity.class);
								i.putExtra("packageName", vMenuName);
								i.putExtra("accountBalances", vAccountBalancesOutDTO);
								i.putExtra("parentHeader", vHeaderName);
								i.putExtra("parentParentHeader", vParentMenuName);
								i.putExtra("header", vMenuName);
								startActivity(i);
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
		// The activity is finished before the parent is started. The parent receives the parent
		// header, the airtime balance and the DTO.
		finish();
		
		Intent i = new Intent(ViewMessagingBalancesMenuActivity.this,
				ViewAccountBalancesMenuActivity.class);
		i.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		if (getIntent() != null && getIntent().getExtras() != null) {
			i.putExtra("airtimeBalance",getIntent().getExtras().getString("airtimeBalance"));
			i.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
		}
		startActivity(i);
	}

}
