package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * All order values are Strings held exactly as received. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderBean extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
	/** The order date. */
	private String orderDate;
	
	/** The order amount. */
	private String orderAmount;
	
	/** The order details. */
	private List<OrderDetailsBean> orderDetails;
	
	/** The order id. */
	private String orderId;
	
	/** The order status. */
	private String orderStatus;

	
    /**
     * @return the orderAmount
     */
    public String getOrderAmount()
    {
        // Kept as text, so no numeric parsing or rounding happens in this class.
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
     * @return the orderStatus
     */
    public String getOrderStatus()
    {
        return orderStatus;
    }

    /**
     * @param pOrderStatus the orderStatus to set
     */
    public void setOrderStatus(String pOrderStatus)
    {
        orderStatus = pOrderStatus;
    }

    /**
     * @return the orderDetails
     */
    public List<OrderDetailsBean> getOrderDetails()
    {
        // The list is returned as held, not copied, so changes made through it affect this bean.
        // It stays null when the response has none.
        return orderDetails;
    }

    /**
     * @param pOrderDetails the orderDetails to set
     */
    public void setOrderDetails(
        List<OrderDetailsBean> pOrderDetails)
    {
        orderDetails = pOrderDetails;
    }

	
}
