/*
 * Shows the text from the launching intent's "message" extra in a dialog and closes the activity
 * when Ok is tapped. With no extra or an empty message, only the layout is shown and the activity
 * stays open.
 */
package za.co.brivevik.android.app.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;

public class GCMDialogActivity extends BrivevikActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.gcmdialog);

		String mess = null;
		if (getIntent() != null && getIntent().hasExtra("message")) {
			if(getIntent().getStringExtra("message").length() > 0) {
				mess = getIntent().getStringExtra("message");
				showMessageDialog(mess, "Ok", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopMessageDialog();
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {
	}
}
