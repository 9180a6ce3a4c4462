/*
 * Backs a spinner or list with one image per drawable resource id in images. getView casts the
 * inflated monitor_spinner_item root to ImageView, so that layout's root must be one. Each row's
 * tag holds its resource id, so the chosen image can be read back from the view. getItem returns
 * the position, not the resource id.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobile.lite.R;

public class ImageSpinnerAdapter extends BaseAdapter {
    public Activity activity;
    public int[] images;

    public ImageSpinnerAdapter(Activity context,int[] intArray) {
        this.activity = context;
        this.images = intArray;
    }

    public void setImages(int[] intArr){
        this.images = intArr;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null array shows as an empty list.
        return images == null ? 0 : images.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        if (view == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.monitor_spinner_item, (ViewGroup) null);
        }
        ImageView imageView = (ImageView) convertView;
        imageView.setImageResource(this.images[position]);
        convertView.setTag(Integer.valueOf(this.images[position]));
        return convertView;
    }
}
