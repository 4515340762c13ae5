/*
 * Exception for internal server errors, with a fixed code string and an optional solution text
 * that the catcher can read.
 */
package com.prireza.runtime.common.exception;

public class InternalServerException extends RuntimeException {

	private final String code = "INTERNAL_EXCEPTION";
	private String solution;

	public InternalServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalServerException(Throwable cause) {
		super(cause);
	}

	public InternalServerException(String message, Throwable throwable, String solution) {
		super(message, throwable);
		// The other constructors leave the solution null until setSolution is called.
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
