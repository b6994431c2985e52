/*
 * Builds the reactive security filter chain for the gateway. A few paths are open, and every other
 * exchange needs a JWT bearer token checked by the OAuth2 resource server. CORS settings are built
 * for each request. Method-level security annotations (@PreAuthorize, @Secured, @RolesAllowed) are
 * also enabled for annotated beans.
 */
package com.talvemex.apigateway.config;

import java.util.Arrays;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.web.cors.CorsConfiguration;

@Configuration
@EnableWebFluxSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true, jsr250Enabled = true)
public class SecurityConfig {

    @Bean
    public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
        http
                .authorizeExchange((exchanges) -> exchanges
                        .pathMatchers("/actuator/**").permitAll()
                        .pathMatchers("/api-operativo/client/listar").permitAll()
                        .pathMatchers("/auth/**").permitAll()
                        .anyExchange().authenticated()).cors().configurationSource(exchange -> {
                            // A new CorsConfiguration is built for each exchange; it lists the
                            // headers a browser may send, including Authorization for the bearer
                            // token.
                            CorsConfiguration config = new CorsConfiguration();
                            config.setAllowedHeaders(Arrays.asList("Origin", "Accept", "X-Requested-With",
                                    "Content-Type", "Access-Control-Request-Method", "Access-Control-Request-Headers",
                                    "Authorization"));
                            config.setExposedHeaders(Arrays.asList("Access-Control-Allow-Origin",
                                    "Access-Control-Allow-Credentials"));
                            // Any origin is accepted, both as an exact value here and as a pattern
                            // below.
                            config.addAllowedOrigin("*");
                            config.setAllowedMethods(Arrays.asList("GET", "POST", "OPTIONS", "PUT", "PATCH", "DELETE"));
                            config.addAllowedOriginPattern("*");
                            return config;
                        }).and().oauth2ResourceServer((oauth2) -> oauth2.jwt(Customizer.withDefaults()));

        // With CSRF turned off, state-changing requests such as POST and DELETE need no CSRF
        // token.
        http.csrf().disable();
        return http.build();
    }
}
