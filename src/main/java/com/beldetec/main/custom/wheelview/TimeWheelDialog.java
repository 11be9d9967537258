/*
 * Shows a date picker (year, month and day wheels) or a time picker (hour, minute and second
 * wheels) inside a MyDialog, and reports the choice as a formatted string. Both pickers seed their
 * wheels from parseTime and share showDialog for the layout and buttons. They read the wheels'
 * current indexes only when OK is pressed. The dialog field holds the most recently shown dialog.
 */
package com.beldetec.main.custom.wheelview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beldetec.main.custom.MyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、时间滚轮选择对话框
 * <p>传入输入框的"yyyy-MM-dd HH:mm:ss", 日期回调"yyyy-MM-dd", 时间回调"HH:mm:ss", 取消时回调null</p>
 */
public class TimeWheelDialog {

	/**
	 * 选择结果回调
	 */
	public interface OnTimePikerCallBack {
		void callBack(String time);
	}

	/** 年份开始*/
	private static final int START_YEAR = 2000;

	private Context context;
	private Dialog dialog;

	public TimeWheelDialog(Context context) {
		this.context = context;
	}

	/**
	 * 选择日期
	 * @param current 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public void showDatePiker(String current, final OnTimePikerCallBack callBack) {
		Calendar calendar = parseTime(current);
		int year = calendar.get(Calendar.YEAR);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// The wheel runs from 2000, or an earlier parsed year, up to ten years past the current
		// year, or a later parsed year, so the parsed year always has an index. E.g. a parsed 1995
		// gives minYear 1995 and index 0, while a parsed 2010 gives minYear 2000 and index 10.
		final int minYear = Math.min(START_YEAR, year);
		int maxYear = Math.max(nowYear + 10, year);

		final WheelView yearWheel = newWheel(new NumericWheelAdapter(minYear, maxYear, "%04d"), false, "年");
		final WheelView monthWheel = newWheel(new NumericWheelAdapter(1, 12, "%02d"), true, "月");
		// The first day count is that of the parsed month, e.g. 29 for February in a leap year.
		final WheelView dayWheel = newWheel(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"), true, "日");
		yearWheel.setCurrentItem(year - minYear);
		// Calendar.MONTH is 0-based, so it matches the index of a 1..12 wheel directly; the day
		// needs -1 because DAY_OF_MONTH starts at 1.
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年或月改变时更新当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				// clear() drops the current date and time so that only the chosen year and month
				// count. Setting day 1 keeps a day like the 31st from rolling into the next month
				// before getActualMaximum is read.
				c.clear();
				c.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
				c.set(Calendar.MONTH, monthWheel.getCurrentItem());
				c.set(Calendar.DAY_OF_MONTH, 1);
				// Replacing the adapter lets WheelView.setAdapter clamp the selected day, e.g. day
				// index 30 (the 31st) becomes 29 when a 30-day month is chosen.
				dayWheel.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			}
		};
		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);

		showDialog("选择日期", new WheelView[] { yearWheel, monthWheel, dayWheel }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Indexes are turned back into values: the year adds minYear, and the month and
				// day add 1. Each value is zero-padded, so month index 0 prints as 01.
				String date = String.format(Locale.US, "%04d-%02d-%02d", minYear + yearWheel.getCurrentItem(),
						monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
				// Dismissing before the callback means MyDialog's own dismiss after this listener
				// is skipped, because isShowing is already false.
				d.dismiss();
				callBack.callBack(date);
			}
		}, callBack);
	}

	/**
	 * 选择时间
	 * @param current 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public void showTimePiker(String current, final OnTimePikerCallBack callBack) {
		Calendar calendar = parseTime(current);
		final WheelView hourWheel = newWheel(new NumericWheelAdapter(0, 23, "%02d"), true, "时");
		final WheelView minuteWheel = newWheel(new NumericWheelAdapter(0, 59, "%02d"), true, "分");
		final WheelView secondWheel = newWheel(new NumericWheelAdapter(0, 59, "%02d"), true, "秒");
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
		secondWheel.setCurrentItem(calendar.get(Calendar.SECOND));

		showDialog("选择时间", new WheelView[] { hourWheel, minuteWheel, secondWheel }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String time = String.format(Locale.US, "%02d:%02d:%02d", hourWheel.getCurrentItem(),
						minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());
				d.dismiss();
				callBack.callBack(time);
			}
		}, callBack);
	}

	private WheelView newWheel(WheelAdapter adapter, boolean cyclic, String label) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		return wheel;
	}

	private void showDialog(String title, WheelView[] wheels, DialogInterface.OnClickListener okListener,
			final OnTimePikerCallBack callBack) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (WheelView wheel : wheels) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			layout.addView(wheel, lp);
		}
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(title).setContentView(layout);
		builder.setPositiveButton(0, "确定", okListener)
				.setNegativeButton(0, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// 取消 -> OnCancelListener 回调null
						d.cancel();
					}
				});
		dialog = builder.create();
		// Cancel is the only path that reports null: both the negative button, through d.cancel(),
		// and the back key end here. OK dismisses without cancelling, so OK and cancel never both
		// report.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callBack.callBack(null);
			}
		});
		dialog.show();
	}

	/**
	 * 解析输入框的时间, 失败时用当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private Calendar parseTime(String current) {
		Calendar calendar = Calendar.getInstance();
		if (current == null) {
			return calendar;
		}
		String text = current.trim();
		// The longest pattern comes first because parse(String) ignores trailing text, so the
		// date-only pattern alone would accept a full string and drop its time. A date-only input
		// gets midnight as its time, and with lenient parsing off, a value such as month 13 fails
		// every pattern.
		String[] patterns = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				sdf.setLenient(false);
				Date date = sdf.parse(text);
				calendar.setTime(date);
				return calendar;
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return calendar;
	}

	/**
	 * 数字滚轮数据
	 */
	static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String format;

		NumericWheelAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 1..12 gives 12 items and 0..59 gives 60.
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return String.format(Locale.US, format, minValue + index);
			}
			return null;
		}

		@Override
		public int getMaximumLength() {
			// Returns the wider of the first and last formatted values, e.g. 2 for "%02d" over
			// 1..31; WheelView sizes its width from this.
			return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		}
	}
}
