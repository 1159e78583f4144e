// Stand-in for the Jalrevik back-end, a server that can't be had here: it keeps accounts and places in memory and
// serves SignUp, SignUpActivation and client.do as RemoteJalrevikContextHelper calls them.
//   java -cp 'target/classes:target/lib/*' standin.BackEnd PORT
package standin;

import com.jalrevik.installer.StreamCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BackEnd {

	static class Account {
		final String username, password, emailAddress;
		final String activationToken = UUID.randomUUID().toString();
		boolean active;
		final Set<String> places = new HashSet<>();

		Account(String username, String password, String emailAddress) {
			this.username = username;
			this.password = password;
			this.emailAddress = emailAddress;
		}
	}

	final Map<String, Account> accounts = new HashMap<>();
	final HttpServer server;

	public BackEnd(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v1/SignUp.json", exchange -> answer(exchange, signUp(request(exchange))));
		server.createContext("/api/v1/SignUpActivation.json", exchange -> answer(exchange, activate(request(exchange))));
		server.createContext("/client.do", this::createPlace);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	JSONObject signUp(JSONObject data) {
		JSONObject info = data.getJSONObject("signUpInfo");
		String username = info.optString("username");
		String password = info.optString("credentials");
		String emailAddress = info.optString("emailAddress");
		if (username.isEmpty() || password.isEmpty() || emailAddress.isEmpty())
			return fail(1, "A username, a password and an email address are needed");
		if (accounts.containsKey(username))
			return fail(2, "The username " + username + " is already taken. Please choose another");

		Account account = new Account(username, password, emailAddress);
		accounts.put(username, account);
		return ok(new JSONObject().put("userActivation", new JSONObject().put("activationToken", account.activationToken)));
	}

	JSONObject activate(JSONObject data) {
		JSONObject credentials = data.getJSONObject("credentials");
		Account account = accounts.get(credentials.optString("username"));
		if (account == null || !account.password.equals(credentials.optString("password"))
			|| !account.activationToken.equals(data.getJSONObject("activation").optString("activationToken")))
			return fail(3, "The account could not be activated: the credentials or the activation token are wrong");

		account.active = true;
		return ok(new JSONObject().put("user", new JSONObject().put("username", account.username).put("emailAddress", account.emailAddress)));
	}

	void createPlace(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}

		Account account = accounts.get(query.get("username"));
		String place = query.get("domainName");
		if (account == null || !account.active || !account.password.equals(query.get("password"))) {
			exchange.sendResponseHeaders(401, -1);
		} else if (!account.places.add(place)) {
			exchange.sendResponseHeaders(409, -1);
		} else {
			Properties bootstrap = new Properties();
			bootstrap.setProperty("username", account.username);
			bootstrap.setProperty("domainName", place);
			bootstrap.setProperty("platform", query.get("platform"));
			bootstrap.setProperty("domainId", UUID.randomUUID().toString());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamCoder.writeProperties(bos, bootstrap, "place " + place);
			send(exchange, bos.toByteArray());
		}
		exchange.close();
	}

	static JSONObject request(HttpExchange exchange) throws IOException {
		return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
	}

	static JSONObject ok(JSONObject data) {
		return new JSONObject().put("status", "OK").put("data", data);
	}

	static JSONObject fail(int errorCode, String errorMessage) {
		return new JSONObject().put("status", "FAIL").put("data", new JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage));
	}

	static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
		exchange.close();
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	public static void main(String[] args) throws IOException {
		BackEnd backEnd = new BackEnd(Integer.parseInt(args[0]));
		System.out.println("back-end stand-in listening on http://127.0.0.1:" + backEnd.getPort());
	}
}
