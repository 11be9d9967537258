/*
 * Three states a connection attempt can be in: pending, succeeded, timed out.
 */
package com.beldetec.main.model.socket;

public enum ConnectEnum {
	Connectting, ConnectSuc, ConnectTimeOut
}
