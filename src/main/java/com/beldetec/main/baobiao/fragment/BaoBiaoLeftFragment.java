/*
 * Builds the left-hand report menu of BaoBiaoMainActivity: onCreate fills listSouce with ten
 * titled entries, onCreateView inflates the menu layout and wires the ListView's item-click
 * handler, and onActivityCreated attaches LeftMenuAdapter, which shows each entry's title. The
 * position of a tapped row selects the action, so the order of entries in initSouce must match the
 * switch cases in initListener. Row 0 finishes the hosting activity. Rows 1 to 9 ask the activity
 * to swap in a new report fragment, passing a tag and a type constant.
 */
package com.beldetec.main.baobiao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;

import java.util.ArrayList;
import java.util.List;

public class BaoBiaoLeftFragment extends Fragment implements View.OnClickListener {
	ListView listView;
	View view;
	/**
	 * Menu entries in display order. The adapter reads this list by position, so it must be filled
	 * before the adapter is attached.
	 */
	List<LeftMenubean> listSouce = new ArrayList<LeftMenubean>();
	View headerView;
	LayoutInflater inflater, layoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Filled before super.onCreate so the list is ready when onActivityCreated later attaches
		// the adapter.
		initSouce();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for inflating the header view. The adapter fetches its own inflater from the
		// activity instead of using this one.
		this.layoutInflater = inflater;
		view = inflater.inflate(R.layout.baobiao_menu_left, null);
		initListView(view);
		return view;
	}

	/**
	 * 初始化菜单列表
	 */
	void initListView(View v) {
		listView = (ListView) v.findViewById(R.id.menu_left_list);
		listView.setSelected(true);
		initListener();
	}

	/**
	 * 初始化头部悬浮窗视图
	 */
	void initListHeadView() {
		headerView = layoutInflater.inflate(R.layout.menu_left_list_head_view,
				null);
	}

	/**
	 * 添加点击事件监听
	 */
	void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getActivity() returns null once the fragment is detached, hence the null check
				// in every branch. The cast requires the host to be BaoBiaoMainActivity.
				BaoBiaoMainActivity mainActivity = (BaoBiaoMainActivity) getActivity();
				// Positions follow the order in initSouce: tapping row 3 (停车统计), for example,
				// creates a ParkQueryFragment and passes PARK_TYPE. A position outside 0 to 9
				// falls to default and does nothing.
				switch (position) {

				case 0:// 返回主菜单
					if (mainActivity != null) {
						mainActivity.finish();
					}
					break;
				case 1:// ACC查询
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"HistoryQueryFragment", BaoBiaoMainActivity.ACC_TYPE,
								new AccQueryFragment());
					}
					break;
				case 2:// 里程查询
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"MileageQueryFragment",
								BaoBiaoMainActivity.MILE_TYPE, new MileageQueryFragment());
					}
					break;
				case 3:// 停车统计
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"ParkQueryFragment", BaoBiaoMainActivity.PARK_TYPE,
								new ParkQueryFragment());
					}
					break;
				case 4:// 正反转查询
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"ZfzQueryFragment", BaoBiaoMainActivity.ZFZ_TYPE,
								new ZfzQueryFragment());
					}
					break;
				case 5:// 温度报表
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"TempQueryFragment", BaoBiaoMainActivity.TEMP_TYPE,
								new TempQueryFragment());
					}
					break;
				case 6:// 超速统计
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"SpeedQueryFragment", BaoBiaoMainActivity.SPEEDING_TYPE,
								new SpeedQueryFragment());
					}
					break;
				case 7:// 刹车统计
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"SkidQueryFragment", BaoBiaoMainActivity.SKID_TYPE,
								new SkidQueryFragment());
					}
					break;
				case 8:// 油耗统计
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"FuelQueryFragment", BaoBiaoMainActivity.FUID_TYPE,
								new FuelQueryFragment());
					}
					break;

				case 9:// 报警记录查询
					if (mainActivity != null) {
						mainActivity.changeFragment(
								"AlarmQueryAlarmQuery", BaoBiaoMainActivity.ALARM_TYPE,
								new AlarmQueryFragment());
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list view is created in onCreateView, which runs before this callback. The check
		// skips attaching the adapter if no view was built.
		if (listView != null) {
			listView.setAdapter(new LeftMenuAdapter());
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化数据源
	 */
	void initSouce() {
		listSouce.add(new LeftMenubean("返回主菜单", "0"));
		listSouce.add(new LeftMenubean("ACC查询", "1"));
		listSouce.add(new LeftMenubean("里程查询", "2"));
		listSouce.add(new LeftMenubean("停车统计", "3"));
		listSouce.add(new LeftMenubean("正反转查询", "4"));
		listSouce.add(new LeftMenubean("温度报表", "5"));
		listSouce.add(new LeftMenubean("超速统计", "6"));
		listSouce.add(new LeftMenubean("刹车统计", "7"));
		listSouce.add(new LeftMenubean("油耗统计", "8"));
		listSouce.add(new LeftMenubean("报警记录", "9"));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 自定义菜单列表的Adapter
	 */
	class LeftMenuAdapter extends BaseAdapter {
		ViewHolder holder;

		class ViewHolder {
			TextView titleText, contentText;
			ImageView image;
		}

		@Override
		public int getCount() {
			return listSouce.size();
		}

		@Override
		public Object getItem(int position) {
			return listSouce.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated only when no recycled view is offered, and its child views are cached
		 * in a ViewHolder stored as the row's tag. Recycled rows reuse that holder, and only the
		 * title is bound for each position. The holder field is overwritten on every call, so it
		 * refers only to the row most recently bound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				// The inflater is fetched from the activity on first use and then reused for later
				// rows.
				if (inflater == null) {
					inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.menu_list_adapter, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.left_list_adapter_title);
				holder.image = (ImageView) convertView
						.findViewById(R.id.left_list_adapter_image);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(listSouce.get(position).title);
			return convertView;
		}

	}

	/**
	 * Holds one menu entry. title is what the row displays, and content carries the entry's
	 * position as text.
	 */
	class LeftMenubean {
		public LeftMenubean(String title, String content) {
			this.title = title;
			this.content = content;
		}

		public LeftMenubean() {
		}

		public String title;
		public String content;
	}
}
