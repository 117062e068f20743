/*
 * Adds no fields to VSPOutDTO; Jackson ignores any unknown JSON properties when reading this FAQ
 * response.
 */
package za.co.brivevik.android.app.dto.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for FAQ Items
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class FaqItemOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

}
