package jp.co.velralio.isdk.appsite.common;

/**
 * Exception on the HDD.
 * 
 * @hide
 */
public class HddException extends Exception {

    public static final String ERROR_OTHER = "error_other";

    // specified file was not found
    public static final String ERROR_FILE_NOT_FOUND = "error_file_not_found";

    // HDD is not ready,
    public static final String ERROR_HDD_NOT_READY = "error_hdd_not_ready";

    // HDD shutdown processing
    public static final String ERROR_SHUTDOWN_READY = "error_shutdown_ready";

    // resource lock failed error
    public static final String ERROR_RESOURCE_LOCK_FAILED = "error_resource_lock_failed";

    /* Serialization version of this exception. */
    private static final long serialVersionUID = 2036950060039753920L;

    // error code
    private final String mErrorCode;

    /**
     * Constructor of the exception.
     * @param errorCode a error code
     */
    public HddException(String errorCode) {
        // The message is the error code itself.
        super(errorCode);
        mErrorCode = errorCode;
    }

    /**
     * Constructor of the exception.
     * @param errorCode a error code
     * @param message a error message
     */
    public HddException(String errorCode, String message) {
        // The message is free text. Callers should branch on getErrorCode, not on getMessage.
        super(message);
        mErrorCode = errorCode;

    }

    /**
     * Returns an error code of the exception.
     * @return an error code
     */
    public String getErrorCode() {
        return mErrorCode;
    }
}
