/*
 * Checked exception holding a numeric response code; when the code is one of a fixed set, its
 * message is looked up from string resources.
 */
package com.quabetro.izdorov.exception;

import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public class HttpResponceException extends Exception {
    /**
     * Set only by the int constructor; the other constructors leave it at 0, which matches no case
     * below.
     */
    private int code;

    public HttpResponceException(int code) {
        this.code = code;
    }

    public HttpResponceException() {

    }

    public HttpResponceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpResponceException(String detailMessage) {
        super(detailMessage);
    }

    public HttpResponceException(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // The text is read from the application's resources on each call, so it follows whatever
        // locale is active at that moment.
        String errorMessage;
        Resources r = HPApplication.getContext().getResources();
        switch(code) {
            case 401:
                // For known codes any constructor message is ignored; Throwable's
                // getLocalizedMessage and toString go through this method, so they show the
                // resource text as well.
                errorMessage = r.getString(R.string.error_http_code_401);
                break;
            case 409:
                errorMessage = r.getString(R.string.error_http_code_409);
                break;
            case 500:
                errorMessage = r.getString(R.string.error_http_code_500);
                break;
            case 903:
                errorMessage = r.getString(R.string.error_http_code_903);
                break;

            case 921:
                errorMessage = r.getString(R.string.error_http_code_921);
                break;

            case 922:
                errorMessage = r.getString(R.string.error_http_code_922);
                break;

            case 923:
                errorMessage = r.getString(R.string.error_http_code_923);
                break;

            case 924:
                errorMessage = r.getString(R.string.error_http_code_924);
                break;

            case 925:
                errorMessage = r.getString(R.string.error_http_code_925);
                break;

            case 926:
                errorMessage = r.getString(R.string.error_http_code_926);
                break;

            case 927:
                errorMessage = r.getString(R.string.error_http_code_927);
                break;

            case 999:
                errorMessage = r.getString(R.string.error_http_code_999);
                break;
            // Unlisted codes fall back to the constructor message. For example, new
            // HttpResponceException(404) gives null because that constructor stores no message,
            // while a message-only instance has code 0 and returns its own text.
            default:
                errorMessage = super.getMessage();
                break;
        }
        return errorMessage;
    }

}
