package com.dravalor.liblite.activity;

/**
 * Reloads cards, passing the owner's this$0 as the activity and val$loading as the loading dialog.
 */
class LibLiteWalletActivity$RetryHandler$LoadCards implements Runnable
{
	final LibLiteWalletActivity$RetryHandler owner;

	LibLiteWalletActivity$RetryHandler$LoadCards(LibLiteWalletActivity$RetryHandler owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run() {
		LibLiteWalletActivity.access$4300(owner.this$0, owner.val$loading);
	}
}
