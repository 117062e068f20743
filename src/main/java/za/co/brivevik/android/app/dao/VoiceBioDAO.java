/*
 * Calls the voice-biometrics endpoints: session start and end, an enrolment check, voice-print
 * deletion, two enrolment uploads and a verification. The four lookups build a GET URL from
 * url_base, an endpoint resource and query parameters, and go through the inherited httpGet with
 * no key. The three uploads build form pairs instead and post to an endpoint resource string given
 * without url_base. The enrolments use httpPostWithSecondaryToken and verification uses httpPost.
 * Device serial, stored token and version number are read from the MyBrivevikApplication singleton
 * at call time.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.auth.BasicAuthOutDTO;
import za.co.brivevik.android.app.dto.voicebio.BaseVoiceBioOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioIsEnrolledOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioSessionOutDTO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioTrainedOutDTO;

public class VoiceBioDAO extends BrivevikDAO {

    public VoiceBioSessionOutDTO getSessionId(Context pContext, String pMsisdn) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_voice_bio_start_session));

        // The MSISDN is appended unescaped, and a null value becomes the text "null" in the query.
        vURL.append("?msisdn=").append(pMsisdn);

        return (VoiceBioSessionOutDTO)httpGet(pContext, vURL.toString(), VoiceBioSessionOutDTO.class);
    }
    
    public VoiceBioIsEnrolledOutDTO isEnrolled(Context pContext, String pMsisdn) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_voice_bio_is_enrolled));

        vURL.append("?msisdn=").append(pMsisdn);

        return (VoiceBioIsEnrolledOutDTO)httpGet(pContext, vURL.toString(), VoiceBioIsEnrolledOutDTO.class);
    }

    public BaseVoiceBioOutDTO endSession(Context pContext, String pSessionId) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_voice_bio_end_session));

        // The session identifier is sent as SessionID with that capitalisation, unlike the
        // lowercase msisdn parameter of the start and enrolment calls.
        vURL.append("?SessionID=").append(pSessionId);

        return (BaseVoiceBioOutDTO)httpGet(pContext, vURL.toString(), BaseVoiceBioOutDTO.class);
    }
    
    public BaseVoiceBioOutDTO deleteVoicePrint(Context pContext, String pSessionId, String pSpeakerId, String pReasonCode) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_voice_bio_delete));

        // Three query parameters go in a fixed order, SessionID, SpeakerID, ReasonCode, each
        // appended as given with no escaping.
        vURL.append("?SessionID=").append(pSessionId);
        vURL.append("&SpeakerID=").append(pSpeakerId);
        vURL.append("&ReasonCode=").append(pReasonCode);

        return (BaseVoiceBioOutDTO)httpGet(pContext, vURL.toString(), BaseVoiceBioOutDTO.class);
    }

    /**
     * Posts one enrolment sample as seven form pairs: session, MSISDN, a fixed audiotype of PCM16,
     * device serial, os AND, the stored token and the audio string. They go to the
     * url_voice_bio_enrol_phrase resource, and the reply is cast to VoiceBioTrainedOutDTO.
     */
    public VoiceBioTrainedOutDTO enrolPhrase(Context pContext, String pSessionId, String pMsisdn, String pAudioType, String pAudio) throws ClientProtocolException, IOException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
        nameValuePairs.add(new BasicNameValuePair("sessionid", pSessionId));
        nameValuePairs.add(new BasicNameValuePair("msisdn", pMsisdn));
        nameValuePairs.add(new BasicNameValuePair("audiotype", "PCM16"));
        nameValuePairs.add(new BasicNameValuePair("deviceSerial", MyBrivevikApplication.getInstance().getDeviceSerial()));
        nameValuePairs.add(new BasicNameValuePair("os", "AND"));
        // The token is the application's stored value at call time, not a parameter of this
        // method.
        nameValuePairs.add(new BasicNameValuePair("token", MyBrivevikApplication.getInstance().getStoredToken()));
        nameValuePairs.add(new BasicNameValuePair("audio", pAudio));
        return (VoiceBioTrainedOutDTO)httpPostWithSecondaryToken(pContext, pContext.getResources().getString(R.string.url_voice_bio_enrol_phrase), nameValuePairs, VoiceBioTrainedOutDTO.class);
    }
    
    /**
     * Sends the same seven pairs and values as enrolPhrase; only the target resource,
     * url_voice_bio_enrol_prompt, is different.
     */
    public VoiceBioTrainedOutDTO enrolPrompt(Context pContext, String pSessionId, String pMsisdn, String pAudioType, String pAudio) throws ClientProtocolException, IOException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
        nameValuePairs.add(new BasicNameValuePair("sessionid", pSessionId));
        nameValuePairs.add(new BasicNameValuePair("msisdn", pMsisdn));
        nameValuePairs.add(new BasicNameValuePair("audiotype", "PCM16"));
        nameValuePairs.add(new BasicNameValuePair("deviceSerial", MyBrivevikApplication.getInstance().getDeviceSerial()));
        nameValuePairs.add(new BasicNameValuePair("os", "AND"));
        nameValuePairs.add(new BasicNameValuePair("token", MyBrivevikApplication.getInstance().getStoredToken()));
        nameValuePairs.add(new BasicNameValuePair("audio", pAudio));
        return (VoiceBioTrainedOutDTO)httpPostWithSecondaryToken(pContext, pContext.getResources().getString(R.string.url_voice_bio_enrol_prompt), nameValuePairs, VoiceBioTrainedOutDTO.class);
    }
    
    /**
     * Sends the MSISDN as username and passes on the caller's audio type. Unlike the enrolment
     * posts, it sends the app version and no session or token. It goes through plain httpPost and
     * returns BasicAuthOutDTO.
     */
    public BasicAuthOutDTO verify(Context pContext, String pMsisdn, String pAudioType, String pAudio) throws ClientProtocolException, IOException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("username", pMsisdn));
        nameValuePairs.add(new BasicNameValuePair("audiotype", pAudioType));
        nameValuePairs.add(new BasicNameValuePair("audio", pAudio));
        nameValuePairs.add(new BasicNameValuePair("deviceSerial", MyBrivevikApplication.getInstance().getDeviceSerial()));
        nameValuePairs.add(new BasicNameValuePair("os", "AND"));
        nameValuePairs.add(new BasicNameValuePair("version", MyBrivevikApplication.getInstance().getVersionNumber()));
        return (BasicAuthOutDTO)httpPost(pContext, pContext.getResources().getString(R.string.url_voice_bio_verify), nameValuePairs, BasicAuthOutDTO.class);
    }
}
