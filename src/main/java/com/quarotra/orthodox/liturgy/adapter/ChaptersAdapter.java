/*
 * Shows chapters as list rows with a numbered title over one of four background drawables. The
 * constructor tags each chapter with a background type in rotation, and getView uses that type to
 * pick the drawable, so setTypes must run before any row is drawn.
 */
package com.quarotra.orthodox.liturgy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.object.Chapter;

import java.util.ArrayList;

public class ChaptersAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Chapter> items;
	private int[] backs = { R.drawable.type0, R.drawable.type1,
			R.drawable.type2, R.drawable.type3 };

	public ChaptersAdapter(Context context, ArrayList<Chapter> items) {
		this.context = context;
		this.items = items;
		setTypes();
	}

	/**
	 * Assigns types 0,1,2,3,0,1,... in list order; with five chapters the fifth wraps back to 0
	 * and gets R.drawable.type0, so every stored type is a valid index into backs.
	 */
	private void setTypes() {
		int type = 0;
		for (Chapter c : items) {
			if (type > 3)
				type = 0;
			c.setType(type);
			type++;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Chapter getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chapter i = items.get(position);
		Holder holder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvTitle1);
			holder.ivBkg = (ImageView) convertView.findViewById(R.id.ivBack);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The number is the 1-based row position, so the first row reads the name plus " 1"
		// whatever the chapter object holds.
		holder.tvName.setText(i.getName() + " " + (position + 1));
		holder.ivBkg.setImageResource(backs[i.getType()]);
		return convertView;
	}

	class Holder {
		TextView tvName;
		ImageView ivBkg;
	}
}
