/*
 * Provides one endpoint, POST /auth/user/create, which forwards the authorization header and an
 * AdminUsuarioDTO body to UserService and returns its generic response.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.dto.AdminUsuarioDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin("*")
@Controller
@RequestMapping("/auth/user")
public class UserController {

	@Autowired
	private UserService usersService;

	@PostMapping("/create")
	public @ResponseBody RespuestaGenerica createUser(@RequestHeader("authorization") String token,
			@RequestBody AdminUsuarioDTO request) {
		return usersService.createUser(token, request);
	}
}
