/*
 * Stand-in for Keycloak, for tests and local runs; it is not Keycloak. In memory, realm hts-system
 * only, and only what the gateway calls: the token endpoint (password, refresh_token and
 * client_credentials grants), the JWKS of the RS256 key it signs access tokens with (made at
 * start), and the admin REST calls on clients, client roles and users, each of which needs an
 * unexpired access token of its own. At start it holds the confidential clients APP_CLIENT_ID and
 * abcdefgh-12345678 with the secrets it is given, and the user admin with password admin.
 */
package stubs;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class KeycloakStub extends StubServer {

	static final String REALM = "/realms/hts-system";
	static final String ADMIN = "/admin/realms/hts-system/";
	static final long ACCESS_SECONDS = 300;
	static final long REFRESH_SECONDS = 1800;

	private final RSAKey key;
	/** Clients by id; a confidential client holds its "secret". */
	private final Map<String, Map<String, Object>> clients = new HashMap<>();
	/** Roles by client id. */
	private final Map<String, List<Map<String, Object>>> roles = new HashMap<>();
	/** Users by id, with their credentials. */
	private final Map<String, Map<String, Object>> users = new HashMap<>();
	private final Map<String, Grant> refreshTokens = new HashMap<>();

	private record Grant(String clientId, String subject, long expiry) {
	}

	public KeycloakStub(String appSecret, String adminSecret) throws Exception {
		key = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
		for (String[] client : new String[][] { { "APP_CLIENT_ID", appSecret }, { "abcdefgh-12345678", adminSecret } }) {
			clients.put(client[0], new HashMap<>(Map.of("id", client[0], "clientId", client[0], "secret", client[1])));
			roles.put(client[0], new ArrayList<>());
		}
		String adminId = UUID.randomUUID().toString();
		users.put(adminId, new HashMap<>(Map.of("id", adminId, "username", "admin", "enabled", true,
				"credentials", List.of(Map.of("type", "password", "value", "admin")))));
	}

	@Override
	protected Reply answer(HttpExchange exchange, String body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (path.equals(REALM + "/protocol/openid-connect/token") && method.equals("POST")) {
			return token(exchange.getRequestHeaders().getFirst("Authorization"), form(body));
		}
		if (path.equals(REALM + "/protocol/openid-connect/certs")) {
			return new Reply(200, new JWKSet(key.toPublicJWK()).toJSONObject());
		}
		if (path.startsWith(ADMIN)) {
			// Accepts any unexpired token signed with its own key; Keycloak also requires the
			// caller to hold realm-management roles for admin calls.
			if (!ownAccessToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
				return new Reply(401, Map.of("error", "HTTP 401 Unauthorized"));
			}
			return admin(method, path.substring(ADMIN.length()).split("/"), form(exchange.getRequestURI().getRawQuery()), body);
		}
		return new Reply(404, null);
	}

	private Reply token(String authorization, Map<String, String> form) throws Exception {
		String clientId = form.get("client_id");
		String secret = form.get("client_secret");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			clientId = pair[0];
			secret = pair.length > 1 ? pair[1] : null;
		}
		Map<String, Object> client = find(clients, "clientId", clientId);
		boolean publicClient = client != null && Boolean.TRUE.equals(client.get("publicClient"));
		if (client == null || !publicClient && !Objects.equals(client.get("secret"), secret)) {
			return new Reply(401, Map.of("error", "invalid_client"));
		}
		switch (String.valueOf(form.get("grant_type"))) {
		// Ignores directAccessGrantsEnabled, whereas Keycloak refuses the password grant to a
		// client that has it turned off.
		case "password":
			Map<String, Object> user = find(users, "username", form.get("username"));
			if (user == null || form.get("password") == null || !form.get("password").equals(password(user))) {
				return new Reply(401, Map.of("error", "invalid_grant", "error_description", "Invalid user credentials"));
			}
			return tokens(clientId, (String) user.get("id"));
		case "refresh_token":
			Grant grant = refreshTokens.get(form.get("refresh_token"));
			if (grant == null || grant.expiry() < System.currentTimeMillis() || !grant.clientId().equals(clientId)) {
				return new Reply(400, Map.of("error", "invalid_grant", "error_description", "Invalid refresh token"));
			}
			return tokens(clientId, grant.subject());
		// Issues a service-account token to any confidential client; Keycloak does so only for
		// clients with service accounts enabled.
		case "client_credentials":
			if (publicClient) {
				return new Reply(400, Map.of("error", "unauthorized_client"));
			}
			return tokens(clientId, "service-account-" + clientId);
		default:
			return new Reply(400, Map.of("error", "unsupported_grant_type"));
		}
	}

	private Reply tokens(String clientId, String subject) throws Exception {
		long now = System.currentTimeMillis();
		// The access token carries only iss, sub, azp, iat and exp; Keycloak's tokens also hold
		// claims such as jti, typ and role lists.
		JWTClaimsSet claims = new JWTClaimsSet.Builder().issuer("http://localhost:" + port() + REALM).subject(subject)
				.claim("azp", clientId).issueTime(new Date(now)).expirationTime(new Date(now + ACCESS_SECONDS * 1000)).build();
		SignedJWT access = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
		access.sign(new RSASSASigner(key));
		// The refresh token is a random UUID looked up in memory, whereas Keycloak issues signed
		// JWT refresh tokens.
		String refresh = UUID.randomUUID().toString();
		refreshTokens.put(refresh, new Grant(clientId, subject, now + REFRESH_SECONDS * 1000));
		return new Reply(200, Map.of("access_token", access.serialize(), "expires_in", ACCESS_SECONDS,
				"refresh_expires_in", REFRESH_SECONDS, "refresh_token", refresh, "token_type", "Bearer", "scope", "profile email"));
	}

	private boolean ownAccessToken(String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return false;
		}
		try {
			SignedJWT jwt = SignedJWT.parse(authorization.substring("Bearer ".length()));
			return jwt.verify(new RSASSAVerifier(key.toRSAPublicKey())) && jwt.getJWTClaimsSet().getExpirationTime().after(new Date());
		} catch (Exception e) {
			return false;
		}
	}

	private Reply admin(String method, String[] path, Map<String, String> query, String body) throws Exception {
		String route = method + " " + path[0] + (path.length > 1 ? "/{id}" : "") + (path.length > 2 ? "/" + path[2] : "");
		String id = path.length > 1 ? path[1] : null;
		switch (route) {
		case "POST clients":
			Map<String, Object> client = readMap(body);
			if (find(clients, "clientId", client.get("clientId")) != null) {
				return new Reply(409, Map.of("errorMessage", "Client " + client.get("clientId") + " already exists"));
			}
			client.putIfAbsent("id", UUID.randomUUID().toString());
			clients.put((String) client.get("id"), client);
			roles.put((String) client.get("id"), new ArrayList<>());
			// Here, and for new users, 201 comes without a Location header, which Keycloak sets to
			// the new resource's URL.
			return new Reply(201, null);
		case "DELETE clients/{id}":
			roles.remove(id);
			return clients.remove(id) == null ? notFound() : new Reply(204, null);
		case "POST clients/{id}/roles":
			if (!roles.containsKey(id)) {
				return notFound();
			}
			Map<String, Object> role = readMap(body);
			if (roles.get(id).stream().anyMatch(r -> r.get("name").equals(role.get("name")))) {
				return new Reply(409, Map.of("errorMessage", "Role with name " + role.get("name") + " already exists"));
			}
			role.put("id", UUID.randomUUID().toString());
			role.put("clientRole", true);
			role.put("containerId", id);
			role.putIfAbsent("composite", false);
			roles.get(id).add(role);
			return new Reply(201, null);
		case "GET clients/{id}/roles":
			return roles.containsKey(id) ? new Reply(200, roles.get(id)) : notFound();
		case "POST users":
			Map<String, Object> user = readMap(body);
			if (find(users, "username", user.get("username")) != null) {
				return new Reply(409, Map.of("errorMessage", "User exists with same username"));
			}
			user.put("id", UUID.randomUUID().toString());
			users.put((String) user.get("id"), user);
			return new Reply(201, null);
		case "GET users":
			String[] attribute = query.getOrDefault("q", "").split(":", 2);
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> u : users.values()) {
				Object values = u.get("attributes") instanceof Map<?, ?> attributes ? attributes.get(attribute[0]) : null;
				if (query.get("q") == null || values instanceof List<?> list && attribute.length > 1 && list.contains(attribute[1])) {
					Map<String, Object> shown = new HashMap<>(u);
					shown.remove("credentials");
					found.add(shown);
				}
			}
			return new Reply(200, found);
		case "DELETE users/{id}":
			return users.remove(id) == null ? notFound() : new Reply(204, null);
		default:
			return notFound();
		}
	}

	private static Reply notFound() {
		return new Reply(404, Map.of("error", "Could not find resource"));
	}

	private static Map<String, Object> find(Map<String, Map<String, Object>> items, String field, Object value) {
		return items.values().stream().filter(item -> Objects.equals(item.get(field), value)).findFirst().orElse(null);
	}

	private static String password(Map<String, Object> user) {
		if (user.get("credentials") instanceof List<?> credentials) {
			for (Object credential : credentials) {
				if (credential instanceof Map<?, ?> c && "password".equals(c.get("type"))) {
					return (String) c.get("value");
				}
			}
		}
		return null;
	}
}
