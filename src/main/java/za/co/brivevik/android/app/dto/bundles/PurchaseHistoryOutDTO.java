/*
 * Carries a purchase history as a list of OrderBean orders, each holding its own list of order
 * detail lines.
 */
package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseHistoryOutDTO extends VSPOutDTO
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setOrders runs; the stored list is returned unchanged.
	 */
	private List<OrderBean> orders;

    /**
     * @return the orders
     */
    public List<OrderBean> getOrders()
    {
        return orders;
    }

    /**
     * @param pOrders the orders to set
     */
    public void setOrders(List<OrderBean> pOrders)
    {
        orders = pOrders;
    }
}
