/*
 * Holds one user-facing message with an integer type code and optional ids of the components it
 * refers to, in a form Jackson can map from JSON and Java can serialize. The type code drives the
 * eight is...Message checks and the label that toString picks. A message built with one of the
 * constants below therefore answers true to exactly one check. The eight per-category String
 * fields are read and written only through their own accessors, and play no part in the type
 * checks or toString.
 */
package za.co.brivevik.android.app.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing the mapping, so extra fields in a
 * response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSPMessage implements Serializable{
	
	/**
	 * Kept fixed so that serialized instances stay readable; changing it makes previously
	 * serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L; 
	
	/**
	 * Type codes 1 to 8, each tested by one is...Message method and named in toString. Any other
	 * value, including the default of -1, matches no check.
	 */
	public static final int INFORMATION_MESSAGE 			= 1;
	public static final int ERROR_MESSAGE 					= 2;
	public static final int CRITICAL_ERROR_MESSAGE 			= 3;
	public static final int RESTRICTION_MESSAGE 			= 4;
	public static final int SUCCESS_MESSAGE 				= 5;
	public static final int INSTRUCTION_MESSAGE 			= 6;
	public static final int VALIDATION_MESSAGE 				= 7;
	public static final int GENERIC_VALIDATION_MESSAGE 		= 8;
	
	/**
	 * Starts as an empty string, so an instance made with the no-argument constructor prints an
	 * empty message in toString rather than null.
	 */
	private String mMessage 				= "";	
	/**
	 * -1 lies outside the 1 to 8 constants, so an unset type makes every check false and makes
	 * toString report UNKNOWN.
	 */
	private int mType 						= -1;	
	/**
	 * Null until a three-argument constructor or a setter assigns it. Arrays passed in are kept,
	 * not copied, so later changes by the caller show through getAssociatedComponentIds.
	 */
	private String[] mAssociatedComponentIds = null;	
	
	private String criticalErrorMessage;
	private String errorMessage;
	private String informationMessage;
	private String restrictionMessage;
	private String instructionMessage;
	private String genericValidationMessage;
	private String successMessage;
	private String validationMessage;
	
	public VSPMessage(){}
	
	/**
	 * Leaves the component ids null, so getAssociatedComponentId returns null.
	 */
	public VSPMessage(String pMessage, int pType){	
		mMessage = pMessage;
		mType = pType;
	}
	
	/**
	 * Wraps the single id in a one-element array so the singular and plural getters both see it.
	 */
	public VSPMessage(String pMessage, int pType, String pAssociatedComponentId) {
		mMessage = pMessage;
		mType = pType;
		mAssociatedComponentIds = new String[]{pAssociatedComponentId};
	}
	
	public VSPMessage(String pMessage, int pType, String[] pAssociatedComponentIds) {
		mMessage = pMessage;
		mType = pType;
		mAssociatedComponentIds = pAssociatedComponentIds;
	} 
	
	public String getMessage(){
		return mMessage;
	}
	
	public int getType(){
		return mType;
	}
	
	public void setMessage(String pMessage){
		mMessage = pMessage;
	}
	
	public void setType(int pType){
		mType = pType;
	}
	
	public boolean isCriticalErrorMessage(){
		return mType == CRITICAL_ERROR_MESSAGE;
	}
	
	public boolean isErrorMessage(){
		return mType == ERROR_MESSAGE;
	}
	
	public boolean isInformationMessage(){
		return mType == INFORMATION_MESSAGE;
	}
	
	public boolean isRestrictionMessage() {
		return mType == RESTRICTION_MESSAGE;
	}

	public boolean isSuccessMessage() {
		return mType == SUCCESS_MESSAGE;
	}
	
	public boolean isInstructionMessage() {
		return mType == INSTRUCTION_MESSAGE;
	}
	
	public boolean isValidationMessage() {
		return mType == VALIDATION_MESSAGE;
	}
	
	public boolean isGenericValidationMessage() {
		return mType == GENERIC_VALIDATION_MESSAGE;
	}
	
	/**
	 * Only the first id is returned: for ["a","b"] this gives "a", and both a null and an empty
	 * array give null.
	 */
	public String getAssociatedComponentId(){
		if(mAssociatedComponentIds != null && mAssociatedComponentIds.length > 0)
			return mAssociatedComponentIds[0];
		return null;
	}
	
	/**
	 * Replaces any earlier ids with a one-element array, discarding the others.
	 */
	public void setAssociatedComponentId(String pAssociatedComponentId) {
		mAssociatedComponentIds = new String[]{pAssociatedComponentId};
	}
	
	public String[] getAssociatedComponentIds(){
		return mAssociatedComponentIds;
	}
	
	public void setAssociatedComponentIds(String[] pAssociatedComponentIds){
		mAssociatedComponentIds = pAssociatedComponentIds;
	}
	
	//--------------------------------------------------------------------------
    // Method : toString
    // Purpose : Returns the message type and message
    //--------------------------------------------------------------------------
	@Override
	public String toString() {
		// Stays UNKNOWN when the type matches none of the constants, for example the default -1.
		String vTypeStr = "UNKNOWN";
		
		switch ( mType )
        {
            case VSPMessage.INFORMATION_MESSAGE:
                vTypeStr = "INFORMATION_MESSAGE";
                break;
            case VSPMessage.ERROR_MESSAGE:
                vTypeStr = "ERROR_MESSAGE";
                break;
            case VSPMessage.CRITICAL_ERROR_MESSAGE:
                vTypeStr = "CRITICAL_ERROR_MESSAGE";
                break;
            case VSPMessage.RESTRICTION_MESSAGE:
                vTypeStr = "RESTRICTION_MESSAGE";
                break;
            case VSPMessage.SUCCESS_MESSAGE:
                vTypeStr = "SUCCESS_MESSAGE";
                break;
            case VSPMessage.INSTRUCTION_MESSAGE:
                vTypeStr = "INSTRUCTION_MESSAGE";
                break;
            case VSPMessage.VALIDATION_MESSAGE:
                vTypeStr = "VALIDATION_MESSAGE";
                break;
            case VSPMessage.GENERIC_VALIDATION_MESSAGE:
                vTypeStr = "GENERIC_VALIDATION_MESSAGE";
                break;
            default:
                break;
        }
		
		// For type 2 and message "Card expired" this yields "[Type: ERROR_MESSAGE, Message: Card
		// expired]".
		return "[Type: " + vTypeStr + ", Message: " + mMessage + "]";
	}
	
	public String getCriticalErrorMessage() {
		return criticalErrorMessage;
	}
	public void setCriticalErrorMessage(String pCriticalErrorMessage) {
		criticalErrorMessage = pCriticalErrorMessage;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String pErrorMessage) {
		errorMessage = pErrorMessage;
	}
	public String getInformationMessage() {
		return informationMessage;
	}
	public void setInformationMessage(String pInformationMessage) {
		informationMessage = pInformationMessage;
	}
	public String getRestrictionMessage() {
		return restrictionMessage;
	}
	public void setRestrictionMessage(String pRestrictionMessage) {
		restrictionMessage = pRestrictionMessage;
	}
	public String getInstructionMessage() {
		return instructionMessage;
	}
	public void setInstructionMessage(String pInstructionMessage) {
		instructionMessage = pInstructionMessage;
	}
	public String getGenericValidationMessage() {
		return genericValidationMessage;
	}
	public void setGenericValidationMessage(String pGenericValidationMessage) {
		genericValidationMessage = pGenericValidationMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String pSuccessMessage) {
		successMessage = pSuccessMessage;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String pValidationMessage) {
		validationMessage = pValidationMessage;
	}
}
