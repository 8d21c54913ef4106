// Replacement for the outside horizontal-list library's HListView:
// a horizontal row of the adapter's views with single or multiple choice; checked items are
// shown activated.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener clickListener;
	private AdapterView.OnItemLongClickListener longClickListener;
	private View emptyView;
	private int choiceMode;
	private final SparseBooleanArray checked = new SparseBooleanArray();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		clickListener = listener;
	}

	/** 1 single, 2 multiple, as ListView.CHOICE_MODE_SINGLE and CHOICE_MODE_MULTIPLE. */
	public void setChoiceMode(int mode) {
		choiceMode = mode;
	}

	public void setEmptyView(View view) {
		emptyView = view;
		rebuild();
	}

	/** In single choice it unchecks every other item. */
	public void setItemChecked(int position, boolean value) {
		if (choiceMode == 1 && value) {
			checked.clear();
		}
		checked.put(position, value);
		showChecked();
	}

	public void smoothScrollToPosition(int position) {
		if (position >= 0 && position < row.getChildCount()) {
			smoothScrollTo(row.getChildAt(position).getLeft(), 0);
		}
	}

	/** The scroll used from API 11 on: the same smooth scroll. */
	public void smoothScrollToPositionFromLeft(int position) {
		smoothScrollToPosition(position);
	}

	public void clearChoices() {
		checked.clear();
		showChecked();
	}

	/**
	 * This gives the array even when no choice mode is set, unlike the library, which gives null
	 * then.
	 */
	public SparseBooleanArray getCheckedItemPositions() {
		return checked;
	}

	public int getCheckedItemCount() {
		int count = 0;
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				count++;
			}
		}
		return count;
	}

	/** The checked position in single choice, else -1. */
	public int getCheckedItemPosition() {
		if (choiceMode == 1) {
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					return checked.keyAt(i);
				}
			}
		}
		return -1;
	}

	public int getChoiceMode() {
		return choiceMode;
	}

	private void rebuild() {
		row.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// Every item's view is made anew with no view to reuse, and all are kept at once,
			// unlike the library, which recycles views as it scrolls.
			View item = adapter.getView(i, null, row);
			item.setActivated(checked.get(i));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					click(position);
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener != null && longClickListener.onItemLongClick()) {
						return true;
					}
					click(position);
					return true;
				}
			});
			row.addView(item);
		}
		if (emptyView != null) {
			emptyView.setVisibility(count == 0 ? VISIBLE : GONE);
		}
	}

	private void showChecked() {
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).setActivated(checked.get(i));
		}
	}

	private void click(int position) {
		if (choiceMode == 2) {
			setItemChecked(position, !checked.get(position));
		} else if (choiceMode == 1) {
			setItemChecked(position, true);
		}
		if (clickListener != null) {
			clickListener.onItemClick(position);
		}
	}
}
