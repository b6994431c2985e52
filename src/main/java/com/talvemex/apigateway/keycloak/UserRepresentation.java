/*
 * Keycloak-style user with profile fields, multi-valued attributes and a list of credentials, as a
 * Lombok bean; the timestamp and flags are wrapper types, so each stays null when unset.
 */
package com.talvemex.apigateway.keycloak;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class UserRepresentation {
    protected Long createdTimestamp;
    protected Boolean enabled;
    protected Boolean emailVerified;
    protected String username;
    protected String email;
    protected String firstName;
    protected String lastName;
    protected Map<String, List<String>> attributes;
    protected List<CredentialRepresentation> credentials;
}
