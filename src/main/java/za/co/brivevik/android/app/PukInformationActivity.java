/*
 * Shows the static PUK information layout and nothing else.
 */
package za.co.brivevik.android.app;

import android.os.Bundle;

public class PukInformationActivity extends BrivevikActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.puk_information_page);
	}
}
