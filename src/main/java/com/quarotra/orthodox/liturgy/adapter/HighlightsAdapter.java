/*
 * Lists highlights, each row showing the time elapsed since the highlight's date and its snippet,
 * with the whole row tinted by the highlight's colour code. Rows reuse a Holder kept in the view
 * tag; setItems replaces the list and triggers a redraw.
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
import com.quarotra.orthodox.liturgy.object.Highlight;
import com.quarotra.orthodox.liturgy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HighlightsAdapter extends BaseAdapter {
	private Context context;
	private List<Highlight> items;
	/**
	 * Indexed by Highlight.getColor(), so a colour code must lie in 0..3: 0 is t_red, 1 t_yellow,
	 * 2 t_blue, 3 t_green.
	 */
	private int[] colors = { R.color.t_red, R.color.t_yellow, R.color.t_blue, R.color.t_green };

	public HighlightsAdapter(Context context, List<Highlight> hlts) {
		this.context = context;
		this.items = hlts;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Highlight getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the stored highlight id rather than the position.
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Highlight i = items.get(position);
		Holder holder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.highlight_item, null);
			holder = new Holder();
			holder.tvElapsed = (TextView) convertView.findViewById(R.id.tvElapsed);
			holder.tvSnippet = (TextView) convertView.findViewById(R.id.tvSnippet);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvElapsed.setText(Utils.countHours(i.getDate(), context));
		holder.tvSnippet.setText(i.getSnippet());
		// Set on every bind, not only on inflation, because a recycled row still carries the
		// previous highlight's background.
		convertView.setBackgroundResource(colors[i.getColor()]);
		return convertView;
	}

	public void setItems(ArrayList<Highlight> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class Holder {
		TextView tvElapsed, tvSnippet;
	}
}
