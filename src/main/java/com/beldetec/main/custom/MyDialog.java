/*
 * Builds untitled dialogs in code. Builder collects a title, a message, a single-choice list, a
 * custom view and up to two buttons, and create() stacks them top to bottom in a white rounded
 * panel 85% of the screen wide. When only a custom view is given, create() shows it bare, with no
 * panel around it. A button click calls the caller's listener and then dismisses the dialog. A
 * list click only forwards the event, so closing the dialog is left to the listener. choiceAdapter
 * is public and forces black row text.
 */
package com.beldetec.main.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 自定义对话框(无标题栏), 由Builder组装标题、内容、单选列表和按钮
 * <p>按返回键可取消, 取消时会触发OnCancelListener</p>
 */
public class MyDialog extends Dialog {

	/**
	 * 单选列表点击监听, 由调用者自己关闭对话框
	 */
	public interface setMyOnItemClickListener {
		void onItemClick(Dialog dialog, AdapterView<?> parent, View view, int position, long id);
	}

	public MyDialog(Context context) {
		// Theme_Dialog gives a floating window; create() then removes its title bar and makes its
		// background transparent so that only the drawn panel shows.
		super(context, android.R.style.Theme_Dialog);
	}

	public static class Builder {
		Context context;
		String title;
		String message;
		View contentView;
		String[] items;
		/**
		 * -1 means no row is checked; create() ignores any value outside 0..items.length-1.
		 */
		int checkedItem = -1;
		setMyOnItemClickListener itemClickListener;
		/**
		 * 0 means keep the default button background (see makeButton).
		 */
		int positiveBg;
		String positiveText;
		DialogInterface.OnClickListener positiveListener;
		int negativeBg;
		String negativeText;
		DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 单选列表
		 * @param checkedItem 默认选中项
		 */
		public Builder setSingleChoiceItems(int checkedItem, String[] items, setMyOnItemClickListener listener) {
			this.checkedItem = checkedItem;
			this.items = items;
			this.itemClickListener = listener;
			return this;
		}

		/**
		 * @param bg 按钮背景
		 */
		public Builder setPositiveButton(int bg, int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(bg, context.getString(text), listener);
		}

		public Builder setPositiveButton(int bg, String text, DialogInterface.OnClickListener listener) {
			this.positiveBg = bg;
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int bg, int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(bg, context.getString(text), listener);
		}

		public Builder setNegativeButton(int bg, String text, DialogInterface.OnClickListener listener) {
			this.negativeBg = bg;
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Converts dp to pixels with the display density and truncates the result, e.g. dp(8) is
		 * 16 px at density 2.0.
		 */
		int dp(float v) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// Must come before setContentView, since window features can only be requested before
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// Back still cancels and fires any OnCancelListener, but a touch outside the panel
			// does not, so a stray tap cannot close a picker.
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			// True only when no title, message, list or button was set. The custom view may still
			// be null, in which case the framed path below builds an empty panel.
			boolean onlyContent = title == null && message == null && items == null
					&& positiveText == null && negativeText == null;
			if (onlyContent && contentView != null) {
				// 只有自定义内容(如进度框)时直接显示, 不加外框
				dialog.setContentView(contentView);
				return dialog;
			}

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			root.setBackgroundDrawable(bg);
			root.setPadding(dp(12), dp(8), dp(12), dp(12));

			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(0, dp(8), 0, dp(8));
				root.addView(titleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				messageView.setPadding(dp(4), dp(8), dp(4), dp(12));
				root.addView(messageView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (items != null) {
				ListView listView = new ListView(context);
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setAdapter(choiceAdapter(context, android.R.layout.simple_list_item_single_choice, items));
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// A checkedItem of -1 or past the end leaves nothing checked instead of throwing.
				if (checkedItem >= 0 && checkedItem < items.length) {
					listView.setItemChecked(checkedItem, true);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Nothing here dismisses the dialog; a pick with no listener only moves
						// the check mark.
						if (itemClickListener != null) {
							itemClickListener.onItemClick(dialog, parent, view, position, id);
						}
					}
				});
				root.addView(listView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (contentView != null) {
				root.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Positive is always added first (left) and negative second, each taking an equal
			// share through buttonParams' weight; a single button spans the whole row.
			if (positiveText != null || negativeText != null) {
				LinearLayout btnLayout = new LinearLayout(context);
				btnLayout.setOrientation(LinearLayout.HORIZONTAL);
				btnLayout.setPadding(0, dp(8), 0, 0);
				if (positiveText != null) {
					btnLayout.addView(makeButton(dialog, positiveBg, positiveText, positiveListener,
							DialogInterface.BUTTON_POSITIVE), buttonParams());
				}
				if (negativeText != null) {
					btnLayout.addView(makeButton(dialog, negativeBg, negativeText, negativeListener,
							DialogInterface.BUTTON_NEGATIVE), buttonParams());
				}
				root.addView(btnLayout, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The panel is 85% of the screen width, e.g. 612 px on a 720 px wide display; its
			// height follows the content.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
			dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		LinearLayout.LayoutParams buttonParams() {
			// Zero width with weight 1 splits the row equally among the buttons, and the 6 dp
			// margins on each side leave 12 dp between two buttons.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.leftMargin = dp(6);
			lp.rightMargin = dp(6);
			return lp;
		}

		Button makeButton(final MyDialog dialog, int bg, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button btn = new Button(context);
			// A bg of 0 is the builder's unset default, so the platform button look is kept.
			if (bg != 0) {
				btn.setBackgroundResource(bg);
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, matching the constants
						// AlertDialog listeners receive.
						listener.onClick(dialog, which);
					}
					// 和AlertDialog一样, 点击按钮后关闭
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			return btn;
		}
	}

	/** A choice list adapter with dark text, readable on the dialogs' light background. */
	public static ArrayAdapter<String> choiceAdapter(Context context, int rowLayout, String[] items) {
		return new ArrayAdapter<String>(context, rowLayout, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row; only its text colour changes, and rows
				// that are not TextViews pass through untouched.
				View v = super.getView(position, convertView, parent);
				if (v instanceof TextView) {
					((TextView) v).setTextColor(Color.BLACK);
				}
				return v;
			}
		};
	}
}
