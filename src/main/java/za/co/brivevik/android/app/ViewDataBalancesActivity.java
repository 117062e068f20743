/*
 * Shows the data bundle balances for one package chosen on an earlier screen. onCreate reads the
 * intent extras and turns the balances payload into a DataBalancesOutDTO array; the payload may
 * arrive as a typed array, a single HashMap or an ArrayList of HashMaps. It then picks the entry
 * whose service name and index match the packageName and packagePosition extras. For that entry it
 * builds a vertical block of labelled progress bars and text rows, using addRow and addRowHeading,
 * and appends the block to the account_balances_list layout. onBackPressed relaunches the data
 * balances menu with the header extras moved up one level and the balances passed back, so that
 * screen can rebuild itself.
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesBean;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesOutDTO;
import za.co.brivevik.android.app.ui.UsageProgressBar;

public class ViewDataBalancesActivity extends ViewBalancesMenuActivity
{

	/**
	 * Holds the object deserialized from the "accountBalances" extra; onCreate reads both the data
	 * balances payload and the expected entry count from it.
	 */
	private AccountBalancesOutDTO mAccountBalancesOutDTO;
	/**
	 * Screen density in dpi, read once in onCreate and used only to choose progress bar heights
	 * and margins.
	 */
	private int mScreenType;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.view_account_balances);

		TextView vMenuHeading = (TextView) findViewById(R.id.view_acc_bal_heading);
		vMenuHeading.setText(getIntent().getExtras().getString("header"));

		updatePageNavigation("my balances:view data balances");
		sendOmniture("Query");

		/**
		 * Find the density of the screen
		 */
		DisplayMetrics vDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(vDisplayMetrics);
		// The value 120 is the platform's low-density bucket (DisplayMetrics.DENSITY_LOW), which
		// the layout code below tests for.
		mScreenType = vDisplayMetrics.densityDpi;

		mAccountBalancesOutDTO = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");

		DataBalancesOutDTO dataBalancesOutDTOs[] = null;

		// The getter returns Object because the payload shape varies, so each branch below turns
		// its own shape into the same DTO array.
		Object vDataBalances = mAccountBalancesOutDTO.getDataBalancesOutDTO();

		/**
		 * Checking what type of collection is returned
		 */
		if (vDataBalances instanceof DataBalancesOutDTO[])
		{

			// The payload is already typed and needs no conversion.
			DataBalancesOutDTO dataBalances[] = (DataBalancesOutDTO[]) vDataBalances;
			dataBalancesOutDTOs = dataBalances;

		}
		else if (vDataBalances instanceof HashMap)
		{

			int vCount = 0;
			// The array is sized from the reported count, but a lone map fills only slot 0.
			DataBalancesOutDTO dataBalances[] = new DataBalancesOutDTO[mAccountBalancesOutDTO.getAmountOfDataBalances()];

			HashMap vDataBalancesOutDTOHashMap = (HashMap) vDataBalances;

			DataBalancesOutDTO vDataBalancesOutDTO = new DataBalancesOutDTO();
			// The "dataBalancesBean" value may be a nested map (one bean) or something already
			// typed as a DataBalancesBean; the else branch casts it directly.
			Object vDataBalancesBeanArray = vDataBalancesOutDTOHashMap.get("dataBalancesBean");

			if (vDataBalancesBeanArray instanceof HashMap)
			{

				HashMap vDataBalanceBean = (HashMap) vDataBalancesBeanArray;

				DataBalancesBean vDataBalancesBean = new DataBalancesBean();
				vDataBalancesBean.setAvailable((String) vDataBalanceBean.get("available"));
				vDataBalancesBean.setMonth((String) vDataBalanceBean.get("month"));
				vDataBalancesBean.setRemaining((String) vDataBalanceBean.get("remaining"));
				vDataBalancesBean.setUsed((String) vDataBalanceBean.get("used"));
				vDataBalancesBean.setExpires((String) vDataBalanceBean.get("expires"));
				vDataBalancesBean.setTotalBundleRemaining((String) vDataBalanceBean.get("totalBundleRemaining"));

				vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[] { vDataBalancesBean });

			}
			else
			{

				vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[] { (DataBalancesBean) vDataBalancesBeanArray });

			}

			// Boolean.parseBoolean gives false for null or for any text other than "true" in any
			// letter case, so a missing "successfull" key reads as unsuccessful.
			vDataBalancesOutDTO.setSuccessfull(Boolean.parseBoolean((String) vDataBalancesOutDTOHashMap.get("successfull")));
			vDataBalancesOutDTO.setServiceType((String) vDataBalancesOutDTOHashMap.get("serviceType"));
			vDataBalancesOutDTO.setServiceTypeString((String) vDataBalancesOutDTOHashMap.get("serviceTypeString"));
			vDataBalancesOutDTO.setTotalBundleRemaining((String) vDataBalancesOutDTOHashMap.get("totalBundleRemaining"));

			// vCount is always 0 at this point, so the single DTO lands in the first slot.
			dataBalances[vCount] = vDataBalancesOutDTO;
			vCount++;

			dataBalancesOutDTOs = dataBalances;

		}
		else if (vDataBalances instanceof ArrayList)
		/**
		 * Creating the instance that will display the list
		 */
		{

			// The list must not hold more entries than getAmountOfDataBalances() reports, because
			// each entry is written to the next slot of this fixed-size array.
			DataBalancesOutDTO dataBalances[] = new DataBalancesOutDTO[mAccountBalancesOutDTO.getAmountOfDataBalances()];
			ArrayList vDataBalancesArrayList = (ArrayList) vDataBalances;

			int vCount = 0;
			Iterator vDataBalancesOutDTOArrayListIterator = vDataBalancesArrayList.iterator();
			/**
			 * Going through the list to get the Strings
			 */
			while (vDataBalancesOutDTOArrayListIterator.hasNext())
			{

				// Each list element must be a HashMap; any other type makes this cast throw
				// ClassCastException.
				HashMap vDataBalancesOutDTOHashMap = (HashMap) vDataBalancesOutDTOArrayListIterator.next();

				DataBalancesOutDTO vDataBalancesOutDTO = new DataBalancesOutDTO();
				// Per entry, the bean value can be a map (one bean), a list of maps (several
				// beans) or an object already typed as a bean, and each case ends up as a
				// DataBalancesBean array.
				Object vDataBalancesBeanArray = vDataBalancesOutDTOHashMap.get("dataBalancesBean");

				if (vDataBalancesBeanArray instanceof HashMap)
				{

					HashMap vDataBalanceBean = (HashMap) vDataBalancesBeanArray;

					DataBalancesBean vDataBalancesBean = new DataBalancesBean();
					vDataBalancesBean.setAvailable((String) vDataBalanceBean.get("available"));
					vDataBalancesBean.setMonth((String) vDataBalanceBean.get("month"));
					vDataBalancesBean.setRemaining((String) vDataBalanceBean.get("remaining"));
					vDataBalancesBean.setUsed((String) vDataBalanceBean.get("used"));
					vDataBalancesBean.setExpires((String) vDataBalanceBean.get("expires"));
					vDataBalancesBean.setTotalBundleRemaining((String) vDataBalanceBean.get("totalBundleRemaining"));

					vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[] { vDataBalancesBean });

				}
				else if (vDataBalancesBeanArray instanceof ArrayList)
				{

					ArrayList vDataBalancesBeanArrayList = (ArrayList) vDataBalancesBeanArray;

					// Size 1 is handled separately below. Any other size, including zero, goes
					// through the loop, so an empty list yields an empty bean array and no
					// progress bars are drawn for that entry.
					if (vDataBalancesBeanArrayList.size() != 1)
					{

						Iterator vDataBalancesBeanArrayListIterator = vDataBalancesBeanArrayList.iterator();
						List vDataBalancesBeanList = new ArrayList();
						Object vDataBalancesBeanObject;

						while (vDataBalancesBeanArrayListIterator.hasNext())
						{

							vDataBalancesBeanObject = vDataBalancesBeanArrayListIterator.next();
							HashMap vDataBalanceBean = (HashMap) vDataBalancesBeanObject;

							DataBalancesBean vDataBalancesBean = new DataBalancesBean();
							vDataBalancesBean.setAvailable((String) vDataBalanceBean.get("available"));
							vDataBalancesBean.setMonth((String) vDataBalanceBean.get("month"));
							vDataBalancesBean.setRemaining((String) vDataBalanceBean.get("remaining"));
							vDataBalancesBean.setExpires((String) vDataBalanceBean.get("expires"));
							vDataBalancesBean.setUsed((String) vDataBalanceBean.get("used"));
							vDataBalancesBean.setTotalBundleRemaining((String) vDataBalanceBean.get("totalBundleRemaining"));

							vDataBalancesBeanList.add(vDataBalancesBean);

						}
						// toArray with a presized array returns that same array filled in list
						// order, so the beans keep the server's order.
						vDataBalancesOutDTO.setDataBalancesBean((DataBalancesBean[]) vDataBalancesBeanList.toArray(new DataBalancesBean[vDataBalancesBeanList.size()]));

					}
					else
					{

						HashMap vDataBalanceBean = (HashMap) vDataBalancesBeanArrayList.get(0);

						DataBalancesBean vDataBalancesBean = new DataBalancesBean();
						vDataBalancesBean.setAvailable((String) vDataBalanceBean.get("available"));
						vDataBalancesBean.setMonth((String) vDataBalanceBean.get("month"));
						vDataBalancesBean.setRemaining((String) vDataBalanceBean.get("remaining"));
						vDataBalancesBean.setExpires((String) vDataBalanceBean.get("expires"));
						vDataBalancesBean.setUsed((String) vDataBalanceBean.get("used"));
						vDataBalancesBean.setTotalBundleRemaining((String) vDataBalanceBean.get("totalBundleRemaining"));

						vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[] { vDataBalancesBean });

					}

				}
				else
				{

					vDataBalancesOutDTO.setDataBalancesBean(new DataBalancesBean[] { (DataBalancesBean) vDataBalancesBeanArray });

				}

				vDataBalancesOutDTO.setSuccessfull(Boolean.parseBoolean((String) vDataBalancesOutDTOHashMap.get("successfull")));
				vDataBalancesOutDTO.setServiceType((String) vDataBalancesOutDTOHashMap.get("serviceType"));
				vDataBalancesOutDTO.setServiceTypeString((String) vDataBalancesOutDTOHashMap.get("serviceTypeString"));
				vDataBalancesOutDTO.setTotalBundleRemaining((String) vDataBalancesOutDTOHashMap.get("totalBundleRemaining"));

				// Entries keep their list order, so the index here is the one compared against
				// packagePosition below.
				dataBalances[vCount] = vDataBalancesOutDTO;
				vCount++;

			}

			dataBalancesOutDTOs = dataBalances;

		}

		// Both extras are strings; packagePosition is parsed as an int inside the loop and must
		// hold a valid integer.
		String vPackageName = getIntent().getExtras().getString("packageName");
		String vPackagePosition = getIntent().getExtras().getString("packagePosition");

		for (int vCount = 0; vCount < dataBalancesOutDTOs.length; vCount++)
		{

			DataBalancesOutDTO vDataBalancesOutDTO = dataBalancesOutDTOs[vCount];

			// An entry is rendered only if its service type string matches the name and its index
			// equals the position, so at most one entry is ever drawn.
			if (vPackageName.equals(vDataBalancesOutDTO.getServiceTypeString()) && Integer.parseInt(vPackagePosition) == vCount)
			{

				LinearLayout vInnerMainLayout = new LinearLayout(this);
				// Orientation 1 is LinearLayout.VERTICAL, so rows and bars stack top to bottom.
				vInnerMainLayout.setOrientation(1);

				/**
				 * The list that all the packages are added to
				 */
				LinearLayout vMainLayout = (LinearLayout) findViewById(R.id.account_balances_list);
				LinearLayout.LayoutParams vProgressBarParams;

				if (mScreenType == 120)
				{
					// Sizes here are raw pixels. Low-density screens get a 15px bar with a 15px
					// bottom gap; all other densities get 45px with a 30px gap. The same params
					// object is reused for every bar in this entry.
					vProgressBarParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 15);
					vProgressBarParams.setMargins(0, 0, 0, 15); // set the margins
				}
				else
				{
					vProgressBarParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 45);
					vProgressBarParams.setMargins(0, 0, 0, 30); // set the margins
				}

				// Each bean adds a title and value row, a progress bar, a "Bundle size" row and an
				// "Expires" row, with a blank spacer between beans but not after the last one.
				for (int vCount2 = 0; vCount2 < vDataBalancesOutDTO.getDataBalancesBean().length; vCount2++)
				{

					/* First clean the input and prepare for double conversion */
					DataBalancesBean vDataBalancesBean = vDataBalancesOutDTO.getDataBalancesBean()[vCount2];

					// Drops the last two characters as the unit suffix, so the string must end in
					// a two-letter unit after a number, or parseDouble throws. The value is then
					// scaled to a common unit: "500MB" gives 500 * 1024 = 512000. A suffix other
					// than MB or GB, such as KB, is left unscaled.
					double vAvailable = Double.parseDouble(vDataBalancesBean.getAvailable().substring(0, vDataBalancesBean.getAvailable().length() - 2));
					// Upper-casing first means "mb" and "Mb" also match.
					if (vDataBalancesBean.getAvailable().toUpperCase().contains("MB"))
					{
						vAvailable = vAvailable * 1024;
					}
					else if (vDataBalancesBean.getAvailable().toUpperCase().contains("GB"))
					{
						vAvailable = vAvailable * 1024 * 1024;
					}

					// Same parsing and scaling as for available, so remaining and available share
					// one unit.
					double vRemaining = Double.parseDouble(vDataBalancesBean.getRemaining().substring(0, vDataBalancesBean.getRemaining().length() - 2));
					if (vDataBalancesBean.getRemaining().toUpperCase().contains("MB"))
					{
						vRemaining = vRemaining * 1024;
					}
					else if (vDataBalancesBean.getRemaining().toUpperCase().contains("GB"))
					{
						vRemaining = vRemaining * 1024 * 1024;
					}

					// Parsed and scaled like the other two, but vUsed is not read later in this
					// method.
					double vUsed = Double.parseDouble(vDataBalancesBean.getUsed().substring(0, vDataBalancesBean.getUsed().length() - 2));
					if (vDataBalancesBean.getUsed().toUpperCase().contains("MB"))
					{
						vUsed = vUsed * 1024;
					}
					else if (vDataBalancesBean.getUsed().toUpperCase().contains("GB"))
					{
						vUsed = vUsed * 1024 * 1024;
					}

					/**
					 * Layout params shared by the title and the value
					 */
					LinearLayout.LayoutParams vTitleLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// One params object serves both the title and the value; with weight 1 each,
					// the two views split the row width evenly.
					vTitleLayoutParam.weight = 1.0f;

					LinearLayout vLayout = new LinearLayout(this);
					vLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

					/**
					 * Creating a new instance for the Balance
					 */
					TextView vFreeUsageBar = new TextView(this);
					// The left cell holds a fixed label from resources; the right cell, built
					// next, holds the numbers.
					vFreeUsageBar.setText(getResources().getString(R.string.home_page_remaining_data));

					vFreeUsageBar.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
					vFreeUsageBar.setTypeface(null, Typeface.BOLD);
					vFreeUsageBar.setPadding(0, 0, 0, 7);
					vFreeUsageBar.setLayoutParams(vTitleLayoutParam);

					/**
					 * Creating a new instance for the Remaining balance
					 */
					TextView vFreeUsageValue = new TextView(this);
					// Shows the raw strings with their units, for example "1.5GB of 2GB", not the
					// scaled numbers.
					vFreeUsageValue.setText(vDataBalancesBean.getRemaining() + " of " + vDataBalancesBean.getAvailable());

					vFreeUsageValue.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
					vFreeUsageValue.setTypeface(null, Typeface.BOLD);
					vFreeUsageValue.setPadding(0, 0, 0, 0);
					vFreeUsageValue.setLayoutParams(vTitleLayoutParam);
					// Right gravity aligns the value text to the right edge of its half of the
					// row.
					vFreeUsageValue.setGravity(Gravity.RIGHT);

					vLayout.addView(vFreeUsageBar);
					vLayout.addView(vFreeUsageValue);

					// The green horizontal drawable is passed to the constructor and then also set
					// explicitly as the progress drawable below.
					UsageProgressBar vUsageProgressBar = new UsageProgressBar(this, null, R.drawable.green_progress_horizontal);

					Drawable vFreeDrawable = getResources().getDrawable(R.drawable.green_progress_horizontal);
					// getDrawable loads the resource, and setProgressDrawable installs it on this
					// bar.
					vUsageProgressBar.setProgressDrawable(vFreeDrawable);

					if (mScreenType == 120)
					{
						// The minimum height follows the same density split as the layout params:
						// 20 on low density, 50 otherwise.
						vUsageProgressBar.setMinimumHeight(20);
					}
					else
					{
						vUsageProgressBar.setMinimumHeight(50);
					}

					/**
					 * Progress bar
					 */
					int vProgressBarBalance = 0;
					// These integers are filled from the unscaled strings, and the bar itself is
					// set from vAvailable and vRemaining.
					int vProgressBarTotalBalance = 0;

					System.out.println("vDataBalancesBean.getAvailable(): " + vDataBalancesBean.getAvailable());

					try
					{
						// These parsed values keep each string in its own unit. If the plain parse
						// fails, the part before a dot is used ("1.5GB" gives 1). Otherwise the
						// last two characters are dropped ("500MB" gives 500).
						vProgressBarTotalBalance = Integer.parseInt(vDataBalancesBean.getAvailable());
					}
					catch (NumberFormatException e)
					{
						if (vDataBalancesBean.getAvailable().contains("."))
							vProgressBarTotalBalance = Integer.parseInt(vDataBalancesBean.getAvailable().substring(0, vDataBalancesBean.getAvailable().indexOf(".")));
						else
							vProgressBarTotalBalance = Integer.parseInt(vDataBalancesBean.getAvailable().substring(0, vDataBalancesBean.getAvailable().length() - 2));
					}

					try
					{
						vProgressBarBalance = Integer.parseInt(vDataBalancesBean.getRemaining());
					}
					catch (NumberFormatException e)
					{
						if (vDataBalancesBean.getRemaining().contains("."))
							vProgressBarBalance = Integer.parseInt(vDataBalancesBean.getRemaining().substring(0, vDataBalancesBean.getRemaining().indexOf(".")));
						else
							vProgressBarBalance = Integer.parseInt(vDataBalancesBean.getRemaining().substring(0, vDataBalancesBean.getRemaining().length() - 2));
					}

					// Max and progress use the scaled values, so both share one unit: "1.5GB" of
					// "2GB" shows 1572864 of 2097152.
					vUsageProgressBar.setMax((int) vAvailable);
					// Casting to int drops any fraction of the scaled value; a remaining value
					// equal to available shows a full bar.
					vUsageProgressBar.setProgress((int) vRemaining);

					// Every bar in this entry shares the density-chosen params built before the
					// loop.
					vUsageProgressBar.setLayoutParams(vProgressBarParams);
					// The title row is added before the bar, so the label sits directly above it.
					vInnerMainLayout.addView(vLayout);
					vInnerMainLayout.addView(vUsageProgressBar);

					/**
					 * Adding a row with the title and the data
					 */
					addRow("Bundle size:", vDataBalancesBean.getAvailable(), vInnerMainLayout);

					/**
					 * Adding a row with the title and the data
					 */
					addRow("Expires:", vDataBalancesBean.getExpires(), vInnerMainLayout);

					/**
					 * Check if it is the last item in the list and don't add an
					 * empty row if it is
					 */
					if (vCount2 != vDataBalancesOutDTO.getDataBalancesBean().length - 1)
					{
						/**
						 * Adding a neutral row for spacing purposes
						 */
						addRow("", "", vInnerMainLayout);
					}

				}

				/**
				 * Adding a row with the title and the data
				 */
				addRowHeading("Total bundle remaining:", vDataBalancesOutDTO.getTotalBundleRemaining(), vInnerMainLayout);

				/**
				 * Adding a neutral row for spacing purposes
				 */
				addRow("", "", vInnerMainLayout);

				/**
				 * Adding the layout to the main view
				 */
				vMainLayout.addView(vInnerMainLayout);

			}
		}
	}

	/**
	 * Adds a row to the layout
	 */
	private void addRow(String pTitle, String pData, LinearLayout pLayout)
	{
		// Each row is its own horizontal LinearLayout, the default orientation, added to the
		// caller's container. The rows holding only empty strings serve as vertical spacers.
		LinearLayout vRowLayout = new LinearLayout(this);
		vRowLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams vRowLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The two cells share one weighted params object, so title and data each take half the row
		// width.
		vRowLayoutParam.weight = 1.0f;

		TextView vTitle = new TextView(this);
		vTitle.setText(pTitle);
		// Color.rgb(77, 77, 77) is a fixed dark gray, used for both cells.
		vTitle.setTextColor(Color.rgb(77, 77, 77));
		vTitle.setPadding(0, 0, 0, 7);
		vTitle.setLayoutParams(vRowLayoutParam);

		TextView vData = new TextView(this);

		vData.setText(pData);
		vData.setTextColor(Color.rgb(77, 77, 77));
		// The 7px bottom padding on each cell is what gives an empty spacer row its height.
		vData.setPadding(0, 0, 0, 7);
		vData.setLayoutParams(vRowLayoutParam);

		vRowLayout.addView(vTitle);
		vRowLayout.addView(vData);

		pLayout.addView(vRowLayout);
	}

	/**
	 * Adds a row with a bold title to the layout
	 */
	private void addRowHeading(String pTitle, String pData, LinearLayout pLayout)
	{
		// This row sets no weights, so the two views take their natural widths and the value
		// follows the title directly.
		LinearLayout vRowLayout = new LinearLayout(this);

		TextView vTitle = new TextView(this);
		// The trailing space separates the bold title from the value that follows it in the same
		// row.
		vTitle.setText(pTitle + " ");
		vTitle.setTextColor(Color.rgb(77, 77, 77));
		vTitle.setPadding(0, 0, 0, 7);
		vTitle.setTypeface(null, Typeface.BOLD);

		TextView vData = new TextView(this);

		// A null or empty total is replaced by the localized "unavailable" message, so the heading
		// row never shows a blank value.
		if (pData == null || pData.length() == 0)
		{
			vData.setText(getResources().getString(R.string.progress_msg_unavailable));
		}
		else
		{
			vData.setText(pData);
		}

		vData.setTextColor(Color.rgb(77, 77, 77));
		vData.setPadding(0, 0, 0, 7);

		vRowLayout.addView(vTitle);
		vRowLayout.addView(vData);

		pLayout.addView(vRowLayout);
	}

	/**
	 * On back button pressed return to the data balances menu
	 */
	@Override
	public void onBackPressed()
	{
		// finish() removes this screen from the back stack before the menu activity is started, so
		// pressing back again does not return here.
		finish();
		Intent vIntent = new Intent(this, ViewDataBalancesMenuActivity.class);
		// The header extras move up one level: this screen's parentHeader becomes the menu's
		// header, and parentParentHeader becomes its parentHeader.
		vIntent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		vIntent.putExtra("parentHeader", getIntent().getExtras().getString("parentParentHeader"));

		/**
		 * Appending the extras to the intent that will need to be passed to the
		 * different screen
		 * 
		 */
		if (getIntent() != null && getIntent().getExtras() != null)
		{

			/**
			 * Adding extras
			 */
			vIntent.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));

			// The same serialized balances object is passed back, so the menu can rebuild from it.
			vIntent.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));

		}
		// The start request is sent after finish(); the menu activity opens with the extras
		// gathered above.
		startActivity(vIntent);
	}

}
