package com.beldetec.main.model.vehicle;

import java.util.HashMap;

/**
 * Receives team names, vehicle owner names and the owner-name-to-id map from VehDataDeal.
 */
public interface VehDataInterface {
	public void vehcallback(String[]teams,String[]veh_names,HashMap<String,Integer> hm);
}
