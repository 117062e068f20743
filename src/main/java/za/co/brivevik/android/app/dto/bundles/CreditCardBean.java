package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Every card value, including defaultCard, is a String and is stored as received without parsing
 * or validation. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardBean extends VSPOutDTO
{

	private static final long serialVersionUID = 1L;
	private String cardNumber;
	private String ssoId;
	/**
	 * A String, not a boolean, so any test on it has to compare text.
	 */
	private String defaultCard;
	private String expiryDate;
	private String cardId;

	
	
	/**
	 * Default Constructor
	 */
	public CreditCardBean()
    {
        super();
    }

    /**
     * @return the cardId
     */
    public String getCardId()
    {
        return cardId;
    }

    /**
     * @param pCardId the cardId to set
     */
    public void setCardId(String pCardId)
    {
        cardId = pCardId;
    }

    /**
     * @return the cardNumber
     */
    public String getCardNumber()
    {
        return cardNumber;
    }

    /**
     * @param pCardNumber the cardNumber to set
     */
    public void setCardNumber(String pCardNumber)
    {
        cardNumber = pCardNumber;
    }

    /**
     * @return the defaultCard
     */
    public String getDefaultCard()
    {
        return defaultCard;
    }

    /**
     * @param pDefaultCard the defaultCard to set
     */
    public void setDefaultCard(String pDefaultCard)
    {
        defaultCard = pDefaultCard;
    }

    /**
     * @return the expiryDate
     */
    public String getExpiryDate()
    {
        return expiryDate;
    }

    /**
     * @param pExpiryDate the expiryDate to set
     */
    public void setExpiryDate(String pExpiryDate)
    {
        expiryDate = pExpiryDate;
    }

    /**
     * @return the ssoId
     */
    public String getSsoId()
    {
        return ssoId;
    }

    /**
     * @param pSsoId the ssoId to set
     */
    public void setSsoId(String pSsoId)
    {
        ssoId = pSsoId;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Returns the card number as stored, or null if none was set, so callers that concatenate
        // or display the result need to handle null.
        return this.getCardNumber();
    }

}
