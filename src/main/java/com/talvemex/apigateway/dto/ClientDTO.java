/*
 * A mutable data holder for one client's identifiers, hospital details, contact data and address;
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString, and the class has
 * no logic of its own.
 */
package com.talvemex.apigateway.dto;

import lombok.Data;

@SuppressWarnings("java:S1122")
@Data
public class ClientDTO {

    /**
     * IDENTIFINCADORES DE CLIENTE
     */
    private Integer hospitalId;
    private String clientId;
    private String roleId;

    /**
     * DATOS BASICOS HOSPITAL
     */

    private String nombreCorto;
    private String nombre;
    private Integer idTipoHospsital;
    private Integer nseTipoHospital;


    /**
     * DATOS DE CONTACTO
     */

    private String clueId;
    private String cveInstSalud;
    private String cveCtaInstSalud;
    private String lada;
    private String telefono;
    private String correo;


    /**
     * DOMICILIO
     */

    private String calle;
    private String noExt;
    private String noExtLetra;
    private String noInt;
    private String noIntLetra;
    private String pais;
    private String estadoCve;
    private String municipioCve;
    private String localidadCve;
    private String cpCve;
    private String coloniaCve;
    private String claveDependencia;
    /**
     * These codes are Integer objects, not primitives, so null stays distinct from zero in equals
     * and toString.
     */
    private Integer idEstadoJurisdiccion;
    private Integer idjurisdiccion;
    private Integer idTipoEstablecimiento;
    private Integer tiposervicio;
    private Integer idvialidad;
    private String nombreVialidad;
    private Integer tipoAsen;
    private String nombreAsentamiento;
    private String claveOid;
    private String licenciaSanitaria;

    /**
     * These ids default to null until a setter assigns them.
     */
    private Integer idTipoUnidadPsiq;
    private Integer serHospContinuoId;
    private Integer serHospParcialId;




}
