/*
 * Pairs an outlet type code with its description, bound from the JSON keys outletTypeCode and
 * outletTypeDesc that the accessor names produce.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutletTypeDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * Stored exactly as received, with no trimming or validation.
     */
    private String outletTypeCode;

    private String outletTypeDesc;

    public String getOutletTypeCode() {
        return outletTypeCode;
    }

    public void setOutletTypeCode(String pOutletTypeCode) {
        this.outletTypeCode = pOutletTypeCode;
    }

    public String getOutletTypeDesc() {
        return outletTypeDesc;
    }

    public void setOutletTypeDesc(String pOutletTypeDesc) {
        this.outletTypeDesc = pOutletTypeDesc;
    }
}
