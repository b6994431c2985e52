package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class RoleTest extends GatewayTest {

	JsonNode createRole(String authorization, String clientId, String name) {
		return call(HttpMethod.POST, "/auth/role/create", authorization, Map.of("clientId", clientId, "name", name,
				"description", "Rol " + name, "composite", false, "clientRole", true, "containerId", clientId));
	}

	@Test
	void createRoleAnswers200AndTheSameNameAgain409() {
		String admin = adminAuthorization();
		// Role names are unique within a client: the first auditor answers 200 and the second 409.
		assertThat(createRole(admin, "APP_CLIENT_ID", "auditor").get("estatus").asInt()).isEqualTo(200);
		assertThat(createRole(admin, "APP_CLIENT_ID", "auditor").get("estatus").asInt()).isEqualTo(409);
	}

	@Test
	void obtainListsTheRolesAndAnUnknownClientAnswers409() {
		String admin = adminAuthorization();
		createRole(admin, ADMIN_CLIENT, "supervisor");
		// The list for ADMIN_CLIENT includes the supervisor role just created; a client id that no
		// client has answers 409.
		JsonNode roles = call(HttpMethod.GET, "/auth/role/obtain/" + ADMIN_CLIENT, admin, null).at("/informacion/roles");
		assertThat(roles.findValuesAsText("name")).contains("supervisor");
		assertThat(call(HttpMethod.GET, "/auth/role/obtain/unknown", admin, null).get("estatus").asInt()).isEqualTo(409);
	}
}
