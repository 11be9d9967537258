/*
 * Serializable holder for one geocoder answer. One constructor fills address and business, the
 * other latitude and longitude; fields not passed stay null or 0.0.
 */
package com.beldetec.main.map;

import java.io.Serializable;

public class GeocoderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String address;
	public String  business;
	public double latitude;
	public double longitude;
	public GeocoderBean(String address,String business){
		this.address = address;
		this.business = business;
	}
	public GeocoderBean(double latitude,double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
