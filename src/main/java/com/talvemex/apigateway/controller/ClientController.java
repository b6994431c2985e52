/*
 * Receives client create and delete requests under /auth/client and forwards them to ClientService
 * together with the raw authorization header, returning its generic response as the body. Each
 * handler logs a fixed message before delegating.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.dto.ClientDTO;
import com.talvemex.apigateway.dto.RespuestaGenerica;
import com.talvemex.apigateway.service.ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin("*")
@Controller
@RequestMapping("/auth/client")
public class ClientController {

	private static final Logger logger = LoggerFactory.getLogger(ClientController.class);

	@Autowired
	private ClientService clientsService;

	@ResponseBody
	@PostMapping("/create")
	public RespuestaGenerica createClient(@RequestHeader("authorization") String token,
			@RequestBody ClientDTO clientDTO) {
		logger.info("Create client in use");
		return clientsService.createClient(token, clientDTO);
	}

	@ResponseBody
	@DeleteMapping("/delete/{id}")
	public RespuestaGenerica deleteClient(@RequestHeader("authorization") String token, @PathVariable String id) {
		logger.info("Delete client in use");
		return clientsService.deleteClient(token, id);
	}

}
