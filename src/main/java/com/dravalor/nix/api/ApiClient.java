/*
 * Sends protocol-buffer requests for one terminal over an HttpTransport and parses the replies.
 * Every request except openSession goes through postBytes, or through postPurchaseWithPin for PIN
 * purchases. These open a session when either session id in the AesCipher is zero, put a security
 * header holding both ids before the body, and on HTTP 403 open a new session and resend.
 * openSession is the only place that fills the cipher's session ids and pin key, and every later
 * call reads that shared state. Each public method builds one request, posts it to baseUrl plus a
 * path (usually ending in the terminal id) and turns IOException into NetworkException.
 */
package com.dravalor.nix.api;

import com.google.protobuf.MessageLite;
import com.dravalor.nix.api.session.SessionRequestBuilder;
import com.dravalor.nix.api.model.ApiCredentials;
import com.dravalor.nix.api.model.CardDetails;
import com.dravalor.nix.api.model.ClientConfig;
import com.dravalor.nix.api.model.PurchaseRequest;
import com.dravalor.nix.api.model.SecureCodeResult;
import com.dravalor.nix.api.crypto.PinBlockEncoder;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.api.io.HttpResponse2;
import com.dravalor.nix.api.io.HttpTransport;
import com.dravalor.nix.api.io.SecureDataStore;
import com.dravalor.nix.api.security.AesCipher;
import com.dravalor.nix.api.util.MessageWriter;
import com.dravalor.nix.protobuf.MOMessageBuilder;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOActivateRequest;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOBinInfoQuery;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOGetSecureCodeURL;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOPollForReceipt;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOPurchase;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOQueryQR;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSecurityHeader;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSessionNew;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSmsRequest;
import com.dravalor.nix.protobuf.MOMessageBuilder.PinData;
import com.dravalor.nix.protobuf.MOMessageBuilder.SecureCodeData;
import com.dravalor.nix.protobuf.MTMessageBuilder;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTApiResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTBinInfo;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardValidateResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTPinResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTReceipt;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSecureCodeURLResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSessionNew;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSmsResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSmsResponse.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Client for a terminal to connect with the Nix platform.
 * All methods block until the request is complete and will throw an exception if an error occurred.
 * This class is not thread safe across multiple requests and it is important to prevent concurrent
 * invocation of the same method.
 */
public class ApiClient {

    /**
     * Supplies the cipher key at construction; openSession also writes the session key into it.
     */
    private ClientConfig clientConfig;
    /**
     * Given to the cipher on every openSession and used to save the store after a successful
     * activation.
     */
    private SecureDataStore sessionStore;
    private HttpTransport transport;
    private String baseUrl;
    private String terminalId;
    private String deviceId;
    /**
     * Holds both session ids and the pin key. A zero in either id is taken to mean that no session
     * is open.
     */
    private AesCipher cipher;
    /**
     * Passed into every new-session request.
     */
    private ApiCredentials credentials;
    private String appVersion;

    public ApiClient(String baseUrl, String terminalId, ClientConfig clientConfig, SecureDataStore store, HttpTransport transport, String deviceId, ApiCredentials apiCredentials, String appVersion) {
        this.sessionStore = store;
        this.clientConfig = clientConfig;
        this.transport = transport;
        this.baseUrl = baseUrl;
        this.terminalId = terminalId;
        this.deviceId = deviceId;

        // The key string is always brought to 16 characters. A 16-character key is used as is, a
        // longer one is cut to its first 16, and a shorter one is padded, e.g. "abc" becomes
        // "abc0000000000000".
        if(clientConfig.cipherKey.length() == 16) {
            this.cipher = new AesCipher(clientConfig.cipherKey.getBytes());
        } else if(clientConfig.cipherKey.length() > 16) {
            this.cipher = new AesCipher(clientConfig.cipherKey.substring(0, 16).getBytes());
        } else {
            this.cipher = new AesCipher(ApiClient.padKey(clientConfig.cipherKey).getBytes());
        }
        this.credentials = apiCredentials;
        this.appVersion = appVersion;
    }

    /**
     * Appends '0' until the key has 16 characters, so the zeros go at the end. For keys of 16 or
     * more characters the count is zero or negative and the key is returned unchanged, e.g.
     * "12345" gets eleven zeros.
     */
    public static String padKey(String key){
        int leadingZeros = 16 - key.length() ;
        for(int x=0; x < leadingZeros; x++){
            key += "0";
        }
        return key;
    }

