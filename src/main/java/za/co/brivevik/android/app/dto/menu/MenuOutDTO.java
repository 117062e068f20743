/*
 * Represents one top-level menu entry: a name, second-level entries, two item counts and a level
 * label. PreLoginDetailsOutDTO holds an array of these.
 */
package za.co.brivevik.android.app.dto.menu;

import java.io.Serializable;

public class MenuOutDTO implements Serializable {
	/**
	 * Fixed stream identifier; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1838533325745950325L;

	private String menuName;
	private MenuItemLevel2DTO[] menu;
	
	/**
	 * Both counts are stored as given and are not derived from the menu array.
	 */
	private int numberOfSubMenuItems;
	
	private int numberOfLevel2MenuItems;

	private String menuLevel;

	public int getNumberOfSubMenuItems() {
		return numberOfSubMenuItems;
	}

	public void setNumberOfSubMenuItems(int pNumberOfSubMenuItems) {
		numberOfSubMenuItems = pNumberOfSubMenuItems;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public MenuItemLevel2DTO[] getMenu() {
		return menu;
	}

	public void setMenu(MenuItemLevel2DTO[] menu) {
		this.menu = menu;
	}

	public String getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(String pMenuLevel) {
		menuLevel = pMenuLevel;
	}

	public int getNumberOfLevel2MenuItems() {
		return numberOfLevel2MenuItems;
	}

	public void setNumberOfLevel2MenuItems(int numberOfLevel2MenuItems) {
		this.numberOfLevel2MenuItems = numberOfLevel2MenuItems;
	}

	/**
	 * Returns only the menu name, so anything that displays the object as text shows that name. It
	 * returns null when no name has been set.
	 */
	@Override
	public String toString() {
		return getMenuName();
	}
}
