// Stand-in for Google's User Messaging Platform FormError (UMP is not served here): the stand-in's
// update and form never fail, so no error is ever made.
package com.google.android.ump;

public class FormError {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
