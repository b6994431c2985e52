/*
 * Fronts the Keycloak token endpoint and user admin API for three kinds of caller, told apart by
 * the clientId of the ReqLogin. A null clientId means the application client, the fixed
 * administrative id authenticates with its own secret, and any other id is sent as a public client
 * without a secret. register first obtains a service token with a client_credentials grant and
 * then creates the user with that token. login and refresh post a password or refresh_token grant
 * and return the resulting Token. Every failure, including error statuses that RestTemplate raises
 * as exceptions, is answered with 409 and the message.
 */
package com.talvemex.apigateway.service.impl;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.Token;
import com.talvemex.apigateway.keycloak.CredentialRepresentation;
import com.talvemex.apigateway.keycloak.UserRepresentation;
import com.talvemex.apigateway.service.LoginService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class LoginServiceImpl implements LoginService {
    private final static Logger logger = LoggerFactory.getLogger(LoginServiceImpl.class);

    /**
     * Admin API base, used only by register; "users" is appended directly, so the value needs a
     * trailing slash.
     */
    @Value(value = "${keycloak.url}")
    String urlKeycloak;

    @Value(value = "${keycloak.tokenUrl}")
    String urlToken;

    /**
     * Secret of the administrative client id.
     */
    @Value(value = "${keycloak.clientSecret}")
    String ClientSecret;

    /**
     * Secret of the application client, used when clientId is null.
     */
    @Value(value = "${keycloak.clientSecretApp}")
    String ClientSecretApp;

    @Override
    public RespuestaGenerica register(ReqLogin request) {
        String urlK = urlKeycloak + "users";
        Token token = null;
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        Map<String, Object> result = new HashMap<>();
        try {
            // Token of the administrative client, which creates the user
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // The service token comes from the administrative client's own credentials, not from
            // the user being registered.
            headers.setBasicAuth("abcdefgh-12345678", ClientSecret);
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            map.add("grant_type", "client_credentials");
            token = restTemplate.postForObject(urlToken, new HttpEntity<>(map, headers), Token.class);
            CredentialRepresentation credential = new CredentialRepresentation();
            credential.setType("password");
            credential.setValue(request.getPassword());
            // Non-temporary, so Keycloak does not require the user to change this password at
            // first login.
            credential.setTemporary(false);
            UserRepresentation userRep = new UserRepresentation();
            userRep.setUsername(request.getUsername());
            userRep.setEnabled(true);
            userRep.setCredentials(Arrays.asList(credential));
            HttpHeaders headersKeycloak = new HttpHeaders();
            headersKeycloak.setBearerAuth(token.getAccess_token());
            // The reply is discarded. An existing username makes Keycloak answer with an error
            // status, which RestTemplate throws and which ends as 409.
            restTemplate.postForEntity(urlK, new HttpEntity<>(userRep, headersKeycloak), UserRepresentation.class);
            // Only the username is echoed back, under the key "register"; the password never
            // enters the result.
            result.put("register", request.getUsername());
            logger.info("Keycloak, user registered successfully!");
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            return new RespuestaGenerica(409, "Error: " + e.getMessage());
        }
        return new RespuestaGenerica(200, "OK", result);
    }

    @Override
    public RespuestaGenerica login(ReqLogin request) {
        Token response = null;
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        Map<String, Object> result = new HashMap<>();
        try {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            // The null check must come first, because calling equals on a null clientId would
            // throw.
            if (request.getClientId() == null) {
                logger.info("Keycloak, validating application user...");
                // The application and administrative clients authenticate with HTTP Basic; the
                // operating branch instead names the client in the form body with no secret.
                headers.setBasicAuth("APP_CLIENT_ID", ClientSecretApp);
            } else if (request.getClientId().equals("abcdefgh-12345678")) {
                logger.info("Keycloak, validating administrative user...");
                headers.setBasicAuth("abcdefgh-12345678", ClientSecret);
            } else {
                logger.info("Keycloak, validating operating user...");
                map.add("client_id", request.getClientId());
            }
            map.add("username", request.getUsername());
            map.add("password", request.getPassword());
            // Only the password grant is passed on, so a client secret added above issues tokens
            // only for the user's own credentials.
            if (!"password".equals(request.getGrant_type())) {
                // For example, grant_type "client_credentials" stops here before any request and
                // returns 409 "Error: unsupported grant_type client_credentials"; a missing value
                // gives "... null".
                throw new IllegalArgumentException("unsupported grant_type " + request.getGrant_type());
            }
            map.add("grant_type", request.getGrant_type());
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
            // Wrong credentials come back as an error status, which is thrown and answered as 409;
            // on success the Token goes under "login".
            response = restTemplate.postForObject(urlToken, entity, Token.class);
            result.put("login", response);
            logger.info("Keycloak, user logged in successfully!");
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            return new RespuestaGenerica(409, "Error: " + e.getMessage());
        }
        return new RespuestaGenerica(200, "OK", result);
    }

    @Override
    public RespuestaGenerica refresh(ReqLogin request) {
        Token response = null;
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        Map<String, Object> result = new HashMap<>();
        try {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            // Same three-way split as login, but here the client id and secret go in the form body
            // rather than in a Basic header.
            if (request.getClientId() == null) {
                logger.info("Keycloak, validating application user...");
                map.add("client_id", "APP_CLIENT_ID");
                map.add("client_secret", ClientSecretApp);
            } else if (request.getClientId().equals("abcdefgh-12345678")) {
                logger.info("Keycloak, validating administrative user...");
                map.add("client_id", request.getClientId());
                map.add("client_secret", ClientSecret);
            } else{
                logger.info("Keycloak, validating operating user...");
                map.add("client_id", request.getClientId());
            }
            // Only refresh_token is passed on, so a client secret added above issues tokens only
            // for a refresh token.
            if (!"refresh_token".equals(request.getGrant_type())) {
                // Any other grant_type, including null, fails before the token endpoint is called.
                throw new IllegalArgumentException("unsupported grant_type " + request.getGrant_type());
            }
            map.add("grant_type", request.getGrant_type());
            // The refresh token is forwarded as given; the endpoint checks it against the client
            // named above.
            map.add("refresh_token", request.getRefresh_token());
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
            response = restTemplate.postForObject(urlToken, entity, Token.class);
            // Result key is "refresh", matching AppServiceImpl.refreshToken.
            result.put("refresh", response);
            logger.info("Keycloak, token refreshed successfully!");
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            return new RespuestaGenerica(409, "Error: " + e.getMessage());
        }
        return new RespuestaGenerica(200, "OK", result);
    }
}
