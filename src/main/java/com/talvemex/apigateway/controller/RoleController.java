/*
 * Serves role lookups and role creation under /auth/role. Each handler passes the authorization
 * header value and the id or RoleDTO body to RoleService and returns its generic response as JSON.
 * Each call logs a fixed line first.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.dto.RoleDTO;
import com.talvemex.apigateway.service.RoleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin("*")
@Controller
@RequestMapping("/auth/role")
public class RoleController {

	private static final Logger logger = LoggerFactory.getLogger(RoleController.class);

	@Autowired
	private RoleService roleService;

	@ResponseBody
	@GetMapping("/obtain/{id}")
	public RespuestaGenerica obtainRole(@RequestHeader("authorization") String token, @PathVariable String id) {
		logger.info("Obtain role in use");
		return roleService.obtainRole(token, id);
	}

	/**
	 * Mapped to /auth/role/create; the JSON body is bound to RoleDTO and forwarded to the service
	 * along with the header.
	 */
	@ResponseBody
	@PostMapping("/create")
	public RespuestaGenerica createRoleClient(@RequestHeader("authorization") String token,
			@RequestBody RoleDTO roleDTO) {
		logger.info("Create role client in use");
		return roleService.createRoleClient(token, roleDTO);
	}

}
