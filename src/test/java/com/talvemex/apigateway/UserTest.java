/*
 * Tests admin-user creation, which the gateway saves both in the admin backend and as a Keycloak
 * user. createUser builds a request with one mail and, optionally, one phone, and posts it with a
 * fresh admin token each time. Success is shown by the new user logging in; rollback is shown by a
 * failed create leaving the username free for a retry.
 */
package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class UserTest extends GatewayTest {

	JsonNode createUser(String userName, boolean withPhones) {
		// A mutable copy, so that the phone list can be added; Map.of alone would reject put.
		Map<String, Object> user = new HashMap<>(Map.of("userName", userName, "passwordAdmin", "Clave123",
				"nombreAdmin", "Juan", "primerApellidoAdmin", "Perez", "segundoApellidoAdmin", "Lopez",
				"numeroEmpleadoAdmin", "E-100", "root", 1,
				"adminCorreoDTOList", List.of(Map.of("correoAdmin", userName + "@example.mx"))));
		if (withPhones) {
			user.put("adminTelefonoDTOList", List.of(Map.of("telefonoAdmin", "5512345678", "tipoTelefonoId", 1)));
		}
		return call(HttpMethod.POST, "/auth/user/create", adminAuthorization(), user);
	}

	@Test
	void createUserSavesItInTheBackendAndInKeycloak() {
		JsonNode answer = createUser("jperez", true);
		assertThat(answer.get("estatus").asInt()).isEqualTo(200);
		assertThat(answer.at("/informacion/usuarioAdmin/usuarioAdminId").isInt()).isTrue();
		// Logging in with Clave123 succeeds only if the Keycloak copy of the user was given that
		// password.
		assertThat(login(null, "jperez", "Clave123").get("estatus").asInt()).isEqualTo(200);
	}

	@Test
	void aSavedUserNameAnswers403() {
		// The second create with mruiz is refused with estatus 403 and a mensaje naming the user.
		createUser("mruiz", true);
		JsonNode again = createUser("mruiz", true);
		assertThat(again.get("estatus").asInt()).isEqualTo(403);
		assertThat(again.get("mensaje").asText()).contains("mruiz");
	}

	@Test
	void aFailureAfterKeycloakAnswers409AndDeletesBothUsers() {
		// Without phones the create answers 409. The failed login and the successful retry with
		// phones show that neither the Keycloak user nor the backend user was left behind.
		assertThat(createUser("lgarcia", false).get("estatus").asInt()).isEqualTo(409);
		assertThat(login(null, "lgarcia", "Clave123").get("estatus").asInt()).isEqualTo(409);
		assertThat(createUser("lgarcia", true).get("estatus").asInt()).isEqualTo(200);
	}
}
