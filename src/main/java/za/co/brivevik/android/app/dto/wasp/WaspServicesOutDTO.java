/*
 * Response type adding no fields to those inherited from VSPOutDTO.
 */
package za.co.brivevik.android.app.dto.wasp;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class WaspServicesOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
}
