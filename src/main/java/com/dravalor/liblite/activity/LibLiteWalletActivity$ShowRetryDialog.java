package com.dravalor.liblite.activity;

import com.dravalor.liblite.ui.RetryDialog;

 /**
  * Shows a retry dialog whose retry reloads cards, then dismisses the loading dialog so only the
  * retry prompt remains.
  */
 class LibLiteWalletActivity$ShowRetryDialog implements Runnable {
		final LibLiteLoading loading;
		
		 LibLiteWalletActivity$ShowRetryDialog(LibLiteWalletActivity outer, LibLiteLoading pLoading)
		{
			activity = outer;
			loading = pLoading;
		}

		@Override
		public void run() {
			RetryDialog rD = new RetryDialog();
			rD.setOnRetry(new LibLiteWalletActivity$ShowRetryDialog$LoadCards(LibLiteWalletActivity$ShowRetryDialog.this));
			rD.show(activity.getSupportFragmentManager(), null);
                loading.dismiss();
		}
		
		final LibLiteWalletActivity activity;
	}
