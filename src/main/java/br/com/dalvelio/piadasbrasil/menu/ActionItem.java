package br.com.dalvelio.piadasbrasil.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of the QuickAction popup: the id it reports when tapped, its title and its icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
