/*
 * Serializable bean pairing an integer error code with a message and a status string. A fresh
 * instance has code 0 and null text, and no setter checks its input.
 */
package com.calrezo.tools.model;

import java.io.Serializable;

public class HJErrorPhoneStatus implements Serializable {
	private int errorCode = 0;
	private String errorMessage = null;
	private String status = null;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
