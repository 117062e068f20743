/*
 * Wraps a response whose provinces key is read into typed ProvinceOutDTO entries, while the other
 * three keys are kept generic.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvincesOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * Stored by reference, not copied, and null when the key is missing.
     */
    private ProvinceOutDTO[] provinces;

    private Object outletTypes;

    /**
     * Object[] rather than Object, so Jackson expects a JSON array here and binds each element as
     * a generic value. outletTypes, typed as plain Object, takes any shape.
     */
    private Object[] towns;

    private Object[] outlets;


    public ProvinceOutDTO[] getProvinces() {
        return this.provinces;
    }

    public void setProvinces(ProvinceOutDTO[] pProvinces) {
        this.provinces = pProvinces;
    }

    public Object getOutletTypes() {
        return outletTypes;
    }

    public void setOutletTypes(Object pOutletTypes) {
        this.outletTypes = pOutletTypes;
    }

    public Object[] getTowns() {
        return towns;
    }

    public void setTowns(Object[] pTowns) {
        this.towns = pTowns;
    }

    public Object[] getOutlets() {
        return outlets;
    }

    public void setOutlets(Object[] pOutlets) {
        this.outlets = pOutlets;
    }
}
