/*
 * Holds a frame decoded by DBProtocol.Analyze: one type and length per field, with all values
 * flattened row by row in FieldContext.
 */
package com.beldetec.main.model.socket;

public class FieldSet {
	public long cmdKey = 0;
	public int Count = 0;
	public int[] FieldType;
	public int[] FieldLength;
	public Object[] FieldContext;

	public FieldSet(int iTypeAndFieldLen, int count) {
		FieldType = new int[iTypeAndFieldLen];
		FieldLength = new int[iTypeAndFieldLen];
		FieldContext = new Object[iTypeAndFieldLen * count];
	}
}
