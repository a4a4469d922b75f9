/*
 * Wires every child of the menu view group as a checkable item keyed by its view id; a click
 * checks that item, then calls nav.back(). An id not in the map gives null, so show, hide and
 * check need a known id.
 */
package com.valravio.step.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.valravio.step.R;

import java.util.HashMap;
import java.util.Map;

public class Menu {
	private int selection = -1;

	/**
	 * The navigation handler for the application. Can be used to replace fragments, etc.
	 */
	private Navigation nav;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			checkMenuItem(view.getId());
			nav.back();
		}
	};

	Map<Integer, CheckedTextView> menuItems = new HashMap<Integer, CheckedTextView>();

	public Menu(View view, Navigation nav) {
		this.nav = nav;

		ViewGroup menu = (ViewGroup) view.findViewById(R.id.menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Each child must be a CheckedTextView or the cast throws; a duplicate id replaces the
			// earlier entry.
			CheckedTextView item = (CheckedTextView) menu.getChildAt(i);
			item.setOnClickListener(listener);

			menuItems.put(item.getId(), item);
		}
	}

	public CheckedTextView getMenuItem(int id) {
		return menuItems.get(id);
	}

	public void showMenuItem(int id) {
		getMenuItem(id).setVisibility(View.VISIBLE);
	}

	public void hideMenuItem(int id) {
		getMenuItem(id).setVisibility(View.GONE);
	}

	public void checkMenuItem(int id) {
		// The selection is recorded even for a hidden item, but then the check marks stay
		// unchanged.
		selection = id;

		if (getMenuItem(id).getVisibility() == View.GONE) {
			return;
		}

		for (int key : menuItems.keySet()) {
			getMenuItem(key).setChecked(key == id);
		}
	}

	public int getSelection() {
		return selection;
	}
}
