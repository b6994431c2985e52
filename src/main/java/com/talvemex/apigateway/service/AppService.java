/*
 * Contract for renewing a token from the refresh token carried in a login request, answered as a
 * RespuestaGenerica.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;

import org.springframework.stereotype.Service;

@Service
public interface AppService {
    RespuestaGenerica refreshToken (ReqLogin request);
}
