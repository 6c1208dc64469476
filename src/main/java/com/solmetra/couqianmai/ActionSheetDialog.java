/*
 * Builds a dialog pinned to the bottom of the screen with rows of tappable text. builder() creates
 * the dialog, an empty item container and a fixed cancel row below it. addSheetItem() then appends
 * numbered rows that report their position to a listener and close the dialog, and show() displays
 * it. builder() must run first, because setCancelable, setCanceledOnTouchOutside, addSheetItem and
 * show all use the dialog or container it creates.
 */
package com.solmetra.couqianmai;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单，最后一项为“取消”
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout sheetItems;

	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		sheetItems = new LinearLayout(context);
		sheetItems.setOrientation(LinearLayout.VERTICAL);
		root.addView(sheetItems);
		// The cancel row is added after the container, so rows added later still appear above it.
		// It only dismisses, through the default click handler that createItem sets.
		root.addView(createItem("取消", Color.DKGRAY));
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Positions start at 1 and follow the order rows are added: the first gets 1, the second
		// 2. The cancel row sits outside sheetItems and is never counted.
		final int which = sheetItems.getChildCount() + 1;
		TextView item = createItem(strItem, Color.parseColor(color.getName()));
		// This replaces the dismiss-only handler from createItem, so it must dismiss as well. The
		// listener runs first; a null listener throws before the dismiss is reached.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		sheetItems.addView(item);
		return this;
	}

	private TextView createItem(String text, int textColor) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(textColor);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 30, 0, 30);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return item;
	}

	public void show() {
		dialog.show();
	}
}
