/*
 * Handles the /auth/api endpoints for registration, login and token refresh. Each takes the same
 * ReqLogin JSON body, logs which operation ran, and returns whatever LoginService gives for it. No
 * authorization header is read, and SecurityConfig permits these paths without a token.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.service.LoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin("*")
@RestController
@RequestMapping("/auth/api")
public class LoginController {

	private static final Logger logger = LoggerFactory.getLogger(LoginController.class);

	@Autowired
	private LoginService loginService;

	/**
	 * Registration and login accept the same ReqLogin body shape and differ only in which
	 * LoginService method handles it.
	 */
	@PostMapping("/register")
	public @ResponseBody RespuestaGenerica register(@RequestBody ReqLogin request) {
		logger.info("Register app in use");
		return loginService.register(request);
	}

	@PostMapping("/login")
	public @ResponseBody RespuestaGenerica login(@RequestBody ReqLogin request) {
		logger.info("Login app in use");
		return loginService.login(request);
	}

	/**
	 * This refresh goes through LoginService; a separate refresh at /auth/app/refresh goes through
	 * AppService with the same body type.
	 */
	@PostMapping("/refresh")
	public @ResponseBody RespuestaGenerica refresh(@RequestBody ReqLogin request) {
		logger.info("Refresh token in use");
		return loginService.refresh(request);
	}

}
