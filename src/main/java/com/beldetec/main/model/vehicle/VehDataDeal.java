/*
 * Builds the team tree on a worker thread and hands team names and vehicle owner names back
 * through callbacks run by a Handler on the calling thread. team_list is only filled by getVehData
 * via setVehData, so getVehNamesByTeam needs getVehData to have run first. hm, mapping owner name
 * to vehicle id, is filled while names are collected and is never cleared.
 */
package com.beldetec.main.model.vehicle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldetec.main.model.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VehDataDeal {
	Context context;
	List<TreeNode> list_node;
	List<TreeNode>team_list;
	App app;
	/**
	 * Keyed by owner name, so two vehicles with the same name keep only the id put last.
	 */
	HashMap<String,Integer> hm=new HashMap<String,Integer>();
	public VehDataDeal(Context context,List<TreeNode>list_node){
		this.context=context;
		this.list_node=list_node;
		app=(App) context.getApplicationContext();
	}
	@SuppressLint("HandlerLeak")
	public void getVehData(final VehDataInterface callBack){
		// Created on the calling thread, so the callback runs there; that thread needs a Looper.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bd=msg.getData();
				callBack.vehcallback(bd.getStringArray("team"), bd.getStringArray("veh"),hm);
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				setVehData();
				String []team_names=new String[team_list.size()];
				for(int i=0;i<team_list.size();i++){
					team_names[i]=team_list.get(i).getVehcileTeam().sTeamName;
				}
				String[] veh_names = null;
				// Each pass replaces veh_names, so the result comes from the last node in list_node.
				// A vehicle node uses its parent team.
				if(list_node!=null&&list_node.size()>0){
					for(TreeNode node:list_node){
						if(!node.isTeam){
							veh_names=toArray(getVehNamesByParrent(node.getParent()));
						}else{
							veh_names=toArray(getVehNamesByParrent(node));
						}
					}
				}
				else{
					// With no nodes given, the first team is used; an empty team list throws here.
					veh_names=toArray(getVehNamesByParrent(team_list.get(0)));
				}
				Message msg=new Message();
				Bundle bd=new Bundle();
				bd.putStringArray("team", team_names);
				bd.putStringArray("veh", veh_names);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	public void getVehNamesByTeam(final int which,final VehDataGetVehNames callBack){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bd=msg.getData();
				callBack.callback(bd.getStringArray("veh"));
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				// which is an index into team_list, in the same order as the team names from
				// getVehData.
				String[]veh_names=toArray(getVehNamesByParrent(team_list.get(which)));
				Message msg=new Message();
				Bundle bd=new Bundle();
				bd.putStringArray("veh", veh_names);
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}.start();
	}
	void setVehData(){
		VehicleData data=new VehicleData(context, app.GetTeamSet(), app.GetVehSet());
		team_list=data.getTeamNode();
	}
	 String[]toArray(List<String> list){
		String names[]=new String[list.size()] ;
		// Slot by slot, so a repeated name keeps its place, e.g. [a,b,a] gives [a,b,a].
		for(int i=0;i<list.size();i++){
			names[i]=list.get(i);
		}
		return names;
	}
	 List<String>getVehNamesByParrent(TreeNode node){
		 List<String>list=new ArrayList<String>();
		// Only the team's own vehicles are listed; sub-teams are not visited.
		if(node.isTeam){
			for(TreeNode nd:node.getTeamList()){
			// Concatenation turns a null owner name into the text "null".
			list.add(nd.getVehcile().sOwnerName+"");
			hm.put(nd.getVehcile().sOwnerName, nd.getVehcile().id);
			getVehNamesByParrent(nd);
			}
		}else{
			list.add(node.getVehcile().sOwnerName+"");
			hm.put(node.getVehcile().sOwnerName, node.getVehcile().id);
		}
		 
		 return list;
	 }
}
