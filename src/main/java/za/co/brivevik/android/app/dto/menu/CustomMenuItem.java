/*
 * A plain holder read by CustomMenu: the caption, image resource id and id build the cell, and the
 * menu objects ride along for the listener to act on.
 */
package za.co.brivevik.android.app.dto.menu;

/**
 * One entry of a CustomMenu: caption, icon and id, with the menu entry it opens.
 */
public class CustomMenuItem {

	private String mCaption;
	private int mImageResourceId;
	private int mId;
	/**
	 * CustomMenu reads none of these three; they hold whatever the code building the items
	 * attached, and any of them may be null.
	 */
	private MenuOutDTO mMenuOutDTO;
	private MenuItemLevel2DTO mMenuItemLevel2DTO;
	private MenuItemLevel2DTO[] mMenuItemLevel2DTOs;

	public CustomMenuItem() {
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String pCaption) {
		mCaption = pCaption;
	}

	/**
	 * CustomMenu treats zero as no icon.
	 */
	public int getImageResourceId() {
		return mImageResourceId;
	}

	public void setImageResourceId(int pImageResourceId) {
		mImageResourceId = pImageResourceId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int pId) {
		mId = pId;
	}

	public MenuOutDTO getMenuOutDTO() {
		return mMenuOutDTO;
	}

	public void setMenuOutDTO(MenuOutDTO pMenuOutDTO) {
		mMenuOutDTO = pMenuOutDTO;
	}

	public MenuItemLevel2DTO getMenuItemLevel2DTO() {
		return mMenuItemLevel2DTO;
	}

	public void setMenuItemLevel2DTO(MenuItemLevel2DTO pMenuItemLevel2DTO) {
		mMenuItemLevel2DTO = pMenuItemLevel2DTO;
	}

	public MenuItemLevel2DTO[] getMenuItemLevel2DTOs() {
		return mMenuItemLevel2DTOs;
	}

	public void setMenuItemLevel2DTOs(MenuItemLevel2DTO[] pMenuItemLevel2DTOs) {
		mMenuItemLevel2DTOs = pMenuItemLevel2DTOs;
	}
}
