/*
 * Callback contract passing an int type code plus an untyped result object.
 */
package com.beldetec.main.fragment;

public interface OnFragMentsResultImpl
{
	public void OnFragMentsResult(int type,Object obj);
}
