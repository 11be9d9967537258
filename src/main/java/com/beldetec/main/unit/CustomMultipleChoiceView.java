/*
 * Builds in code a vertical panel with a title, a multiple-choice ListView and two equal-width
 * buttons, and reports the checked rows through a listener. Callers fill it with setData, which
 * also resets the checks. The data field only tells how many rows exist, so setData must run
 * before deselectAll or an ok click can see any rows. The ok button hands the listener a fresh
 * array with one entry per item, and the cancel button hands it null.
 */
package com.beldetec.main.unit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.custom.MyDialog;

/**
 * 多选列表: 标题、可勾选的列表、确定/取消按钮
 */
public class CustomMultipleChoiceView extends LinearLayout {

	/**
	 * 选择回调: 确定时返回每一项的选中状态, 取消时返回null
	 */
	public interface onSelectedListener {
		void onSelected(SparseBooleanArray sparseBooleanArray);
	}

	private TextView titleView;
	private ListView listView;
	private String[] data;
	private onSelectedListener onSelectedListener;

	public CustomMultipleChoiceView(Context context) {
		super(context);
		initView(context);
	}

	public CustomMultipleChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Converts density-independent pixels to pixels for this screen and drops the fraction, so 8
	 * dp at density 1.5 gives 12.
	 */
	int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Keeps the panel at least 80% of the screen width even when the title and rows are
		// narrow, for example 576 px on a 720 px wide screen.
		setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8f));

		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(dp(8), dp(10), dp(8), dp(10));
		addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(HORIZONTAL);
		Button okBtn = new Button(context);
		okBtn.setText("确定");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSelectedListener != null) {
					onSelectedListener.onSelected(getCheckedArray());
				}
			}
		});
		Button cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSelectedListener != null) {
					onSelectedListener.onSelected(null);
				}
			}
		});
		// Each button gets its own params with width 0 and weight 1, so the two buttons split the
		// row evenly.
		LayoutParams btnParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnParams.weight = 1;
		btnLayout.addView(okBtn, btnParams);
		btnParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnParams.weight = 1;
		btnLayout.addView(cancelBtn, btnParams);
		addView(btnLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置列表数据
	 * @param data 选项
	 * @param isSelected 每项的选中状态, 为null时全部不选
	 */
	public void setData(String[] data, boolean[] isSelected) {
		this.data = data;
		listView.setAdapter(MyDialog.choiceAdapter(getContext(), android.R.layout.simple_list_item_multiple_choice, data));
		// Checks left from the previous data set are cleared first, so positions past the end of
		// the new data cannot stay checked.
		listView.clearChoices();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				// A missing or short isSelected leaves the extra rows unchecked: three items with
				// {true} check only row 0.
				listView.setItemChecked(i, isSelected != null && i < isSelected.length && isSelected[i]);
			}
		}
	}

	/**
	 * 全部不选
	 */
	public void deselectAll() {
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			listView.setItemChecked(i, false);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setOnSelectedListener(onSelectedListener listener) {
		this.onSelectedListener = listener;
	}

	/**
	 * 每一项都有对应的key
	 */
	SparseBooleanArray getCheckedArray() {
		SparseBooleanArray result = new SparseBooleanArray();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// Every row gets an explicit true or false entry, not only the rows that
		// getCheckedItemPositions reports. With no data the result is empty.
		int count = data == null ? 0 : data.length;
		for (int i = 0; i < count; i++) {
			result.put(i, checked != null && checked.get(i));
		}
		return result;
	}
}
