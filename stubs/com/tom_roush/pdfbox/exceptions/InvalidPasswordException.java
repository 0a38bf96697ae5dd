// Replacement for pdfbox-android (not served): thrown when a document's password is missing or wrong.
package com.tom_roush.pdfbox.exceptions;

import java.io.IOException;

public class InvalidPasswordException extends IOException {

    public InvalidPasswordException(String message) {
        super(message);
    }
}
