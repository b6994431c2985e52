/*
 * Registers a patient as a Keycloak user, gated by a lookup in the operational backend.
 * createPaciente calls searchEmail, which asks the backend about the email and extracts an id from
 * its reply. Only when an id comes back does it post a new user whose username and email are both
 * the patient's correo. After a 201 it calls filtrarUsuario, which queries Keycloak users by the
 * correo attribute, and prints the first id it returns. searchEmail answers null on any failure;
 * filtrarUsuario answers null when its request fails.
 */
package com.talvemex.apigateway.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvemex.apigateway.dto.PacienteBackDTO;
import com.talvemex.apigateway.dto.PacienteDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.keycloak.FiltroUserDTO;
import com.talvemex.apigateway.keycloak.PacienteKeycloakDTO;
import com.talvemex.apigateway.service.PacienteService;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

@Service
public class PacienteServiceImpl implements PacienteService {
    private final static Logger logger = LoggerFactory.getLogger(PacienteServiceImpl.class);

    @Value(value = "${keycloak.url}")
    String urlKeycloak;

    /**
     * Base of the operational backend; the annotation holds no placeholder, so the literal itself
     * is injected.
     */
    @Value(value = "http://localhost:8080/api-operativo/")
    String urlBacOp;


    @Override
    public RespuestaGenerica createPaciente(String token, PacienteDTO request) {
        try {
            // A null correo throws on toString and ends in the outer 409.
            String idpaciente = searchEmail(token, request.getCorreo().toString());
            // Proceeds only when the backend returned an id for this email; otherwise the method
            // just logs and still returns 200.
            if (idpaciente != null) {

                String urlK = urlKeycloak + "users";
                HttpHeaders headers = new HttpHeaders();
                ResponseEntity<PacienteKeycloakDTO> responseKeycloak = null;
                RestTemplate restTemplate = new RestTemplate();
                try {
                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                    Map<String, List<String>> attribute = new HashMap<>();
                    // Keycloak attributes are lists of strings, so the email is wrapped in a
                    // one-element list; filtrarUsuario later searches by this attribute.
                    attribute.put("correo", Arrays.asList(request.getCorreo()));
                    PacienteKeycloakDTO pacienteReps = new PacienteKeycloakDTO();
                    // Creation time is taken from the local clock, in epoch milliseconds.
                    pacienteReps.setCreatedTimestamp(timestamp.getTime());
                    pacienteReps.setUsername(request.getCorreo());
                    pacienteReps.setEmail(request.getCorreo());
                    pacienteReps.setFirstName(request.getNombre());
                    pacienteReps.setLastName(request.getApellidoPaterno());
                    pacienteReps.setAttributes(attribute);
                    // No credentials are set, so the user is created without a password.
                    pacienteReps.setCredentials(null);
                    pacienteReps.setEnabled(true);
                    pacienteReps.setEmailVerified(true);
                    headers.set("Authorization", token);
                    HttpEntity<PacienteKeycloakDTO> entityKeycloak = new HttpEntity<>(pacienteReps, headers);
                    // The token is forwarded unchanged as the Authorization value; an error status
                    // throws into the catch below.
                    responseKeycloak = restTemplate.exchange(urlK, HttpMethod.POST, entityKeycloak, PacienteKeycloakDTO.class);
                    logger.info("Keycloak, starus paciente created" + responseKeycloak.getStatusCode().value());
                    if (responseKeycloak.getStatusCode().value() == 201) {
                        // The found id is only printed and is not part of the response, which
                        // stays 200 with no data; a status other than 201 is also answered 200.
                        System.out.println(filtrarUsuario(token, request.getCorreo().toString()));
                    }
                } catch (Exception e) {
                    logger.error("Error:" + e.getMessage());
                    // Creation errors such as an existing username return 409.
                    return new RespuestaGenerica(409, e.getMessage(), null);
                }
            } else {
                logger.info("usuario no registrado previamente");
            }
        } catch (Exception e) {
            // Reached when request or its correo is null, since searchEmail catches its own errors
            // and the Keycloak steps have their own catch.
            logger.error(e.getMessage());
            return new RespuestaGenerica(409, e.getMessage(), null);
        }
        return new RespuestaGenerica(200, "ok", null);
    }

    public String filtrarUsuario(String token, String correo) {
        // URLEncoder applies form encoding, so "@" becomes "%40" and a space becomes "+"; passing
        // a ready URI keeps RestTemplate from encoding the query a second time.
        URI urlK = URI.create(urlKeycloak + "users?q=correo:" + URLEncoder.encode(correo, StandardCharsets.UTF_8));
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<List<FiltroUserDTO>> response = null;
        try {
            HttpEntity<String> entity = new HttpEntity<>(headers);
            response = restTemplate.exchange(urlK, HttpMethod.GET, entity, new ParameterizedTypeReference<List<FiltroUserDTO>>() {
            });
            logger.info("Keycloak, status filter user id: " + response.getStatusCode().value());
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            return null;
        }
        // Takes the first match. An empty list throws here, outside the try, so the exception
        // reaches the caller, and createPaciente's inner catch turns it into 409.
        return response.getBody().get(0).getId();
    }

    public String searchEmail(String token, String correo) {
        // The email is sent as a single encoded path segment, so "a/b@x" goes out as "a%2Fb@x" and
        // cannot split the path.
        URI BackOp = URI.create(urlBacOp + "paciente/correos/buscar/" + UriUtils.encodePathSegment(correo, StandardCharsets.UTF_8));
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = null;
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<RespuestaGenerica> response = null;
        try {
            HttpEntity<PacienteBackDTO> entity = new HttpEntity<>(headers);
            response = restTemplate.exchange(BackOp, HttpMethod.GET, entity, RespuestaGenerica.class);

            // The correo value inside informacion is re-serialized to obtain a JsonNode. A missing
            // body, correo or id makes a call throw, and the catch answers null.
            jsonNode = mapper.readTree(mapper.writeValueAsString(response.getBody().getInformacion().get("correo")));
            // A non-text id, such as a number, makes textValue return null, which createPaciente
            // handles like a missing id.
            String ids = jsonNode.get("id").textValue();
            logger.info("Keycloak, status filter user id: " + response.getStatusCode().value());
            return ids;
        } catch (Exception e) {
            logger.error("Error: " + e.getMessage());
            return null;
        }
    }

}
