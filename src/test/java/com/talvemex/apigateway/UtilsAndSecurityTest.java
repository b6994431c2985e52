package com.talvemex.apigateway;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UtilsAndSecurityTest {

	@Autowired
	WebTestClient client;

	@Test
	void generateRandomIdAnswersTwoGroupsOfEight() {
		client.get().uri("/auth/utils/generateRandomId").exchange()
				.expectStatus().isOk()
				.expectBody(String.class).value(id -> assertThat(id).matches("[a-zA-Z0-9]{8}-[a-zA-Z0-9]{8}"));
	}

	@Test
	void pathOutsideAuthNeedsAToken() {
		client.get().uri("/anything").exchange().expectStatus().isUnauthorized();
	}
}
