/*
 * Checks the id generator endpoint and which requests the gateway's security lets through: /auth
 * paths need no token, and other paths need a validly signed one.
 */
package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class UtilsAndSecurityTest extends GatewayTest {

	@Test
	void generateRandomIdAnswersTwoGroupsOfEight() {
		// No authorization header is sent, so /auth/utils is reachable without a token. The id is
		// eight letters or digits, a hyphen, then eight more.
		client.get().uri("/auth/utils/generateRandomId").exchange()
				.expectStatus().isOk()
				.expectBody(String.class).value(id -> assertThat(id).matches("[a-zA-Z0-9]{8}-[a-zA-Z0-9]{8}"));
	}

	@Test
	void pathOutsideAuthNeedsAToken() {
		client.get().uri("/anything").exchange().expectStatus().isUnauthorized();
	}

	@Test
	void tokenOfALoginPassesSecurityAndAnAlteredOneDoesNot() {
		String token = login(null, "admin", "admin").at("/informacion/login/access_token").asText();
		// A 404 rather than 401 shows that the login's token got past security.
		client.get().uri("/api-operativo/x").header("Authorization", "Bearer " + token).exchange().expectStatus().isNotFound();
		// Replacing the last four signature characters with four different ones breaks
		// verification, so the answer is 401.
		String altered = token.substring(0, token.length() - 4) + (token.endsWith("AAAA") ? "BBBB" : "AAAA");
		client.get().uri("/api-operativo/x").header("Authorization", "Bearer " + altered).exchange().expectStatus().isUnauthorized();
	}
}
