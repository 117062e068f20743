/*
 * One town entry carrying an outlet type code and province name beside its own name, bound from
 * the JSON keys outletTypeCode, provinceName and townName.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TownOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * Both this and provinceName are free text; nothing here checks that they match any
     * ProvinceOutDTO or OutletTypeDTO.
     */
    private String outletTypeCode;

    private String provinceName;

    private String townName;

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

    public String getTownName() {
        return townName;
    }

    public void setTownName(String pTownName) {
        this.townName = pTownName;
    }
}
