/*
 * Lists purchased data bundle balances from the AccountBalancesOutDTO passed in the launching
 * intent. onCreate builds one table per data balance group, with five label/value rows per bundle
 * from addRow followed by a blank spacer row. A "No bundle information available" line appears
 * instead when the array, or an entry in it, is null. Back finishes this screen and reopens the
 * data balances menu.
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesBean;
import za.co.brivevik.android.app.dto.accountbalances.DataBalancesOutDTO;

public class ViewPurchasedBalancesActivity extends ViewBalancesMenuActivity {
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_purchased_balances);
		
		String menuName =  getIntent().getExtras().getString("header");
		TextView headingText = (TextView) findViewById(R.id.view_purchased_data_heading);
    	headingText.setText(menuName);
		updatePageNavigation("view data balances");
		sendOmniture("Query");
		
		
		AccountBalancesOutDTO accountBalances = (AccountBalancesOutDTO) getIntent().getExtras().getSerializable("accountBalances");
		LinearLayout balancesLayout = (LinearLayout)findViewById(R.id.purchased_balances_list);
		// A null array gives a single message; a null entry inside the array gives one message in
		// that group's place, so the other groups still show.
		if(accountBalances.getDataBalancesOutDTO() == null){
			
			TextView menuModelLabel = new TextView(this);
			menuModelLabel.setText("No bundle information available");
			menuModelLabel.setTextColor(Color.rgb(77,77,77));
			menuModelLabel.setPadding(0, 0, 0, 7);
			balancesLayout.addView(menuModelLabel);
		}else{
			for(int i=0; i< accountBalances.getDataBalancesOutDTO().length;i++){
				DataBalancesOutDTO bals = accountBalances.getDataBalancesOutDTO()[i];
				if(bals != null){
					DataBalancesBean[] balsBean = bals.getDataBalancesBean();
					// Each group gets its own table; stretching column 0 lets the labels take the
					// spare width, so the values line up in the second column.
					TableLayout tl = new TableLayout(this);
					for(int j=0; j<balsBean.length; j++){
						DataBalancesBean bean =  balsBean[j];
						
						tl.setColumnStretchable(0, true);
				    		
				    		//Show balances
				    		addRow("Bundle size:", bean.getAvailable(), tl);
				    		addRow("Remaining:", bean.getRemaining(), tl);
				    		addRow("Used:", bean.getUsed(), tl);
				    		addRow("Expires:", bean.getExpires(), tl);
				    		addRow("Total Bundle Remaining", bean.getTotalBundleRemaining(), tl);
				    		
				    		addRow("", "", tl);
						}
						balancesLayout.addView(tl);
					}else{
						TextView menuModelLabel = new TextView(this);
						menuModelLabel.setText("No bundle information available");
						menuModelLabel.setTextColor(Color.rgb(77,77,77));
						menuModelLabel.setPadding(0, 0, 0, 7);
						balancesLayout.addView(menuModelLabel);
					}
				}
			}
		}
		
	/**
	 * Appends a label/value TableRow; column widths come from the TableLayout, so no weights are
	 * set.
	 */
	private void addRow(String label, String value, TableLayout tl) {
		TableRow rrr = new TableRow(this);	
		TextView txLabel = new TextView(this);
			txLabel.setText(label);
			txLabel.setTextColor(Color.rgb(77,77,77));
			txLabel.setPadding(0, 0, 0, 7);
			
		TextView txValue = new TextView(this);
			txValue.setText(value);
			txValue.setTextColor(Color.rgb(77,77,77));
			txValue.setPadding(0, 0, 0, 7);
			
			
		rrr.addView(txLabel);
		rrr.addView(txValue);
		tl.addView(rrr);
	}
	
	public void onBackPressed() {
		finish();
		// Only the parent header is passed back, as the menu's own header.
		Intent intent = new Intent(ViewPurchasedBalancesActivity.this, ViewDataBalancesMenuActivity.class);
    	intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
	    startActivity(intent);
	}
}
