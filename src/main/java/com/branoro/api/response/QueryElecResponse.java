/*
 * A single callback for every energy query; the JSON arrives as text.
 */
package com.branoro.api.response;

/**
 * BusinessApi.energyQuery: the app-to-base reply JSON and the query type it answers.
 */
public interface QueryElecResponse {
	void DataReceive(String json, int type);
}
