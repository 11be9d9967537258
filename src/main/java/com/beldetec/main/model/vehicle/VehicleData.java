/*
 * Turns the flat team list and vehicle table into linked TreeNodes. getTeamNode wraps each team,
 * links parents and children by matching iFTeamID to iTeamID, then attaches vehicle nodes by
 * iTeamID; getRoot keeps only the teams left without a parent. Every call builds new nodes, so
 * trees from separate calls share no nodes.
 */
package com.beldetec.main.model.vehicle;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class VehicleData {
	Context context;
	List<VehcileTeam> teamList;
	Hashtable<String, Vehicle> vehSet;

	public VehicleData(Context context, List<VehcileTeam> teamList,
			Hashtable<String, Vehicle> vehSet) {
		this.context = context;
		this.teamList = teamList;
		this.vehSet = vehSet;
	}

	public List<TreeNode> getRoot() {
		List<TreeNode> listRoot = new ArrayList<TreeNode>();
		for (TreeNode node : getTeamNode()) {
			if (node.isRoot()) {
				listRoot.add(node);
			}
		}
		return listRoot;
	}

	public List<TreeNode> getTeamNode() {
		List<TreeNode> listNode = new ArrayList<TreeNode>();
		List<TreeNode> linkedNodes = new ArrayList<TreeNode>();
		for (VehcileTeam vt : teamList) {
			TreeNode node = new TreeNode(vt);
			listNode.add(node);
		}
		for (TreeNode tn : listNode) {
			tn = setParrentNode(listNode, tn);
			tn = setChildNode(listNode, tn);
			linkedNodes.add(tn);
		}
		return setVehcileData(linkedNodes);
	}

	TreeNode setParrentNode(List<TreeNode> teamList, TreeNode childNode) {
		for (TreeNode node : teamList) {
			Integer nodeId = node.getVehcileTeam().iTeamID;
			// Integer against int unboxes, so ids compare by value; the first matching team wins,
			// and a team with no match stays a root.
			if (nodeId == childNode.getVehcileTeam().iFTeamID) {
				childNode.setParent(node);
				break;
			}
		}
		return childNode;
	}

	TreeNode setChildNode(List<TreeNode> teamList, TreeNode parrentNode) {
		List<TreeNode> childNode = new ArrayList<TreeNode>();
		for (TreeNode node : teamList) {
			Integer nodeId = node.getVehcileTeam().iFTeamID;
			// Every team whose parent id equals this id becomes a child, in teamList order.
			if (nodeId == parrentNode.getVehcileTeam().iTeamID) {
				childNode.add(node);
			}
		}
		parrentNode.setChildren(childNode);
		return parrentNode;
	}

	List<TreeNode> setVehcileData(List<TreeNode> listNode) {
		List<TreeNode> newListNode = new ArrayList<TreeNode>();
		for (TreeNode node : listNode) {
			// Every vehicle is wrapped for every team, but only those with a matching iTeamID are
			// kept.
			Iterator<String> it = vehSet.keySet().iterator();
			while (it.hasNext()) {
				String sIpAddress = it.next();
				Vehicle value = vehSet.get(sIpAddress);
				TreeNode tn = new TreeNode(value);
				tn.isTeam = false;
				if (value.iTeamID == node.getVehcileTeam().iTeamID) {
					tn.setParent(node);
					node.addTeamList(tn);
				}
			}
			// nums counts only this team's own vehicles, not those of sub-teams.
			node.setNums(node.getTeamList().size());
			newListNode.add(node);
		}
		return newListNode;
	}

	public TreeNode setVehTeam(List<TreeNode> teamList, TreeNode childNode) {
		for (TreeNode node : teamList) {
			Integer nodeId = node.getVehcileTeam().iTeamID;
			// A vehicle whose iTeamID matches no team keeps its parent unchanged.
			if (nodeId == childNode.getVehcile().iTeamID) {
				childNode.setParent(node);
				break;
			}
		}
		return childNode;
	}
}
