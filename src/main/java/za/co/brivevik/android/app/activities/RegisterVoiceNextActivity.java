/*
 * Runs the voice-password enrolment screen, recording six samples and sending each to the
 * voice-bio service. Each press and release of the record area starts and then stops the next
 * recorder: three phrase samples first, then three prompt samples. Each recorder's listener
 * Base64-encodes its audio into a field and starts an AsyncTask. That task sends the audio through
 * VoiceBioDAO, using the session id kept in the MyBrivevikApplication singleton, and sets a
 * per-sample success flag. The last prompt's task ends the session and reports success when at
 * least one phrase and at least one prompt trained. registerVoiceLogin must attach the listeners
 * before any recording starts, and a retry builds fresh recorders before calling it again.
 */
package za.co.brivevik.android.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.VoiceBioDAO;
import za.co.brivevik.android.app.dto.voicebio.BaseVoiceBioOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioSessionOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioTrainedOutDTO;
import za.co.brivevik.android.app.util.Recorder;
import za.co.brivevik.android.app.util.RecorderListener;

public class RegisterVoiceNextActivity extends BrivevikActivity
{
	/**
	 * One-based step counter shared by the touch handler and the retry path. The value left after
	 * ACTION_DOWN picks the recorder for that press, and ACTION_UP reuses the same value, so one
	 * press starts and stops the same recorder. Values 2 to 4 select the phrases and 5 to 7 the
	 * prompts; later presses only keep incrementing it.
	 */
	private int mCount = 1;
	/**
	 * One recorder per sample, used once each; the retry path replaces all six with new instances
	 * before listeners are attached again.
	 */
	Recorder recorder1 = new Recorder();
	Recorder recorder2 = new Recorder();
	Recorder recorder3 = new Recorder();
	Recorder recorderPrompt1 = new Recorder();
	Recorder recorderPrompt2 = new Recorder();
	Recorder recorderPrompt3 = new Recorder();
	/**
	 * Set only in the matching task's onPostExecute: true when the service answered successfully
	 * with decision reason "Trained", false otherwise. VoiceBioEnrolPromptTask3 combines them into
	 * the final result.
	 */
	private boolean mPhrase1Successful;
	private boolean mPhrase2Successful;
	private boolean mPhrase3Successful;
	private boolean mPrompt1Successful;
	private boolean mPrompt2Successful;
	private boolean mPrompt3Successful;
	
	/**
	 * Base64 (NO_WRAP, so a single line) audio for each sample, written by the postEnroll method
	 * just before it starts the task that reads it in the background.
	 */
	private String mEncodedStringPhrase1;
	private String mEncodedStringPhrase2;
	private String mEncodedStringPhrase3;
	private String mEncodedStringPrompt1;
	private String mEncodedStringPrompt2;
	private String mEncodedStringPrompt3;
	
	private String PAGE_NAME = "MyBrivevikRegisterVoiceNext";

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // Window features have to be requested before setContentView on the next lines, or Android
        // rejects the request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);       
        setContentView(R.layout.register_voice_next);
        
		// Paired with trackPageEnd in VoiceBioEnrolPromptTask3, which is reached only when
		// enrolment succeeds.
		trackPageStart(mContext, "Manage voice login", "Transaction", "Register Voice Login Form", "Register Voice Login (transaction)");
		
		setUpHeader(this.getWindow().getDecorView(), getString(R.string.voice_password), false);
		
		setUpToolbar(this.getWindow().getDecorView());
		
		if(MyBrivevikApplication.getInstance().isYouth())
        {
			((TextView)findViewById(R.id.textViewMessage)).setTextColor(getResources().getColor(R.color.youth_voice_colour));
			((TextView)findViewById(R.id.textView5)).setTextColor(getResources().getColor(R.color.youth_voice_colour));
        }
		
