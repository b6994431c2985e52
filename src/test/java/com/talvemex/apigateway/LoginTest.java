package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.nimbusds.jwt.SignedJWT;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class LoginTest extends GatewayTest {

	/**
	 * Parses the access token without checking its signature and returns azp; a failed login has
	 * no token, so the parse throws and the test fails.
	 */
	static String azp(JsonNode answer) throws Exception {
		return SignedJWT.parse(answer.at("/informacion/login/access_token").asText()).getJWTClaimsSet().getStringClaim("azp");
	}

	@Test
	void loginChoosesTheClientByClientId() throws Exception {
		// No clientId gives a token for APP_CLIENT_ID, ADMIN_CLIENT gives its own, and a client
		// just created through /auth/client/create also logs the admin user in for itself.
		assertThat(azp(login(null, "admin", "admin"))).isEqualTo("APP_CLIENT_ID");
		assertThat(azp(login(ADMIN_CLIENT, "admin", "admin"))).isEqualTo(ADMIN_CLIENT);
		String publicClient = call(HttpMethod.POST, "/auth/client/create", adminAuthorization(),
				Map.of("nombreCorto", "HLOGIN", "nombre", "Hospital login")).at("/informacion/hospital/clientId").asText();
		assertThat(azp(login(publicClient, "admin", "admin"))).isEqualTo(publicClient);
	}

	@Test
	void wrongPasswordAnswers409() {
		JsonNode answer = login(null, "admin", "wrong");
		assertThat(answer.get("estatus").asInt()).isEqualTo(409);
		assertThat(answer.get("mensaje").asText()).contains("401");
	}

	@Test
	void loginAndRefreshGiveNoTokenForTheClientCredentialsGrant() {
		// Even for the confidential ADMIN_CLIENT, both login and refresh answer 409 for the
		// client_credentials grant, so neither endpoint hands out a service-account token.
		Map<String, String> clientGrant = Map.of("grant_type", "client_credentials", "clientId", ADMIN_CLIENT);
		assertThat(call(HttpMethod.POST, "/auth/api/login", null, clientGrant).get("estatus").asInt()).isEqualTo(409);
		assertThat(call(HttpMethod.POST, "/auth/api/refresh", null, clientGrant).get("estatus").asInt()).isEqualTo(409);
	}

	@Test
	void refreshTakesARefreshTokenOfTheSameClientOnly() {
		String refreshToken = login(ADMIN_CLIENT, "admin", "admin").at("/informacion/login/refresh_token").asText();
		JsonNode refreshed = call(HttpMethod.POST, "/auth/api/refresh", null,
				Map.of("grant_type", "refresh_token", "refresh_token", refreshToken, "clientId", ADMIN_CLIENT));
		assertThat(refreshed.at("/informacion/refresh/access_token").asText()).isNotEmpty();
		JsonNode otherClient = call(HttpMethod.POST, "/auth/api/refresh", null,
				Map.of("grant_type", "refresh_token", "refresh_token", refreshToken));
		assertThat(otherClient.get("estatus").asInt()).isEqualTo(409);
	}

	@Test
	void appRefreshGivesNewTokensAndAnswers500ForABadRefreshToken() {
		// /auth/app/refresh takes only the refresh token, which here comes from a login without
		// clientId. An unknown token answers estatus 500, unlike the 409 refusals of
		// /auth/api/refresh.
		String refreshToken = login(null, "admin", "admin").at("/informacion/login/refresh_token").asText();
		JsonNode refreshed = call(HttpMethod.POST, "/auth/app/refresh", null, Map.of("refresh_token", refreshToken));
		assertThat(refreshed.get("estatus").asInt()).isEqualTo(200);
		assertThat(refreshed.at("/informacion/refresh/access_token").asText()).isNotEmpty();
		JsonNode bad = call(HttpMethod.POST, "/auth/app/refresh", null, Map.of("refresh_token", "not-issued"));
		assertThat(bad.get("estatus").asInt()).isEqualTo(500);
	}

	@Test
	void registerCreatesAUserThatCanLogInAndTheSameUsernameAgainAnswers409() {
		Map<String, String> ana = Map.of("username", "ana", "password", "s3cret");
		JsonNode registered = call(HttpMethod.POST, "/auth/api/register", null, ana);
		assertThat(registered.get("estatus").asInt()).isEqualTo(200);
		assertThat(registered.at("/informacion/register").asText()).isEqualTo("ana");
		assertThat(login(null, "ana", "s3cret").at("/informacion/login/access_token").asText()).isNotEmpty();
		assertThat(call(HttpMethod.POST, "/auth/api/register", null, ana).get("estatus").asInt()).isEqualTo(409);
	}
}
