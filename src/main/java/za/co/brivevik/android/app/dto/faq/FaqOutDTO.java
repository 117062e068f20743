/*
 * Adds an items array to the common answer envelope, so topic, list and article answers share one
 * type.
 */
package za.co.brivevik.android.app.dto.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Response DTO for the FAQ topics, a topic's articles and one article: each entry is a FaqItemDTO.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class FaqOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	// Null when the answer has no items field.
	private FaqItemDTO[] items;

	public FaqItemDTO[] getItems() {
		return items;
	}

	public void setItems(FaqItemDTO[] pItems) {
		this.items = pItems;
	}
}
