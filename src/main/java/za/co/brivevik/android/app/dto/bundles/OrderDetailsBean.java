package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A plain Serializable bean that, unlike OrderBean, does not extend VSPOutDTO. Unknown JSON
 * properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetailsBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** The order amount. */
	private String orderAmount;
	
	/** The order date. */
	private String orderDate;
	
	/** The order id. */
	private String orderId;
	
	/** The payment type. */
	private String paymentType;
	
	/** The product description. */
	private String productDescription;
	
	/**
	 * Default Constructor
	 */
	public OrderDetailsBean()
    {
        super();
    }
    /**
     * @return the orderAmount
     */
    public String getOrderAmount()
    {
        // Text as received. Nothing here parses it or checks that it matches the orderAmount of
        // the enclosing order.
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
     * @return the orderDate
     */
    public String getOrderDate()
    {
        return orderDate;
    }
    /**
     * @param pOrderDate the orderDate to set
     */
    public void setOrderDate(String pOrderDate)
    {
        orderDate = pOrderDate;
    }
    /**
     * @return the orderId
     */
    public String getOrderId()
    {
        return orderId;
    }
    /**
     * @param pOrderId the orderId to set
     */
    public void setOrderId(String pOrderId)
    {
        orderId = pOrderId;
    }
    /**
     * @return the paymentType
     */
    public String getPaymentType()
    {
        // A free-form String, with no fixed set of values enforced here.
        return paymentType;
    }
    /**
     * @param pPaymentType the paymentType to set
     */
    public void setPaymentType(String pPaymentType)
    {
        paymentType = pPaymentType;
    }
    /**
     * @return the productDescription
     */
    public String getProductDescription()
    {
        return productDescription;
    }
    /**
     * @param pProductDescription the productDescription to set
     */
    public void setProductDescription(String pProductDescription)
    {
        productDescription = pProductDescription;
    }
}
