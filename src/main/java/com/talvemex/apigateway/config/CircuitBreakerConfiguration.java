/*
 * Sets the default Resilience4j settings that the reactive circuit breaker factory applies to each
 * breaker id that has no configuration of its own.
 */
package com.talvemex.apigateway.config;

import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.timelimiter.TimeLimiterConfig;

import java.time.Duration;

import org.springframework.cloud.circuitbreaker.resilience4j.ReactiveResilience4JCircuitBreakerFactory;
import org.springframework.cloud.circuitbreaker.resilience4j.Resilience4JConfigBuilder;
import org.springframework.cloud.client.circuitbreaker.Customizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CircuitBreakerConfiguration {

    /**
     * Upper bound on one protected call: a call still running after 5 seconds is cut off by the
     * time limiter and counts as failed.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    @Bean
    public Customizer<ReactiveResilience4JCircuitBreakerFactory> defaultCustomizer() {
        // With a 20-call window and a 50% threshold, 10 failures among the last 20 calls open the
        // breaker. It then rejects calls for 30 seconds, and afterwards lets 5 trial calls through
        // to decide whether to close again.
        return factory -> factory.configureDefault(id -> new Resilience4JConfigBuilder(id)
                .circuitBreakerConfig(CircuitBreakerConfig.custom()
                        .slidingWindowSize(20)
                        .permittedNumberOfCallsInHalfOpenState(5)
                        .failureRateThreshold(50.0f)
                        .waitDurationInOpenState(Duration.ofSeconds(30))
                        .build())
                .timeLimiterConfig(TimeLimiterConfig.custom()
                        .timeoutDuration(TIMEOUT)
                        .build())
                .build());
    }
}
