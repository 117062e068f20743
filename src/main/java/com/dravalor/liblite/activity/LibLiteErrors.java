/*
 * Error codes returned to the host in the OUT_ERROR_CODE extra of a LIBLITE_ERROR result, set
 * directly by the activities or passed through from failure listeners.
 */
package com.dravalor.liblite.activity;

public class LibLiteErrors {

    public static final int NETWORK_ERROR = 1;
    public static final int EXCEPTION_OCCURRED = 2;
    public static final int PAYMENT_ERROR = 3;
    public static final int OTP_ERROR = 4;
    public static final int INVALID_CODE_PARAMETER = 5;
    public static final int INVALID_API_KEY_PARAMETER = 6;
    public static final int SECURE_CODE_NOT_SUPPORTED = 7;
    public static final int PERMISSIONS_REJECTED = 8;
    public static final int REJECTED_TERMS_AND_CONDITIONS = 9;

}
