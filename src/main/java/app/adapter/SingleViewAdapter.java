/*
 * Shows one prebuilt view as a one-row list: getCount is always 1, and getView and getItem return
 * that same view, ignoring convertView.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SingleViewAdapter extends BaseAdapter {
	private View view;

	public SingleViewAdapter(View view) {
		this.view = view;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return view;
	}

}
