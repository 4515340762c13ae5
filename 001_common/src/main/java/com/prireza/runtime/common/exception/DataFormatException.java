/*
 * Exception for data that is in the wrong format, with a fixed code string and an optional
 * solution text that callers can read back.
 */
package com.prireza.runtime.common.exception;

public class DataFormatException extends RuntimeException{

    private final String code = "DATA_FORMAT_EXCEPTION";
    private String solution;

    public DataFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataFormatException(Throwable cause) {
        super(cause);
    }

    public DataFormatException(String message, Throwable throwable, String solution) {
        super(message, throwable);
        // Only this constructor or setSolution fills in the solution; with the other two
        // constructors getSolution returns null.
        this.solution = solution;
    }

    public String getCode() {
        return code;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
