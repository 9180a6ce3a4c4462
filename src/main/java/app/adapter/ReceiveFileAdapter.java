/*
 * Lists RecelveFile entries as swipeable rows showing file name and size, with a delete button
 * inside a SwipeMenuLayout. A delete tap passes the row position to the OnFileDeleteListener and
 * then closes that row's menu. The adapter itself never changes files, so any removal and refresh
 * happens on the listener's side. Rows are recycled through a ReceiveFileHolder kept in the view
 * tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.sdk.entity.RecelveFile;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.swipemenulib.SwipeMenuLayout;

import app.base.BaseActivity;
import app.listener.OnFileDeleteListener;

import java.util.ArrayList;

public class ReceiveFileAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list counts as empty in getCount.
     */
    public ArrayList<RecelveFile> files;
    public Context context;
    public OnFileDeleteListener listener;

    public ReceiveFileAdapter(Context context, ArrayList<RecelveFile> datas) {
        this.context = context;
        this.files = datas;
    }

    public void setListener(OnFileDeleteListener listener){
        this.listener = listener;
    }
    @Override
    public int getCount() {
        ArrayList<RecelveFile> arrayList = this.files;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReceiveFileHolder fileHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_receive_file, parent, false);
            fileHolder = new ReceiveFileHolder();
            fileHolder.root = convertView.findViewById(R.id.layoutRoot);
            fileHolder.nameView = convertView.findViewById(R.id.tv_item_receive_file);
            fileHolder.sizeView = convertView.findViewById(R.id.tv_size_item_receive_file);
            fileHolder.deleteButton = convertView.findViewById(R.id.btn_delete);
            fileHolder.swipeLayout = convertView.findViewById(R.id.sl_receive_file);
            // BaseActivity.translateViewTexts runs over the row root only when the row is
            // inflated, not on each recycle.
            BaseActivity.translateViewTexts(fileHolder.root);
            convertView.setTag(fileHolder);
        }
        else {
            fileHolder = (ReceiveFileHolder) convertView.getTag();
        }
        TextView textView = fileHolder.nameView;
        StringBuilder sb = new StringBuilder();
        // Prefixing "" turns the value into text; a null file name shows as "null".
        sb.append("");
        final ReceiveFileHolder rowHolder = fileHolder;
        sb.append(this.files.get(position).getFileName());
        textView.setText(sb.toString());

        TextView textView2 = fileHolder.sizeView;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("");
        sb2.append(this.files.get(position).getFileSize());
        textView2.setText(sb2.toString());
        // A new listener is set on each bind, capturing this call's position and holder, so a
        // recycled row reports its current position.
        rowHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReceiveFileAdapter.this.listener != null) {
                    // The first argument is always 0, and the row position is second.
                    ReceiveFileAdapter.this.listener.onDelete(0, position);
                    // The menu is closed only when a listener exists; without one, the tap does
                    // nothing.
                    rowHolder.swipeLayout.closeMenu();
                }
            }
        });

        return convertView;
    }

    public class ReceiveFileHolder {
        public ViewGroup root;
        public TextView nameView;
        public TextView sizeView;
        public BtnColorBK deleteButton;
        public SwipeMenuLayout swipeLayout;
        public ReceiveFileHolder(){

        }
    }
}
