/*
 * Serializable Lombok data holder for token response fields such as access and refresh tokens,
 * expiries, type and scope.
 */
package com.talvemex.apigateway.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class Token implements Serializable{
	private static final long serialVersionUID = 1L;
	private String expires_in;
	private String refresh_expires_in;
	private String refresh_token;
	private String token_type;
	private String session_type;
	private String scope;
	private String access_token;
}
