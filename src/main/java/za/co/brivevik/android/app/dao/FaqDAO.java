/*
 * Builds the three help-page GET URLs from url_base plus a path resource, then appends the
 * logged-in number and the topic or article ids as query parameters. Each URL goes to
 * httpGetAndStore with a key that starts with the number and ends with what was fetched.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.faq.FaqOutDTO;

/**
 * Help pages: the FAQ topics, the articles of a topic and one article. Each answer is stored under
 * the keys MyBrivevikApplication reads back (getFaqOutMainDTO, getFaqOutListDTO, getFaqOutItemDTO).
 */
public class FaqDAO extends BrivevikDAO {

	public FaqOutDTO getFaqMainList(Context pContext) throws ClientProtocolException, IOException {
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_faq_main);
		url += "?msisdn=" + getMsisdn();
		return (FaqOutDTO) httpGetAndStore(pContext, url, FaqOutDTO.class, getMsisdn() + "_faq_main");
	}

	/**
	 * The stored key puts the topic id between the number and the suffix, so each topic's list is
	 * kept apart. A null id becomes the text null in both the URL and the key.
	 */
	public FaqOutDTO getFaqList(Context pContext, String pTopicId) throws ClientProtocolException, IOException {
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_faq_list);
		url += "?msisdn=" + getMsisdn() + "&topicId=" + pTopicId;
		return (FaqOutDTO) httpGetAndStore(pContext, url, FaqOutDTO.class, getMsisdn() + "_" + pTopicId + "_faq_list");
	}

	public FaqOutDTO getFaqItem(Context pContext, String pTopicId, String pArticleId) throws ClientProtocolException, IOException {
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_faq_item);
		url += "?msisdn=" + getMsisdn() + "&topicId=" + pTopicId + "&articleId=" + pArticleId;
		return (FaqOutDTO) httpGetAndStore(pContext, url, FaqOutDTO.class, getMsisdn() + "_" + pTopicId + "_" + pArticleId + "_faq_item");
	}
}
