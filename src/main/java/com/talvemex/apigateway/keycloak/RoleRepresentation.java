/*
 * Keycloak-style role with id, name, description, and composite and client-role flags; Lombok
 * generates the accessors.
 */
package com.talvemex.apigateway.keycloak;

import lombok.Data;

@Data
public class RoleRepresentation {
    protected String id;
    protected String name;
    protected String description;
    protected Boolean composite;
    protected Boolean clientRole;
    protected String containerId;
}