    /**
     * Prepare and send a transaction request.
     * @param request Basic values for the request
     * @param builder Builder with transaction type and transaction type details
     * @param pin Clear text PIN required if the card uses a PIN, null otherwise.
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    private MTMessageBuilder.MTPinResponse sendPurchase(PurchaseRequest request, MOPurchase.Builder builder, String pin) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // Optional fields are set only when non-null, since protobuf builder setters reject null.
        // The card id and both list ids are always set.
        builder.setCardId(request.cardId);
        if (request.cvv != null) {
            builder.setCvv(request.cvv);
        }

        if(request.location != null) {
            builder.setLocationInfo(request.location.toLocationInfo());
        }

        if(request.amount != null){
            builder.setAmount(request.amount);
        }
        if(request.tipAmount != null){
            builder.setTipAmount(request.tipAmount);
        }
        if(request.extraRefValue != null){
            builder.setExtraRefValue(request.extraRefValue);
        }
        builder.setBillingListId(request.billingListId);
        builder.setShippingListId(request.shippingListId);

        if(request.code != null){
            builder.setCode(request.code);
        }

        try {
            byte[] rawResponse;
            // Without a PIN the finished message goes through postBytes. With a PIN the builder
            // itself is passed, so that a 403 retry can rebuild the PIN block under the new
            // session.
            if(pin == null){
                rawResponse = postBytes(this.baseUrl + "/purchase/" + this.terminalId, builder.build());
            } else {
                rawResponse = postPurchaseWithPin(this.baseUrl + "/purchase/" + this.terminalId, builder, pin);
            }
            // The raw body is parsed as MTPinResponse; a parse failure is an IOException and
            // surfaces as NetworkException.
            return MTPinResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Returns the raw reply body unparsed, so each caller picks the message type to parse.
     */
    private byte[] postBytes(String url, MessageLite message) throws ApiException, NetworkException, ActivationRequiredException, AuthException, IOException {
        // Opens a session only when needed; either id at zero counts as no session.
        if(this.cipher.sessionId == 0 || this.cipher.sessionId2 == 0) {
            openSession();
        }

        // Built after the session check, so a session opened just above already has its ids in the
        // header.
        MOSecurityHeader header = MOSecurityHeader.newBuilder()
                .setSessionId(this.cipher.sessionId)
                .setSessionId2(this.cipher.sessionId2)
                .build();

        // write message to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The header is always written first. A null message, as sent by getCardList and
        // updateTerms, produces a header-only body.
        MessageWriter.write(bos, header);
        if (message != null) {
            MessageWriter.write(bos, message);
        }

        System.out.println("[NIX] Calling POST to URL: "+url);
        HttpResponse2 httpResponse = this.transport.send(url, bos.toByteArray());
        // A 403 is handled by opening a new session and calling this method again with the same
        // message; the recursive call rebuilds the header from the new ids.
        if (httpResponse.status == 403) {
            openSession();
            return postBytes(url, message);
        } else if (httpResponse.status != 200) {
            System.out.println("[NIX] Received HTTP Error: "+httpResponse.status);
            throw new NetworkException();
        }

        byte[] responseBytes = httpResponse.body;
        return responseBytes;
    }

    /**
     * Same flow as postBytes, but it keeps the builder and the clear PIN so that a 403 can rebuild
     * the message.
     */
    private byte[] postPurchaseWithPin(String url, MOPurchase.Builder builder, String pin) throws ApiException, NetworkException, ActivationRequiredException, AuthException, IOException {
        if(this.cipher.sessionId == 0 || this.cipher.sessionId2 == 0) {
            openSession();
        }

        MOSecurityHeader header = MOSecurityHeader.newBuilder()
                .setSessionId(this.cipher.sessionId)
                .setSessionId2(this.cipher.sessionId2)
                .build();

        // write message to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MessageWriter.write(bos, header);
        if (builder != null) {
            MessageWriter.write(bos, builder.build());
        }

        System.out.println("[NIX] Calling POST to URL: "+url);
        HttpResponse2 httpResponse = this.transport.send(url, bos.toByteArray());
        if (httpResponse.status == 403) { // If the session is invalid, we attempt to open one and create a new pinblock with a new sessionid
            openSession();
            // The PIN block is made from cipher.pinKey, which openSession has just replaced, so it
            // is encoded again with the new key.
            String pinBlock = PinBlockEncoder.encode(cipher.pinKey , pin, 0);// Rebuild PinData
            PinData pinData = PinData.newBuilder().setPinBlock(pinBlock).build();
            builder.setPinData(pinData);// Replace PinData
            // The rebuilt message goes through postBytes, which handles any further 403 with the
            // message as it stands here.
            return postBytes(url, builder.build());
        } else if (httpResponse.status != 200) {
            System.out.println("[NIX] Received HTTP Error: "+httpResponse.status);
            throw new NetworkException();
        }

        byte[] responseBytes = httpResponse.body;
        return responseBytes;
    }