		Button vNumberCancel = (Button)findViewById(R.id.buttonCancel);
		vNumberCancel.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				mCount = 1;
				registerVoiceLogin();
			}
		});
		
		// Ends any open voice-bio session in the background and leaves the screen at once, without
		// waiting for the end call to return.
		final Button btnCancel = (Button)findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				new EndVoiceBioSessionTask().execute();
				goHome();
			}
		});

		final ImageView imgVoice = (ImageView) findViewById(R.id.imageViewRecord);
		final LinearLayout vLayout = (LinearLayout)this.findViewById(R.id.linRegister);
		
		vLayout.setClickable(true);
		// Each press-and-release records the next sample: three phrases, then three prompts
		vLayout.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) 
			{
				boolean vSkipLock = false;
				// The masked action drops the pointer-index bits, so the comparisons against
				// ACTION_DOWN and ACTION_UP hold even when other fingers are on the screen.
				final int vAction = MotionEventCompat.getActionMasked(pEvent);

				switch (vAction)
				{
					case MotionEvent.ACTION_DOWN:
					{
						imgVoice.setImageResource(R.drawable.voice_bio_speaker);
						// The step label is refreshed only for steps 1 to 6; after the sixth press
						// it keeps its last value.
						if(mCount < 7)
							((TextView)findViewById(R.id.textView5)).setText(""+mCount);
						
						// Incremented before the recorder is chosen. For example, the first press
						// turns 1 into 2 and starts recorder1, and the fourth press turns 4 into 5
						// and starts recorderPrompt1.
						mCount++;
						
						if(mCount == 2)
							recorder1.start();
						else if(mCount == 3)
							recorder2.start();
						else if(mCount == 4)
							recorder3.start();
						else if(mCount == 5)
							recorderPrompt1.start();
						else if(mCount == 6)
							recorderPrompt2.start();
						else if(mCount == 7)
							recorderPrompt3.start();
						
						vSkipLock = true;
						break;
					}
					case MotionEvent.ACTION_UP:
					{	
						// After a release the label already shows the next step number. For
						// example, after the first press and release mCount is 2, so the label
						// reads 2.
						if(mCount < 7)
							((TextView)findViewById(R.id.textView5)).setText(""+mCount);
						
						// After the third phrase (mCount 4) the instruction text switches to the
						// R.string.one_to_nine message for the prompt samples.
						if(mCount == 4)
							((TextView)findViewById(R.id.textViewMessage)).setText(RegisterVoiceNextActivity.this.getResources().getString(R.string.one_to_nine));
						
						imgVoice.setImageResource(R.drawable.voice);
						if(mCount == 2)
							recorder1.stopRecording();
						else if(mCount == 3)
							recorder2.stopRecording();
						else if(mCount == 4)
						{
							recorder3.stopRecording();
							((TextView)findViewById(R.id.textViewMessage)).setText(RegisterVoiceNextActivity.this.getResources().getString(R.string.one_to_nine));
						}
						else if(mCount == 5)
							recorderPrompt1.stopRecording();
						else if(mCount == 6)
							recorderPrompt2.stopRecording();
						else if(mCount == 7)
						{
							// A recorder that failed to start has already ended and reported its error.
							boolean vRecording = recorderPrompt3.isAlive();
							recorderPrompt3.stopRecording();
							if(vRecording)
								showProgressDialog("Training...",getString(R.string.voice_password));
						}
							
						vSkipLock = true;
						break;
					}
				}

				// Returning true for ACTION_DOWN keeps this view receiving the rest of the
				// gesture, including the ACTION_UP that stops recording. Any other action returns
				// false.
				return vSkipLock;
			}
		});
		
		RelativeLayout vRelLayout = (RelativeLayout)this.findViewById(R.id.relParent);
		// Shows the content container once the header, toolbar and listeners are set up.
		vRelLayout.setVisibility(View.VISIBLE);
		
		// Opens the first session and attaches the recorder listeners before the user can press
		// the record area.
		registerVoiceLogin();
		applyVodafoneFont(getWindow().getDecorView());
	}
	
	/**
	 * Starts a session request and resets the step counter and its label to 1. It then attaches to
	 * each of the six recorders a listener that sends that recorder's audio to its own postEnroll
	 * method. Listeners are added, not replaced, so the retry path creates new recorders before
	 * calling this again.
	 */
	private void registerVoiceLogin()
	{
		// Runs asynchronously; if no session id has been stored by the time a sample is sent, the
		// enrol tasks request one themselves.
		new StartVoiceBioSessionTask().execute();
		
		mCount = 1;
		final TextView txtStep = (TextView) findViewById(R.id.textView5);
		txtStep.setText(""+mCount);
		
		recorder1.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPhrase1(pAudioBytes);
		    }
		
		    // An error on the first five recorders starts no task, so that sample's success flag
		    // is not updated.
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	
		    }
		});
		
		recorder2.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPhrase2(pAudioBytes);
		    }
		
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	
		    }
		});
		
		recorder3.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPhrase3(pAudioBytes);
		    }
		
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	
		    }
		});
		
		recorderPrompt1.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPrompt1(pAudioBytes);
		    }
		
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	
		    }
		});
		
		recorderPrompt2.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPrompt2(pAudioBytes);
		    }
		
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	
		    }
		});
		
		recorderPrompt3.addListener(new RecorderListener() 
		{
		    @Override
		    public void recorderFinishedWithAudio(final byte[] pAudioBytes) 
		    {
		        postEnrollDataPrompt3(pAudioBytes);
		    }
		
		    // A failed last recording still has to produce a final result. The error branch runs
		    // the final evaluation directly, on the UI thread, with a null result.
		    @Override
		    public void recorderFinishedError(String Error) 
		    {
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			// Calling onPostExecute directly skips the network call. A null result
		    			// leaves mPrompt3Successful false, so success then depends on the other
		    			// five flags. For example, if phrase 1 and prompt 2 trained, the user
		    			// still sees the success dialog.
		    			new VoiceBioEnrolPromptTask3().onPostExecute(null);
		    		}
		    	});
		    }
		});
	}
	
	/**
	 * Encodes the first phrase and starts its enrol task; the next five methods do the same for
	 * the other samples. Any exception from encoding or starting the task is swallowed, so no
	 * request is made for that sample and its flag is not updated.
	 */
	private void postEnrollDataPhrase1(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPhrase1 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPhraseTask1().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	private void postEnrollDataPhrase2(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPhrase2 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPhraseTask2().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	private void postEnrollDataPhrase3(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPhrase3 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPhraseTask3().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	private void postEnrollDataPrompt1(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPrompt1 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPromptTask1().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	private void postEnrollDataPrompt2(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPrompt2 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPromptTask2().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	private void postEnrollDataPrompt3(final byte[] pAudioBytes) 
    {
        try 
        {
        	mEncodedStringPrompt3 = Base64.encodeToString(pAudioBytes, Base64.NO_WRAP);
        	
        	new VoiceBioEnrolPromptTask3().execute();
        } 
        catch (Exception e) 
        {
        	
        }
    }
	
	/**
	 * Requests a new voice-bio session for the stored MSISDN. Any exception yields null.
	 */
	private class StartVoiceBioSessionTask extends AsyncTask<String, String, VoiceBioSessionOutDTO>
	{
	   @Override
	   protected VoiceBioSessionOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioSessionOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioSessionOutDTO pVoiceBioSessionOutDTO)
		{
			// The session id is stored only while the screen is still open and the service reports
			// success; otherwise the stored id is left as it was.
			if(!isFinishing() && pVoiceBioSessionOutDTO != null)
			{
				if(pVoiceBioSessionOutDTO.isSuccessfull())
					MyBrivevikApplication.getInstance().setVoiceBioSessionId(pVoiceBioSessionOutDTO.getSessionID());
			}
		}
	}
	
	/**
	 * Ends the current voice-bio session if one is stored. With no stored id, no call is made and
	 * the result is null.
	 */
	private class EndVoiceBioSessionTask extends AsyncTask<String, String, BaseVoiceBioOutDTO>
	{
	   @Override
	   protected BaseVoiceBioOutDTO doInBackground(String... uri) 
	   {
		   BaseVoiceBioOutDTO vBaseVoiceBioOutDTO = null;
		   try
		   {
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() != null)
			   {
				   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
				   vBaseVoiceBioOutDTO = vVoiceBioDAO.endSession(mContext, MyBrivevikApplication.getInstance().getVoiceBioSessionId());
			   }
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vBaseVoiceBioOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(BaseVoiceBioOutDTO pBaseVoiceBioOutDTO)
		{
			
			// Runs whatever the outcome, even when the call was skipped or failed, so the stored
			// enrolment-check result is cleared every time a session is ended here.
			MyBrivevikApplication.getInstance().setVoiceBioIsEnrolledOutDTO(null);
		}
	}
	
	/**
	 * Sends the first phrase sample to enrolPhrase. The other phrase tasks differ only in the
	 * field they send and the flag they set.
	 */
	private class VoiceBioEnrolPhraseTask1 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   // Fallback for when the start task has not stored a session yet. The request runs
			   // synchronously on this background thread, and the id is kept only when the
			   // response reports success.
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   // Maps the recorder's supported audio format to the type string the service
			   // expects: 16-bit PCM gives "PCM16", 8-bit PCM gives "PCM8", and any other format
			   // gives "HEADER".
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   // Any exception here or above is swallowed, and the null result marks this sample
			   // as failed in onPostExecute.
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPhrase(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPhrase1);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				// Closes any progress dialog still open, and only if the screen is still open. The
				// training dialog itself is shown only at the last release.
				stopProgressDialog();
				
				// Cleared first so that a null response, a failure, or a decision reason other
				// than "Trained" all leave the flag false.
				mPhrase1Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPhrase1Successful = true;
					}
				}
			}
		}
	}
	
	private class VoiceBioEnrolPhraseTask2 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPhrase(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPhrase2);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				stopProgressDialog();
				
				mPhrase2Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPhrase2Successful = true;
					}
				}
			}
		}
	}
	
	private class VoiceBioEnrolPhraseTask3 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPhrase(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPhrase3);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				stopProgressDialog();
				
				mPhrase3Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPhrase3Successful = true;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the first prompt sample through enrolPrompt instead of enrolPhrase; otherwise it
	 * follows the phrase tasks. The second prompt task follows the same pattern.
	 */
	private class VoiceBioEnrolPromptTask1 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPrompt(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPrompt1);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				stopProgressDialog();
				
				mPrompt1Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPrompt1Successful = true;
					}
				}
			}
		}
	}
	
	private class VoiceBioEnrolPromptTask2 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPrompt(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPrompt2);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				stopProgressDialog();
				
				mPrompt2Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPrompt2Successful = true;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the last prompt and, once its result arrives, decides the outcome of the whole
	 * enrolment.
	 */
	private class VoiceBioEnrolPromptTask3 extends AsyncTask<String, String, VoiceBioTrainedOutDTO>
	{
	   @Override
	   protected VoiceBioTrainedOutDTO doInBackground(String... uri) 
	   {
		   VoiceBioTrainedOutDTO vVoiceBioTrainedOutDTO = null;
		   try
		   {
			   VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
			   if(MyBrivevikApplication.getInstance().getVoiceBioSessionId() == null)
			   {
				   VoiceBioSessionOutDTO vVoiceBioSessionOutDTO = vVoiceBioDAO.getSessionId(mContext, MyBrivevikApplication.getInstance().getStoredMsisdn());
				   if(vVoiceBioSessionOutDTO != null)
				   {
					   if(vVoiceBioSessionOutDTO.isSuccessfull())
						   MyBrivevikApplication.getInstance().setVoiceBioSessionId(vVoiceBioSessionOutDTO.getSessionID());
				   }
			   }
			   
			   String vAudioType = "";
			   if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm16bit))
			   {
				   vAudioType = "PCM16";
			   }
			   else if(Recorder.getSuportedAudio().equals(Recorder.AudioType.pcm8bit))
			   {
				   vAudioType = "PCM8";
			   }
			   else
			   {
				   vAudioType = "HEADER";
			   }
			   
			   vVoiceBioTrainedOutDTO = vVoiceBioDAO.enrolPrompt(mContext, 
					     MyBrivevikApplication.getInstance().getVoiceBioSessionId(), 
					     MyBrivevikApplication.getInstance().getStoredMsisdn(),
					     vAudioType,
					     mEncodedStringPrompt3);
		   }
		   catch(Exception e)
		   {
			   
		   }
	 
		   return vVoiceBioTrainedOutDTO;
	    }
	 
		/**
		 * Reached either after the last prompt's request or directly from the last recorder's
		 * error listener. It reads the flags set by the earlier tasks' onPostExecute, so only
		 * results that have already arrived are counted.
		 */
		@Override
	    protected void onPostExecute(VoiceBioTrainedOutDTO pVoiceBioTrainedOutDTO)
		{
			if(!isFinishing())
			{
				// The session is ended before the result is judged, so a retry has to open a new
				// session through registerVoiceLogin.
				new EndVoiceBioSessionTask().execute();
				
				mPrompt3Successful = false;
				if(pVoiceBioTrainedOutDTO != null)
				{
					if(pVoiceBioTrainedOutDTO.isSuccessfull() && 
					   "Trained".equals(pVoiceBioTrainedOutDTO.getDecisionReason()))
					{
						mPrompt3Successful = true;
					}
				}
				
				boolean vPhrase = false;
				boolean vPrompt = false;
				
				// Any one of the three phrases training is enough for the phrase side; the prompt
				// check below works the same way.
				if(mPhrase1Successful || mPhrase2Successful || mPhrase3Successful)
				{
					vPhrase = true;
				}
				
				if(mPrompt1Successful || mPrompt2Successful || mPrompt3Successful)
				{
					vPrompt = true;
				}
				
				stopProgressDialog();
				
				// Both sides must pass. For example, phrases 1 and 3 trained but no prompt trained
				// gives vPhrase true and vPrompt false, which leads to the failure dialog.
				if(vPhrase && vPrompt)
				{
					trackPageEnd(mContext, "Transaction", "Register Voice Login Form", "Register Voice Login (transaction)");
					
					showMessageDialog("Your voice has successfully been registered as your password.", getString(R.string.ok), new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							stopMessageDialog();
							
							goHome();
						}
					});
				}
				else
				{
					// On failure, dismissing the dialog restores the first instruction text and
					// restarts enrolment from step 1 with new recorders and a new session.
					showMessageDialog("Unable to register your voice as your password. Please try again.", getString(R.string.ok), new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							stopMessageDialog();
							
							((TextView)findViewById(R.id.textViewMessage)).setText(RegisterVoiceNextActivity.this.getResources().getString(R.string.at_brivevik));
							mCount = 1;
							// New recorders are needed because registerVoiceLogin adds listeners
							// rather than replacing them, and the previous recorders have already
							// been used.
							recorder1 = new Recorder();
							recorder2 = new Recorder();
							recorder3 = new Recorder();
							recorderPrompt1 = new Recorder();
							recorderPrompt2 = new Recorder();
							recorderPrompt3 = new Recorder();
							
							registerVoiceLogin();
						}
					});
				}
			}
		}
	}
	
	/**
	 * This screen does nothing when the base activity calls numberClicked.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) 
	{

	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The toolbar is rebuilt on every resume, not only in onCreate.
		setUpToolbar(this.getWindow().getDecorView());
	}
}
