/*
 * Unchecked exception for web-service failures that can carry a string code.
 */
package com.telsavio.ws;

public class WebServiceException extends RuntimeException {

	private String code;


	public WebServiceException() {

	}

	public WebServiceException(String message) {
        super(message);
    }
	
	public WebServiceException(String message, String code) {
		super(message);
		this.code = code;
	}
 
    public WebServiceException(Throwable cause) {
        super(cause);
    }
    

	public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }

	/**
	 * Null unless built with the message-and-code constructor.
	 */
	public String getCode() {
		return code;
	}



}
