/*
 * Every dialog here starts from create, which gives a title-less window with a transparent
 * background, a chosen gravity and width, and cancel on an outside touch. createAlert adds the
 * title, message and two-button layout on top. Each public method wires its own right-button or
 * item listeners and shows the dialog at once. Where there is a callback, the dialog is dismissed
 * before the callback runs.
 */
package com.priverix.ecampus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.TradeInsInfoArray;

/**
 * 常用对话框：提示、完善资料提醒、分享、抵价券选择
 */
public class DialogUtil {

	public interface OnAlertSelectId {
		void onClick(View v);
	}

	public interface OnCompleteListener {
		void onClick(View v);
	}

	/**
	 * The width is either a pixel count or a LayoutParams constant such as MATCH_PARENT; the
	 * height always wraps the content.
	 */
	private static Dialog create(Context context, int layout, int gravity, int width) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutInflater.from(context).inflate(layout, null));
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(gravity);
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	// 标题、内容、左右两个按钮的对话框；左按钮关闭对话框
	private static Dialog createAlert(Context context, String title, String message, String left, String right) {
		// The alert is four fifths of the screen width, e.g. 1080 * 4 / 5 = 864 pixels. The
		// multiplication comes first so integer division does not truncate the factor to zero.
		final Dialog dialog = create(context, R.layout.dialog_alert, Gravity.CENTER,
				context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		TextView leftButton = (TextView) dialog.findViewById(R.id.left_button);
		// A null left label hides both the left button and the vertical divider, which leaves a
		// single-button alert. The right button gets no listener here, so each caller must set
		// one, or only an outside touch closes the dialog.
		if (left == null) {
			leftButton.setVisibility(View.GONE);
			dialog.findViewById(R.id.dialog_split_v).setVisibility(View.GONE);
		} else {
			leftButton.setText(left);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		((TextView) dialog.findViewById(R.id.right_button)).setText(right);
		return dialog;
	}

	/**
	 * 只有“确定”按钮的提示框
	 */
	public static void showPromptAlert(Context context, String message) {
		final Dialog dialog = createAlert(context, "提示", message, null, "确定");
		dialog.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 提醒完善个人资料，点“去完善”时回调
	 */
	public static void showInfoAlert(Context context, final OnAlertSelectId listener) {
		final Dialog dialog = createAlert(context, "提示", "您的个人资料还不完整，请先完善学校、专业等信息。",
				"以后再说", "去完善");
		dialog.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * 分享方式选择（微信好友、微信朋友圈、新浪微博），回调收到被点的按钮
	 */
	public static void showShareAlert(Context context, final OnAlertSelectId listener) {
		final Dialog dialog = create(context, R.layout.dialog_share, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel only closes the dialog; the other three buttons pass the clicked view to
				// the listener, which can compare its id.
				if (v.getId() != R.id.btn_cancel) {
					listener.onClick(v);
				}
			}
		};
		dialog.findViewById(R.id.btn_wx_f).setOnClickListener(click);
		dialog.findViewById(R.id.btn_wx).setOnClickListener(click);
		dialog.findViewById(R.id.btn_wb).setOnClickListener(click);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(click);
		dialog.show();
	}

	/**
	 * 多选（抵价券）：最多选 count_max 张，面值合计不超过 value_max；
	 * 点“确定”后写回每张的 choice 和合计 NowValue 并回调，点“取消”不改变原来的选择。
	 */
	public static void showChoiceAlert(final Context context, String title, final TradeInsInfoArray list,
			final int count_max, final int value_max, final OnCompleteListener listener) {
		final Dialog dialog = createAlert(context, title,
				"最多可选" + count_max + "张，合计不超过￥" + value_max, "取消", "确定");
		// Each row shows the voucher name, two spaces and its value, e.g. a voucher of value 5
		// ends with "  ￥5".
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).name + "  ￥" + list.get(i).value;
		}
		final ListView lv = new ListView(context);
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, items));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The rows are pre-checked from the current choice flags, so a reopened dialog shows the
		// last confirmed selection.
		for (int i = 0; i < list.size(); i++) {
			lv.setItemChecked(i, list.get(i).choice);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An uncheck needs no test, because it can only lower the count and the sum.
				if (!lv.isItemChecked(position)) {
					return;
				}
				// All checked rows are recounted after each tap. For example, with count_max 2 and
				// value_max 10, checking a third voucher, or checking a 6 next to a checked 5 (sum
				// 11), is undone with a toast.
				int count = 0, value = 0;
				for (int i = 0; i < list.size(); i++) {
					if (lv.isItemChecked(i)) {
						count++;
						value += list.get(i).value;
					}
				}
				if (count > count_max) {
					lv.setItemChecked(position, false);
					Toast.makeText(context, "最多只能选择" + count_max + "张", Toast.LENGTH_SHORT).show();
				} else if (value > value_max) {
					lv.setItemChecked(position, false);
					Toast.makeText(context, "抵价金额不能超过￥" + value_max, Toast.LENGTH_SHORT).show();
				}
			}
		});
		((ViewGroup) dialog.findViewById(R.id.dialog_content_view)).addView(lv);
		dialog.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NowValue is rebuilt from zero, so it always equals the sum of the rows checked
				// at the moment of confirming.
				list.NowValue = 0;
				for (int i = 0; i < list.size(); i++) {
					list.get(i).choice = lv.isItemChecked(i);
					if (list.get(i).choice) {
						list.NowValue += list.get(i).value;
					}
				}
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		dialog.show();
	}
}
