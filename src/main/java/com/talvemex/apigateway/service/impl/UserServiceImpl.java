/*
 * Creates and removes admin users that are kept both in a backend admin service and in Keycloak.
 * createUser runs a fixed chain: it saves the user in the backend, creates a matching Keycloak
 * user tagged with the backend id, reads the new Keycloak id back through userFilter, records the
 * backend-to-Keycloak link, then saves emails and phones. Each step runs only after the one before
 * it reports success (estatus 1). A failure after the backend user exists calls deleteUser to undo
 * what it can. Results are a RespuestaGenerica with 200, 403 when the backend refuses the user, or
 * 409 for other failures.
 */
package com.talvemex.apigateway.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvemex.apigateway.dto.AdminCorreoDTO;
import com.talvemex.apigateway.dto.AdminTelefonoDTO;
import com.talvemex.apigateway.dto.AdminUsuarioDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.keycloak.AdminUsuarioKeycloakDTO;
import com.talvemex.apigateway.keycloak.CredentialRepresentation;
import com.talvemex.apigateway.keycloak.FiltroUserDTO;
import com.talvemex.apigateway.keycloak.UserRepresentation;
import com.talvemex.apigateway.service.UserService;

import java.sql.Timestamp;
import java.util.ArrayList;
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

@Service
public class UserServiceImpl implements UserService {

	private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

	/**
	 * Base URLs for Keycloak and the backend admin service. Both are joined to relative paths by
	 * plain concatenation, so they must end with a slash.
	 */
	@Value("${keycloak.url}")
	String urlKeycloak;

	@Value("${back-admin.url}")
	String urlBackendAdmin;

	/**
	 * Finds the Keycloak user whose usuarioAdminId attribute matches id and returns that user's
	 * Keycloak id. Only the first list entry is read. An empty result throws
	 * IndexOutOfBoundsException from get(0), which reaches the caller the same way as a request
	 * failure.
	 */
	public String userFilter(String token, String id) {
		String urlK = urlKeycloak + "users?q=usuarioAdminId:"+id; // Filter user by usuarioAdminId attribute
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", token);
		RestTemplate restTemplate = new RestTemplate();
		ResponseEntity<List<FiltroUserDTO>> response = null;
		try {
			HttpEntity<String> entity = new HttpEntity<>(headers);
			response = restTemplate.exchange(urlK, HttpMethod.GET, entity,
					new ParameterizedTypeReference<List<FiltroUserDTO>>() {});
			logger.info("Keycloak, status filter user id: " + response.getStatusCode().value());
		} catch (Exception e) {
			logger.error("Error: " + e.getMessage());
			// Rethrown after logging so that createUser's filter catch can roll back and report
			// the failure.
			throw e;
		}
		return response.getBody().get(0).getId();
	}

