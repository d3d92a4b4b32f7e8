/*
 * Parses the push message file named by the first argument and prints its fields. It then builds a
 * success response for that message, writes it as a result file to the path in the second
 * argument, and parses that file back to print what it holds. The read-back shows which message
 * details survive into the result format.
 */
import java.io.File;
import java.util.Map;

import com.beltevex.webpush.postman.api.ExternalMessageFileFormat;
import com.beltevex.webpush.postman.api.ExternalResponseFileFormat;
import com.beltevex.webpush.postman.api.PushMessageData;
import com.beltevex.webpush.postman.api.PushResponse;

// Reads a push message file, writes a result file for it and reads that back.
// Run after the build: java -cp target/classes example/PushFilesExample.java example/message.xml result.xml
public class PushFilesExample {
	
	public static void main(String[] args) throws Exception {
		// Both arguments are required: the message file comes first and the result path second.
		final PushMessageData message = ExternalMessageFileFormat.readMessage(new File(args[0]));
		System.out.println("message identifier: " + message.getMessageIdentifier());
		System.out.println("recipient:          " + message.getRecipientInfo().getRecipientIdentifier() + " at " + message.getRecipientInfo().getEndpoint());
		for (final Map.Entry<String, String> securityElement : message.getSecurityElements().entrySet()) {
			System.out.println("security element:   " + securityElement.getKey() + " = " + securityElement.getValue());
		}
		System.out.println("title:              " + message.getTitle());
		System.out.println("body:               " + message.getBody());
		System.out.println("link URL:           " + message.getLinkURL());
		System.out.println("icon URL:           " + message.getIconURL());
		// Expiry is optional, and an absent one is printed as never rather than as an empty
		// Optional.
		System.out.println("expires:            " + message.getExpires().map(Object::toString).orElse("never"));
		
		final PushResponse response = PushResponse.success("201 Created");
		// Copies the message's identifier and recipient into the response, and these are what the
		// read-back prints.
		response.setMessageInformation(message);
		response.setSenderName("example-postman");
		ExternalResponseFileFormat.writeResponse(response, new File(args[1]));
		
		final PushResponse result = ExternalResponseFileFormat.readResponse(new File(args[1]));
		System.out.println();
		System.out.println("result written to " + args[1] + ":");
		System.out.println("message identifier: " + result.getMessageIdentifier());
		System.out.println("recipient:          " + result.getRecipientInfo().getRecipientIdentifier());
		System.out.println("status:             " + result.getType().getCode() + " " + result.getType().name() + " (" + result.getType().getResultText() + ")");
	}
}
