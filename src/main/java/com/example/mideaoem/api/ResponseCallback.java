/*
 * Callback that IHandler.post hands the raw JSON text of a reply to.
 */
package com.example.mideaoem.api;

public interface ResponseCallback {
	void receiveMessage(String json);
}
