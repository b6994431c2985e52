/*
 * Role fields tied to a client id; Lombok @Data generates getters, setters, equals, hashCode and
 * toString.
 */
package com.talvemex.apigateway.dto;

import lombok.Data;

@Data
public class RoleDTO {
    private String clientId;
    private String name;
    private String description;
    private Boolean composite;
    private Boolean clientRole;
    private String containerId;
}
