/*
 * Contract for producing a fresh random String identifier, which ClientServiceImpl uses as a new
 * client's id.
 */
package com.talvemex.apigateway.service;

public interface UtilsService {
    String generateRandomId();
}
