/*
 * Callback pair taking a vehicle tree node: one to move the map to it, one to remove it.
 */
package com.beldetec.main.fragment.imp;

import com.beldetec.main.model.vehicle.TreeNode;

public interface OnMapVehicleChangedListener {
	public void ToVehilcePosition(TreeNode node);
	public void removeVehilce(TreeNode node);
}
