/*
 * Node of the vehicle tree that wraps either a team or a vehicle, with isTeam telling which. A
 * team node keeps its sub-team nodes in children and its vehicle nodes in teamList, while parent
 * links each node upward, so getLevel and isParent walk that chain. The checked flag and cdb
 * travel with the node for the list rows.
 */
package com.beldetec.main.model.vehicle;

import android.util.Log;

import com.beldetec.main.model.CenterDataBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 树节点
 */
public class TreeNode implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<TreeNode> children = new ArrayList<TreeNode>(); // 子节点
	/**
	 * Vehicle nodes of this team; kept apart from children, which hold only sub-teams.
	 */
	private List<TreeNode>teamList=new ArrayList<TreeNode>();
	private TreeNode parent; // 父节点
	private String text;
	private String fValue;
	private String value;
	private boolean isChecked=false;
	/**
	 * True by default; only the Vehicle constructor sets it false.
	 */
	public boolean isTeam=true;
	 int nums;
	public CenterDataBean cdb;
	VehcileTeam vehcileTeam;
	Vehicle vehcile;
	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}



	public VehcileTeam getVehcileTeam() {
		return vehcileTeam;
	}

	public void setVehcileTeam(VehcileTeam vehcileTeam) {
		this.vehcileTeam = vehcileTeam;
	}
	
	public List<TreeNode> getTeamList() {
		return teamList;
	}

	public void setTeamList(List<TreeNode> teamList) {
		this.teamList = teamList;
	}

	public Vehicle getVehcile() {
		return vehcile;
	}

	public void setVehcile(Vehicle vehcile) {
		this.vehcile = vehcile;
	}

	public TreeNode(VehcileTeam vehcileTeam){
		this.vehcileTeam=vehcileTeam;
	}
	public TreeNode(Vehicle vehcile){
		this.vehcile=vehcile;
		isTeam=false;
	}
	public void addTeamList(TreeNode vehicleNode){
		// contains uses equals, which TreeNode does not override, so only the same instance is
		// skipped as a duplicate.
		if(teamList.contains(vehicleNode)==false){
			teamList.add(vehicleNode);
		}
	}
	public void setChildren(List<TreeNode> children) {
		this.children = children;
		
	}
	public void setParent(TreeNode parent) {
		this.parent=parent;
		
	}
	public TreeNode getParent(){
		return parent;
	}
	public void setText(String text) {
		this.text=text;
		
	}
	public String getText(){
		return text;
	}
	public String getfValue() {
		return fValue;
	}

	public void setfValue(String fValue) {
		this.fValue = fValue;
	}
	public void setValue(String value) {
		this.value=value;
		
	}
	public String getValue(){
		return value;
	}
	public boolean isRoot() {
		return (parent == null);
	}
	public Boolean isOnline(){
		// A node with no cdb counts as offline.
		return cdb!=null?cdb.isOnline():Boolean.valueOf(false);
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void add(TreeNode child) {
		if(children.contains(child)==false){
			// The log line reads the child's team name, so the child must be a team node with a
			// team; a vehicle node has none and throws NullPointerException.
			Log.i("AddChildNode",child.getVehcileTeam().sTeamName.toString());
			children.add(child);
		}
		
	}
	public void clear(){
		children.clear();
	}

	public void remove(TreeNode child){
		if(children.contains(child)){
			children.remove(child);
		}
		
	}
	public void remove(int location) {
		children.remove(location);
		
	}

	/**
	 * 获取节点所在的层级
	 */

	public int getLevel() {
		// A root is level 0; a team under a team under a root is level 2.
		return (parent == null ? 0 : parent.getLevel() + 1);
	}

	public void setChecked(boolean isChecked){
		this.isChecked=isChecked;
	}
	public boolean isChecked() {
		return isChecked;
	}

	public boolean isLeaf() {
		// Only sub-teams count: a team with vehicles but no sub-teams is a leaf.
		return children.size() < 1;
	}

	public boolean isParent(TreeNode node) {
		if (parent == null) {
			return false;
		} else {
			// Checks every ancestor, not only the direct parent, stopping at the root.
			return (node.equals(parent) ? true : parent.isParent(node));
		}
	}
	public CenterDataBean getCdb(){
		return cdb;
	}

}
