/*
 * ListView adapter over the lock's users, using the platform's two-line row. The first line shows
 * the nickname, or the serial when the nickname is empty. The second line shows the translated
 * open or close label for the push flag.
 */
package app.main.devset.doorlock.pushmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.ArrayList;
import java.util.List;

/** The door lock's users, one row each: the name (else the serial) and whether pushes are on. */
public class PushUserAdapter extends BaseAdapter {

    private final Context context;
    private List<DoorLockAuthManageBean.UserListBean.UserBean> users;

    public PushUserAdapter(Context context, List<DoorLockAuthManageBean.UserListBean.UserBean> users) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItem never work on null.
        this.users = users == null ? new ArrayList<>() : users;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the ListView to redraw.
     */
    public void setData(List<DoorLockAuthManageBean.UserListBean.UserBean> users) {
        this.users = users == null ? new ArrayList<>() : users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a user across a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; every row has the same simple_list_item_2
        // layout, so any recycled row fits.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        DoorLockAuthManageBean.UserListBean.UserBean user = users.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(user.NickName) ? user.Serial : user.NickName);
        ((TextView) row.findViewById(android.R.id.text2)).setText(FunSDK.TS(user.MessagePushEnable ? "open" : "close"));
        return row;
    }
}
