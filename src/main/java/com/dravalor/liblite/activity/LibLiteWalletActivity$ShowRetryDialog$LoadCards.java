package com.dravalor.liblite.activity;

/**
 * Retry action that reloads cards using the activity and loading dialog held by the owning
 * ShowRetryDialog.
 */
class LibLiteWalletActivity$ShowRetryDialog$LoadCards implements Runnable
{
	final LibLiteWalletActivity$ShowRetryDialog owner;

	LibLiteWalletActivity$ShowRetryDialog$LoadCards(LibLiteWalletActivity$ShowRetryDialog owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run() {
		LibLiteWalletActivity.access$4300(owner.activity, owner.loading);
	}

}
