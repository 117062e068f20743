package com.dravalor.liblite.activity;

import android.content.Intent;

import com.dravalor.liblite.internal.ActivityState;
import com.dravalor.liblite.internal.BackgroundTask;
import com.dravalor.liblite.internal.ErrorListener;
import com.dravalor.liblite.internal.FlowHelper;
import com.dravalor.liblite.internal.RetryListener;
import com.dravalor.liblite.ui.CardFlow;
import com.dravalor.liblite.ui.EmptyWalletDialog;
import com.dravalor.liblite.ui.NoticeDialog;
import com.dravalor.liblite.ui.ResultDialog;
import com.dravalor.liblite.util.FlowSettings;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;

import lib.client.core.api.errors.ClientException;
import lib.client.core.api.errors.ConnectionException;
import lib.client.core.api.errors.ResponseException;
import lib.client.core.api.errors.ServerException;

public class LibLiteWalletActivity extends LibLiteActivity {

	/**
	 * Fetches the card list in the background. The caller must have shown loading, and every
	 * outcome dismisses it before showing the next dialog.
	 */
	private void loadCards(final LibLiteLoading loading){
		BackgroundTask task = new BackgroundTask(new BackgroundTask.Callback<MTCardList>(){

			@Override
			public MTCardList doWork() throws ClientException, ServerException, ConnectionException, ResponseException {
				return getClient().fetchCards();
			}

			@Override
			public void onSuccess(MTCardList pCardList) {
				loading.dismiss();				
				// A null list and an empty list are handled alike: the user is offered retry or
				// exit instead of the result dialog.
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
							// Exit reports result code 6, the same code as leaving the result
							// dialog.
							setResult(6, intent);
							finish();
						 }
					});
					cD.show(getSupportFragmentManager(), null);
					return;
				}
				setCardList(pCardList);
				 
				showResultDialog();				
			}

			@Override
			public void onException(Object pParam) {
				loading.dismiss();
				// Exceptions and failures report different type and code pairs to showError.
				showError(1, 22);				
			}

			
			@Override
			public void onFailure(Object pParam) {
				loading.dismiss();
				showError(2, 23);
			}			
		});
		task.execute(new Void[0]);  		
	}		

	// Lets the helper runnables of this package start loading the cards.
	static void access$4300(LibLiteWalletActivity activity, LibLiteLoading loading) {
		activity.loadCards(loading);
	}
	
	private void startCardFlow() {
		// Shown before CardFlow starts. The error listener, the retry dialog and the card load
		// each dismiss it.
		final LibLiteLoading loading = new LibLiteLoading();

		loading.show(getSupportFragmentManager(), null);

		// One runnable is shared by CardFlow and FlowHelper.resume, so both load cards with the
		// same loading dialog.
		final Runnable loadCards = new Runnable() {
			@Override
			public void run() {
				loadCards(loading);
			}
		};

		CardFlow.start(session, loadCards, new LibLiteWalletActivity$ShowRetryDialog(LibLiteWalletActivity.this, loading), new ErrorListener(){

			@Override
			public void onError(final int pErrorType, final int pErrorCode) {
				loading.dismiss();				
				LibLiteWalletActivity.this.showError(pErrorType, pErrorCode);
			}			
		}, new LibLiteWalletActivity$RetryHandler(LibLiteWalletActivity.this, loading), new Runnable(){
	
			@Override
			public void run() {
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
		
		r.show(getSupportFragmentManager(), null);
	}
	
	@Override
    protected void startFlow() {
		
		// When a notice is required, the card flow starts only after the user continues.
		if (FlowSettings.isNoticeRequired()){
			NoticeDialog fragment = new NoticeDialog();
			fragment.setOnContinue(new Runnable(){

				@Override
				public void run() {
					startCardFlow();
				}			
			});
			fragment.show(getSupportFragmentManager(), null);
		}
		else{
			startCardFlow();
		}
    }

	/**
	 * A fresh loading dialog is used each time, since loadCards dismisses the one it is given.
	 */
	public void reloadCards(){
		final LibLiteLoading loading = new LibLiteLoading();
		loading.show(getSupportFragmentManager(), null);
		loadCards(loading);
	}
}
