package br.com.dalvelio.piadasbrasil.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup menu shown by an anchor view. Each added ActionItem is a row with its icon and title; a
 * tap reports the item's position and action id to the listener and closes the popup. The
 * orientation is LinearLayout's: 0 horizontal, 1 vertical.
 */
public class QuickAction {
	private final Context context;
	private final PopupWindow popup;
	private final LinearLayout itens;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
		this.context = context;
		itens = new LinearLayout(context);
		itens.setOrientation(orientation);
		popup = new PopupWindow(itens, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = itens.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setTextSize(18f);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(16, 16, 24, 16);
		item.setCompoundDrawablePadding(16);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
			}
		});
		itens.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
