/*
 * Vehicle record; iTeamID places it under a team, and sIpAddress is the key for selection and
 * center data lookups.
 */
package com.beldetec.main.model.vehicle;

import java.io.Serializable;

/*
 * 车辆信息
 */
public class Vehicle implements Serializable {

	private static final long serialVersionUID = 444649689L;
	public int id=0;
	public String Deviceid="";
	public String sIpAddress = "";
	public String sVehicleCph;
	public String sUpdateTime;
	public String sAddTime;
	public String sVehicleType;
	public String sOwnerName = "";
	public String sDeCph="";
	public String sTcpType;
	public String name="";
	public String sTerminalNo="";
	public String TaxiNo = "";
	public String sOwnerNo = "";
	public int iTeamID = 0;

	public Vehicle() {
		super();
	}

	/**
	 * Only five arguments are stored; iTeamID and id keep their default 0, so such a vehicle sits
	 * under no team unless a team has id 0.
	 */
	public Vehicle(String sSim, String sIpAddress, String sDeCph,
			String sOwnerName, String sTerminalNo, int iTeamID, int id, int deviceid, String taxiNo,
			String name) {
		super();
		this.sIpAddress = sIpAddress;
		this.sDeCph = sDeCph;
		this.sOwnerName = sOwnerName;
		this.sTerminalNo = sTerminalNo;
		this.TaxiNo = taxiNo;
	}

	

}
