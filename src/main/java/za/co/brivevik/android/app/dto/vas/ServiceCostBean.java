package za.co.brivevik.android.app.dto.vas;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Service cost bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCostBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every amount and rate is kept as the text received. Nothing here parses or validates it, so
     * callers converting to numbers must handle null, blank or non-numeric values.
     */
    private String size;

    private String inBundleRate;

    private String outBundleRate;

    private String cost;

    /**
     * The peak and off-peak rates are separate keys beside outBundleRate. Any of the three may be
     * absent and read null.
     */
    private String outBundleRatePeak;

    private String outBundleRateOffPeak;

    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * @param pSize
     *            the size to set
     */
    public void setSize( String pSize ) {
        this.size = pSize;
    }

    /**
     * @return the inBundleRate
     */
    public String getInBundleRate() {
        return inBundleRate;
    }

    /**
     * @param pInBundleRate
     *            the inBundleRate to set
     */
    public void setInBundleRate( String pInBundleRate ) {
        this.inBundleRate = pInBundleRate;
    }

    /**
     * @return the outBundleRate
     */
    public String getOutBundleRate() {
        return outBundleRate;
    }

    /**
     * @param pOutBundleRate
     *            the outBundleRate to set
     */
    public void setOutBundleRate( String pOutBundleRate ) {
        this.outBundleRate = pOutBundleRate;
    }

    /**
     * @return the cost
     */
    public String getCost() {
        return cost;
    }

    /**
     * @param pCost
     *            the cost to set
     */
    public void setCost( String pCost ) {
        this.cost = pCost;
    }

    /**
     * @return the outBundleRatePeak
     */
    public String getOutBundleRatePeak() {
        return outBundleRatePeak;
    }

    /**
     * @param pOutBundleRatePeak
     *            the outBundleRatePeak to set
     */
    public void setOutBundleRatePeak( String pOutBundleRatePeak ) {
        this.outBundleRatePeak = pOutBundleRatePeak;
    }

    /**
     * @return the outBundleRateOffPeak
     */
    public String getOutBundleRateOffPeak() {
        return outBundleRateOffPeak;
    }

    /**
     * @param pOutBundleRateOffPeak
     *            the outBundleRateOffPeak to set
     */
    public void setOutBundleRateOffPeak( String pOutBundleRateOffPeak ) {
        this.outBundleRateOffPeak = pOutBundleRateOffPeak;
    }
}
