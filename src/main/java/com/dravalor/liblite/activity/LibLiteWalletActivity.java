/*
 * Runs the card wallet screen. validateCode may wait for a confirmation dialog; then startCardFlow
 * shows a loading dialog and passes CardFlow.start the card loader plus handlers for retry,
 * failure, forced terms and resume. loadCards fetches the card list through an ApiTask. It then
 * opens the empty-wallet dialog, stores the cards and shows the result dialog, or finishes with an
 * error code pair. Exit buttons end the activity with result code 6, and reload buttons call
 * reloadCards, which opens a fresh loading dialog first.
 */
package com.dravalor.liblite.activity;

import android.content.Intent;

import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.internal.ActivityState;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.FlowHelper;
import com.dravalor.liblite.internal.RetryListener;
import com.dravalor.liblite.internal.StatusListener;
import com.dravalor.liblite.security.ConfigChecker;
import com.dravalor.liblite.ui.CardFlow;
import com.dravalor.liblite.ui.EmptyWalletDialog;
import com.dravalor.liblite.ui.ResultDialog;
import com.dravalor.liblite.ui.RetryDialog;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;

public class LibLiteWalletActivity extends LibLiteActivity {

	private void loadCards(final LibLiteLoading loading){
		ApiTask task = new ApiTask(new ApiTask.Callback<MTCardList>(){

			@Override
			public MTCardList performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
				return getClient().getCardList();
			}

			@Override
			public void onSuccess(MTCardList pCardList) {
				loading.dismiss();				
				// A null response is treated like an empty list, so the user is offered retry or
				// exit instead of an empty result dialog.
				if (pCardList == null || pCardList.getCardsList().isEmpty()){
					EmptyWalletDialog cD = new EmptyWalletDialog();
					cD.setListener(new RetryListener(){
						 @Override
						 public void onRetry() {
							 reloadCards();
						 }

						 @Override
						 public void onExit() {
							Intent intent = new Intent();
							// Result code 6 with an empty intent is the same exit result the
							// result dialog uses.
							setResult(6, intent);
							finish();
						 }
					});
					cD.show(getFragmentManager(), null);
					// Returning here keeps an empty list from ever reaching setCardsList.
					return;
				}
				setCardsList(pCardList);
				 
				showResultDialog();				
			}

			@Override
			public void onApiError(Object pParam) {
				loading.dismiss();
				// Exceptions and failures report different type and code pairs to finishWithError.
				finishWithError(1, 22);				
			}

			
			@Override
			public void onNetworkError(Object pParam) {
				loading.dismiss();
				// Network failures report type 2, code 23, while API failures report type 1, code
				// 22.
				finishWithError(2, 23);
			}			
		});
		// Starts the request with an empty argument array; the outcome is handled only in the
		// callbacks above.
		task.execute(new Void[0]);  		
	}		

	// Lets the helper runnables of this package start loading the cards.
	static void access$4300(LibLiteWalletActivity activity, LibLiteLoading loading) {
		activity.loadCards(loading);
	}
	
	private void startCardFlow() {
		final LibLiteLoading loading = new LibLiteLoading();

		// The same loading instance goes to the loader and to each handler below, which either
		// dismiss it or pass it on.
		loading.show(getFragmentManager(), null);

		final Runnable loadCards = new Runnable() {
			@Override
			public void run() {
				loadCards(loading);
			}
		};

		CardFlow.start(client, loadCards, new ShowRetryDialog(LibLiteWalletActivity.this, loading), new StatusListener(){

			@Override
			public void onFailure(final int pErrorType, final int pErrorCode) {
				// The loading dialog is dismissed before the activity finishes with the reported
				// type and code.
				loading.dismiss();				
				LibLiteWalletActivity.this.finishWithError(pErrorType, pErrorCode);
			}			
		}, new RetryHandler(LibLiteWalletActivity.this, loading), new Runnable(){
	
			@Override
			public void run() {
				// Hands the resume step the loading dialog, the state ActivityState.from builds
				// for this activity, and the same card loader used at start.
				FlowHelper.resume(loading, LibLiteWalletActivity.this, ActivityState.from(LibLiteWalletActivity.this), loadCards);				
			}			
		});
	}
	
	private void showResultDialog(){
		
		ResultDialog r = new ResultDialog();
		r.setListener(new ResultDialog.Listener(){
			 
			 @Override
			 public void onExit() {
				 Intent intent = new Intent();
				 setResult(6, intent);
				 finish();
			 }
			 
			 @Override
			 public void onReload() {
				 reloadCards();
			 }
		});
		
		r.show(getFragmentManager(), null);
	}
	
	@Override
    protected void validateCode() {
		
		// When no confirmation is required the flow starts at once; otherwise it starts only after
		// the user confirms.
		if (ConfigChecker.isConfirmationRequired()){
			ConfirmDialog fragment = new ConfirmDialog();
			fragment.setOnConfirm(new Runnable(){

				@Override
				public void run() {
					startCardFlow();
				}			
			});
			fragment.show(getFragmentManager(), null);
		}
		else{
			startCardFlow();
		}
    }

	public void reloadCards(){
		// A new loading dialog is needed because the callback that led here has already dismissed
		// the earlier one.
		final LibLiteLoading loading = new LibLiteLoading();
		loading.show(getFragmentManager(), null);
		loadCards(loading);
	}

	 static class ShowRetryDialog implements Runnable {
		final LibLiteLoading loading;
		
		 ShowRetryDialog(LibLiteWalletActivity outer, LibLiteLoading pLoading)
		{
			activity = outer;
			loading = pLoading;
		}

		@Override
		public void run() {
			RetryDialog rD = new RetryDialog();
			// Retrying reuses this handler's loading instance, which is dismissed just below,
			// instead of creating a new one as reloadCards does.
			rD.setOnRetry(new LoadCards(ShowRetryDialog.this));
			rD.show(activity.getFragmentManager(), null);
                loading.dismiss();
		}
		
		final LibLiteWalletActivity activity;

		static class LoadCards implements Runnable
		{
			final ShowRetryDialog owner;

			LoadCards(ShowRetryDialog owner) 
			{
				this.owner = owner;
			}

			@Override
			public void run() {
				// Loads the cards with the owner's activity and loading instance through the
				// package-level access$4300 helper.
				LibLiteWalletActivity.access$4300(owner.activity, owner.loading);
			}

		}
	}

	/**
	 * The terms must be accepted first: the forced terms screen takes over from the loading dialog,
	 * and accepting reloads the cards.
	 */
	static class RetryHandler implements Runnable {
		final LibLiteWalletActivity this$0;
		final LibLiteLoading val$loading;

		RetryHandler(LibLiteWalletActivity outer, LibLiteLoading loading) {
			this$0 = outer;
			val$loading = loading;
		}

		@Override
		public void run() {
			ForcedTermsDialog terms = new ForcedTermsDialog();
			terms.setOnAccepted(new LoadCards(RetryHandler.this));
			terms.show(this$0.getFragmentManager(), null);
			val$loading.dismiss();
		}

		static class LoadCards implements Runnable
		{
			final RetryHandler owner;

			LoadCards(RetryHandler owner) 
			{
				this.owner = owner;
			}

			@Override
			public void run() {
				LibLiteWalletActivity.access$4300(owner.this$0, owner.val$loading);
			}
		}
	}
}
