/*
 * Checks every PushResponse factory against the rules of the type it produces.
 */
package com.beltevex.webpush.postman.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PushResponseTest {
	
	@Test
	void factoriesGiveTheirTypeAndRules() {
		final Map<PushResponseType, PushResponse> responses = Map.of(
				PushResponseType.SUCCESS, PushResponse.success("s"),
				PushResponseType.UNKNOWN_RECIPIENT, PushResponse.unknownRecipient("s"),
				PushResponseType.QUOTA_EXCEEDED, PushResponse.quotaExceeded("s", 30),
				PushResponseType.MISSING_DATA, PushResponse.missingData("s"),
				PushResponseType.UNKNOWN_RESPONSE, PushResponse.unknownResponse("s"),
				PushResponseType.PROVIDER_ERROR, PushResponse.providerError("s"),
				PushResponseType.CONTENT_ERROR, PushResponse.contentError("s"));
		
		// Comparing the keys with allOf fails if a constant is added without a factory entry here.
		assertEquals(EnumSet.allOf(PushResponseType.class), EnumSet.copyOf(responses.keySet()));
		responses.forEach((type, response) -> {
			assertEquals(type, response.getType());
			// Only QUOTA_EXCEEDED is retryable by the sender and carries the given 30 seconds,
			// while the others report 0.
			assertEquals(type == PushResponseType.QUOTA_EXCEEDED, type.isRetryableBySender(), type.name());
			assertEquals(type == PushResponseType.QUOTA_EXCEEDED ? 30 : 0, response.getRetrySeconds(), type.name());
			// Only PROVIDER_ERROR delays the next message, and the type name labels any failure.
			assertEquals(type == PushResponseType.PROVIDER_ERROR, type.isDelayNextMessage(), type.name());
		});
	}
}
