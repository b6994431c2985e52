/*
 * Exposes one POST endpoint, /auth/app/refresh, which passes the JSON body to AppService and
 * returns its generic response as JSON; no token header is read here.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.dto.ReqLogin;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.service.AppService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin("*")
@RestController
@RequestMapping("/auth/app")
public class AppController {
	@Autowired
	private AppService appService;

	@PostMapping("/refresh")
	public @ResponseBody RespuestaGenerica refreshToken(@RequestBody ReqLogin request) {
		return appService.refreshToken(request);
	}
}
