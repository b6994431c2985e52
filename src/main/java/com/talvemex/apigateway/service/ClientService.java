/*
 * Contract for creating a client from a ClientDTO and deleting one by id, each call carrying the
 * caller's token.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.ClientDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;

public interface ClientService {
    RespuestaGenerica createClient(String token, ClientDTO clientDTO);
    RespuestaGenerica deleteClient(String token, String id);
}