	@Override
	public RespuestaGenerica createUser(String token, AdminUsuarioDTO request) {
		String urlK = urlKeycloak + "users";
		String urlB = urlBackendAdmin + "usuarioadmin/guardarUsuario";
		String UrlBK = urlBackendAdmin + "usuarioadmin/guardarUsuarioKeycloak";
		String UrlBT = urlBackendAdmin + "usuarioadmin/guardarTelefonosUsuario";
		String UrlBC = urlBackendAdmin + "usuarioadmin/guardarCorreoUsuario";
		HttpHeaders headers = new HttpHeaders();
		HttpEntity<RespuestaGenerica> responseBackendUsr = null;
		HttpEntity<RespuestaGenerica> responseBackendUsrKey = null;
		ResponseEntity<UserRepresentation> responseKeycloak = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonNode jsonNode = null;
		RestTemplate restTemplate = new RestTemplate();
		AdminUsuarioDTO adminUsuarioDTO = new AdminUsuarioDTO();
		AdminUsuarioKeycloakDTO adminUsuarioKeycloakDTO = new AdminUsuarioKeycloakDTO();
		Map<String, Object> usuarioAdmin = new HashMap<String, Object>();
		try { // Try to create user backend
			// The backend calls pass null headers, so they carry no Authorization header. Only the
			// Keycloak requests use the token.
			HttpEntity<AdminUsuarioDTO> entityBackendUsr = new HttpEntity<>(request, null);
			responseBackendUsr = restTemplate.exchange(urlB, HttpMethod.POST, entityBackendUsr,
					RespuestaGenerica.class);
			logger.info("Backend, status user admin created: " + responseBackendUsr.getBody().getEstatus());
			// A refusal here happens before anything else has been created, so nothing is rolled
			// back and the 403 carries the backend's message.
			if (responseBackendUsr.getBody().getEstatus() == 1) { // If user is created backend
				// The stored user comes back inside a map, so it is written to JSON and read back
				// as a tree to pick fields by name. A missing field makes get return null, and the
				// call after it throws into the outer catch, which returns 409.
				jsonNode = mapper.readTree(mapper.writeValueAsString(responseBackendUsr.getBody().getInformacion().get("usuarioAdmin")));
				adminUsuarioDTO.setUsuarioAdminId(jsonNode.get("usuarioAdminId").intValue());
				adminUsuarioDTO.setNombreAdmin(jsonNode.get("nombreAdmin").textValue());
				adminUsuarioDTO.setPrimerApellidoAdmin(jsonNode.get("primerApellidoAdmin").textValue());
				adminUsuarioDTO.setSegundoApellidoAdmin(jsonNode.get("segundoApellidoAdmin").textValue());
				adminUsuarioDTO.setNumeroEmpleadoAdmin(jsonNode.get("numeroEmpleadoAdmin").textValue());
				adminUsuarioDTO.setRoot(jsonNode.get("root").intValue());
				adminUsuarioDTO.setUserName(jsonNode.get("userName").textValue());
				adminUsuarioDTO.setPasswordAdmin(jsonNode.get("passwordAdmin").textValue());
				try { // Try to create user keycloak
					Timestamp timestamp = new Timestamp(System.currentTimeMillis());
					Map<String, List<String>> attribute = new HashMap<>();
					CredentialRepresentation credential = new CredentialRepresentation();
					List<CredentialRepresentation> listCredential = new ArrayList<>();
					// String.valueOf on a numeric node yields its digits, so 42 becomes "42". This
					// is the same text that userFilter later searches for through
					// getUsuarioAdminId().toString().
					attribute.put("usuarioAdminId", Arrays.asList(String.valueOf(jsonNode.get("usuarioAdminId")))); // Set usuarioAdminId attribute
					// Configuration credentials
					credential.setType("password");
					credential.setValue(adminUsuarioDTO.getPasswordAdmin());
					credential.setTemporary(false);
					listCredential.add(credential);
					UserRepresentation userRep = new UserRepresentation();
					userRep.setCreatedTimestamp(timestamp.getTime());
					userRep.setEnabled(true);
					userRep.setEmailVerified(true);
					userRep.setUsername(adminUsuarioDTO.getUserName());
					// Only the first email goes to Keycloak. An empty email list throws here, and
					// the Keycloak-creation catch handles it.
					userRep.setEmail(request.getAdminCorreoDTOList().get(0).getCorreoAdmin());
					userRep.setFirstName(adminUsuarioDTO.getNombreAdmin());
					userRep.setLastName(adminUsuarioDTO.getSegundoApellidoAdmin());
					userRep.setAttributes(attribute);
					userRep.setCredentials(listCredential);
					headers.set("Authorization", token);
					HttpEntity<UserRepresentation> entityKeycloak = new HttpEntity<>(userRep, headers);
					responseKeycloak = restTemplate.exchange(urlK, HttpMethod.POST, entityKeycloak,
							UserRepresentation.class);
					logger.info("Keycloak, status user admin created: " + responseKeycloak.getStatusCode().value());
					try {
						// The Keycloak id is not taken from the POST response. It is looked up by
						// the usuarioAdminId attribute set above, so this call must run after the
						// Keycloak user exists.
						String idUsuarioKeycloak = userFilter(token, adminUsuarioDTO.getUsuarioAdminId().toString()); // Filter id user keycloak by usuarioAdminId attribute
						adminUsuarioKeycloakDTO.setUsuarioKeycloakId(idUsuarioKeycloak); 
						adminUsuarioKeycloakDTO.setUsername(adminUsuarioDTO.getUserName());
						adminUsuarioKeycloakDTO.setUsuarioAdminId(adminUsuarioDTO.getUsuarioAdminId());
						// From here on every rollback passes the Keycloak id stored on
						// adminUsuarioKeycloakDTO, so deleteUser can remove the Keycloak user as
						// well.
						try { // Try to create user keycloak backend
							HttpEntity<AdminUsuarioKeycloakDTO> entityBackendUsrKey = new HttpEntity<>(
									adminUsuarioKeycloakDTO, null);
							responseBackendUsrKey = restTemplate.exchange(UrlBK, HttpMethod.POST, entityBackendUsrKey,
									RespuestaGenerica.class);
							logger.info("Backend, status user admin keycloak created: "
									+ responseBackendUsrKey.getBody().getEstatus());
							if (responseBackendUsrKey.getBody().getEstatus() == 1) { // If user is created backend
								
								// The result map is filled before emails and phones are saved, but
								// it is returned only if both of those steps succeed. Every
								// earlier return discards it.
								usuarioAdmin.put("usuarioAdmin", adminUsuarioDTO);
								List<AdminCorreoDTO> listMails = new ArrayList<>();
								// Each email is copied into a new DTO that holds only the address
								// and the new backend id. For example, two request emails give a
								// two-entry list sent in a single POST.
								for(int x=0;x<request.getAdminCorreoDTOList().size();x++) {
									AdminCorreoDTO dto = new AdminCorreoDTO();
									dto.setCorreoAdmin(request.getAdminCorreoDTOList().get(x).getCorreoAdmin());
									dto.setUsuarioAdminId(adminUsuarioDTO.getUsuarioAdminId());
									listMails.add(dto);
								}
								HttpEntity<List<AdminCorreoDTO>> entityMail = new HttpEntity<>(listMails, null);
								HttpEntity<RespuestaGenerica> responseMail = restTemplate.exchange(UrlBC, HttpMethod.POST, entityMail,
										RespuestaGenerica.class);
								logger.info("Backend, status mail user admin created: " + responseMail.getBody().getEstatus());
								if (responseMail.getBody().getEstatus() == 1) { // If mail is successful
									List<AdminTelefonoDTO> listPhones = new ArrayList<>();
									for(int x=0;x<request.getAdminTelefonoDTOList().size();x++) {
										AdminTelefonoDTO dto = new AdminTelefonoDTO();
										dto.setTelefonoAdmin(request.getAdminTelefonoDTOList().get(x).getTelefonoAdmin());
										dto.setTipoTelefonoId(request.getAdminTelefonoDTOList().get(x).getTipoTelefonoId());
										dto.setUsuarioAdminId(adminUsuarioDTO.getUsuarioAdminId());
										listPhones.add(dto);
									}
									
									HttpEntity<List<AdminTelefonoDTO>> entityPhone = new HttpEntity<>(listPhones, null);
									HttpEntity<RespuestaGenerica> responsePhone = restTemplate.exchange(UrlBT, HttpMethod.POST, entityPhone,
											RespuestaGenerica.class);
									logger.info("Backend, status phone user admin created: " + responsePhone.getBody().getEstatus());
									// A phone failure rolls back the backend user and the Keycloak
									// user, then returns the backend's message with 409.
									if(responsePhone.getBody().getEstatus() != 1) {
										logger.error("Error: " + responsePhone.getBody().getMensaje());
										deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), adminUsuarioKeycloakDTO.getUsuarioKeycloakId());
										return new RespuestaGenerica(409, responsePhone.getBody().getMensaje());
									}
								}else {
									logger.error("Error: " + responseMail.getBody().getMensaje());
									deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), adminUsuarioKeycloakDTO.getUsuarioKeycloakId());
									return new RespuestaGenerica(409, responseMail.getBody().getMensaje());
								}
							} else {
								logger.error("Error: " + responseBackendUsrKey.getBody().getMensaje());
								deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), adminUsuarioKeycloakDTO.getUsuarioKeycloakId());
								return new RespuestaGenerica(409, responseBackendUsrKey.getBody().getMensaje());
							}
						} catch (Exception e) {
							// Catches exceptions from the link, email and phone requests. The
							// Keycloak id is known by this point, so deleteUser targets both
							// users.
							logger.error("Error: " + e.getMessage());
							deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), adminUsuarioKeycloakDTO.getUsuarioKeycloakId());
							return new RespuestaGenerica(409, e.getMessage());
						}
					} catch (Exception e) {
						logger.error("Error: " + e.getMessage());
						// The filter failed, so the Keycloak id is unknown. The empty string makes
						// deleteUser remove only the backend user.
						deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), "");
						return new RespuestaGenerica(409, "Ocurrio un error al realizar el filtro del usuario");
					}
				} catch (Exception e) {
					logger.error("Error: " + e.getMessage());
					// Covers failures while building or posting the Keycloak user. Here too only
					// the backend user is targeted for deletion.
					deleteUser(token, adminUsuarioDTO.getUsuarioAdminId().toString(), "");
					return new RespuestaGenerica(409, e.getMessage());
				}
			} else {
				logger.error("Error: " + responseBackendUsr.getBody().getMensaje());
				return new RespuestaGenerica(403, responseBackendUsr.getBody().getMensaje());
			}
		} catch (Exception e) {
			// Reached when the first backend request, its response or the field extraction fails.
			// No rollback is attempted here.
			logger.error("Error: " + e.getMessage());
			return new RespuestaGenerica(409, e.getMessage(),null);
		}
		return new RespuestaGenerica(200, "ok", usuarioAdmin);
	}

	/**
	 * Undoes createUser. It deletes the backend user by its id first, and deletes the Keycloak
	 * user only when the backend reports estatus 1 and idKeycloak is non-empty. It never throws:
	 * every failure is only logged, so callers get no sign of whether the rollback worked.
	 */
	public void deleteUser(String token, String idBackend, String idKeycloak) {
		String urlB = urlBackendAdmin + "usuarioadmin/eliminarUsuarioAdminByKeycloak/" + idBackend;
		String urlK = urlKeycloak + "users/" + idKeycloak;
		HttpHeaders headers = new HttpHeaders();
		ResponseEntity<RespuestaGenerica> responseBackend = null;
		ResponseEntity<AdminUsuarioDTO> responseKeycloak = null;
		RestTemplate restTemplate = new RestTemplate();
		try {
			// The backend DELETE is sent with no entity and therefore no Authorization header.
			responseBackend = restTemplate.exchange(urlB, HttpMethod.DELETE, null, RespuestaGenerica.class);
			logger.info("Backend, status user admin deleted: " + responseBackend.getBody().getEstatus());
			if (responseBackend.getBody().getEstatus() == 1) {
				// An empty id, passed when the Keycloak id was never learned, skips the Keycloak
				// call. A null id would throw here and be logged by the outer catch.
				if (!idKeycloak.equals("")) {
					try {
						headers.set("Authorization", token);
						HttpEntity<AdminUsuarioDTO> entity = new HttpEntity<>(headers);
						responseKeycloak = restTemplate.exchange(urlK, HttpMethod.DELETE, entity,
								AdminUsuarioDTO.class);
						logger.info("Keycloak, status user admin deleted: " + responseKeycloak.getStatusCode().value());

					} catch (Exception e) {
						// Caught separately so that a Keycloak failure is only logged and does not
						// reach the outer catch.
						logger.error("Error: " + e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error: " + e.getMessage());
		}
	}

}
