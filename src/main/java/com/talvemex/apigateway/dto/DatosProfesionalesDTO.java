/*
 * Mutable data carrier for one professional record; Lombok's @Data generates getters, setters,
 * equals, hashCode and toString from every field, so adding or removing a field changes all of
 * them.
 */
package com.talvemex.apigateway.dto;

import java.util.Date;

import lombok.Data;

//
// Datos Profesionales
//
@Data
public class DatosProfesionalesDTO {
    private Integer admProfSaludDataprofId;
    private Integer admProfSaludGralId;
    private Integer catActividadPrincipalId;
    private Integer catAnioRecidenciaId;
    private Integer catAreaTrabajoId;
    private Integer catEntidadesId;
    private Integer catEspecialidadId;
    private Integer catInstitucionesId;
    private Integer catJornadaId;
    private Integer catPersonalMedicoId;
    private Integer catTipoContratoId;
    private Integer catTipoPlazaId;
    private String certificadoPor;
    private String cluesAdscripNominaId;
    private String cluesAdscripRealId;
    private String codigoPuesto;
    private String descripcionPuesto;
    /**
     * Lombok's generated accessors hand this mutable Date over by reference for both dates.
     */
    private Date fechaIngresoInst;
    private Date fechaIngresoReg;
    private String firma;
    /**
     * Flags are boxed Integers, so null stays distinct from zero.
     */
    private Integer flagAtencionCirugia;
    private Integer flagEstatusRegistro;
    private Integer flagField;
    private Integer flagPersonalInterno;
    private Integer flagResidenciaMedica;
    private Integer flagVigenciaField;
    private String notasMedico;
    private String numeroEmpleado;
    /**
     * Boxed Float: may be null and stores binary floating-point values.
     */
    private Float salario;
}
