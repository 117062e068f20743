/*
 * Holds one node of a menu tree read from JSON by Jackson: a numeric id, a display name and key,
 * two flags, an order value, and three lists of nested nodes of this same type, so a response can
 * nest to any depth. Unknown JSON properties are skipped. No field is checked or sorted here, and
 * a list stays null when its property is absent.
 */
package za.co.brivevik.android.app.dto.menu;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for Menu Objects
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class NewMenuOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String menuDisplayName;
	private String menuKey;
	private boolean draggable;
    // These three lists reuse this type, so each nested entry carries the same fields and may
    // itself hold deeper lists.
    private List<NewMenuOutDTO> menu;
    private List<NewMenuOutDTO> children;
    private List<NewMenuOutDTO> quicklinks;
    private boolean defaultConfig;
    private int displayOrder;
	
	public List<NewMenuOutDTO> getMenu() {
		return menu;
	}
	
	public void setMenu(List<NewMenuOutDTO> menu) {
		this.menu = menu;
	}
	
	public List<NewMenuOutDTO> getChildren() {
		return children;
	}
	
	public void setChildren(List<NewMenuOutDTO> children) {
		this.children = children;
	}
	
	// Boolean getters use the get prefix; Jackson still maps them to the properties draggable and
	// defaultConfig.
	public boolean getDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getMenuDisplayName() {
		return menuDisplayName;
	}

	public void setMenuDisplayName(String menuDisplayName) {
		this.menuDisplayName = menuDisplayName;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public List<NewMenuOutDTO> getQuicklinks() {
		return quicklinks;
	}

	public void setQuicklinks(List<NewMenuOutDTO> quicklinks) {
		this.quicklinks = quicklinks;
	}

	public boolean getDefaultConfig() {
		return defaultConfig;
	}

	public void setDefaultConfig(boolean defaultConfig) {
		this.defaultConfig = defaultConfig;
	}
	
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
	
}
