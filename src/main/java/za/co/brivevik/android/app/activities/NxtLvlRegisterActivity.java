/*
 * Accepts a 13-digit ID number and, when its final check digit is valid, sets the application's
 * youth flag and shows a success dialog; no network call is made in this code. An invalid entry
 * only shows the invalid-ID message. After a valid entry, onStop sends the user home and applies
 * the application's youth flag.
 */
package za.co.brivevik.android.app.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;

public class NxtLvlRegisterActivity extends BrivevikActivity {
	/**
	 * Set only after a valid ID has been accepted; onStop reads it.
	 */
	boolean mblnHasChanged= false;
	EditText medtIDNumber;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.nxt_lvl_register);       
        
        trackPageStart(mContext, "NxtLvl Register", "Transaction", "NxtLvl Register Form", "NxtLvl Register (transaction)");

		setUpToolbar(getWindow().getDecorView());
		
		medtIDNumber = (EditText) findViewById(R.id.editText1);
		Button btnProceed = (Button) findViewById(R.id.buttonProceed);
		btnProceed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				proceed();
			}
		});
		
        applyVodafoneFont(getWindow().getDecorView());
    }

	private void proceed() {
		String number = medtIDNumber.getText().toString().trim();
		
		if (number != null && number.length() == 13 && validateID(number)) {
			mblnHasChanged = true;
			
			MyBrivevikApplication.getInstance().setYouth(true);
			showMessageDialog(getResources().getString(R.string.nxtlvl_register_success), getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopMessageDialog();
					goHome();
				}
			});
		} else {
			showMessageDialog(getResources().getString(R.string.nxtlvl_invalid_id));
		}
	}
	
	// Verifies the check digit (13th digit) of a 13-digit ID number.
	public static boolean validateID(String idNo) {
		boolean z = false;
		
		if (idNo.length() == 13) {
			int val = 0;
			
			// Worked example for "1234567890128". The digits at even indices 0 to 10 sum to
			// 1+3+5+7+9+1=26. The digits at odd indices form 246802, which doubled is 493604, with
			// digit sum 26. Then 26+26=52 and 10−2=8, which matches the last digit, so the method
			// returns true. The same number ending in 3 returns false.
			for (int i = 0; i < idNo.length()-1; i=i+2) {
				val += Character.getNumericValue(idNo.charAt(i));
			}
			
			String tmp = "";
			
			for (int i = 1; i < idNo.length(); i=i+2) {
				tmp += idNo.charAt(i);
			}
			
			int val1 = Integer.parseInt(tmp);
			val1 = val1 * 2;
			
			tmp = String.valueOf(val1);
			val1 = 0;
			
			for (int i = 0; i < tmp.length(); i++) {
				val1 += Character.getNumericValue(tmp.charAt(i));
			}

			val = val + val1;
			val1 = val % 10;
			val = 10 - val1;

			// A total that is already a multiple of ten gives 10 here, which maps to check digit
			// 0.
			if (val == 10) {
				val = 0;
			}
			
			if (Character.getNumericValue(idNo.charAt(12)) == val) {
				z = true;
			}
		}

		return z;
	}
	
    @Override
    public void onStop(){
       super.onStop();
       
       // goHome and the youth update run only after a successful proceed; a user who leaves
       // without a valid ID triggers neither.
       if (mblnHasChanged) {
    	   goHome();
    	   setYouth(MyBrivevikApplication.getInstance().isYouth());
       }
    }
	
	@Override
	protected void numberClicked(boolean fromRefresh) {
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	setUpToolbar(getWindow().getDecorView());
	}
	
}
