/*
 * Plain holder for one stored quick link, filled by QuickLinks.getLinks.
 */
package za.co.brivevik.android.app.controls;

public class QuickLinksDetail {
    public int mMenuButton;
    public String mKey;
    public int mId;
}
