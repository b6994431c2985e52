/*
 * Contract for registering a user, logging in and refreshing tokens, each driven by a ReqLogin and
 * answered as a RespuestaGenerica.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;

public interface LoginService {
    RespuestaGenerica register(ReqLogin request);
    RespuestaGenerica login(ReqLogin request);
    RespuestaGenerica refresh(ReqLogin request);
}
