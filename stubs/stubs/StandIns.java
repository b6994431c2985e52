/*
 * Stand-in launcher, not production code: starts the gateway with its settings, then the Keycloak
 * stand-in on the port of keycloak.tokenUrl, with the client secrets of those settings, and the
 * admin-backend stand-in on the port of back-admin.url.
 * Run with: mvn -B spring-boot:test-run -Dspring-boot.run.main-class=stubs.StandIns
 */
package stubs;

import com.talvemex.apigateway.ApiGatewayApplication;

import java.net.URI;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.Environment;

public class StandIns {

	public static void main(String[] args) throws Exception {
		Environment settings = SpringApplication.run(ApiGatewayApplication.class, args).getEnvironment();
		new KeycloakStub(settings.getProperty("keycloak.clientSecretApp"), settings.getProperty("keycloak.clientSecret"))
				.start(URI.create(settings.getProperty("keycloak.tokenUrl")).getPort());
		new AdminBackendStub().start(URI.create(settings.getProperty("back-admin.url")).getPort());
	}
}
