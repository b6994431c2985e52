/*
 * Lombok data holder tying an admin phone and type id to a user id.
 */
package com.talvemex.apigateway.dto;

import lombok.Data;

@Data
public class AdminTelefonoDTO {
    private String telefonoAdmin;
    private Integer tipoTelefonoId;
    private Integer usuarioAdminId;
}
