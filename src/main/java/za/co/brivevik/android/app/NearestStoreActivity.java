/*
 * Shows the nearest-store page and sets its heading from the launching Intent's "header" extra,
 * which callers must always supply because getExtras() is read directly.
 */
package za.co.brivevik.android.app;

import android.os.Bundle;
import android.widget.TextView;

public class NearestStoreActivity extends BrivevikActivity
{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_store_page);
        Bundle extras = getIntent().getExtras();
		String vMenuName = extras.getString("header");
		TextView storeHeading=(TextView)findViewById(R.id.nearest_store_heading);
		storeHeading.setText(vMenuName);

    }
    
}
