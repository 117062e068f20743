package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a menu tree; menu holds the child nodes of the same type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null when the JSON omits it, so leaf handling must accept null as well as an empty list.
	 */
	private List<MenuOutDTO> menu;
	private String menuName;
	/**
	 * Primitive int, so 0 when omitted.
	 */
	private int menuLevel;
	/**
	 * Stored as sent, not derived from menu, so it can differ from menu.size().
	 */
	private int numberOfSubMenuItems;
	private String imageURL;
	private String link;

	/**
	 * @return the menu
	 */
	public List<MenuOutDTO> getMenu() {
		return menu;
	}

	/**
	 * @param menu
	 *            the menu to set
	 */
	public void setMenu(List<MenuOutDTO> menu) {
		this.menu = menu;
	}

	/**
	 * @return the name
	 */
	public String getMenuName() {
		return menuName;
	}

	/**
	 * @param menuName
	 *            the name to set
	 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	/**
	 * @return the level
	 */
	public int getMenuLevel() {
		return menuLevel;
	}

	/**
	 * @param menuLevel
	 *            the level to set
	 */
	public void setMenuLevel(int menuLevel) {
		this.menuLevel = menuLevel;
	}

	/**
	 * @return the numberOfSubMenuItems
	 */
	public int getNumberOfSubMenuItems() {
		return numberOfSubMenuItems;
	}

	/**
	 * @param numberOfSubMenuItems
	 *            the numberOfSubMenuItems to set
	 */
	public void setNumberOfSubMenuItems(int numberOfSubMenuItems) {
		this.numberOfSubMenuItems = numberOfSubMenuItems;
	}

	@Override
	public String toString() {
		// Anything that shows the node through toString shows its name; returns null when no name
		// is set.
		return getMenuName();
	}

	/**
	 * @return the imageURL
	 */
	public String getImageURL() {
		return imageURL;
	}

	/**
	 * @param pImageURL
	 *            the imageURL to set
	 */
	public void setImageURL(String pImageURL) {
		imageURL = pImageURL;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param pLink
	 *            the link to set
	 */
	public void setLink(String pLink) {
		link = pLink;
	}

}
