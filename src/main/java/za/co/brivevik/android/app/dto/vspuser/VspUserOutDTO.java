package za.co.brivevik.android.app.dto.vspuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.MenuOutDTO;

/**
 * POJO class that represents the vsp user outDTO after success from the API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VspUserOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	
	private List<MenuOutDTO> menu;
	/**
	 * Holds whatever the server sends. Nothing here keeps it equal to menu.size(), and it is 0
	 * when absent.
	 */
	private int numberOfMenuItems;
	private String subscriberProfile; 
	/**
	 * Nested JSON object bound to VSPUser. It is null if the response omits it.
	 */
	private VSPUser vspUser;
	
	public String getSubscriberProfile() {
		return subscriberProfile;
	}

	public void setSubscriberProfile(String pSubscriberProfile) {
		this.subscriberProfile = pSubscriberProfile;
	}


	public VSPUser getVspUser() {
		return vspUser;
	}

	public void setVspUser(VSPUser vspUser) {
		this.vspUser = vspUser;
	}
	
	/**
	 * Get a <code>List<MenuOutDTO></code> containing the menu items.
	 * @return The menu items.
	 */
	public List<MenuOutDTO> getMenu() {
		return menu;
	}
	
	/**
	 * Set a <code>List<MenuOutDTO></code> containing the menu items.
	 * @param pMenu The menu items.
	 */
	public void setMenu(List<MenuOutDTO> pMenu) {
		this.menu = pMenu;
	}
	
	/**
	 * Get the number of menu items.
	 * @return The number of menu items.
	 */
	public int getNumberOfMenuItems() {
		return this.numberOfMenuItems;
	}
	
	/**
	 * Set the number of menu items.
	 * @param pNumberOfMenuItems The number of menu items.
	 */
	public void setNumberOfMenuItems(int pNumberOfMenuItems) {
		this.numberOfMenuItems = pNumberOfMenuItems;
	}
}
