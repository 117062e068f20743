package za.co.brivevik.android.app.dto.account;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Fields are set only by the constructor and there are no setters, so a contact never changes
 * after creation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyContact
{
	// Class Variables
    private String mstrName;
    private String mstrNumber;
    private Uri muriImage;

    // Constructor
    public MyContact( String pstrName, String pstrNumber, Uri puriImage )
    {
    	mstrName = pstrName;
    	mstrNumber = pstrNumber;
    	muriImage = puriImage;
    }

    // Return the name
    public String getName() {
		return mstrName;
	}
    // Return the number
	public String getNumber() {
		return mstrNumber;
	}
	// Return the image URI if it exists
	public Uri getImage() {
		// Null when the contact was built without an image.
		if ( muriImage == null ) {
			return null;
		}
		else {
			return muriImage;
		}
	}
}
