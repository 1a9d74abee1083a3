/*
 * Unchecked view error that carries a numeric code and an optional URL. The message is picked from
 * the code when the exception is built, so getErrorMessage and getMessage always agree.
 */
package com.veltanex.exception;

import java.io.Serializable;

/**
 * An error while an ad is shown. The code says what failed; the URL is the page or link involved,
 * when there is one.
 */
public class SugarViewException extends RuntimeException implements Serializable {

    /**
     * The codes run from 1 to 12 with no gaps; a new code needs its own case in message, or it
     * reads as "unknown error".
     */
    public static final int MediaPlayerError = 1;
    public static final int IsNotMovieFile = 2;
    public static final int StillNotDownloadFile = 3;
    public static final int FileNotFoundError = 4;
    public static final int ActivityDestroyError = 5;
    public static final int NetworkAccessError = 6;
    public static final int UnexpectedViewError = 7;
    public static final int StoreLoadError = 8;
    public static final int EndCardLoadError = 9;
    public static final int EndcardURLError = 10;
    public static final int HoverDetailURLError = 11;
    public static final int HoverDetailLoadError = 12;

    private final int mErrorCode;

    private final String mErrorUrl;

    public SugarViewException(int errorCode) {
        // With no URL given, getErrorUrl gives null.
        this(errorCode, null);
    }

    public SugarViewException(int errorCode, String errorUrl) {
        // The message is fixed from the code before the fields are set; for example, code 4 gives
        // "the movie file was not found".
        super(message(errorCode));
        mErrorCode = errorCode;
        mErrorUrl = errorUrl;
    }

    private static String message(int errorCode) {
        switch (errorCode) {
            case MediaPlayerError:
                return "the media player failed";
            case IsNotMovieFile:
                return "the file is not a movie";
            case StillNotDownloadFile:
                return "the movie is not downloaded yet";
            case FileNotFoundError:
                return "the movie file was not found";
            case ActivityDestroyError:
                return "the activity was destroyed";
            case NetworkAccessError:
                return "the network is not available";
            case UnexpectedViewError:
                return "the ad view is shown outside the SDK activity";
            case StoreLoadError:
                return "the store could not be opened";
            case EndCardLoadError:
                return "the end card could not be loaded";
            case EndcardURLError:
                return "the end card URL failed";
            case HoverDetailURLError:
                return "the hover detail URL failed";
            case HoverDetailLoadError:
                return "the hover detail could not be loaded";
            // Any code outside 1 to 12, including 0 or a negative value, lands here; the code
            // itself is still kept and returned by getErrorCode.
            default:
                return "unknown error";
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getErrorUrl() {
        return mErrorUrl;
    }
}
