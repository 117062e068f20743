/*
 * Carries a payment gateway address and a list of key-value entries paired with it; both are set
 * through the setters after construction and read back through the getters.
 */
package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown JSON properties are skipped during deserialization instead of raising an error, so extra
 * fields in a response do not stop binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SavedCreditCardsOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
	private String paymentGatewayUrl;
	/**
	 * Stays null after the no-argument constructor until its setter runs; the list is stored by
	 * reference.
	 */
	private List<KeyValuePairOutDTO> paymentGatewayValues;
	
	/**
	 * Default Constructor
	 */
	public SavedCreditCardsOutDTO()
    {
        super();
    }

    /**
     * @return the paymentGatewayUrl
     */
    public String getPaymentGatewayUrl()
    {
        return paymentGatewayUrl;
    }

    /**
     * @param pPaymentGatewayUrl the paymentGatewayUrl to set
     */
    public void setPaymentGatewayUrl(String pPaymentGatewayUrl)
    {
        paymentGatewayUrl = pPaymentGatewayUrl;
    }

    /**
     * @return the paymentGatewayValues
     */
    public List<KeyValuePairOutDTO> getPaymentGatewayValues()
    {
        return paymentGatewayValues;
    }

    /**
     * @param pPaymentGatewayValues the paymentGatewayValues to set
     */
    public void setPaymentGatewayValues(
        List<KeyValuePairOutDTO> pPaymentGatewayValues)
    {
        paymentGatewayValues = pPaymentGatewayValues;
    }
}
