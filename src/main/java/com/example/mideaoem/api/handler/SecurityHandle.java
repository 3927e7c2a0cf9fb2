/*
 * FormGenerator uses encrypt for passwords, serial numbers and relayed service bodies.
 */
package com.example.mideaoem.api.handler;

/**
 * Protects request data and opens reply data with the key the access token carries.
 */
public interface SecurityHandle {
	String encrypt(String data, String accessToken);

	String decrypt(String data, String accessToken);
}
