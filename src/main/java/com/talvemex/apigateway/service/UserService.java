/*
 * Contract for creating a user from an AdminUsuarioDTO using the caller's token.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.AdminUsuarioDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;

public interface UserService {
    RespuestaGenerica createUser (String token, AdminUsuarioDTO request);
}
