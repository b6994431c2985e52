/*
 * Contract for reading a client's roles by client id and creating a client role from a RoleDTO.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.RoleDTO;

public interface RoleService {
    RespuestaGenerica obtainRole(String token, String clientId);
    RespuestaGenerica createRoleClient(String token, RoleDTO roleDTO);
}
