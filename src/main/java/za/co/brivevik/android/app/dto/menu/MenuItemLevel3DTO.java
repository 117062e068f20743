/*
 * Serializable type with no fields or methods, so instances carry no data.
 */
package za.co.brivevik.android.app.dto.menu;

import java.io.Serializable;

public class MenuItemLevel3DTO implements Serializable {
	private static final long serialVersionUID = 1L;
}
