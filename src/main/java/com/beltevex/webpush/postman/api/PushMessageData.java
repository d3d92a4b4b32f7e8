/*
 * Immutable value for one push message: an identifier, a recipient, named security values, title,
 * body, link and icon URLs, and an optional expiry. The constructor rejects null for each argument
 * and copies the security map, so the getters always return the values checked at construction.
 */
package com.beltevex.webpush.postman.api;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class PushMessageData {
	private final String messageIdentifier;
	private final RecipientInfo recipientInfo;
	/**
	 * Holds an unmodifiable copy: later changes to the caller's map are not seen, and callers
	 * cannot change it through getSecurityElements.
	 */
	private final Map<String, String> securityElements;
	private final String title;
	private final String body;
	private final String linkURL;
	private final String iconURL;
	/**
	 * The Optional itself is never null; no expiry is represented by Optional.empty().
	 */
	private final Optional<ZonedDateTime> expires;
	
	public PushMessageData(
			String messageIdentifier,
			RecipientInfo recipientInfo,
			Map<String, String> securityElements,
			String title,
			String body,
			String linkURL,
			String iconURL,
			Optional<ZonedDateTime> expires) {
		this.messageIdentifier = Objects.requireNonNull(messageIdentifier, "message identifier");
		this.recipientInfo = Objects.requireNonNull(recipientInfo, "recipient info");
		// Map.copyOf throws NullPointerException for a null map or any null key or value.
		this.securityElements = Map.copyOf(securityElements);
		this.title = Objects.requireNonNull(title, "title");
		this.body = Objects.requireNonNull(body, "body");
		this.linkURL = Objects.requireNonNull(linkURL, "linkURL");
		this.iconURL = Objects.requireNonNull(iconURL, "iconURL");
		this.expires = Objects.requireNonNull(expires, "expires");
	}
	
	public final String getMessageIdentifier() {
		return messageIdentifier;
	}
	
	public final RecipientInfo getRecipientInfo() {
		return recipientInfo;
	}
	
	public final Map<String, String> getSecurityElements() {
		return securityElements;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getBody() {
		return body;
	}
	
	public final String getLinkURL() {
		return linkURL;
	}
	
	public final String getIconURL() {
		return iconURL;
	}
	
	public final Optional<ZonedDateTime> getExpires() {
		return expires;
	}
}
