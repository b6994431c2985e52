/*
 * Lombok data holder for an admin user's names, password, employee number, root value and
 * username, nesting lists of phone and email DTOs.
 */
package com.talvemex.apigateway.dto;

import java.util.List;

import lombok.Data;

@Data
public class AdminUsuarioDTO {
    private String nombreAdmin;
    private String passwordAdmin;
    private String primerApellidoAdmin;
    private String segundoApellidoAdmin;
    private String numeroEmpleadoAdmin;
    private Integer root;
    private String userName;
    private Integer usuarioAdminId;
    private List<AdminTelefonoDTO> adminTelefonoDTOList;
    private List<AdminCorreoDTO> adminCorreoDTOList;
}
