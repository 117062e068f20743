/*
 * Holds one outlet record as plain string properties, with no checks, parsing or defaults, so each
 * property stays null until its setter runs. Jackson finds each property through its getter and
 * setter names rather than the field names, so renaming an accessor changes the JSON key it reads
 * or writes. Each setter stores the given reference as is.
 */
package za.co.brivevik.android.app.dto.vodacomoutlets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Unknown JSON keys are skipped instead of failing the read, so extra fields in a response do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OutletOutDTO extends VSPOutDTO {


    private static final long serialVersionUID = 1L;
    private String fax;

    /**
     * Kept as raw text, not a number, so any sorting or comparing by distance has to parse it
     * first.
     */
    private String distance;

    private String directions;

    private String province;

    /**
     * Also raw text; nothing here checks or splits it, so its format is whatever the source sends.
     */
    private String coordinates;

    private String description;

    private String email;

    private String name;

    private String shop;

    /**
     * Read from the JSON key styleURL, which comes from the getStyleURL and setStyleURL names.
     */
    private String styleURL;

    private String telephone;

    private String town;


    public String getFax() {
        return fax;
    }

    public void setFax(String pFax) {
        this.fax = pFax;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String pDistance) {
        this.distance = pDistance;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String pDirections) {
        this.directions = pDirections;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String pProvince) {
        this.province = pProvince;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String pCoordinates) {
        this.coordinates = pCoordinates;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String pEmail) {
        this.email = pEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String pShop) {
        this.shop = pShop;
    }

    public String getStyleURL() {
        return styleURL;
    }

    public void setStyleURL(String pStyleURL) {
        this.styleURL = pStyleURL;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String pTelephone) {
        this.telephone = pTelephone;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String pTown) {
        this.town = pTown;
    }
}
