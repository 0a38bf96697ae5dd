// Replacement for pdfbox-android (not served): hands on to Apache PDFBox, which parses the document and checks the password.
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.exceptions.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PDDocument {

    private final org.apache.pdfbox.pdmodel.PDDocument document;

    /**
     * A PDDocument can only come from load here, whereas the public class also has a public
     * constructor that makes a new empty document.
     */
    private PDDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    public static PDDocument load(InputStream input, String password) throws IOException {
        try {
            return new PDDocument(org.apache.pdfbox.pdmodel.PDDocument.load(input, password));
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw new InvalidPasswordException(e.getMessage());
        }
    }

    public static PDDocument load(File file, String password) throws IOException {
        try {
            return new PDDocument(org.apache.pdfbox.pdmodel.PDDocument.load(file, password));
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw new InvalidPasswordException(e.getMessage());
        }
    }

    public void close() throws IOException {
        document.close();
    }
}
