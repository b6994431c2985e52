/*
 * Renews tokens for the fixed application client by posting a refresh_token grant to the
 * configured token endpoint. The client id and its secret travel in the form body rather than in a
 * Basic header. The decoded Token is returned under the key "refresh" with status 200. Any
 * failure, including an error status from the endpoint, which RestTemplate raises as an exception,
 * yields 500 with the exception message.
 */
package com.talvemex.apigateway.service.impl;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.Token;
import com.talvemex.apigateway.service.AppService;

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
public class AppServiceImpl implements AppService {
    private final static Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * Token endpoint that LoginServiceImpl also reads; it is posted to exactly as configured.
     */
    @Value(value = "${keycloak.tokenUrl}")
    String urlToken;

    /**
     * Secret paired with the fixed application client id in the form body.
     */
    @Value(value = "${keycloak.clientSecretApp}")
    String ClientSecretApp;

    @Override
    public RespuestaGenerica refreshToken(ReqLogin request) {
        Token response = null;
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        Map<String, Object> result = new HashMap<>();
        try {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            map.add("client_id", "APP_CLIENT_ID");
            map.add("client_secret", ClientSecretApp);
            map.add("grant_type", "refresh_token");
            map.add("refresh_token", request.getRefresh_token());
            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
            response = restTemplate.postForObject(urlToken, entity, Token.class);
            result.put("refresh", response);
            logger.info("Keycloak, token hts app update successfully!");
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            // Unlike LoginServiceImpl.refresh, which answers 409 for the same kind of failure,
            // this method reports 500.
            return new RespuestaGenerica(500, "Error: " + e.getMessage());
        }
        return new RespuestaGenerica(200, "OK", result);
    }
}
