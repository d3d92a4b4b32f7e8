/*
 * Outcome of one push attempt: a type, an optional raw server response and a retry delay fixed at
 * construction, plus message identifier, recipient and sender name filled in later through
 * setters. The static factories choose the type; only quotaExceeded accepts a retry delay, all
 * others pass 0. Until the setters run, the three mutable fields are null.
 */
package com.beltevex.webpush.postman.api;

import java.util.Objects;

public class PushResponse {
	
	private final PushResponseType type;
	private final String serverResponse;
	private final int retrySeconds;
	/**
	 * Mutable and unchecked; setMessageInformation and setSenderName may overwrite earlier values.
	 */
	private String messageIdentifier;
	private RecipientInfo recipientInfo;
	private String senderName;
	
	/**
	 * Package-private, so code outside this package must use the factories; retrySeconds is -1 for
	 * responses rebuilt by ExternalResponseFileFormat.
	 */
	PushResponse(PushResponseType type, String serverResponse, int retrySeconds) {
		this.type = Objects.requireNonNull(type, "response type");
		this.serverResponse = serverResponse;	// NULL is possible
		this.retrySeconds = retrySeconds;
	}
	
	public static final PushResponse success(String serverResponse) {
		return new PushResponse(PushResponseType.SUCCESS, serverResponse, 0);
	}
	
	public static final PushResponse unknownRecipient(String serverResponse) {
		return new PushResponse(PushResponseType.UNKNOWN_RECIPIENT, serverResponse, 0);
	}
	
	public static final PushResponse quotaExceeded(String serverResponse, int retrySeconds) {
		return new PushResponse(PushResponseType.QUOTA_EXCEEDED, serverResponse, retrySeconds);
	}
	
	public static final PushResponse missingData(String serverResponse) {
		return new PushResponse(PushResponseType.MISSING_DATA, serverResponse, 0);
	}
	
	public static final PushResponse unknownResponse(String serverResponse) {
		return new PushResponse(PushResponseType.UNKNOWN_RESPONSE, serverResponse, 0);
	}
	
	public static final PushResponse providerError(String serverResponse) {
		return new PushResponse(PushResponseType.PROVIDER_ERROR, serverResponse, 0);
	}
	
	public static final PushResponse contentError(String serverResponse) {
		return new PushResponse(PushResponseType.CONTENT_ERROR, serverResponse, 0);
	}
	
	public final PushResponseType getType() {
		return type;
	}
	
	public final String getServerResponse() {
		return serverResponse;
	}
	
	public final int getRetrySeconds() {
		return retrySeconds;
	}
	
	public final String getMessageIdentifier() {
		return messageIdentifier;
	}
	
	public final String getSenderName() {
		return senderName;
	}
	
	/**
	 * Copies identifier and recipient from the message the response answers.
	 */
	public final void setMessageInformation(PushMessageData pushMessageData) {
		this.setMessageInformation(pushMessageData.getMessageIdentifier(), pushMessageData.getRecipientInfo());
	}
	
	public final void setMessageInformation(String messageIdentifier, RecipientInfo recipientInfo) {
		this.messageIdentifier = messageIdentifier;
		this.recipientInfo = recipientInfo;
	}
	
	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public final RecipientInfo getRecipientInfo() {
		return recipientInfo;
	}
}
