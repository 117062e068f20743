/*
 * Builds a menu of data-balance rows from the AccountBalancesOutDTO passed in the intent extras,
 * then appends rows from a level-3 menu fetched through BrivevikApplication. The DTO's
 * data-balances field can arrive as a typed array, as one HashMap or as an ArrayList of HashMaps.
 * onCreate turns each of these forms into a DataBalancesOutDTO[] and adds one clickable TextView
 * per entry. Each row, and each level-3 menu row, opens ViewDataBalancesActivity, passing the DTO,
 * the row's position and the header names. If the DTO is missing, a dialog sends the user back to
 * ViewAccountBalancesMenuActivity, and the back key goes to the same screen with the incoming
 * extras forwarded.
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
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesBean;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesOutDTO;

public class ViewDataBalancesMenuActivity extends BrivevikActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_data_balances_menu);

		String pageNavigationScreenName = "my balances:view data balances";
		updatePageNavigation(pageNavigationScreenName);

		sendOmniture("Query");
		// get header name
		String vHeaderName = getIntent().getExtras().getString("header");
		// getExtras() must be non-null here. "parentHeader" is used to look up the level-3 menu,
		// and it is also the header sent back when leaving this screen.
		String vParentMenuName = getIntent().getExtras().getString(
				"parentHeader");

		// update header values in page
		TextView heading = (TextView) findViewById(R.id.view_data_bal_heading);
		heading.setText(vHeaderName);

		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.view_data_balances_list);
		// A null or absent "accountBalances" extra takes the dialog branch, so no menu rows are
		// built at all.
		final AccountBalancesOutDTO vAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent()
				.getExtras().getSerializable("accountBalances");
		if (null == vAccountBalancesOutDTO) {
			String exceptionMessage = "Bundle information is currently unavailable. Please try again later.";
			sendOmnitureError("Query", null, exceptionMessage);
			// The dialog's only button starts ViewAccountBalancesMenuActivity with the parent
			// header, and this activity is not finished in that path.
			new AlertDialog.Builder(this)
					.setMessage(exceptionMessage)
					.setNeutralButton(
							getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface pDialogInterface,
										int pClicked) {
									Intent i = new Intent(
											ViewDataBalancesMenuActivity.this,
											ViewAccountBalancesMenuActivity.class);
									i.putExtra("header", vParentMenuName);
									startActivity(i);
								}
							}).show();
		} else {

			// This stays null when the field is none of the three handled types, null included,
			// and then the "No bundle information available" placeholder is shown.
			DataBalancesOutDTO[] vDataBalancesOutDTOs = null;

			Object vDataBalancesOutDTOObject = vAccountBalancesOutDTO
					.getDataBalancesOutDTO();
			// The typed array is used as it is and is read again through the getter, with no
			// copying of entries.
			if (vDataBalancesOutDTOObject instanceof DataBalancesOutDTO[]) {
				vDataBalancesOutDTOs = vAccountBalancesOutDTO
						.getDataBalancesOutDTO();
			} else if (vDataBalancesOutDTOObject instanceof HashMap) 
			{
				// A single map is treated as one entry and written to index 0 of an array sized by
				// getAmountOfDataBalances(), so that amount must be at least 1 here.
				HashMap vDataBalanceObjectHash = (HashMap) vDataBalancesOutDTOObject;
				int vCount = 0;
				vDataBalancesOutDTOs = new DataBalancesOutDTO[vAccountBalancesOutDTO.getAmountOfDataBalances()];

				DataBalancesOutDTO vDataBalancesOutDTO = new DataBalancesOutDTO();
				Object vDataBalancesBeanObject = vDataBalanceObjectHash
						.get("dataBalancesBean");
				// A nested map becomes one bean built from the "available", "month", "remaining"
				// and "used" keys, and each value is cast to String.
				if (vDataBalancesBeanObject instanceof HashMap) {
					HashMap vDataBalancesBeanHash = (HashMap) vDataBalancesBeanObject;
					DataBalancesBean vDataBalancesBean = new DataBalancesBean();
					vDataBalancesBean.setAvailable((String) vDataBalancesBeanHash
							.get("available"));
					vDataBalancesBean.setMonth((String) vDataBalancesBeanHash
							.get("month"));
					vDataBalancesBean.setRemaining((String) vDataBalancesBeanHash
							.get("remaining"));
					vDataBalancesBean.setUsed((String) vDataBalancesBeanHash
							.get("used"));
					vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{vDataBalancesBean});
					
				} else if (vDataBalancesBeanObject instanceof ArrayList) {
					ArrayList vDataBalancesBeanArrayList = (ArrayList) vDataBalancesBeanObject;
					if (vDataBalancesBeanArrayList.size() == 1) {
						HashMap vDataBalancesBeanHash = (HashMap) vDataBalancesBeanArrayList
								.get(0);
						DataBalancesBean vDataBalancesBean = new DataBalancesBean();
						vDataBalancesBean
								.setAvailable((String) vDataBalancesBeanHash
										.get("available"));
						vDataBalancesBean.setMonth((String) vDataBalancesBeanHash
								.get("month"));
						vDataBalancesBean
								.setRemaining((String) vDataBalancesBeanHash
										.get("remaining"));
						vDataBalancesBean.setUsed((String) vDataBalancesBeanHash
								.get("used"));
						vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{vDataBalancesBean});
					}
				} else {
					// Any other value, null included, is cast straight to DataBalancesBean; null
					// gives a one-element array holding null.
					vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{(DataBalancesBean) vDataBalancesBeanObject});
				}
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a
				// missing "successfull" key gives false.
				vDataBalancesOutDTO.setSuccessfull(Boolean
						.parseBoolean((String) vDataBalanceObjectHash
								.get("successfull")));
				vDataBalancesOutDTO.setServiceType((String) vDataBalanceObjectHash
						.get("serviceType"));
				vDataBalancesOutDTO
						.setServiceTypeString((String) vDataBalanceObjectHash
								.get("serviceTypeString"));

				vDataBalancesOutDTOs[vCount] = vDataBalancesOutDTO;

				vCount++;
			}
			else if (vDataBalancesOutDTOObject instanceof ArrayList) {
				// The array length comes from getAmountOfDataBalances(), which must be at least
				// the list size, or the write at index vCount throws
				// ArrayIndexOutOfBoundsException.
				vDataBalancesOutDTOs = new DataBalancesOutDTO[vAccountBalancesOutDTO.getAmountOfDataBalances()];
				ArrayList vDataBalanceObjectArrayList = (ArrayList)vDataBalancesOutDTOObject;
				int vCount = 0;
				Iterator lIt = vDataBalanceObjectArrayList.iterator();
				
				while (lIt.hasNext()) {
					// Every list element must be a HashMap, or the cast throws ClassCastException.
					HashMap vDataBalanceObjectHash = (HashMap)lIt.next();
					
					DataBalancesOutDTO vDataBalancesOutDTO = new DataBalancesOutDTO();
					vDataBalancesOutDTO.setSuccessfull(Boolean.parseBoolean((String)vDataBalanceObjectHash.get("successfull")));
					vDataBalancesOutDTO.setServiceType((String)vDataBalanceObjectHash.get("serviceType"));
					vDataBalancesOutDTO.setServiceTypeString((String)vDataBalanceObjectHash.get("serviceTypeString"));

					Object vDataBalancesBeanObject = vDataBalanceObjectHash.get("dataBalancesBean");
					if (vDataBalancesBeanObject instanceof HashMap) {
						HashMap vDataBalancesBeanHash = (HashMap)vDataBalancesBeanObject;
						DataBalancesBean vDataBalancesBean = new DataBalancesBean();
						vDataBalancesBean.setAvailable((String)vDataBalancesBeanHash.get("available"));
						vDataBalancesBean.setMonth((String)vDataBalancesBeanHash.get("month"));
						vDataBalancesBean.setRemaining((String)vDataBalancesBeanHash.get("remaining"));
						vDataBalancesBean.setUsed((String)vDataBalancesBeanHash.get("used"));
						vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{vDataBalancesBean});
					}
					else if (vDataBalancesBeanObject instanceof ArrayList) {
						ArrayList vDataBalancesBeanArrayList = (ArrayList)vDataBalancesBeanObject;
						if (vDataBalancesBeanArrayList.size() == 1) {
							HashMap vDataBalancesBeanHash = (HashMap)vDataBalancesBeanArrayList.get(0);
							DataBalancesBean vDataBalancesBean = new DataBalancesBean();
							vDataBalancesBean.setAvailable((String)vDataBalancesBeanHash.get("available"));
							vDataBalancesBean.setMonth((String)vDataBalancesBeanHash.get("month"));
							vDataBalancesBean.setRemaining((String)vDataBalancesBeanHash.get("remaining"));
							vDataBalancesBean.setUsed((String)vDataBalancesBeanHash.get("used"));
							vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{vDataBalancesBean});
						}
					}
					else {
						vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[]{(DataBalancesBean) vDataBalancesBeanObject});
					}
					vDataBalancesOutDTOs[vCount] = vDataBalancesOutDTO;
					
					vCount++;
				}
			} 

			if (vDataBalancesOutDTOs != null) {
				for (int i = 0; i < vDataBalancesOutDTOs.length; i++) {
					// The index and DTO are copied into finals so the click listener can capture
					// them; the index is sent as a string, so the second row sends "1".
					final int vPosition = i;
					final DataBalancesOutDTO vDataBalancesOutDTO = vDataBalancesOutDTOs[i];
					// create text views
					TextView vMenuItem = new TextView(this);
					// For example, a serviceTypeString of "3G" gives the label "View 3G balance",
					// which also becomes the detail screen's header.
					final String vMenuName = "View "
							+ vDataBalancesOutDTO.getServiceTypeString() + " balance";
					vMenuItem.setText(vMenuName);
					vMenuItem.setPadding(10, 0, 0, 7);
					vMenuItem.setTextSize(17);
					// The row height is taken from the bounds of the list_background drawable,
					// which is also set as the row background below.
					vMenuItem.setHeight(getResources()
							.getDrawable(R.drawable.list_background).getBounds()
							.height());
					vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
					vMenuItem.setTypeface(null, Typeface.BOLD);
					vMenuItem.setTextColor(Color.rgb(77, 77, 77));
					vMenuItem
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.list_background));
					vMenuItem.setCompoundDrawablePadding(20);
					vMenuItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View pV) {

							Intent i = new Intent(
									ViewDataBalancesMenuActivity.this,
									ViewDataBalancesActivity.class);
							i.putExtra("header", vMenuName);
							i.putExtra("packageName", vDataBalancesOutDTO.getServiceTypeString());
							i.putExtra("packagePosition", String
									.valueOf(vPosition));
							i.putExtra("accountBalances",
									vAccountBalancesOutDTO);
							i.putExtra("parentHeader", vHeaderName);
							i.putExtra("parentParentHeader", vParentMenuName);
							startActivity(i);
						}

					});
					vLinearLayout.addView(vMenuItem);
				}
			} else {
				// This is reached only when no data-balances form matched; level-3 menu rows can
				// still be added after it.
				TextView vMenuItem = new TextView(this);
				vMenuItem.setText("No bundle information available");
				vMenuItem.setTextColor(Color.rgb(77, 77, 77));
				vMenuItem.setPadding(0, 0, 0, 7);
				vLinearLayout.addView(vMenuItem);
			}

			// The menu may come back as a list or as a single map, which is wrapped in a
			// one-element list. On a protocol or IO failure the error is reported, the user is
			// logged out and vMenus stays null, so no menu rows are added.
			ArrayList vMenus = null;
			try {
				Object menu = BrivevikApplication.getInstance().getLevel3Menu(
						vParentMenuName, vHeaderName);
				if (menu instanceof ArrayList) {
					vMenus = (ArrayList) menu;
				} else if (menu instanceof HashMap) {
					HashMap vMenuHash = (HashMap) menu;
					vMenus = new ArrayList();
					vMenus.add(vMenuHash);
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
			if (vMenus != null) {
				// The second placeholder appears only when the array exists but is empty and the
				// menu list is empty too, so it never duplicates the one added for a null array.
				if (vDataBalancesOutDTOs != null
						&& vDataBalancesOutDTOs.length == 0
						&& vMenus.size() == 0) {
					TextView vMenuItem = new TextView(this);
					vMenuItem.setText("No bundle information available");
					vMenuItem.setTextColor(Color.rgb(77, 77, 77));
					vMenuItem.setPadding(0, 0, 0, 7);
					vLinearLayout.addView(vMenuItem);
				}
				for (int i = 0; i < vMenus.size(); i++) {
					HashMap vMenuItemLevel3DTO = (HashMap) vMenus.get(i);
					// create text views
					TextView vMenuItem = new TextView(this);
					// String concatenation turns a missing "menuName" key into the label "View
					// null balance".
					final String vMenuName = "View "
							+ vMenuItemLevel3DTO.get("menuName") + " balance";
					// Positions for menu rows restart at 0, independent of the data-balance rows
					// above.
					final int vPosition = i;
					vMenuItem.setText(vMenuName);
					vMenuItem.setPadding(10, 0, 0, 7);
					vMenuItem.setTextSize(17);
					vMenuItem.setHeight(getResources()
							.getDrawable(R.drawable.list_background).getBounds()
							.height());
					vMenuItem.setGravity(Gravity.CENTER_VERTICAL);
					vMenuItem.setTypeface(null, Typeface.BOLD);
					vMenuItem.setTextColor(Color.rgb(77, 77, 77));
					vMenuItem
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.list_background));
					vMenuItem.setCompoundDrawablePadding(20);
					vMenuItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View pV) {

							// Unlike data rows, these send no "header" extra, and "packageName"
							// carries the full label instead of the service type string.
							Intent i = new Intent(
									ViewDataBalancesMenuActivity.this,
									ViewDataBalancesActivity.class);
							i.putExtra("packageName", vMenuName);
							i.putExtra("accountBalances",
									vAccountBalancesOutDTO);
							i.putExtra("parentHeader", vHeaderName);
							i.putExtra("parentParentHeader", vParentMenuName);
							i.putExtra("packagePosition", String
									.valueOf(vPosition));
							startActivity(i);
						}

					});
					vLinearLayout.addView(vMenuItem);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is finished first, then the account balances menu is started with the
		// parent header, the airtime balance and the same accountBalances DTO, so it can rebuild
		// without fetching again.
		finish();
		
		Intent i = new Intent(ViewDataBalancesMenuActivity.this,
				ViewAccountBalancesMenuActivity.class);
		i.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		if (getIntent() != null && getIntent().getExtras() != null) {
			i.putExtra("airtimeBalance",getIntent().getExtras().getString("airtimeBalance"));
			i.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
		}
		startActivity(i);
	}

}
