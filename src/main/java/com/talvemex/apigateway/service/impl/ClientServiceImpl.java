/*
 * Provisions a hospital as a public client in Keycloak and records it in the administrative
 * backend, deleting the Keycloak client again when a later step fails. createClient generates the
 * id and creates the client. Through RoleService it then creates an "admin" client role and reads
 * the client's roles to get a role id, which it sends with the ClientDTO to the backend. Each
 * failure after the client exists calls deleteClient, which removes the client by the same
 * generated id. The caller's token is forwarded as the Authorization header of every Keycloak and
 * backend call.
 */
package com.talvemex.apigateway.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvemex.apigateway.dto.ClientDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.RoleDTO;
import com.talvemex.apigateway.keycloak.ClientRepresentation;
import com.talvemex.apigateway.service.ClientService;
import com.talvemex.apigateway.service.RoleService;
import com.talvemex.apigateway.service.UtilsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ClientServiceImpl implements ClientService {

    private final static Logger logger = LoggerFactory.getLogger(ClientServiceImpl.class);

    /**
     * Base of the Keycloak admin endpoints; paths are appended directly, so the value must end
     * with a slash.
     */
    @Value(value = "${keycloak.url}")
    String urlKeycloak;

    /**
     * Backend base URL, likewise joined to its path without a separator.
     */
    @Value(value = "${back-admin.url}")
    String urlBackAdmin;

    @Autowired
    private UtilsService utilsService;

    @Autowired
    private RoleService roleService;

    @Override
    public RespuestaGenerica createClient(String token, ClientDTO clientDTO) {
        String urlK = urlKeycloak + "clients";
        String urlB = urlBackAdmin + "hospital/guardarHospital";
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = null;
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        ResponseEntity<ClientDTO> responseKeycloak = null;
        ResponseEntity<RespuestaGenerica> responseBackend = null;
        RestTemplate restTemplate = new RestTemplate();
        ClientRepresentation clientRep = new ClientRepresentation();
        // Overwrites any clientId the caller supplied; because the DTO itself is mutated, the id
        // generated here is what the role calls and the backend receive.
        clientDTO.setClientId(utilsService.generateRandomId());
        // Using the same value as both internal id and clientId lets deleteClient address the
        // client by the generated value, since its delete path takes the internal id.
        clientRep.setId(clientDTO.getClientId());
        clientRep.setClientId(clientDTO.getClientId());
        clientRep.setName(clientDTO.getNombreCorto());
        // A public client with the browser flow and direct password grants enabled, so it has no
        // secret to manage.
        clientRep.setPublicClient(true);
        clientRep.setStandardFlowEnabled(true);
        clientRep.setDirectAccessGrantsEnabled(true);
        try {
            HttpEntity<ClientRepresentation> entity = new HttpEntity<>(clientRep, headers);
            // RestTemplate throws on 4xx and 5xx replies, such as a conflict for an existing
            // client. Those land in the outer catch and return 409 with no rollback, as nothing
            // was created.
            responseKeycloak = restTemplate.exchange(urlK, HttpMethod.POST, entity, ClientDTO.class);
            logger.info("Keycloak, status client created: " + responseKeycloak.getStatusCode().value());
            // If client created in keycloak, save client in backend
            if (responseKeycloak.getStatusCode().value() == 201) {
                // Create role for client
                RoleDTO roleDTO = new RoleDTO();
                roleDTO.setClientId(clientDTO.getClientId());
                roleDTO.setName("admin");
                // A plain string literal, sent exactly as written; Spring does not resolve it as a
                // property placeholder.
                roleDTO.setDescription("${role_admin}");
                roleDTO.setComposite(false);
                roleDTO.setClientRole(true);
                roleDTO.setContainerId(clientDTO.getClientId());
                RespuestaGenerica roleCreated = roleService.createRoleClient(token, roleDTO);
                // RoleService reports success as 200, while the backend below signals success with
                // estatus 1.
                if (roleCreated.getEstatus() == 200) {
                    // Obtain role_id
                    RespuestaGenerica roleId = roleService.obtainRole(token, clientDTO.getClientId());
                    if (roleId.getEstatus() == 200) {
                        try {
                            // The roles value arrives as an untyped object inside informacion;
                            // writing it out and reading it back turns it into a JsonNode tree.
                            jsonNode = mapper.readTree(mapper.writeValueAsString(roleId.getInformacion().get("roles")));
                            // Takes the id of the first role in the list. An empty list makes
                            // get(0) return null, the chained call throws, and the catch below
                            // deletes the client.
                            clientDTO.setRoleId(jsonNode.get(0).get("id").textValue());
                            // Resets the reused header object so it holds only the Authorization
                            // value for the backend call.
                            headers.clear();
                            headers.set("Authorization", token);
                            HttpEntity<ClientDTO> newEntity = new HttpEntity<>(clientDTO, headers);
                            responseBackend = restTemplate.postForEntity(urlB, newEntity, RespuestaGenerica.class);
                            logger.info("Backend, status client hospital created: " + responseBackend.getStatusCode().value());
                            // The backend signals success with estatus 1 in its body. Any other
                            // value deletes the Keycloak client and returns the backend's message
                            // as 409.
                            if (responseBackend.getBody().getEstatus() != 1) {
                                logger.error("Error: " + responseBackend.getBody().getMensaje());
                                deleteClient(token, clientDTO.getClientId());
                                return new RespuestaGenerica(409, responseBackend.getBody().getMensaje());
                            }
                        } catch (Exception e) {
                            logger.error("Error: " + e.getMessage());
                            // Covers parsing failures, backend transport errors and a missing
                            // body. deleteClient logs its own failure, and this 409 is returned
                            // either way.
                            deleteClient(token, clientDTO.getClientId());
                            return new RespuestaGenerica(409, e.getMessage());
                        }
                    } else {
                        deleteClient(token, clientDTO.getClientId());
                        return new RespuestaGenerica(409, "Error " + roleId.getMensaje());
                    }
                } else {
                    deleteClient(token, clientDTO.getClientId());
                    return new RespuestaGenerica(409, "Error " + roleCreated.getMensaje());
                }
            }
        } catch (Exception e){
            logger.error("Error: " + e.getMessage());
            return new RespuestaGenerica(409, e.getMessage());
        }
        // On success the caller receives the backend's informacion, not the Keycloak reply.
        return new RespuestaGenerica(200, "Ok", responseBackend.getBody().getInformacion());
    }

    @Override
    public RespuestaGenerica deleteClient(String token, String id) {
        // id is the internal client id; createClient passes the generated value, which it also set
        // as that id.
        String urlK = urlKeycloak + "clients/" + id;
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        ResponseEntity<ClientDTO> response = null;
        RestTemplate restTemplate = new RestTemplate();
        try {
            HttpEntity<ClientDTO> entity = new HttpEntity<>(headers);
            // The reply body is unused and only the status is logged; an error status throws and
            // becomes 409.
            response = restTemplate.exchange(urlK, HttpMethod.DELETE, entity, ClientDTO.class);
            logger.info("Keycloak, status client deleted: " + response.getStatusCode().value());
        } catch (Exception e){
            logger.error("Error: " + e.getMessage());
            return new RespuestaGenerica(409, e.getMessage());
        }
        return new RespuestaGenerica(200, "Ok", null);
    }
}
