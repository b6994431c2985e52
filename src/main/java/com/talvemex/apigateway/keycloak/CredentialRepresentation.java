/*
 * Keycloak-style credential: a type, a value and a temporary flag, as a Lombok bean.
 */
package com.talvemex.apigateway.keycloak;

import lombok.Data;

@Data
public class CredentialRepresentation {
    protected String type;
    protected String value;
    protected Boolean temporary;
}