    /**
     * Delink a card
     * @param cardId The card to make inactive
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     * @throws ActivationRequiredException
     * @throws AuthException
     */
    public MTCardResponse delinkCard(long cardId) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // Only the card id is sent; the reply is parsed as MTCardResponse, the same type linkCard
        // returns.
        MOMessageBuilder.MODelinkCard delinkCardRequest = MOMessageBuilder.MODelinkCard.newBuilder()
                .setCardId(cardId)
                .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/card/delink/" + this.terminalId, delinkCardRequest);
            return MTMessageBuilder.MTCardResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Link a new card.
     * This method is synchronous and blocking
     * @param cd Card details
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTCardResponse linkCard(CardDetails cd) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        MOMessageBuilder.MOLinkCard.Builder mclbuilder = MOMessageBuilder.MOLinkCard.newBuilder();

        // The card number is always set. The expiry year is sent only together with the month,
        // when expiryMonth is non-null.
        mclbuilder.setCardNumber(cd.cardNumber);
        if(cd.account != null){
            mclbuilder.setAccount(cd.account);
        }
        if(cd.dateOfBirth != null){
            mclbuilder.setDateOfBirth(cd.dateOfBirth);
        }
        if(cd.expiryMonth != null){
            mclbuilder.setExpiryMonth(cd.expiryMonth);
            mclbuilder.setExpiryYear(cd.expiryYear);
        }
        if(cd.linkedMsisdn != null){
            mclbuilder.setLinkedMsisdn(cd.linkedMsisdn);
        }
        if(cd.location != null){
            mclbuilder.setLocationInfo(cd.location.toLocationInfo());
        }
        if(cd.cardHolderName != null){
            mclbuilder.setCardHolderName(cd.cardHolderName);
        }

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/card/link/" + this.terminalId, mclbuilder.build());
            return MTMessageBuilder.MTCardResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Validate a card.
     * This method is synchronous and blocking
     * @param validate Value sent as the validate flag
     * @param cardId The id of the card linked during the BIN query
     * @param result The input value, or null to send none
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTCardValidateResponse validateCard(boolean validate, long cardId, String result) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        MOMessageBuilder.MOValidateCard.Builder mltbuilder;
        // The input value is set only for a non-null result; the card id and the validate flag are
        // always sent.
        if(result != null) {
            mltbuilder = MOMessageBuilder.MOValidateCard.newBuilder().setCardId(cardId).setInputValue(result);
        }else {
            mltbuilder = MOMessageBuilder.MOValidateCard.newBuilder().setCardId(cardId);
        }

