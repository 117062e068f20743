package za.co.brivevik.android.app.dto.bundles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The Class BundleBean.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleBean implements Serializable
{

	/**
	 * Serialized form of this bean. Changing this value stops instances written under the old
	 * value from being read back. Jackson skips JSON properties that have no matching setter
	 * instead of failing.
	 */
	private static final long serialVersionUID = 1L;
	/** The always account. */
    private boolean alwaysAccount;
    
    /** The credit card and account. */
    private boolean creditCardAndAccount;
    
    /** The always credit card. */
    private boolean alwaysCreditCard;
    /**
     * Unlike cost, size and the rate fields, which start as "Unavailable", this field and the
     * other strings stay null when the JSON leaves them out. An explicit JSON null still
     * overwrites an "Unavailable" default with null.
     */
    private String creditCardDisplayMessage;
    
    /** The cost. */
    private String cost = "Unavailable";    //Contains the cost in String format
    
    /** The size. */
    private String size = "Unavailable";    //Contains the size in String

    /** The serviceCost. */
    private double serviceCost;    //Contains the cost in double format

    /** The in bundle rate. */
    private String inBundleRate = "Unavailable";        // Contains the in bundle rate

    /** The out bundle rate. */
    private String outBundleRate = "Unavailable";    // Contains the out bundle rate

    /** The out bundle rate peak. */
    private String outBundleRatePeak = "Unavailable";    // Contains the out bundle peak rate

    /** The out bundle rate off peak. */
    private String outBundleRateOffPeak = "Unavailable";    // Contains the out bundle off-peak rate

    /** The service name. */
    private String serviceName;                // service name
    
    /** The service code. */
    private String serviceCode;                // service code

    /** The service group code. */
    private String serviceGroupCode;        // service group code
    
    //Credit card section
    /** The opt message. */
    private String optMessage;
    
    /** The is credit card payments allowed. */
    private boolean isCreditCardPaymentsAllowed;

    /**
     * Gets the credit card display message.
     *
     * @return the creditCardDisplayMessage
     */
    public String getCreditCardDisplayMessage()
	{
		return creditCardDisplayMessage;
	}

	/**
	 * Sets the credit card display message.
	 *
	 * @param creditCardDisplayMessage the creditCardDisplayMessage to set
	 */
	public void setCreditCardDisplayMessage(String creditCardDisplayMessage)
	{
		this.creditCardDisplayMessage = creditCardDisplayMessage;
	}

    /**
     * Checks if is always account.
     *
     * @return the alwaysAccount
     */
    public boolean isAlwaysAccount()
	{
		return alwaysAccount;
	}

	/**
	 * Sets the always account.
	 *
	 * @param alwaysAccount the alwaysAccount to set
	 */
	public void setAlwaysAccount(boolean alwaysAccount)
	{
		this.alwaysAccount = alwaysAccount;
	}

	/**
	 * Checks if is credit card and account.
	 *
	 * @return the creditCardAndAccount
	 */
	public boolean isCreditCardAndAccount()
	{
		return creditCardAndAccount;
	}

	/**
	 * Sets the credit card and account.
	 *
	 * @param creditCardAndAccount the creditCardAndAccount to set
	 */
	public void setCreditCardAndAccount(boolean creditCardAndAccount)
	{
		this.creditCardAndAccount = creditCardAndAccount;
	}

	/**
	 * Checks if is always credit card.
	 *
	 * @return the alwaysCreditCard
	 */
	public boolean isAlwaysCreditCard()
	{
		return alwaysCreditCard;
	}

	/**
	 * Sets the always credit card.
	 *
	 * @param alwaysCreditCard the alwaysCreditCard to set
	 */
	public void setAlwaysCreditCard(boolean alwaysCreditCard)
	{
		this.alwaysCreditCard = alwaysCreditCard;
	}

	/**
     * Gets the service name.
     *
     * @return the serviceName
     */
    public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * Sets the service name.
	 *
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * Gets the service code.
	 *
	 * @return the serviceCode
	 */
	public String getServiceCode()
	{
		return serviceCode;
	}

	/**
	 * Sets the service code.
	 *
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(String serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	/**
	 * Gets the service group code.
	 *
	 * @return the serviceGroupCode
	 */
	public String getServiceGroupCode()
	{
		return serviceGroupCode;
	}

	/**
	 * Sets the service group code.
	 *
	 * @param serviceGroupCode the serviceGroupCode to set
	 */
	public void setServiceGroupCode(String serviceGroupCode)
	{
		this.serviceGroupCode = serviceGroupCode;
	}

	/**
	 * Gets the opt message.
	 *
	 * @return the optMessage
	 */
	public String getOptMessage()
	{
		return optMessage;
	}

	/**
	 * Sets the opt message.
	 *
	 * @param optMessage the optMessage to set
	 */
	public void setOptMessage(String optMessage)
	{
		this.optMessage = optMessage;
	}

	/**
	 * Gets the service cost.
	 *
	 * @return the serviceCost
	 */
	public double getServiceCost()
	{
		return serviceCost;
	}

	/**
	 * Sets the service cost.
	 *
	 * @param serviceCost the serviceCost to set
	 */
	public void setServiceCost(double serviceCost)
	{
		// toString reads only this numeric cost, never the cost string. Nothing here keeps the two
		// in step, so each must be set on its own.
		this.serviceCost = serviceCost;
	}

	/**
     * Returns the bundle cost.
     *
     * @return String costs
     */
    public String getCost()
    {
        return cost;
    }

    /**
     * Set the bundle cost.
     *
     * @param pCosts the new cost
     */
    public void setCost(String pCosts)
    {
        // Display text only, stored as given without parsing. It has no link to serviceCost.
        cost = pCosts;
    }

    /**
     * Returns the size of the bundle.
     *
     * @return String bundle size
     */
    public String getSize()
    {
        return size;
    }

    /**
     * Set the bundle size.
     *
     * @param pBundleSize the new size
     */
    public void setSize(String pBundleSize)
    {
        size = pBundleSize;
    }

    /**
     * Return the bundle in bundle rate.
     *
     * @return String InBundleRate
     */
    public String getInBundleRate()
    {
        return inBundleRate;
    }

    /**
     * Set the in bundle rate.
     *
     * @param pInBundleRate the new in bundle rate
     */
    public void setInBundleRate(String pInBundleRate)
    {
        inBundleRate = pInBundleRate;
    }

    /**
     * Return the out bundle rate.
     *
     * @return String out bundle rate
     */
    public String getOutBundleRate()
    {
        return outBundleRate;
    }

    /**
     * Set the out bundle rate.
     *
     * @param pOutBundleRate the new out bundle rate
     */
    public void setOutBundleRate(String pOutBundleRate)
    {
        outBundleRate = pOutBundleRate;
    }

    /**
     * Return the out of bundle peak rate.
     *
     * @return the outBundleRatePeak
     */
    public String getOutBundleRatePeak()
	{
		return outBundleRatePeak;
	}

	/**
	 * Set the out of bundle peak rate.
	 *
	 * @param outBundleRatePeak the outBundleRatePeak to set
	 */
	public void setOutBundleRatePeak(String outBundleRatePeak)
	{
		this.outBundleRatePeak = outBundleRatePeak;
	}

	/**
     * Return the out of bundle off-peak rate.
     *
     * @return the outBundleRateOffPeak
     */
    public String getOutBundleRateOffPeak()
	{
		return outBundleRateOffPeak;
	}

	/**
	 * Set the out of bundle off-peak rate.
	 *
	 * @param outBundleRateOffPeak the outBundleRateOffPeak to set
	 */
	public void setOutBundleRateOffPeak(String outBundleRateOffPeak)
	{
		this.outBundleRateOffPeak = outBundleRateOffPeak;
	}
	
	/**
	 * Jackson names this property after the accessors, "creditCardPaymentsAllowed", not after the
	 * field. Renaming either accessor changes the JSON key.
	 */
	public boolean isCreditCardPaymentsAllowed() {
		return isCreditCardPaymentsAllowed;
	}


	public void setCreditCardPaymentsAllowed(boolean isCreditCardPaymentsAllowed) {
		this.isCreditCardPaymentsAllowed = isCreditCardPaymentsAllowed;
	}


	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // An exact comparison is enough to detect an unset cost, because the default is exactly
        // 0.0. A cost of -0.0 also compares equal and shows the name alone.
        if ( this.getServiceCost() != 0.00d )
        {
            // For example, name "X" with cost 29 gives "X - R29.00". A null name prints as "null".
            return this.getServiceName()+" - R"+round(this.getServiceCost());
        }
        else
        {
            return this.getServiceName();
        }
    }
    
    /**
    *
    * This method rounds a double number to the nearest 2 decimal places, and returns it as a String
    * @param pAmount - The number to be rounded
    * @return String - String representation of the rounded double number
    */
   public String round(double pAmount)
   {
       // new BigDecimal(double) takes the exact binary value of the double. It throws
       // NumberFormatException for NaN or infinity, and toString reaches this call for those
       // values because they are not equal to 0.
       BigDecimal vDisplayDouble = new BigDecimal(pAmount);
       // Always two decimals, with halves rounded away from zero. For example, 12.5 gives "12.50"
       // and 9.999 gives "10.00".
       vDisplayDouble = vDisplayDouble.setScale(2, RoundingMode.HALF_UP);
       // With a fixed scale of 2, this prints plain digits rather than exponent notation.
       return vDisplayDouble.toString();
   }

}
