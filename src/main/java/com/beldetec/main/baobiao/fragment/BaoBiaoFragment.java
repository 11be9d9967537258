/*
 * Shows one vehicle report as a scrolling list whose rows are formatted by the report type the
 * host activity passes in. On creation the fragment registers itself as the host
 * BaoBiaoMainActivity's BaoBiaoImp, after which the activity pushes row lists through
 * onDataChanged and fuel parameters through onMileageDataChanged. Each push copies the rows into
 * the inner adapter, clears its address cache and redraws. For mileage reports a footer sums the
 * distance and derives fuel use and cost. Rows with coordinates offer a tap-to-resolve address,
 * fetched through AddressGeocoderTask and cached by row position until the next push.
 */
package com.beldetec.main.baobiao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.baobiao.BaoBiaoBean;
import com.beldetec.main.baobiao.BaoBiaoImp;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.map.AddressGeocoderTask;
import com.beldetec.main.map.GeocoderBean;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 报表对象
 */
@SuppressLint("SimpleDateFormat")
public class BaoBiaoFragment extends Fragment implements View.OnClickListener, BaoBiaoImp {

	public static final String TAG = "BaoBiaoFragment";
	App app;
	ListView listView;
	/**
	 * Starts as the same list the adapter is built with; onDataChanged later points this field at
	 * the caller's list while the adapter keeps and refills its own.
	 */
	List<BaoBiaoBean> listSouce = new ArrayList<BaoBiaoBean>();
	List<Integer> currListPosition = new ArrayList<Integer>();
	BaoBiaoListAdapter baobiaoListAdapter;
	LayoutInflater inflater;
	/**
	 * First visible row position, recorded each time scrolling comes to rest.
	 */
	int currpositon;
	/**
	 * Footer row holding the mileage totals; it is shown only for mileage reports.
	 */
	View footView;
	TextView footText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so initFootView can inflate the footer with the same inflater.
		this.inflater = inflater;
		app = (App) getActivity().getApplication();

		View view = inflater.inflate(R.layout.baobiao_list_view, null);

		// The footer must exist before initListView runs, because that method attaches it to the
		// list.
		initFootView();

		initListView(view);

