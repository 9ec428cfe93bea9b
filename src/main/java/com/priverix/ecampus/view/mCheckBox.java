/*
 * Image check box with three pictures, where the unselectable picture takes priority over the
 * checked one. ClickCheck toggles, setChecked requests a value, and setCheckedable can force the
 * box unchecked; each of these ends in refresh, so the image follows the fields.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priverix.ecampus.R;

/**
 * 支付方式的勾选框：点击本身不改变状态，由点击监听调用 ClickCheck()；
 * 不可选时显示灰色且保持未选中。
 */
public class mCheckBox extends ImageView {
	private boolean checked = false;
	private boolean checkedable = true;

	public mCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	// 切换选中状态（仅在可选时）
	public void ClickCheck() {
		if (checkedable) {
			checked = !checked;
			refresh();
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Requesting checked on an unselectable box still leaves it unchecked.
		this.checked = checked && checkedable;
		refresh();
	}

	public boolean getCheckedable() {
		return checkedable;
	}

	public void setCheckedable(boolean checkedable) {
		this.checkedable = checkedable;
		if (!checkedable) {
			checked = false;
		}
		refresh();
	}

	private void refresh() {
		if (!checkedable) {
			setImageResource(R.drawable.checkbox_noable);
		} else if (checked) {
			setImageResource(R.drawable.checkbox_pressed);
		} else {
			setImageResource(R.drawable.checkbox_normal);
		}
	}
}
