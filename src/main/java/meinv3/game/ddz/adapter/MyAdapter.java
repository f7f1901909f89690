/*
 * List adapter that inflates a fresh row on each getView call and collects the row's views by id
 * into a holder map. It can optionally bind values from a list of maps, where key from[i] feeds
 * view to[i], then hands the holder to a ViewCallback for custom work. Each holder is kept by
 * position and returned by getItem. The data constructor sizes the list from the data, while the
 * count-only constructor takes an explicit length and leaves all binding to the callback.
 */
package meinv3.game.ddz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	private List<Map<Object, Object>> data;
	/**
	 * Keyed by position; each getView replaces the holder for its position.
	 */
	public Map<Integer, Map<Integer, View>> holders;
	private int itemId, length;
	private Object[] from;
	private int[] to;
	private ViewCallback callback;

	public MyAdapter(Context context, List<Map<Object, Object>> data,
			int itemId, Object[] from, int[] to, ViewCallback callback) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.itemId = itemId;
		this.from = from;
		this.to = to;
		this.callback = callback;
		holders = new HashMap<Integer, Map<Integer, View>>();
		// Null data gives an empty list.
		length = data == null ? 0 : data.size();
	}

	/**
	 * Count-only form: with no data, getView only builds holders and calls the callback.
	 */
	public MyAdapter(Context context, int itemId, int[] to,
			ViewCallback callback, int length) {
		inflater = LayoutInflater.from(context);
		this.itemId = itemId;
		this.to = to;
		this.callback = callback;
		holders = new HashMap<Integer, Map<Integer, View>>();
		this.length = length;
	}
	
	public MyAdapter() {
	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position's view holder, not a data map.
		return holders == null || holders.isEmpty() ? null : holders
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no state carries over from a recycled row.
		View view = inflater.inflate(itemId, null);
		Map<Integer, View> holder = new HashMap<Integer, View>();
		for (int id : to) {
			holder.put(id, view.findViewById(id));
		}
		holders.put(position, holder);

		if (data != null && !data.isEmpty()) {
			Map<Object, Object> map = data.get(position);
			if (map != null) {
				for (int i = 0; i < to.length; i++) {
					// When from is shorter than to, the extra ids get no data binding but stay in
					// the holder.
					if (i + 1 > from.length)
						break;
					Object o = map.get(from[i]);
					// A missing key leaves that view untouched.
					if (o == null)
						continue;
					View v = holder.get(to[i]);
					// Subclasses are tested before their parents: CheckBox before Button before
					// TextView, ImageButton before ImageView. Image and
					// background values must parse as integers, or Integer.valueOf throws.
					if (v instanceof CheckBox) {
						((CheckBox) v).setChecked(Boolean.valueOf(o.toString()));
					} else if (v instanceof Button) {
						((Button) v).setBackgroundResource(Integer.valueOf(o
								.toString()));
					} else if (v instanceof TextView) {
						((TextView) v).setText(o.toString());
					} else if (v instanceof ImageButton) {
						((ImageButton) v).setImageResource(Integer.valueOf(o
								.toString()));
					} else if (v instanceof ImageView) {
						((ImageView) v).setImageResource(Integer.valueOf(o
								.toString()));
					}
				}
			}
		}
		// The callback runs after data binding, so it can override bound values.
		if (callback != null && holder != null)
			callback.dealViews(holder, position);
		return view;
	}

	public interface ViewCallback {
		public void dealViews(Map<Integer, View> holder, int position);
	}

}
