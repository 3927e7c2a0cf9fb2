/*
 * Contract that every response class implements to decode one raw reply.
 */
package com.example.mideaoem.api.handler;

/**
 * Receives the raw JSON reply of a call.
 */
public interface ResponseHandler {
	void DataReceive(String json);
}
