/*
 * Describes one second-level menu entry. It holds a name, a child menu of unrestricted type,
 * counts of level-3 and sub-menu items, and a level label, all as plain serializable fields.
 */
package za.co.brivevik.android.app.dto.menu;

import java.io.Serializable;

public class MenuItemLevel2DTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Typed as Object, so callers must cast what getMenu returns. Serializing this DTO fails
	 * unless the held value is itself serializable.
	 */
	private Object menu;
	private int numberOfLevel3MenuItems;
	private int numberOfSubMenuItems;
	private String menuLevel;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public Object getMenu() {
		return menu;
	}

	/**
	 * Named set rather than setMenu, unlike the other setters, so tools that look for setX methods
	 * will not pair it with getMenu.
	 */
	public void set(Object menu) {
		this.menu = menu;
	}

	public int getNumberOfLevel3MenuItems() {
		return numberOfLevel3MenuItems;
	}

	public void setNumberOfLevel3MenuItems(int numberOfLevel3MenuItems) {
		this.numberOfLevel3MenuItems = numberOfLevel3MenuItems;
	}

	public int getNumberOfSubMenuItems() {
		return numberOfSubMenuItems;
	}

	public void setNumberOfSubMenuItems(int pNumberOfSubMenuItems) {
		numberOfSubMenuItems = pNumberOfSubMenuItems;
	}

	public String getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(String pMenuLevel) {
		menuLevel = pMenuLevel;
	}
}
