package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown JSON properties are ignored. Every scalar here is a String stored as received, so
 * amounts and date-times are never parsed in this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentSummaryOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * msisdn and targetMsisdn are separate fields. Nothing here requires them to differ or to
	 * match.
	 */
	private String msisdn;              
	private String targetMsisdn;  
	private String purchaseType;
	private String orderType;
	/**
	 * Text, not a number, so formatting and rounding are left to whoever reads it.
	 */
	private String orderAmount;
	private String productGroupCode;
	private String productVasCode;        
	private String orderNumber;
	/**
	 * traceAuditId and traceAuditDateTime are set independently, and neither is generated or
	 * checked here.
	 */
	private String traceAuditId;
	private String traceAuditDateTime;
	/**
	 * All three lists stay null when the response omits them. The getters return the same list
	 * instance rather than a copy, so changes made through a getter affect this DTO.
	 */
	private List<KeyValuePairOutDTO> paymentSummaryValues;
	/**
	 * Stored as plain text, with no parsing or format check.
	 */
	private String paymentGatewayUrl;
	/**
	 * Each entry's toString yields only its card number, and that may be null.
	 */
	private List<CreditCardBean> creditCards;
	private List<KeyValuePairOutDTO> paymentGatewayValues;
	private String termsAndConditionsLink;
	/**
	 * Default constructor
	 */
	public PaymentSummaryOutDTO()
    {
        super();
    }

    /**
     * @return the msisdn
     */
    public String getMsisdn()
    {
        return msisdn;
    }

    /**
     * @param pMsisdn the msisdn to set
     */
    public void setMsisdn(String pMsisdn)
    {
        msisdn = pMsisdn;
    }

    /**
     * @return the targetMsisdn
     */
    public String getTargetMsisdn()
    {
        return targetMsisdn;
    }

    /**
     * @param pTargetMsisdn the targetMsisdn to set
     */
    public void setTargetMsisdn(String pTargetMsisdn)
    {
        targetMsisdn = pTargetMsisdn;
    }


    /**
     * @return the purchaseType
     */
    public String getPurchaseType()
    {
        return purchaseType;
    }


    /**
     * @param pPurchaseType the purchaseType to set
     */
    public void setPurchaseType(String pPurchaseType)
    {
        purchaseType = pPurchaseType;
    }


    /**
     * @return the orderType
     */
    public String getOrderType()
    {
        return orderType;
    }


    /**
     * @param pOrderType the orderType to set
     */
    public void setOrderType(String pOrderType)
    {
        orderType = pOrderType;
    }


    /**
     * @return the orderAmount
     */
    public String getOrderAmount()
    {
        return orderAmount;
    }


    /**
     * @param pOrderAmount the orderAmount to set
     */
    public void setOrderAmount(String pOrderAmount)
    {
        orderAmount = pOrderAmount;
    }


    /**
     * @return the productGroupCode
     */
    public String getProductGroupCode()
    {
        return productGroupCode;
    }


    /**
     * @param pProductGroupCode the productGroupCode to set
     */
    public void setProductGroupCode(String pProductGroupCode)
    {
        productGroupCode = pProductGroupCode;
    }


    /**
     * @return the productVasCode
     */
    public String getProductVasCode()
    {
        return productVasCode;
    }


    /**
     * @param pProductVasCode the productVasCode to set
     */
    public void setProductVasCode(String pProductVasCode)
    {
        productVasCode = pProductVasCode;
    }


    /**
     * @return the orderNumber
     */
    public String getOrderNumber()
    {
        return orderNumber;
    }


    /**
     * @param pOrderNumber the orderNumber to set
     */
    public void setOrderNumber(String pOrderNumber)
    {
        orderNumber = pOrderNumber;
    }


    /**
     * @return the traceAuditId
     */
    public String getTraceAuditId()
    {
        return traceAuditId;
    }


    /**
     * @param pTraceAuditId the traceAuditId to set
     */
    public void setTraceAuditId(String pTraceAuditId)
    {
        traceAuditId = pTraceAuditId;
    }


    /**
     * @return the traceAuditDateTime
     */
    public String getTraceAuditDateTime()
    {
        return traceAuditDateTime;
    }


    /**
     * @param pTraceAuditDateTime the traceAuditDateTime to set
     */
    public void setTraceAuditDateTime(String pTraceAuditDateTime)
    {
        traceAuditDateTime = pTraceAuditDateTime;
    }

    /**
     * @return the paymentSummaryValues
     */
    public List<KeyValuePairOutDTO> getPaymentSummaryValues()
    {
        return paymentSummaryValues;
    }

    /**
     * @param pPaymentSummaryValues the paymentSummaryValues to set
     */
    public void setPaymentSummaryValues(
        List<KeyValuePairOutDTO> pPaymentSummaryValues)
    {
        paymentSummaryValues = pPaymentSummaryValues;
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
     * @return the creditCards
     */
    public List<CreditCardBean> getCreditCards()
    {
        return creditCards;
    }

    /**
     * @param pCreditCards the creditCards to set
     */
    public void setCreditCards(List<CreditCardBean> pCreditCards)
    {
        creditCards = pCreditCards;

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

	/**
	 * The JSON key is "termsAndConditionsLink", taken from the accessors. Stays null when absent.
	 */
	public String getTermsAndConditionsLink() {
		return termsAndConditionsLink;
	}

	public void setTermsAndConditionsLink(String termsAndConditionsLink) {
		this.termsAndConditionsLink = termsAndConditionsLink;
	}
	
}
