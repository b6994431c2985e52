/*
 * Carries a token request's client id, username, password, grant type and refresh token; Lombok
 * @Data generates its accessors.
 */
package com.talvemex.apigateway.dto;

import lombok.Data;

@Data
public class ReqLogin {
    private String clientId;
    private String username;
    private String password;
    private String grant_type;
    private String refresh_token;
}
