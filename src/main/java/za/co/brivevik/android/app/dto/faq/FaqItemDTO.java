package za.co.brivevik.android.app.dto.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Item DTO for FAQ Items
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class FaqItemDTO implements Serializable {

	// Changing this value makes instances serialized earlier fail to deserialize.
	private static final long serialVersionUID = 1L;

	private String topicName;
	
	private String articleId;
	
	// Null when the key is absent. The getter returns this same array, so edits made by callers
	// change the DTO.
	private String[] articleContent;

	/**
	 * @return the topicName
	 */
	public String getTopicName() {
		return topicName;
	}

	/**
	 * @param pTopicName the topicName to set
	 */
	public void setTopicName(String pTopicName) {
		this.topicName = pTopicName;
	}

	/**
	 * @return the articleId
	 */
	public String getArticleId() {
		return articleId;
	}

	/**
	 * @param pArticleId the articleId to set
	 */
	public void setArticleId(String pArticleId) {
		this.articleId = pArticleId;
	}

	/**
	 * @return the articleContent
	 */
	public String[] getArticleContent() {
		return articleContent;
	}

	/**
	 * @param pArticleContent the articleContent to set
	 */
	public void setArticleContent(String[] pArticleContent) {
		this.articleContent = pArticleContent;
	}

}
