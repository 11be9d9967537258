/*
 * Shows a flat list of team and vehicle TreeNodes as rows. A team row shows the vehicle count of
 * its whole subtree; a vehicle row shows an icon picked from online and warning state and starts
 * checked if the vehicle is already selected in App. Ticking a box sets checked flags through the
 * node's subtree with setBoxChecked, then adds or removes the vehicles in App's selection with
 * setChecked. The icon opens VehicleInfoActivity with the node held in app.node, and the remove
 * button forwards to onMapRemoveVehicleImp.
 */
package com.beldetec.main.model.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;

import java.util.List;

/*
 * 车辆列表树形适配器
 */
public class VehicleListAdapter extends BaseAdapter {

	Context context;
	public List<TreeNode> listNode;
	LayoutInflater inflater;
	/**
	 * Running total for getNums; reset to 0 before each team row.
	 */
	int num;
	Handler handler;
	App app;
	TreeNode treeNode;

	VehicleData data;
	public VehicleListAdapter(Context context, List<TreeNode> listnode) {
		this.context = context;
		listNode = listnode;
		app = (App) context.getApplicationContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used only to find a team for a vehicle row that has no parent.
		data=new VehicleData(context, app.GetTeamSet(), app.GetVehSet());
	}

	@Override
	public int getCount() {
		return listNode.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return listNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ViewHolder holder = null;
	/**
	 * Shows either the checkbox or the remove button; isHideLeft hides both.
	 */
	public boolean isCheckBoxVisibility = true;
	public boolean isHideLeft = false;// 左侧是否隐藏
	public interface OnMapRemoveVehicleImp{
		void onMapRemoveVehicleImp(int position,TreeNode node);
	}
	public OnMapRemoveVehicleImp onMapRemoveVehicleImp ;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.vehicle_list_adapter, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.vehicle_list_text1);
			holder.tv1 = (TextView) convertView
					.findViewById(R.id.vehicle_list_text2);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.vehicle_list_checkbox);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.vehicle_list_image);
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.vehicle_list_image1);
			holder.remove_btn=(ImageView) convertView.findViewById(R.id.vehicle_list_clear_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int size;
		final TreeNode node = listNode.get(position);
		String name;
		if (getItem(position).isTeam) {
			name = getItem(position).getVehcileTeam().sTeamName.toString();
			num = 0;
			// Example: a team with 3 vehicles and one sub-team with 2 gives 5, since getNums adds
			// on top of num.
			size = getNums(getItem(position));
			holder.iv1.setBackgroundResource(R.drawable.vehicle_team);
			holder.tv1.setVisibility(View.VISIBLE);
			// The "*" in the string resource is replaced by the count.
			holder.tv1.setText(context.getResources().getString(
					R.string.vehcile_nums)
					.replace("*", size + ""));
		} else {
			name = getItem(position).getVehcile().sOwnerName.toString();
			// 绘制车辆节点
			int type = onlineState(getItem(position));
			// State 1 is online, 0 offline, 3 warning while offline, and 2 warning while online,
			// drawn by the last branch.
			if (type == 1) {
				holder.iv1
						.setBackgroundResource(R.drawable.vehicle_online);
			} else if (type == 0) {
				holder.iv1.setBackgroundResource(R.drawable.vehicle_offline);
			} else if (type == 3) {
				holder.iv1
						.setBackgroundResource(R.drawable.vehicle_warn_offline);
			} else {
				holder.iv1.setBackgroundResource(R.drawable.vehicle_warn);
			}
			holder.tv1.setVisibility(View.GONE);
			// This only turns a flag on; a vehicle dropped from App's selection keeps its checked
			// flag here.
			if (!node.isChecked()
					&& app.selectedVeh.containsKey(node.getVehcile().sIpAddress)) {
				node.setChecked(true);
				listNode.set(position, node);
			}

		}
		holder.tv.setText(name);
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final, so the click opens the row this view was last bound to.
				setOnclickToMenu(position);
			}
		});
		if(isHideLeft){
			holder.cb.setVisibility(View.GONE);//隐藏整个box
			holder.remove_btn.setVisibility(View.GONE);
		}else{
			holder.cb.setVisibility(isCheckBoxVisibility ? View.VISIBLE
					: View.GONE);
			holder.remove_btn.setVisibility(isCheckBoxVisibility ? View.GONE
					: View.VISIBLE);
		}
		
		// The box state is restored with no listener, so a recycled box that changes state does
		// not run the handler of this or an earlier row.
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(node.isChecked());
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						TreeNode node=getItem(position);
						if(!node.isTeam)
						{
							// A vehicle without a parent is linked to its team in a freshly built
							// tree, not to the team node in listNode.
							if(getItem(position).getParent()==null){
								node = data.setVehTeam(data.getTeamNode(), node);
							}
						}
						// Flags are set first, then App's selection, then the rows are redrawn.
						node=setBoxChecked(node, isChecked);
						listNode.set(position, node);
						setChecked(node, isChecked);
						notifyDataSetChanged();

					}
				});
		holder.remove_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onMapRemoveVehicleImp!=null){
					onMapRemoveVehicleImp.onMapRemoveVehicleImp(position,node);
				}
				
			}
		});
		return convertView;
	}

	public void setOnclickToMenu(int position) {
		TreeNode node = getItem(position);
		if (node != null) {
			app.node = node;
			context.startActivity(new Intent(context,
					VehicleInfoActivity.class));
			notifyDataSetChanged();
		}
	}

	/**
	 * For a team, adds or removes each direct vehicle, then recurses into every sub-team.
	 */
	public void setChecked(TreeNode node, boolean isChecked) {
		// Removal goes by sIpAddress, the key App's selection is checked against in getView.
		if (node.isTeam) {
			for (TreeNode nd : node.getTeamList()) {

				if (isChecked) {
					app.addSelectedVeh(nd);
				} else {
					app.removeSelectedVeh(nd.getVehcile().sIpAddress);
				}
			}
			for (TreeNode nd : node.getChildren()) {
				setChecked(nd, isChecked);
			}
		} else {
			if (isChecked) {
				app.addSelectedVeh(node);
			} else {
				app.removeSelectedVeh(node.getVehcile().sIpAddress);
			}

		}

	}

	TreeNode setBoxChecked(TreeNode node, Boolean isCheched) {
		node.setChecked(isCheched);
		if (node.isTeam) {
			// Every vehicle of the team and, by recursion, of each sub-team gets the same flag.
			for (TreeNode nd : node.getTeamList()) {
				int index=node.getTeamList().indexOf(nd);
					nd.setChecked(isCheched);
					List<TreeNode>list=node.getTeamList();
					list.set(index, nd);
					node.setTeamList(list);
			}
			for (TreeNode nd : node.getChildren()) {
				List<TreeNode>list=node.getChildren();
				int index=list.indexOf(nd);
				list.set(index, nd);
				node.setChildren(list);
				setBoxChecked(nd, isCheched);
			}
		} else 
			if (!isCheched) {
			// Unchecking a vehicle clears only its direct team's flag; higher teams stay checked.
			TreeNode nd = node.getParent();
			if (nd != null) {
				nd.setChecked(false);
				node.setParent(nd);
			}
		}
		if (!node.isRoot()) {
			if (isCheched == false) {
				TreeNode nd = node.getParent();
				if (nd != null) {
					nd.setChecked(false);
					node.setParent(nd);
				}
			}
		}
		return node;
	}

	int getNums(TreeNode node) {
		// Adds this team's own count, then each sub-team's; the result includes whatever num held
		// before the call.
		num += node.getNums();
		if (!node.isLeaf()) {
			for (TreeNode nd : node.getChildren()) {
				getNums(nd);
			}
		}
		return num;
	}

	int onlineState(TreeNode node) {
		int state = 0;
		// A vehicle with no center entry or no bean stays at 0, offline.
		FieldSet_Center fc = app.getCenter_data().get(
				node.getVehcile().sIpAddress);
		if (fc != null) {
			CenterDataBean cdb = (CenterDataBean) fc.FieldContext;
			if (cdb != null) {
				if (cdb.isOnline()) {
					// Example: online with a warning gives 2, offline with a warning gives 3,
					// offline with none stays 0.
					state = cdb.isWarn ? 2 : 1;
				} else if (cdb.isWarn) {
					state = 3;
				}
			}
		}
		return state;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView tv1;
		CheckBox cb;
		RelativeLayout ll;
		ImageView iv1;
		ImageView remove_btn;
	}

	

}
