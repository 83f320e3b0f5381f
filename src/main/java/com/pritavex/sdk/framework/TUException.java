package com.pritavex.sdk.framework;

/* General exception class; checked */
public class TUException extends Exception {

	/* General SDK Exception Variables */
	protected static final String ERR_VALUE_OUT_OF_RANGE = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";
	
	/* Registration Exception String */
    protected static final String ERR_NOT_REGISTERED = "This device is currently not registered. Please register the SDK using the API call provided to continue.";
    
    /* Device Support */
    protected static final String ERR_DEVICE_NOT_SUPPORTED = "This device is currently not supported.";
    protected static final String ERR_SECURITY_CHECK_FAILED = "Device has failed security check";
    
    /* Certificate Exceptions Strings */
    protected static final String ERR_CERT_BASE64_DECODE = "The Certificate provided failed during Base64 decode.";
    protected static final String ERR_CERT_EXPIRED = "The Certificate provided has already expired. Please check the validity of the provided certificate";
    protected static final String ERR_CERT_NOT_YET_VALID = "The Certificate provided is not valid yet.";
    protected static final String ERR_CERT_NOT_BASE64 = "The Certificate provided is not a valid Base64 encoded certificate.";
    
    /* Initialization Exception String */
    protected static final String ERR_NOT_INITIALIZED = "Initialization Exception. Please initialize the SDK.";
    
    /* API Key Exceptions */
    protected static final String ERR_MISSING_API_KEY = "Missing API key. Please initialize with a valid API key.";
    protected static final String ERR_INVALID_API_KEY = "Your ExampleCo API Key is an invalid API key. Please initialize with a valid API key.";
    
    /* Application Reference Exception */
    protected static final String ERR_MISSING_APP_REFERENCE = "Missing application reference. Please initialize with application reference.";
    
    /* Service Exceptions */
    protected static final String ERR_MISSING_SERVICE_DECLARATION = "Missing TutelaSDKService declaration. Please add the `com.pritavex.c1o.sdk.framework.TutelaSDKService` to your app manifest";

    /* Config and Settings Exception Strings */
    protected static final String ERR_CONFIG_NULL = "TutelaSDKConfig is null. Please add valid TutelaSDKConfig";
    protected static final String ERR_ALREADY_INITIALIZED = "SDK has already been initialized. Please set the configuration before calling initialize methods";
    protected static final String ERR_NOT_APPLICATION_CONTEXT = "Context passed into SDK is missing or not an application context";
    
    /* Private Conversion Variables */
    private static int NOT_SET_VALUE = -32768;
    
    /* Class Variable */
    String message = "Exception";

    /* Constructors */
    public TUException() {
        super();
        // The message is kept in a field as well as in the superclass, so getException() returns
        // it.
        message = "Exception";
    }
    public TUException(String err) {
        super(err);
        message = err;
    }

    /* Internal Utility Functions */
    protected static int getNotSetValue() {
    	// Return the representative value of a non-initialized variable (Set by static class variable)
    	return NOT_SET_VALUE;
    }
    
    /**
     * Integer division gives -32768 / 2 = -16384, a second marker distinct from the full not-set
     * value.
     */
    protected static int getHalfNotSetValue() {
    	// Return a value equal to half of the "not set" value set internally
    	return NOT_SET_VALUE/2;
    }
    
    /**
     * This returns the field, not getMessage(). For the no-argument constructor it gives
     * "Exception" while getMessage() is null.
     */
    public String getException() {
        return message;
    }
}
