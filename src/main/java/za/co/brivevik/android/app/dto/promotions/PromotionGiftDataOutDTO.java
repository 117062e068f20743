/*
 * Carries a gift-data response: a display text, a list of key-value filter entries, and an array
 * of GiftDataBean items, each holding a heading with key-value lines. Jackson skips unknown JSON
 * properties.
 */
package za.co.brivevik.android.app.dto.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PromotionGiftDataOutDTO extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	
	private String emptyDisplayText;
	private List<KeyValuePairOutDTO> filter;
	// Items are kept as an array, not a list; the getter returns the stored array itself, so a
	// caller's changes show here.
	private GiftDataBean[] items;
	/**
	 * @return the emptyDisplayText
	 */
	public String getEmptyDisplayText() {
		return emptyDisplayText;
	}
	/**
	 * @param pEmptyDisplayText the emptyDisplayText to set
	 */
	public void setEmptyDisplayText(String pEmptyDisplayText) {
		this.emptyDisplayText = pEmptyDisplayText;
	}
	
	public List<KeyValuePairOutDTO> getFilter() {
		return filter;
	}
	public void setFilter(List<KeyValuePairOutDTO> pFilter) {
		this.filter = pFilter;
	}
	public GiftDataBean[] getItems() {
		return items;
	}
	public void setItems(GiftDataBean[] pItems) {
		this.items = pItems;
	}

}
