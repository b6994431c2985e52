/*
 * Generic response wrapper holding a status code, a message and a string-keyed map of extra data,
 * with Lombok accessors.
 */
package com.talvemex.apigateway.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class RespuestaGenerica {
    private int estatus;
    private String mensaje;
    private Map<String, Object> informacion;

    public RespuestaGenerica() {
        setInformacion(new HashMap<>());
    }

    public RespuestaGenerica(int estatus, String mensaje, Map<String, Object> informacion) {
        this.estatus = estatus;
        this.mensaje = mensaje;
        setInformacion(informacion);
    }

    /**
     * Leaves informacion null, so getInformacion().put fails until a map is set.
     */
    public RespuestaGenerica(int estatus, String mensaje) {
        this.estatus = estatus;
        this.mensaje = mensaje;
    }

    /**
     * Creates a fresh map holding just the single llave/valor entry.
     */
    public RespuestaGenerica(int estatus, String mensaje, String llave, Object valor) {
        this.estatus = estatus;
        this.mensaje = mensaje;
        setInformacion(new HashMap<>());
        this.getInformacion().put(llave, valor);
    }
}
