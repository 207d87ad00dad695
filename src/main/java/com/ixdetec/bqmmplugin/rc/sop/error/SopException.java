/*
 * Checked exception that carries an error code, set to 500 by both constructors.
 */
package com.ixdetec.bqmmplugin.rc.sop.error;

public class SopException extends Exception {

    private Integer code;

    public SopException() {
        code = 500;
    }

    public SopException(String detailMessage) {
        super(detailMessage);
        this.code = 500;
    }
}