        mltbuilder.setValidate(validate);
        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/card/validate/" + this.terminalId, mltbuilder.build());
            return MTMessageBuilder.MTCardValidateResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Sends a value and method pair to the v2 lookup path and parses the reply as MTCodeResponse;
     * both arguments must be non-null for the builder setters.
     */
    public MTCodeResponse queryCode(String value, String method) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        MOQueryQR rq = MOMessageBuilder.MOQueryQR.newBuilder()
                                                    .setQrValue(value)
                                                    .setMethod(method)
                                                    .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/lookup/query/v2/" + this.terminalId, rq);
            return MTMessageBuilder.MTCodeResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Enact a purchase
     * This method is synchronous and blocking
     * @param request Basic values for the request
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTPinResponse purchase(PurchaseRequest request) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // A plain purchase has neither PIN nor secure code data, so sendPurchase posts through
        // postBytes.
        MOPurchase.Builder lBuilder = MOPurchase.newBuilder();
        return sendPurchase(request, lBuilder, null);
    }

    /**
     * Puts the check result (paRes) and its secure code id on the purchase. The pin is null, so a
     * 403 retry resends this data unchanged.
     */
    public MTPinResponse purchaseWithSecureCode(PurchaseRequest request, SecureCodeResult result) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        SecureCodeData secureCodeData = SecureCodeData.newBuilder()
                .setPaRes(result.paRes)
                .setSecureCodeId(result.secureCodeId)
                .build();
        MOPurchase.Builder lBuilder = MOPurchase.newBuilder().setSecureCodeData(secureCodeData);
        return sendPurchase(request, lBuilder, null);
    }

    public MTPinResponse purchaseWithPin(PurchaseRequest request, String pin) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // The PIN is encoded with the current pinKey. The clear PIN is also passed on so that
        // postPurchaseWithPin can encode it again after a 403.
        String pinBlock = PinBlockEncoder.encode(cipher.pinKey , pin, 0);

        PinData pinData = PinData.newBuilder().setPinBlock(pinBlock).build();
        MOPurchase.Builder lBuilder = MOPurchase.newBuilder().setPinData(pinData);
        return sendPurchase(request, lBuilder, pin);
    }

    /**
     * Retrieve a URL for validating a user's 3DS
     * @param cardId The id of the card linked during the BIN query
     * @param encoded Encoded qr string
     * @param amount The amount to be used for this transaction
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTSecureCodeURLResponse getSecureCodeUrl(long cardId, String encoded, String amount) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // The amount is optional and added only when non-null; the card id and code are always
        // set.
        MOGetSecureCodeURL.Builder builder;
        if(amount != null) {
            builder = MOGetSecureCodeURL.newBuilder()
                    .setCardId(cardId)
                    .setAmount(amount);
        } else {
            builder = MOGetSecureCodeURL.newBuilder()
                    .setCardId(cardId);
        }
        builder.setCode(encoded);

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/card/scUrl/" + this.terminalId, builder.build());
            return MTMessageBuilder.MTSecureCodeURLResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Open a session
     * Once this method has completed, the cipher object will have a valid sessionId and pinKey
     * @throws ApiException
     * @throws NetworkException
     */
    public void openSession() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        cipher.setStore(this.sessionStore); // Forces cipher to use our storage mechanism.

        // The cipher's stored key is copied into the config. When it is empty, a new key is
        // created from the session store and written to both cipher.store and the config before
        // the request is built.
        clientConfig.sessionKey = cipher.store.key;
        String tempSessionKey = clientConfig.getSessionKey();

        if(tempSessionKey.length() == 0){
            cipher.store.key = cipher.createKey(this.sessionStore);
            clientConfig.sessionKey = cipher.store.key;
            tempSessionKey = clientConfig.getSessionKey();
        }

        // The request carries the device id, the session key, the cipher's store, the credentials
        // and the app version.
        MOSessionNew request = SessionRequestBuilder.build(deviceId, tempSessionKey, cipher.store, this.credentials, this.appVersion);

        MTSessionNew response;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MessageWriter.write(bos, request);
            // Posts straight to the transport instead of through postBytes. No security header is
            // written, and any non-200 status, 403 included, fails rather than retrying, so this
            // method never calls itself again.
            HttpResponse2 httpResponse = this.transport.send(this.baseUrl + "/session/new/" + this.terminalId, bos.toByteArray());
            if (httpResponse.status != 200) {
                throw new NetworkException();
            }
            byte[] rawResponse = httpResponse.body;
            response = MTSessionNew.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

        // The ids and pin key are stored before the checks below, so later postBytes calls use
        // them even when one of those checks throws.
        this.cipher.sessionId = response.getSessionId();
        this.cipher.sessionId2 = response.getSessionId2();
        this.cipher.pinKey = response.getPinKey().toByteArray();

        // The checks run in a fixed order and the first match throws. A refused connection throws
        // ApiException with true, using the server's message or the default text. Next comes a
        // non-activated device (ActivationRequiredException with the SMS destination and code),
        // then an allowed connection that still carries a message (ApiException with false), then
        // a terms request (AuthException).
        if(response.hasAllowConnection() && response.getAllowConnection() == false){
            if(response.hasMessage()) {
                throw new ApiException(response.getMessage(), true);
            } else {
                throw new ApiException("Please update your application", true);
            }
        }

        if(response.getActivated() == false){
            throw new ActivationRequiredException(response.getDestinationMsisdn(), response.getSmsCode());
        }

        if(response.hasAllowConnection() && response.getAllowConnection() == true &&
                response.hasMessage()) {
            throw new ApiException(response.getMessage(), false);
        }

        if(response.getRequestTCs() == true){
            throw new AuthException("You need to accept the latest Terms and Conditions");
        }
    }

    /**
     * Retrieve information about a card's BIN
     * @param bin Card number; its first 9 digits are sent
     * @return API response as protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTBinInfo getBinInfo(String bin) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // Only the first 9 characters are sent, e.g. "1234567890123456" sends "123456789". A
        // shorter string makes substring throw StringIndexOutOfBoundsException.
        MOBinInfoQuery request = MOBinInfoQuery.newBuilder()
                .setBin(bin.substring(0,9))
                .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/card/bin/" + this.terminalId, request);
            return MTBinInfo.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Retrieve the list of linked cards
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     */
    public MTMessageBuilder.MTCardList getCardList() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        try {
            // The body is the security header alone, with no request message.
            byte[] rawResponse = postBytes(this.baseUrl + "/card/list/" + this.terminalId, null);
            return MTMessageBuilder.MTCardList.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Try to retrieve a receipt
     * @param transactionId the transactionID retrieved from the MTPinReponse after a purchase
     * @return API response as a protocol buffer, null if no receipt is available at this time
     * @throws ApiException
     * @throws NetworkException
     */
    public MTReceipt pollReceipt(long transactionId) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        MOPollForReceipt request = MOPollForReceipt.newBuilder()
                .setTransactionId(transactionId)
                .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/receipt/poll/" + this.terminalId, request);
            // A 200 reply with an empty body means no receipt is available yet and yields null
            // instead of a parsed receipt.
            if(rawResponse.length == 0) {
                return null;
            } else {
                return MTReceipt.parseFrom(rawResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * An SMS request sent to a customer with an encoded value representing some data
     * @param msisdn The destination of the SMS
     * @param value The encoded value that will be encoded in an SMS
     * @return API response as protocol buffer
     * @throws ApiException
     * @throws NetworkException
     * @throws AuthException
     * @throws ActivationRequiredException
     */
    public MTSmsResponse sendSms(String msisdn, String value) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // The value goes into the hash field. Like the other SMS paths and updateTerms, this URL
        // has no terminal id.
        MOSmsRequest smsRequest = MOSmsRequest.newBuilder()
                .setMsisdn(msisdn)
                .setHash(value)
                .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/sms/send", smsRequest);
            return MTSmsResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Inform Nix that a customer has accepted the latest Terms
     * @return API response as protocol buffer
     * @throws ApiException
     * @throws NetworkException
     * @throws AuthException
     * @throws ActivationRequiredException
     */
    public MTApiResponse updateTerms() throws ApiException, NetworkException, ActivationRequiredException, AuthException{
        try {
            // A header-only body, posted to a path with no terminal id.
            byte[] rawResponse = postBytes(this.baseUrl + "/profile/updateTC", null);
            return MTApiResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * A generic SMS request sent to a customer
     * @param msisdn The destination of the SMS
     * @return API response as a protocol buffer
     * @throws ApiException
     * @throws NetworkException
     * @throws AuthException
     * @throws ActivationRequiredException
     */
    public MTSmsResponse sendSmsTo(String msisdn) throws ApiException, NetworkException, ActivationRequiredException, AuthException {
        // Only the destination is set; unlike sendSms, no hash is sent.
        MOSmsRequest smsRequest = MOSmsRequest.newBuilder()
            .setMsisdn(msisdn)
            .build();

        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/sms/send", smsRequest);
            return MTSmsResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Activate a session with a shared code
     * @param code The code received in the SMS
     * @return Status of the request
     * @throws ApiException
     * @throws NetworkException
     */
    public Status activateSession(String code) throws ApiException, NetworkException, AuthException {
        MOActivateRequest request = MOActivateRequest.newBuilder()
                .setActivationCode(code)
                .build();

        MTSmsResponse response;
        try {
            byte[] rawResponse = postBytes(this.baseUrl + "/sms/activateSession", request);
            response = MTSmsResponse.parseFrom(rawResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException();
        } catch (ActivationRequiredException e) {
            e.printStackTrace();
            throw new NetworkException();
        }

        // On success the new token replaces the one in the cipher's store and the store is saved,
        // so later new-session requests built from cipher.store carry it.
        if(response.getStatus() == Status.SUCCESS){
            cipher.store.token = response.getNewSsToken();
            cipher.saveStore(this.sessionStore);
        }

        // The status is returned in every case; a non-success status leaves the store untouched.
        return response.getStatus();
    }
}
