/*
 * Lombok data bean holding a single id string, with generated accessors.
 */
package com.talvemex.apigateway.keycloak;

import lombok.Data;

@Data
public class FiltroUserDTO {
    protected String id;
}
