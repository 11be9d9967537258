/*
 * Builds the root team nodes on a worker thread, stores them in app.vehcileRootList and posts each
 * root to the caller, then posts an end message. Messages with what 0 carry a root and what 1
 * signals the end; the Handler queue keeps their order, so callLoadOver runs after every callBack.
 */
package com.beldetec.main.model.vehicle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beldetec.main.model.App;

public class VehListLoadCallback {
	Context context;
	App app;
	public VehListLoadCallback(Context context) {
		this.context = context;
		app = (App) context.getApplicationContext();
	}

	@SuppressLint("HandlerLeak")
	public void VehListLoad(final VehListInterface call) {
		
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				if(msg!=null&&msg.obj!=null){
					call.callBack((TreeNode) msg.obj);
				}
					break;
				case 1:
					call.callLoadOver();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				VehicleData data = new VehicleData(context, app.GetTeamSet(), app.GetVehSet());
				app.vehcileRootList=data.getRoot();
				for(TreeNode node:app.vehcileRootList){
					handler.sendMessage(handler.obtainMessage(0, node));
				}
				// Sent after every root, so it marks the end of the list.
				handler.sendMessage(handler.obtainMessage(1));
			};
		}.start();
	}

	public interface VehListInterface {
		public void callBack(TreeNode root);

		public void callLoadOver();

	}

}
