/*
 * Part of the MongoDB stand-in (MongoStub): user authentication with SCRAM-SHA-1, the mechanism
 * the Java driver 3.x uses when a MongoClient is built with a MongoCredential, as util.dao.MongoDAO
 * of 001 does for its business logs and operation records. mongo-java-server has no authentication,
 * so saslStart/saslContinue are answered here for the users given in -Dmongo.users (user:password
 * pairs, comma separated; default fenrito:fenrito). A wrong password is refused (code 18); clients
 * that send no credential (the GridFS store of 010) are served as before.
 */

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

final class ScramAuth {

	private static final int ITERATIONS = 10000;

	private final Map<String, String> users = new HashMap<String, String>();

	private final Map<Channel, String[]> conversations = new ConcurrentHashMap<Channel, String[]>();

	private final SecureRandom random = new SecureRandom();

	ScramAuth(String userList) {
		for (String pair : userList.split(",")) {
			int i = pair.indexOf(':');
			if (i > 0) {
				users.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
	}

	/** The answer to a SASL command, or null when the command is not one. */
	Document handle(Channel channel, String command, Document query) {
		try {
			if ("saslStart".equalsIgnoreCase(command)) {
				return start(channel, query);
			}
			if ("saslContinue".equalsIgnoreCase(command)) {
				return next(channel, query);
			}
		} catch (Exception e) {
			conversations.remove(channel);
			return failure(e.getMessage());
		}
		// Any other command passes on to the backend whether or not the channel has authenticated,
		// unlike a MongoDB server with authorization enabled, which refuses it.
		return null;
	}

	private Document start(Channel channel, Document query) throws Exception {
		// Only SCRAM-SHA-1 is accepted, whereas MongoDB servers from 4.0 also accept
		// SCRAM-SHA-256.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
			return failure("Unsupported mechanism " + query.get("mechanism"));
		}
		String clientFirst = text(query.get("payload"));
		String bare = clientFirst.substring(clientFirst.indexOf("n=", 1));
		Map<String, String> attrs = attributes(bare);
		String user = attrs.get("n");
		// Users here belong to no database, while MongoDB looks the user up in the database the
		// command is sent to.
		if (!users.containsKey(user)) {
			return failure("Authentication failed.");
		}
		// A new random salt is made for each conversation, unlike MongoDB, which keeps one salt
		// per user from when the user was created.
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		byte[] snonce = new byte[18];
		random.nextBytes(snonce);
		String serverFirst = "r=" + attrs.get("r") + Base64.getEncoder().encodeToString(snonce) + ",s="
				+ Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		conversations.put(channel, new String[] { user, bare, serverFirst, Base64.getEncoder().encodeToString(salt) });
		return reply(false, serverFirst);
	}

	private Document next(Channel channel, Document query) throws Exception {
		String[] state = conversations.get(channel);
		if (state == null) {
			return failure("No SASL session state found");
		}
		String clientFinal = text(query.get("payload"));
		if (state.length == 5) {
			conversations.remove(channel);
			return reply(true, "");
		}
		Map<String, String> attrs = attributes(clientFinal);
		String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
		String authMessage = state[1] + "," + state[2] + "," + withoutProof;
		String user = state[0];
		String digested = hex(MessageDigest.getInstance("MD5")
				.digest((user + ":mongo:" + users.get(user)).getBytes(StandardCharsets.UTF_8)));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] salted = factory.generateSecret(new PBEKeySpec(digested.toCharArray(),
				Base64.getDecoder().decode(state[3]), ITERATIONS, 160)).getEncoded();
		byte[] clientKey = hmac(salted, "Client Key");
		byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
		byte[] signature = hmac(storedKey, authMessage);
		byte[] proof = Base64.getDecoder().decode(attrs.get("p"));
		byte[] key = new byte[proof.length];
		for (int i = 0; i < proof.length; i++) {
			key[i] = (byte) (proof[i] ^ signature[i]);
		}
		if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(key), storedKey)) {
			conversations.remove(channel);
			return failure("Authentication failed.");
		}
		byte[] serverSignature = hmac(hmac(salted, "Server Key"), authMessage);
		conversations.put(channel, new String[] { user, state[1], state[2], state[3], "verified" });
		return reply(false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}

	private static Document reply(boolean done, String payload) {
		Document doc = new Document();
		doc.put("conversationId", 1);
		doc.put("done", done);
		doc.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		doc.put("ok", 1.0);
		return doc;
	}

	private static Document failure(String message) {
		Document doc = new Document();
		doc.put("ok", 0.0);
		doc.put("errmsg", message);
		doc.put("code", 18);
		doc.put("codeName", "AuthenticationFailed");
		return doc;
	}

	private static String text(Object payload) {
		byte[] bytes = payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Map<String, String> attributes(String message) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : message.split(",")) {
			if (part.length() > 2 && part.charAt(1) == '=') {
				map.put(part.substring(0, 1), part.substring(2));
			}
		}
		return map;
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
