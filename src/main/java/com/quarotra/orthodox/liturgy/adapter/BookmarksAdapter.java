/*
 * Binds a list of Bookmark objects to list rows, each showing chapter, time elapsed since the
 * bookmark's timestamp, title and snippet. Rows are inflated once and recycled through a Holder
 * kept as the view's tag, so on reuse getView only rebinds text. setItems swaps the whole list and
 * asks the list view to redraw.
 */
package com.quarotra.orthodox.liturgy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.object.Bookmark;
import com.quarotra.orthodox.liturgy.util.Utils;

import java.util.ArrayList;

public class BookmarksAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list by reference, so later changes to that list show on the next redraw.
	 */
	private ArrayList<Bookmark> items;

	public BookmarksAdapter(Context context, ArrayList<Bookmark> bms) {
		this.context = context;
		this.items = bms;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Bookmark getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bookmark's own id rather than the position, so an id stays with its bookmark if
		// the order changes.
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Bookmark i = items.get(position);
		Holder holder;
		// A null convertView means there is no row to recycle; the new row stores its looked-up
		// TextViews in a Holder tag so later reuse skips findViewById.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bkm_item, null);
			holder = new Holder();
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapter);
			holder.tvElapsed = (TextView) convertView.findViewById(R.id.tvElapsed);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle1);
			holder.tvSnippet = (TextView) convertView.findViewById(R.id.tvSnippet);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvChapter.setText(i.getChapter());
		holder.tvElapsed.setText(Utils.countHours(i.getTimestamp(), context));
		holder.tvTitle.setText(i.getTitle());
		holder.tvSnippet.setText(i.getSnippet());
		return convertView;
	}

	public void setItems(ArrayList<Bookmark> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class Holder {
		TextView tvChapter, tvElapsed, tvTitle, tvSnippet;
	}
}
