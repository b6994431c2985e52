/*
 * Lombok data holder linking one admin email to an admin user id.
 */
package com.talvemex.apigateway.dto;

import lombok.Data;

@Data
public class AdminCorreoDTO {
    private String correoAdmin;
    private Integer usuarioAdminId;
}
