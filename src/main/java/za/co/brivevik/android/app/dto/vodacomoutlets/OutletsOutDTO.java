/*
 * Wraps a response whose outlets key is read into typed OutletOutDTO entries, while outletTypes,
 * provinces and towns stay untyped.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutletsOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    /**
     * The setter keeps the caller's array rather than a copy, and the field stays null when the
     * key is absent.
     */
    private OutletOutDTO[] outlets;

    /**
     * Typed as Object, so Jackson fills it with generic maps, lists or scalars matching whatever
     * JSON shape arrives.
     */
    private Object outletTypes;

    private Object provinces;

    private Object towns;


    public OutletOutDTO[] getOutlets() {
        return this.outlets;
    }

    public void setOutlets(OutletOutDTO[] pOutlets) {
        this.outlets = pOutlets;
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

    public Object getTowns() {
        return towns;
    }

    public void setTowns(Object pTowns) {
        this.towns = pTowns;
    }
}
