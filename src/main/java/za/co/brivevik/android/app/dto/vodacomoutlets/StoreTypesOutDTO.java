/*
 * Carries the list of outlet types as an OutletTypeDTO array. The setter keeps the given array
 * itself, so later edits to it show through the getter.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreTypesOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    private OutletTypeDTO[] outletTypes;

    public OutletTypeDTO[] getOutletTypes() {
        return outletTypes;
    }

    public void setOutletTypes(OutletTypeDTO[] pOutletTypes) {
        outletTypes = pOutletTypes;
    }
}
