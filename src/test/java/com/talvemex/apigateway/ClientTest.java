package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.doReturn;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvemex.apigateway.service.UtilsService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

class ClientTest extends GatewayTest {

	/** Fixes the generated client id, so the test can look the client up. */
	@MockitoSpyBean
	UtilsService utilsService;

	JsonNode create(String authorization, String clientId, String nombreCorto) {
		// doReturn(...).when(spy) stubs without calling the real generateRandomId, and the value
		// stays until it is stubbed again, so each create sets it just before posting.
		doReturn(clientId).when(utilsService).generateRandomId();
		return call(HttpMethod.POST, "/auth/client/create", authorization,
				Map.of("nombreCorto", nombreCorto, "nombre", "Hospital " + nombreCorto, "lada", "55"));
	}

	int estatus(HttpMethod method, String uri, String authorization) {
		// Reads the estatus field of the RespuestaGenerica; call already asserts HTTP 200, so
		// refusals show up only here.
		return call(method, uri, authorization, null).get("estatus").asInt();
	}

	@Test
	void createMakesAClientWithRoleAdminAndSavesTheHospital() {
		String admin = adminAuthorization();
		JsonNode hospital = create(admin, "hospital-create", "HGM").at("/informacion/hospital");
		JsonNode roles = call(HttpMethod.GET, "/auth/role/obtain/hospital-create", admin, null).at("/informacion/roles");
		assertThat(roles).hasSize(1);
		assertThat(roles.get(0).get("name").asText()).isEqualTo("admin");
		assertThat(hospital.get("clientId").asText()).isEqualTo("hospital-create");
		assertThat(hospital.get("roleId").asText()).isEqualTo(roles.get(0).get("id").asText());
		assertThat(hospital.get("hospitalId").isInt()).isTrue();
	}

	@Test
	void aSavedNombreCortoAnswers409AndDeletesTheNewClient() {
		String admin = adminAuthorization();
		create(admin, "hospital-first", "HGZ");
		JsonNode again = create(admin, "hospital-again", "HGZ");
		assertThat(again.get("estatus").asInt()).isEqualTo(409);
		assertThat(again.get("mensaje").asText()).contains("HGZ");
		assertThat(estatus(HttpMethod.GET, "/auth/role/obtain/hospital-again", admin)).isEqualTo(409);
	}

	@Test
	void createWithoutAValidTokenAnswers409() {
		// invalido has no Bearer prefix and is no token; the create still comes back as HTTP 200,
		// with estatus 409 in the body.
		assertThat(create("invalido", "hospital-no-token", "HGN").get("estatus").asInt()).isEqualTo(409);
	}

	@Test
	void deleteRemovesTheClientAndAnUnknownIdAnswers409() {
		String admin = adminAuthorization();
		create(admin, "hospital-delete", "HGD");
		// The first delete answers 200; the same id again answers 409 because the client no longer
		// exists.
		assertThat(estatus(HttpMethod.DELETE, "/auth/client/delete/hospital-delete", admin)).isEqualTo(200);
		assertThat(estatus(HttpMethod.DELETE, "/auth/client/delete/hospital-delete", admin)).isEqualTo(409);
	}
}
