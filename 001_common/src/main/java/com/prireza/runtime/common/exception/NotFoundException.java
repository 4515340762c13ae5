/*
 * Exception for a missing resource, with a fixed code string and an optional solution text for the
 * handler.
 */
package com.prireza.runtime.common.exception;

public class NotFoundException extends RuntimeException {

	private final String code = "NOT_FOUND_EXCEPTION";
	private String solution;

	public NotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotFoundException(Throwable cause) {
		super(cause);
	}

	public NotFoundException(String message, Throwable throwable, String solution) {
		super(message, throwable);
		// With the other two constructors the solution remains null unless setSolution assigns it.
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