		// Registering here lets the activity deliver data to this fragment. The cast assumes the
		// host is BaoBiaoMainActivity; any other host throws ClassCastException, and the null
		// check only covers a missing activity.
		BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity) getActivity();
		if (baobiaoMain != null) {
			baobiaoMain.baoBiaoImp = this;
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Replaces the displayed rows with baobiaoList and switches the row format to type; a null
	 * list leaves everything unchanged. Rows are copied into the adapter's own list rather than
	 * shared, so the caller keeps ownership of baobiaoList.
	 */
	@Override
	public void onDataChanged(int type, List<BaoBiaoBean> baobiaoList) {
		if (baobiaoList != null) {
			listSouce = baobiaoList;
			if (baobiaoListAdapter != null) {
				baobiaoListAdapter.setCurrentType(type);
				baobiaoListAdapter.listSouce.clear();
				// Cached addresses are keyed by row position, so they must be dropped when the
				// rows change, or old addresses would appear on new rows.
				baobiaoListAdapter.locationHm.clear();
				baobiaoListAdapter.listSouce.addAll(listSouce);
				Log.e(TAG, "onDataChanged..baobiaoListAdapter."
						+ baobiaoListAdapter.listSouce.size());
				baobiaoListAdapter.notifyDataSetChanged();

				if (type == BaoBiaoMainActivity.MILE_TYPE) {
					footView.setVisibility(View.VISIBLE);
					// The old totals are blanked first, so an empty mileage report shows an empty
					// footer instead of the previous report's figures.
					footText.setText("");
					if (baobiaoList.size() > 0) {
						initFootViewData();
					}
				}else{
					// Every other report type hides the footer and clears its text.
					footView.setVisibility(View.GONE);
					footText.setText("");
				}

			}

		}

	}

	/**
	 * Stores fuel use per 100 km, fuel price and corr on the adapter without redrawing. The footer
	 * reads these values only inside initFootViewData, so they must arrive before the mileage data
	 * they apply to. corr is only stored on the adapter.
	 */
	@Override
	public void onMileageDataChanged(double oiluse, double oilprice, double corr) {
		if (baobiaoListAdapter != null) {
			baobiaoListAdapter.oiluse = oiluse;
			baobiaoListAdapter.oilprice = oilprice;
			baobiaoListAdapter.corr = corr;
		}
	}

	/**
	 * 初始化尾部视图
	 */
	void initFootView() {
		// The footer reuses the adapter head-view layout; its first text view receives the
		// multi-line totals.
		footView = inflater.inflate(
				R.layout.baobiao_list_adapter_head_view, null);
		footText = (TextView) footView.findViewById(R.id.baobiao_list_head_text1);
	}

	/**
	 * Sums mileage over the adapter's rows, then fuel used = mileage / 100 × oiluse and cost =
	 * fuel × oilprice. For example 250 km at 8 per 100 km is 20 litres, and at 7.5 per litre the
	 * cost is 150. Fuel and cost are rounded to at most four decimals by formatting with ".####"
	 * and parsing the text back; the mileage sum is shown unrounded.
	 */
	void initFootViewData() {
		if (footText != null && baobiaoListAdapter != null) {
			DecimalFormat df = new DecimalFormat(".####");
			double mileage = 0;
			for (BaoBiaoBean baobiaoBean : baobiaoListAdapter.listSouce) {
				mileage += baobiaoBean.mileage;
			}
			double oil_use = (mileage / 100) * baobiaoListAdapter.oiluse;
			double oil_price = oil_use * baobiaoListAdapter.oilprice;
			oil_use = Double.parseDouble(df.format(oil_use));
			oil_price = Double.parseDouble(df.format(oil_price));
			// Three lines separated by \r\n: total distance in kilometres, fuel in litres and cost
			// in yuan.
			footText.setText("里程：" + mileage + " 公里" + "\r\n" + "油耗："
					+ oil_use + " 升" + "\r\n" + "油价：" + oil_price + " 元");

		}
	}

	/**
	 * The list lives inside an included layout, so it is looked up through that include. The
	 * footer is added before setAdapter, which older Android versions require for a footer to
	 * appear.
	 */
	void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.baobiao_list_include)
				.findViewById(R.id.list);
		listView.addFooterView(footView);
		baobiaoListAdapter = new BaoBiaoListAdapter(getActivity(), listSouce);
		listView.setAdapter(baobiaoListAdapter);
		initListener();
	}

	/**
	 * Item taps do nothing; the only tap targets are each row's info image and location text,
	 * wired up in getView.
	 */
	void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is taken only when scrolling stops, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	void initDataSouce() {
	}

	/**
	 * Formats report rows for the current type. Row views share one position-keyed address cache;
	 * an address lookup writes into the holder of the row that was tapped.
	 */
	@SuppressLint("UseSparseArrays")
	class BaoBiaoListAdapter extends BaseAdapter {
		public List<BaoBiaoBean> listSouce;
		Context context;
		LayoutInflater inflater;

		/**
		 * Address text per row position, filled by successful geocoder callbacks and emptied by
		 * onDataChanged.
		 */
		public HashMap<Integer, String> locationHm = new HashMap<Integer, String>();
		/**
		 * Holder of the row most recently bound in getView. getText writes into it, so getText is
		 * only valid while getView is binding that row.
		 */
		ViewHolder holder = null;
		/**
		 * Picks the branch in getText; it stays 0 until setCurrentType is called.
		 */
		private int currentType;

		GeoPoint point;
		Handler handler;
		TreeNode treeNode;
		/**
		 * Fuel used per 100 km, price per unit of fuel and corr, set by onMileageDataChanged; the
		 * first two feed the mileage footer.
		 */
		public double oiluse;
		public double oilprice;
		public double corr;

		/**
		 * 设置当前类型，根据不同类型显示界面
		 * 
		 * @param currentType
		 */
		public void setCurrentType(int currentType) {
			this.currentType = currentType;
		}

		class ViewHolder {
			TextView ownerText;
			TextView detailText;
			TextView locationText;
			ImageView infoImage;
		}

		public BaoBiaoListAdapter(Context context, List<BaoBiaoBean> listSouce) {
			this.context = context;
			this.listSouce = listSouce;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("SimpleDateFormat")
		String compareTime(String time1, String time2) {
			String timestr = "0";
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				time1 = time1.replace('/', '-');
				time2 = time2.replace('/', '-');
				Date d1 = df.parse(time1);
				Date d2 = df.parse(time2);
				long diff = d2.getTime() - d1.getTime();
				int time = (int) (diff / 1000);
				timestr = getTime(time);
			} catch (Exception e) {
				System.out.println("时间格式错误`");
			}
			return timestr;
		}

		/**
		 * Splits a second count into hours, minutes and seconds, adding a day part once hours
		 * reach 24; the unit words come from string resources. For example 90061 seconds is 25
		 * hours, so it becomes 1 day, 1 hour, 1 minute and 1 second.
		 */
		String getTime(int seconds) {
			String duration = "";
			int hour = seconds / 60 / 60;
			int minutes = (seconds / 60) % 60;
			int s = (seconds % 60) % 60;
			if (hour >= 24) {
				int day = hour / 24;
				hour = hour % 24;
				duration = day + context.getResources().getString(R.string.day) + hour
						+ context.getResources().getString(R.string.hour)
						+ minutes
						+ context.getResources().getString(R.string.minute) + s
						+ context.getResources().getString(R.string.seconds);
			} else {
				duration = hour + context.getResources().getString(R.string.hour)
						+ minutes
						+ context.getResources().getString(R.string.minute) + s
						+ context.getResources().getString(R.string.seconds);
			}

			return duration;
		}

		@Override
		public int getCount() {
			return listSouce.size();
		}

		@Override
		public BaoBiaoBean getItem(int position) {
			return listSouce.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, matching the position-keyed address cache.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled: a new view gets a holder stored as its tag, and a reused
			// view reads its holder back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.baobiao_list_adapter,
						null);
				holder = new ViewHolder();
				holder.ownerText = (TextView) convertView
						.findViewById(R.id.baobiao_list_text1);
				holder.detailText = (TextView) convertView
						.findViewById(R.id.baobiao_list_text2);
				holder.infoImage = (ImageView) convertView
						.findViewById(R.id.baobiao_list_image);
				holder.locationText = (TextView) convertView
						.findViewById(R.id.baobiao_list_text3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The owner line comes from the application's current node; when that node is null, a
			// recycled view keeps its previous text.
			TreeNode node = app.node;
			if (node != null) {
				holder.ownerText.setText(context.getResources().getString(
						R.string.veh3_sOwnerName)
						+ "： " + node.getVehcile().sOwnerName);
			}
			convertView.setVisibility(TextView.VISIBLE);
			// The location line is hidden here and made visible again by getText only for the
			// types that carry coordinates, so mileage and temperature rows keep it hidden.
			holder.locationText.setVisibility(TextView.GONE);
			holder.detailText.setText(getText(position));

			// Listeners are set again on each bind so a recycled view acts on its current
			// position, not the one it was first built for.
			holder.infoImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setOnclickToMenu(position);
				}
			});

			final BaoBiaoBean baobiaoBean = listSouce.get(position);
			// A cached address is shown directly; otherwise the line invites a tap to fetch one.
			if (locationHm.containsKey(position)) {
				holder.locationText.setText("当前位置:" + locationHm.get(position));
			} else {
				holder.locationText.setText("当前位置:点击获取当前位置...");
			}

			// The holder field is overwritten by the next getView call, so the listener captures
			// this row's own holder.
			final ViewHolder rowHolder = holder;
			holder.locationText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A zero latitude or longitude is treated as no position, and no lookup is
					// made.
					if (baobiaoBean.lat == 0.0 || baobiaoBean.lon == 0.0) {
						rowHolder.locationText.setText("当前位置:" + "无此位置信息");
						return;
					}
					if (locationHm.containsKey(position)) {
						rowHolder.locationText.setText("当前位置:"
								+ locationHm.get(position));
					} else {
						rowHolder.locationText.setText("当前位置:" + "位置信息获取中...");
						GeoPoint point;
						// GeoPoint takes integer microdegrees, so a latitude of 31.5 becomes
						// 31500000.
						point = new GeoPoint((int) (baobiaoBean.lat * 1e6),
								(int) (baobiaoBean.lon * 1e6));
						AddressGeocoderTask.GetAddress(point,
								new AddressGeocoderTask.GeocoderImpl() {

									@Override
									public void GetGeoCoderBack(
											GeocoderBean geocoderBean) {
										// An empty result or missing address leaves the "fetching"
										// text in place.
										if (geocoderBean == null
												|| geocoderBean.address == null)
											return;
										// A result that arrived meanwhile may hold another row
										// at this position; the address is not its own.
										if (position >= listSouce.size()
												|| listSouce.get(position) != baobiaoBean)
											return;
										String address = geocoderBean.address
												+ " " + geocoderBean.business;
										if (address != null) {
											rowHolder.locationText
													.setText("当前位置:" + address);
											// Caching by position and notifying lets the address
											// survive when this view is recycled and rebound.
											locationHm.put(
													position,
													address);
											notifyDataSetChanged();
										} else {
											rowHolder.locationText.setText("当前位置:"
													+ "无此位置信息");
										}

									}
								});
					}
				}
			});

			return convertView;
		}

		/**
		 * Builds the multi-line detail text from the row's fields according to currentType; an
		 * unknown type yields an empty string. Branches whose rows carry coordinates also make the
		 * current holder's location line visible.
		 */
		String getText(int position) {
			BaoBiaoBean baobiaoBean = listSouce.get(position);
			if (baobiaoBean == null)
				return "";
			StringBuffer buffer = new StringBuffer();
			switch (currentType) {
			case BaoBiaoMainActivity.ACC_TYPE:
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_starttime))
						.append("： ")
						.append(baobiaoBean.start_time)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endtime)).append("： ")
						.append(baobiaoBean.end_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_alltime)).append("： ")
						.append(compareTime(baobiaoBean.start_time,
								baobiaoBean.end_time)).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat);
				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			// Mileage rows show start and end readings, the distance with its kilometre unit and
			// both times, with no location line.
			case BaoBiaoMainActivity.MILE_TYPE:
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_startread))
						.append("： ")
						.append(baobiaoBean.start_read)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endread)).append("： ")
						.append(baobiaoBean.end_read).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_mileage)).append("： ")
						.append(baobiaoBean.mileage).append(" ")
						.append(context.getResources().getString(R.string.bean_km))
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endtime)).append("： ")
						.append(baobiaoBean.end_time);
				break;
			case BaoBiaoMainActivity.PARK_TYPE:
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_starttime))
						.append("： ")
						.append(baobiaoBean.start_time)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endtime)).append("： ")
						.append(baobiaoBean.end_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_alltime)).append("： ")
						.append(compareTime(baobiaoBean.start_time,
								baobiaoBean.end_time)).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat);

				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			case BaoBiaoMainActivity.ZFZ_TYPE:
				// all_time must hold a whole number of seconds as text; Integer.parseInt throws
				// NumberFormatException otherwise, and nothing here catches it.
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_zfz_state))
						.append("： ")
						.append(baobiaoBean.zfz_state)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_alltime)).append("： ")
						.append(getTime(Integer.parseInt(baobiaoBean.all_time)))
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat);

				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			// Temperature rows show four readings and the start time, with no location line.
			case BaoBiaoMainActivity.TEMP_TYPE:
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_temp_1))
						.append("： ")
						.append(baobiaoBean.Temp1)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_temp_2)).append("： ")
						.append(baobiaoBean.Temp2).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_temp_3)).append("： ")
						.append(baobiaoBean.Temp3).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_temp_4)).append("： ")
						.append(baobiaoBean.Temp4).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time);
				break;

			case BaoBiaoMainActivity.SPEEDING_TYPE:
				buffer.append(
						context.getResources().getString(R.string.bean_speed))
						.append("： ").append(baobiaoBean.speeding)
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endtime)).append("： ")
						.append(baobiaoBean.end_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat);

				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			case BaoBiaoMainActivity.SKID_TYPE:
				buffer.append(
						context.getResources().getString(R.string.bean_state))
						.append("： ")
						.append(baobiaoBean.skidType == 0 ? "正常" : "刹车")
						.append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.baobiao_endtime)).append("： ")
						.append(baobiaoBean.end_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat).append("\r\n")
						.append(context.getResources().getString(R.string.bean_speed))
						.append("： ").append(baobiaoBean.speeding);
				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			case BaoBiaoMainActivity.FUID_TYPE:
				// Lines in this branch end with a mix of \n and \r\n separators.
				buffer.append(
						context.getResources().getString(R.string.bean_vol))
						.append("： ").append(baobiaoBean.vol).append("\n")

						.append(context.getResources().getString(
								R.string.bean_oil)).append("： ")
						.append(baobiaoBean.oil).append("\n")

						.append(context.getResources().getString(
								R.string.bean_mileage)).append("： ")
						.append(baobiaoBean.mileage).append("\n")

						.append(context.getResources().getString(R.string.bean_speed))
						.append("： ").append(baobiaoBean.speeding)
						.append("\n")

						.append(context.getResources().getString(
								R.string.baobiao_starttime)).append("： ")
						.append(baobiaoBean.start_time).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")

						.append(context.getResources().getString(
								R.string.bean_lat)).append("： ")
						.append(baobiaoBean.lat);
				holder.locationText.setVisibility(TextView.VISIBLE);
				break;

			case BaoBiaoMainActivity.ALARM_TYPE:
				Log.v("JJ", "显示报警信息");
				// Alarm rows use alarm-specific labels for time, type, speed, reading and
				// position.
				buffer.append(
						context.getResources().getString(
								R.string.baobiao_alarme_time))
						.append("： ")
						.append(baobiaoBean.alarme_time)
						.append("\r\n")
						.append(context.getResources().getString(
								R.string.baobiao_alarme_type)).append("： ")
						.append(baobiaoBean.alarme_content).append("\r\n")
						.append(context.getResources().getString(
								R.string.baobiao_alarme_speed)).append("： ")
						.append(baobiaoBean.alarme_speed).append("\r\n")
						.append(context.getResources().getString(
								R.string.baobiao_alarme_read)).append("： ")
						.append(baobiaoBean.alarme_read).append("\r\n")
						.append(context.getResources().getString(
								R.string.baobiao_alarme_lon)).append("： ")
						.append(baobiaoBean.lon).append("\r\n")
						.append(context.getResources().getString(
								R.string.baobiao_alarme_lat)).append("： ")
						.append(baobiaoBean.lat);
				holder.locationText.setVisibility(TextView.VISIBLE);
				break;
			}
			return buffer.toString();
		}

		/**
		 * Opens VehicleInfoActivity whatever the position; the context is the fragment's activity,
		 * so a plain startActivity needs no new-task flag.
		 */
		public void setOnclickToMenu(int position) {
			context.startActivity(new Intent(context, VehicleInfoActivity.class));
		}
	}
}
