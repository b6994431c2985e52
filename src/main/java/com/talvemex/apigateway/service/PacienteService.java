/*
 * Contract for creating a patient from a PacienteDTO using the caller's token.
 */
package com.talvemex.apigateway.service;

import com.talvemex.apigateway.dto.PacienteDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;

public interface PacienteService {

    RespuestaGenerica createPaciente (String token, PacienteDTO request);
}
