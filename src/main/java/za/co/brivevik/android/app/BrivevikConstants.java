package za.co.brivevik.android.app;

/**
 * Dialog id 99 for the change-MSISDN dialog.
 */
public interface BrivevikConstants {
	
	//Dialog box ids
	public static final int CHANGE_MSISDN_DIALOG = 99;
	
}
