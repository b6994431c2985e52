/*
 * Generates a random identifier made of two 8-character halves joined by a hyphen, drawn from the
 * 62 letters and digits in values.
 */
package com.talvemex.apigateway.service.impl;

import com.talvemex.apigateway.service.UtilsService;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("utilsService")
public class UtilsServiceImpl implements UtilsService {
	
	private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

	@Override
	public String generateRandomId() {
		Random random = new Random();
		String cadena1 = "";
		String cadena2 = "";
		String values = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		// Each of the 8 passes appends one character to each half, so the result is always 17
		// characters long, in the shape xxxxxxxx-xxxxxxxx.
		for(int x=0;x<8;x++) {
			int indexRandom1 = random.nextInt(0, values.length());
			char charRandom1 = values.charAt(indexRandom1); 
			cadena1 = cadena1 + charRandom1;
			int indexRandom2 = random.nextInt(0, values.length());
			char charRandom2 = values.charAt(indexRandom2); 
			cadena2 = cadena2 + charRandom2;
		}
		logger.info("Random generated id: "+cadena1+"-"+cadena2);
		return cadena1+"-"+cadena2;
	}

}
