/*
 * Stand-in for the admin backend, for tests and local runs; it is not that backend. In memory, and
 * only what the gateway calls: saving hospitals, and saving admin users with their Keycloak id,
 * mails and phones, and deleting them. Every answer is a RespuestaGenerica, HTTP 200, estatus 1 on
 * success and 0 with a mensaje on a refusal.
 */
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AdminBackendStub extends StubServer {

	static final String DELETE_USER = "DELETE /usuarioadmin/eliminarUsuarioAdminByKeycloak/";
	static final String[] USER_FIELDS = { "nombreAdmin", "primerApellidoAdmin", "segundoApellidoAdmin",
			"numeroEmpleadoAdmin", "root", "userName", "passwordAdmin" };

	private final List<Map<String, Object>> hospitals = new ArrayList<>();
	/** Users by usuarioAdminId, with their usuarioKeycloakId, correos and telefonos. */
	private final Map<Integer, Map<String, Object>> users = new HashMap<>();
	private int nextId = 1;

	@Override
	@SuppressWarnings("unchecked")
	protected Reply answer(HttpExchange exchange, String body) throws Exception {
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		if (route.startsWith(DELETE_USER)) {
			String id = route.substring(DELETE_USER.length());
			return users.remove(id.matches("\\d{1,9}") ? Integer.valueOf(id) : null) == null
					? refuse("No existe el usuario " + id) : ok("usuarioAdminId", id);
		}
		switch (route) {
		case "POST /hospital/guardarHospital":
			Map<String, Object> hospital = readMap(body);
			if (hospitals.stream().anyMatch(h -> Objects.equals(h.get("nombreCorto"), hospital.get("nombreCorto")))) {
				return refuse("Ya existe un hospital con nombre corto " + hospital.get("nombreCorto"));
			}
			hospital.put("hospitalId", nextId++);
			hospitals.add(hospital);
			return ok("hospital", hospital);
		case "POST /usuarioadmin/guardarUsuario":
			Map<String, Object> request = readMap(body);
			if (users.values().stream().anyMatch(u -> Objects.equals(u.get("userName"), request.get("userName")))) {
				return refuse("Ya existe el usuario " + request.get("userName"));
			}
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("usuarioAdminId", nextId++);
			for (String field : USER_FIELDS) {
				user.put(field, request.get(field));
			}
			users.put((Integer) user.get("usuarioAdminId"), user);
			return ok("usuarioAdmin", user);
		case "POST /usuarioadmin/guardarUsuarioKeycloak":
			Map<String, Object> link = readMap(body);
			if (!users.containsKey(link.get("usuarioAdminId"))) {
				return refuse("No existe el usuario " + link.get("usuarioAdminId"));
			}
			users.get(link.get("usuarioAdminId")).put("usuarioKeycloakId", link.get("usuarioKeycloakId"));
			return ok("usuarioKeycloak", link);
		case "POST /usuarioadmin/guardarCorreoUsuario":
		case "POST /usuarioadmin/guardarTelefonosUsuario":
			String belonging = route.endsWith("CorreoUsuario") ? "correos" : "telefonos";
			List<Map<String, Object>> items = json.readValue(body, new TypeReference<List<Map<String, Object>>>() {});
			for (Map<String, Object> item : items) {
				if (!users.containsKey(item.get("usuarioAdminId"))) {
					return refuse("No existe el usuario " + item.get("usuarioAdminId"));
				}
			}
			for (Map<String, Object> item : items) {
				((List<Object>) users.get(item.get("usuarioAdminId")).computeIfAbsent(belonging, k -> new ArrayList<>())).add(item);
			}
			return ok(belonging, items);
		default:
			return new Reply(404, null);
		}
	}

	private static Reply ok(String key, Object value) {
		return new Reply(200, Map.of("estatus", 1, "mensaje", "OK", "informacion", Map.of(key, value)));
	}

	private static Reply refuse(String mensaje) {
		return new Reply(200, Map.of("estatus", 0, "mensaje", mensaje, "informacion", Map.of()));
	}
}
