/*
 * Binds Note objects to rows showing chapter, time elapsed since the note's timestamp, title and
 * the note text. A row is inflated only when no recycled view is offered, and its four TextViews
 * are cached in a Holder tag for reuse. setItems swaps in a new list and notifies the view to
 * rebind.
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
import com.quarotra.orthodox.liturgy.object.Note;
import com.quarotra.orthodox.liturgy.util.Utils;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Note> items;

	public NotesAdapter(Context context, ArrayList<Note> notes) {
		this.context = context;
		this.items = notes;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Note getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the note itself, so they stay tied to the note if the list is reordered.
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Note i = items.get(position);
		Holder holder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.note_item, null);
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
		// Recomputed on every bind from the note's timestamp via Utils.countHours.
		holder.tvElapsed.setText(Utils.countHours(i.getTimestamp(), context));
		holder.tvTitle.setText(i.getTitle());
		// The snippet field shows the full note text, unlike bookmark rows, which show a separate
		// snippet.
		holder.tvSnippet.setText(i.getNote());
		return convertView;
	}

	public void setItems(ArrayList<Note> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class Holder {
		TextView tvChapter, tvElapsed, tvTitle, tvSnippet;
	}
}
