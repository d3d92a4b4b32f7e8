/*
 * Fixed set of push outcomes, each carrying a numeric code, a display text and two flags.
 * ExternalResponseFileFormat writes the code, constant name and text, and reads back only the
 * name. Only QUOTA_EXCEEDED is retryable by the sender, and only PROVIDER_ERROR sets
 * delayNextMessage.
 */
package com.beltevex.webpush.postman.api;

import java.util.Objects;

public enum PushResponseType {
	SUCCESS(0, "success", false, false),
	UNKNOWN_RECIPIENT(100, "unknown recipient", false, false),
	QUOTA_EXCEEDED(200, "quota exceeded", true, false),
	MISSING_DATA(201, "missing data", false, false),
	/**
	 * The text differs from the constant name, so status-text for this type reads "content too
	 * large".
	 */
	CONTENT_ERROR(202, "content too large", false, false),
	PROVIDER_ERROR(300, "provider error", false, true),
	UNKNOWN_RESPONSE(-1, "unknown response", false, false);
	
	private final int code;
	private final String resultText;
	private final boolean retryableBySender;
	private final boolean delayNextMessage;
	
	private PushResponseType(int code, String resultText, boolean retryableBySender, boolean delayNextMessage) {
		this.code = code;
		this.resultText = Objects.requireNonNull(resultText, "text");
		this.retryableBySender = retryableBySender;
		this.delayNextMessage = delayNextMessage;
	}
	
	public final int getCode() {
		return this.code;
	}
	
	public final String getResultText() {
		return this.resultText;
	}
	
	public final boolean isRetryableBySender() {
		return this.retryableBySender;
	}
	
	public final boolean isDelayNextMessage() {
		return this.delayNextMessage;
	}
}
