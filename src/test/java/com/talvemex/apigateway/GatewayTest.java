package com.talvemex.apigateway;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

import stubs.AdminBackendStub;
import stubs.KeycloakStub;

/**
 * Runs the gateway against the Keycloak and admin-backend stand-ins, started in-process on free
 * ports.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class GatewayTest {

	/**
	 * Must match the second confidential client that KeycloakStub creates at start; its secret is
	 * ADMIN_SECRET.
	 */
	static final String ADMIN_CLIENT = "abcdefgh-12345678";
	static final String APP_SECRET = "app-secret";
	static final String ADMIN_SECRET = "admin-secret";
	static final String KEYCLOAK = "http://localhost:" + start(() -> new KeycloakStub(APP_SECRET, ADMIN_SECRET).start(0));
	static final String BACKEND = "http://localhost:" + start(() -> new AdminBackendStub().start(0)) + "/";

	/**
	 * Rethrows the checked exception as IllegalStateException so that a start can run inside a
	 * static field initializer; a failure there stops the class from loading.
	 */
	static int start(Callable<Integer> starter) {
		try {
			return starter.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void standIns(DynamicPropertyRegistry registry) {
		registry.add("keycloak.url", () -> KEYCLOAK + "/admin/realms/hts-system/");
		registry.add("keycloak.tokenUrl", () -> KEYCLOAK + "/realms/hts-system/protocol/openid-connect/token");
		registry.add("spring.security.oauth2.resourceserver.jwt.jwk-set-uri", () -> KEYCLOAK + "/realms/hts-system/protocol/openid-connect/certs");
		registry.add("back-admin.url", () -> BACKEND);
		registry.add("keycloak.clientSecretApp", () -> APP_SECRET);
		registry.add("keycloak.clientSecret", () -> ADMIN_SECRET);
	}

	@Autowired
	WebTestClient client;

	/** Calls the gateway and answers its RespuestaGenerica. */
	JsonNode call(HttpMethod method, String uri, String authorization, Object body) {
		WebTestClient.RequestBodySpec spec = client.method(method).uri(uri);
		if (authorization != null) {
			spec.header("authorization", authorization);
		}
		// A null body sends no body. Any HTTP status other than 200 fails the test here, so
		// refusals must be read from the estatus field of the returned JSON.
		return (body == null ? spec : spec.bodyValue(body)).exchange().expectStatus().isOk()
				.expectBody(JsonNode.class).returnResult().getResponseBody();
	}

	JsonNode login(String clientId, String username, String password) {
		// Copied into a HashMap because Map.of is immutable. Leaving clientId out lets the gateway
		// pick its default client, which LoginTest shows is APP_CLIENT_ID.
		Map<String, String> request = new HashMap<>(Map.of("username", username, "password", password, "grant_type", "password"));
		if (clientId != null) {
			request.put("clientId", clientId);
		}
		return call(HttpMethod.POST, "/auth/api/login", null, request);
	}

	/** The authorization header of the administrator logged in through the administrative client. */
	String adminAuthorization() {
		// If the login fails, the JSON pointer finds nothing and asText gives an empty string,
		// which leaves only the Bearer prefix.
		return "Bearer " + login(ADMIN_CLIENT, "admin", "admin").at("/informacion/login/access_token").asText();
	}
}
