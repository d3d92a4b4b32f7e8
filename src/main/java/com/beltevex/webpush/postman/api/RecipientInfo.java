/*
 * Immutable pair of recipient identifier and endpoint, both required non-null; both XML formats
 * store them as children of a recipient element.
 */
package com.beltevex.webpush.postman.api;

import java.util.Objects;

public final class RecipientInfo {
	
	private final String recipientIdentifier;
	private final String endpoint;
	
	public RecipientInfo(String recipientIdentifier, String endpoint) {
		this.recipientIdentifier = Objects.requireNonNull(recipientIdentifier, "recipient identifier");
		this.endpoint = Objects.requireNonNull(endpoint, "endpoint");
	}
	
	public final String getRecipientIdentifier() {
		return recipientIdentifier;
	}
	
	public final String getEndpoint() {
		return endpoint;
	}
}
