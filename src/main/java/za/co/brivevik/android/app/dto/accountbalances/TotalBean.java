/*
 * Holds one summary row of the kind AccountBalancesOutDTO keeps in its SMS, MMS, data and
 * free-minute TotalBean arrays. It pairs strings for month, available, used, remaining and a label
 * with int fields for available, remaining and used. It implements Serializable directly instead
 * of extending VSPOutDTO, so it has none of that parent's members.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import java.io.Serializable;

public class TotalBean implements Serializable {
    
    private String month;
    private String available;
    private String used;
    private String remaining;
    private String minimumlabel;
    /**
     * The int fields are kept apart from the text fields of the same names, and no code here
     * converts between them, so remaining and remaininginmetric can disagree if they are set
     * separately.
     */
    private int availableinmetric;
    private int remaininginmetric;
    private int usedinmetric;
    
    public String getMonth() {
        return month;
    }
    public void setMonth(String month) {
        this.month = month;
    }
    public String getAvailable() {
        return available;
    }
    public void setAvailable(String available) {
        this.available = available;
    }
    public String getUsed() {
        return used;
    }
    public void setUsed(String used) {
        this.used = used;
    }
    public String getRemaining() {
        return remaining;
    }
    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }
    public String getMinimumlabel() {
        return minimumlabel;
    }
    public void setMinimumlabel(String minimumlabel) {
        this.minimumlabel = minimumlabel;
    }
    public int getAvailableinmetric() {
        return availableinmetric;
    }
    public void setAvailableinmetric(int availableinmetric) {
        this.availableinmetric = availableinmetric;
    }
    public int getRemaininginmetric() {
        return remaininginmetric;
    }
    public void setRemaininginmetric(int remaininginmetric) {
        this.remaininginmetric = remaininginmetric;
    }
    public int getUsedinmetric() {
        return usedinmetric;
    }
    public void setUsedinmetric(int usedinmetric) {
        this.usedinmetric = usedinmetric;
    }

}
