/*
 * Wraps the Keycloak admin REST API for client roles: obtainRole lists one client's roles and
 * createRoleClient posts a new role to it, and both build their target URI through clientRolesUri.
 * Each call sends the caller's token unchanged as the Authorization header, so the token must
 * already carry any scheme prefix. Any exception, including a rejected client id, is logged and
 * turned into a 409 RespuestaGenerica, while success gives 200.
 */
package com.talvemex.apigateway.service.impl;

import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.RoleDTO;
import com.talvemex.apigateway.keycloak.RoleRepresentation;
import com.talvemex.apigateway.service.RoleService;

import java.net.URI;
import java.nio.charset.StandardCharsets;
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

@Service("roleService")
public class RoleServiceImpl implements RoleService {

	private static final Logger logger = LoggerFactory.getLogger(ClientServiceImpl.class);
	
	/**
	 * Base URL of the Keycloak admin API. It is joined to "clients/" by plain concatenation, so it
	 * must end with a slash.
	 */
	@Value("${keycloak.url}")
	String urlKeycloak;
	
	/**
	 * Builds {base}clients/{id}/roles with the id percent-encoded as one path segment, so an id
	 * such as "a/b" becomes "a%2Fb" and cannot add path levels. A null id becomes the text "null"
	 * through String.valueOf. "." and ".." are rejected because encoding leaves them unchanged and
	 * they would be read as relative path steps.
	 */
	private URI clientRolesUri(String clientId) {
		String segment = String.valueOf(clientId);
		if (".".equals(segment) || "..".equals(segment)) {
			throw new IllegalArgumentException("Invalid client id: " + segment);
		}
		return URI.create(urlKeycloak + "clients/" + UriUtils.encodePathSegment(segment, StandardCharsets.UTF_8) + "/roles");
	}
	
	@Override
	public RespuestaGenerica obtainRole(String token, String id) {
		Map<String, Object> result = new HashMap<>();
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", token);
		ResponseEntity<List<RoleRepresentation>> response = null;
		RestTemplate restTemplate = new RestTemplate();
		try {
			URI urlK = clientRolesUri(id);
			HttpEntity<RoleRepresentation> entity = new HttpEntity<>(headers);
			response = restTemplate.exchange(urlK, HttpMethod.GET, entity, new ParameterizedTypeReference<List<RoleRepresentation>>() {});
			// The role list is returned under the "roles" key of the response data.
			result.put("roles", response.getBody());
			logger.info("Keycloak, status filter role id: " + response.getStatusCode().value());
		}catch (Exception e) {
			logger.error("Error: "+e.getMessage());
			return new RespuestaGenerica(409, "Error "+e.getMessage());
		}
		return new RespuestaGenerica(200, "Ok", result);
	}
	
	@Override
	public RespuestaGenerica createRoleClient(String token, RoleDTO roleDTO) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", token);
		ResponseEntity<RoleRepresentation> response = null;
		RestTemplate restTemplate = new RestTemplate();
		RoleRepresentation roleRep = new RoleRepresentation();
		roleRep.setName(roleDTO.getName());
		roleRep.setDescription(roleDTO.getDescription());
		roleRep.setComposite(roleDTO.getComposite());
		roleRep.setClientRole(roleDTO.getClientRole());
		roleRep.setContainerId(roleDTO.getContainerId());
		try {
			// The client id only selects the URL and is not copied into the role body.
			URI urlK = clientRolesUri(roleDTO.getClientId());
			HttpEntity<RoleRepresentation> entity = new HttpEntity<>(roleRep,headers);
			response = restTemplate.exchange(urlK, HttpMethod.POST, entity, RoleRepresentation.class);
			logger.info("Keycloak, status role created: " + response.getStatusCode().value());
		}catch (Exception e) {
			logger.error("Error: "+e.getMessage());
			return new RespuestaGenerica(409, "Error "+e.getMessage());
		}
		return new RespuestaGenerica(200, "Ok", null);
	}

}
