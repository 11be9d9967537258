/*
 * Team record; iFTeamID holds the iTeamID of the parent team, which VehicleData matches to link
 * teams into a tree.
 */
package com.beldetec.main.model.vehicle;

import java.io.Serializable;

/*
 * 车辆车组信息
 */

public class VehcileTeam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Matched against Vehicle.iTeamID to place vehicles under this team.
	 */
	public int iTeamID;
	public String sTeamName;
	public String contact;
	public String sTel1;
	public String sTel2;
	public String Address;
	public int iFTeamID;
	public String updateTime;
	public boolean isDelete;
	

	public VehcileTeam() {
		super();
	}

	/**
	 * isDelete is not set here and stays false.
	 */
	public VehcileTeam(int iTeamID, String sTeamName, String contact,
			String sTel1, String sTel2, String address, int iFTeamID,
			String updateTime) {
		super();
		this.iTeamID = iTeamID;
		this.sTeamName = sTeamName;
		this.contact = contact;
		this.sTel1 = sTel1;
		this.sTel2 = sTel2;
		Address = address;
		this.iFTeamID = iFTeamID;
		this.updateTime = updateTime;
	}
    

}
