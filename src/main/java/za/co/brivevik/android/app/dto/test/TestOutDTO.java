/*
 * Adds no fields, so a test answer is read as the bare envelope: success flag, survey URL and
 * messages.
 */
package za.co.brivevik.android.app.dto.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * Answer of the test service (TestDAO): the envelope only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;
}
