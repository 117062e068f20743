package za.co.brivevik.android.app.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

/**
 * Progress dialog with a HeaderCtrl header and a message. setMessage may be called before or after
 * onCreate.
 */
public class MyProgressDialog extends Dialog {
	/**
     * A simple spinning progress display
     */
    public static final int STYLE_SPINNER = 0;

    private HeaderCtrl header;
    
    private String PAGE_NAME = "MyBrivevikDialog";
    
    public MyProgressDialog(Context context) {
        super(context);
    }

    /**
     * Create a ProgressDialog which does not indicate the progress of an activity or process.  
     * This constructor just creates the dialog.
     * @param context the parent context
     * @param theme the resource ID of the theme against which to inflate this dialog,
     * or 0 to use the parent Context's resolved theme
     */
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
    /**
     * Callback for the progress dialog
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Show the status bar
    	this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.progress_dialog);
        
        mMessageView = (TextView) findViewById(R.id.message);
        header = (HeaderCtrl) findViewById(R.id.headerCtrl);
        
        
        header.setHeaderText(getContext().getString(R.string.app_name));
        header.setBottomVisible(false);
        
        
        
        
        if(MyBrivevikApplication.getInstance().isYouth()){
        	// Reaches into the header's own child by id to swap the icon for the youth theme.
        	ImageView vImageView = (ImageView) header.findViewById(R.id.imageView1);
        	vImageView.setImageResource(R.drawable.youth_icon);
		}
        
        mMessageView.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());          
          
		  
		   // Applies a message and title stored by setMessage before the views existed. The stored
		   // title must be non-null here.
		   if (mMessage != null) {
	            setMessage(mMessage, mTitle);
	        }
		   
		   RelativeLayout linProg = (RelativeLayout) findViewById(R.id.relProg);
		    
		   MyBrivevikApplication.getInstance().applyVodafoneFont(linProg);
		   
		   if(MyBrivevikApplication.getInstance().isYouth()){
			   linProg.setBackgroundResource(R.drawable.youth_background);
			}
		
		super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
		
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Sets the message to be displayed in the dialog.
     * @param message the message to be displayed.
     * @param title the title shown in the header.
     */
    public void setMessage(CharSequence message, CharSequence title) {
        // Before onCreate the views are null, so values are only stored and onCreate applies them.
        // The title must not be null once the header exists, because toString is called on it.
        if (mMessageView != null) {
        	mMessage = message;
            mMessageView.setText(message);
        } else {
            mMessage = message;
        }
        if(header!=null){
	        mTitle = title;
	        header.setHeaderText(title.toString());
        } else {
            mTitle = title;
        }
    }
    
    

    private TextView mMessageView;
    private CharSequence mMessage;
    private CharSequence mTitle;
}
