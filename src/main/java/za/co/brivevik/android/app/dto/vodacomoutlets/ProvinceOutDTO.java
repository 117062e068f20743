/*
 * One province entry tagged with an outlet type code, each field bound from the JSON key that
 * matches its accessor name.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvinceOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * Plain text with no link enforced to any OutletTypeDTO, so matching codes across classes is
     * up to the caller.
     */
    private String outletTypeCode;

    private String provinceName;

    public String getOutletTypeCode() {
        return outletTypeCode;
    }

    public void setOutletTypeCode(String pOutletTypeCode) {
        this.outletTypeCode = pOutletTypeCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String pProvinceName) {
        this.provinceName = pProvinceName;
    }
}
