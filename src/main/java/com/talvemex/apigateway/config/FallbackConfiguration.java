/*
 * Empty Spring configuration class that registers no beans or settings.
 */
package com.talvemex.apigateway.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FallbackConfiguration {
}
