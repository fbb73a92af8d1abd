/*
 * Chainable multipart builder: file parts go to the file map, and string parts become form fields
 * that are sent as text parts.
 */
package com.cydavio.library.http.model;

import java.io.File;

public class FormBody extends HttpParams {
    public FormBody addPart(String key, File file) {
        super.addFileParam(key, file);
        return this;
    }

    public FormBody addPart(String key, String value) {
        super.addFileParam(key, value);
        return this;
    }
}
