/*
 * Starts the gateway by handing this class and the command-line arguments to Spring Boot, which
 * auto-configures and scans this package.
 */
package com.talvemex.apigateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApiGatewayApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApiGatewayApplication.class, args);
	}
}
