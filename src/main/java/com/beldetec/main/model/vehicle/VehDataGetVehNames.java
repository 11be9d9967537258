package com.beldetec.main.model.vehicle;

/**
 * Receives the vehicle owner names of one team from VehDataDeal.
 */
public interface VehDataGetVehNames {
	void callback(String[] vehNames);
}
