/*
 * Lombok-generated data holder pairing a Keycloak user id and username with an admin user id.
 */
package com.talvemex.apigateway.keycloak;

import lombok.Data;

@Data
public class AdminUsuarioKeycloakDTO {
    protected String usuarioKeycloakId;
    protected String username;
    protected Integer usuarioAdminId;
}
