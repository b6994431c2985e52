/*
 * Exposes GET /auth/utils/generateRandomId, which returns the string produced by UtilsService
 * directly as the response body.
 */
package com.talvemex.apigateway.controller;

import com.talvemex.apigateway.service.UtilsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin("*")
@Controller
@RequestMapping("/auth/utils")
public class UtilsController {

	private static final Logger logger = LoggerFactory.getLogger(UtilsController.class);

	@Autowired
	private UtilsService utilsService;

	@ResponseBody
	@GetMapping("/generateRandomId")
	public String generateRandomId() {
		logger.info("Generate random id in use");
		return utilsService.generateRandomId();
	}

}
