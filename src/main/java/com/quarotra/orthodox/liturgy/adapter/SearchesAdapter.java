/*
 * Shows search hits as rows with the chapter name and the matched text, the matched range drawn
 * black on yellow. Results can arrive one at a time through addItem, which appends to the list
 * given to the constructor and notifies the view so the list redraws.
 */
package com.quarotra.orthodox.liturgy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.object.SearchResult;

import java.util.ArrayList;

public class SearchesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchResult> items;

	public SearchesAdapter(Context context, ArrayList<SearchResult> items) {
		this.context = context;
		this.items = items;
	}

	public void addItem(SearchResult sr) {
		items.add(sr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the result's progress value rather than a stored record id.
		return items.get(position).getProgress();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchResult i = items.get(position);
		Holder holder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_item, null);
			holder = new Holder();
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapter);
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvChapter.setText(i.getChapter());
		// getStart() and getFinish() are span bounds into getText(): start inclusive, end
		// exclusive, and both must fit the text length or setSpan throws. For the text "Lord have
		// mercy" with start 5 and finish 9, only "have" is coloured.
		SpannableString span = new SpannableString(i.getText());
		span.setSpan(new BackgroundColorSpan(Color.YELLOW), i.getStart(),
				i.getFinish(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.BLACK), i.getStart(),
				i.getFinish(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.tvText.setText(span);
		return convertView;
	}

	private class Holder {
		TextView tvChapter, tvText;
	}
}
