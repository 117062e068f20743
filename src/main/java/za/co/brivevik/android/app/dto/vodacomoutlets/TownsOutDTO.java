/*
 * Wraps a response whose towns key is read into typed TownOutDTO entries, while outletTypes,
 * provinces and outlets are left untyped.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TownsOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * Stored by reference, not copied, and null when the key is absent.
     */
    private TownOutDTO[] towns;

    /**
     * These three Object fields take generic maps, lists or scalars, whatever JSON shape arrives.
     */
    private Object outletTypes;

    private Object provinces;

    private Object outlets;


    public TownOutDTO[] getTowns() {
        return this.towns;
    }

    public void setTowns(TownOutDTO[] pTowns) {
        this.towns = pTowns;
    }

    public Object getOutletTypes() {
        return outletTypes;
    }

    public void setOutletTypes(Object pOutletTypes) {
        this.outletTypes = pOutletTypes;
    }

    public Object getProvinces() {
        return provinces;
    }

    public void setProvinces(Object pProvinces) {
        this.provinces = pProvinces;
    }

    public Object getOutlets() {
        return outlets;
    }

    public void setOutlets(Object pOutlets) {
        this.outlets = pOutlets;
    }
}
