/*
 * Keycloak-style client with its ids, name and flow flags; the Boolean fields stay null when
 * unset, unlike primitive false.
 */
package com.talvemex.apigateway.keycloak;

import lombok.Data;

@Data
public class ClientRepresentation {
    protected String id;
    protected String clientId;
    protected String name;
    protected Boolean publicClient;
    protected Boolean standardFlowEnabled;
    protected Boolean directAccessGrantsEnabled;
}
