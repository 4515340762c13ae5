/*
 * Exception for database failures, with a fixed code string and an optional solution text for
 * whoever handles it.
 */
package com.prireza.runtime.common.exception;

public class DatabaseException extends RuntimeException{

	private final String code = "DATABASE_EXCEPTION";
	private String solution;

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}

	public DatabaseException(String message, Throwable throwable, String solution) {
		super(message, throwable);
		// The solution stays null unless it is passed here or set later through setSolution.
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
