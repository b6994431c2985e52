/*
 * Stand-in support, not production code: the small HTTP server (JDK com.sun.net.httpserver, JSON by
 * Jackson) that the Keycloak and admin-backend stand-ins of this folder run on.
 */
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StubServer {

	protected final ObjectMapper json = new ObjectMapper();
	private HttpServer server;

	/** Starts listening on the port (0 takes a free one) and answers the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
		return port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A form-encoded body or a raw query string as a map; null gives an empty map. */
	protected static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	protected Map<String, Object> readMap(String body) throws IOException {
		return json.readValue(body, new TypeReference<Map<String, Object>>() {});
	}

	protected record Reply(int status, Object body) {
	}

	/** The answer to one request; body is the request body as text. */
	protected abstract Reply answer(HttpExchange exchange, String body) throws Exception;

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = answer(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply = new Reply(500, Map.of("error", String.valueOf(e)));
		}
		byte[] out = reply.body() == null ? new byte[0] : json.writeValueAsBytes(reply.body());
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}
}
