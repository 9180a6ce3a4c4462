/*
 * Shows a fixed list of capture intervals as a back-stack screen and reports the tapped value in
 * minutes. The host sets selectedValue when opening it. initTimeList fills timeList with label and
 * minute pairs, and TimeAdapter marks the row whose minutes equal selectedValue. A tap records the
 * new value, tells the host activity through OnIntervalTimeSelectListener, and pops the back stack
 * to return.
 */
package com.sydevia.devset.idr.intervalmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.core.devset.idr.interval.OnIntervalTimeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntervalTimeSetFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    public View view;
    public ListView lv;
    public TimeAdapter adapter;
    public List<HashMap<String,Object>> timeList;
    /**
     * Held in minutes and compared with each entry's itemValue; a value that matches no entry
     * leaves every row unmarked.
     */
    public int selectedValue;//当前选中的时间

    public static IntervalTimeSetFragment newInstance() {
        IntervalTimeSetFragment fragment = new IntervalTimeSetFragment();

        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_interval_time_set, container, false);
        lv = view.findViewById(R.id.interval_time_set_lv);
        XTitleBar xTitleBar = view.findViewById(R.id.interval_time_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Returns to the host screen by popping the transaction that showed this fragment,
                // without reporting any value.
                getFragmentManager().popBackStack();
            }
        });
        // The list and adapter are rebuilt on each view creation, so they always bind to the
        // current view's ListView.
        initTimeList();
        return view;
    }

    public final void initTimeList() {
        // Each entry pairs a display label (number plus translated unit) with its value in
        // minutes, for example 2 hours is 120. The labels use the same minute/hour words the host
        // parses.
        timeList = new ArrayList<>();
        HashMap<String,Object> item = null;
        item = new HashMap<>();
        item.put("itemName", "1"+FunSDK.TS("minute"));
        item.put("itemValue", 1);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "10"+FunSDK.TS("minute"));
        item.put("itemValue", 10);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "30"+FunSDK.TS("minute"));
        item.put("itemValue", 30);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "1"+FunSDK.TS("hour"));
        item.put("itemValue", 60);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "2"+FunSDK.TS("hour"));
        item.put("itemValue", 120);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "4"+FunSDK.TS("hour"));
        item.put("itemValue", 240);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "8"+FunSDK.TS("hour"));
        item.put("itemValue", 480);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "12"+FunSDK.TS("hour"));
        item.put("itemValue", 720);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "24"+FunSDK.TS("hour"));
        item.put("itemValue", 1440);
        timeList.add(item);

        item = new HashMap<>();
        item.put("itemName", "48"+FunSDK.TS("hour"));
        item.put("itemValue", 2880);
        timeList.add(item);

        adapter = new TimeAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    public void setSelectedValue(int selectedValue){
        this.selectedValue = selectedValue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the minutes from the tapped entry by position.
        selectedValue = (int)timeList.get(position).get("itemValue");
        adapter.notifyDataSetChanged();
        // Only a host that implements OnIntervalTimeSelectListener is told; otherwise the choice
        // is dropped on return.
        if (getActivity() instanceof OnIntervalTimeSelectListener){
            ((OnIntervalTimeSelectListener) getActivity()).onIntervalTimeSelected(selectedValue);
        }
        getFragmentManager().popBackStack();
    }

    /**
     * 间隔时间列表显示
     */
    public class TimeAdapter extends BaseAdapter{
        public LayoutInflater inflater;

        public TimeAdapter(){
            // Created from initTimeList during view creation, so getContext is available here.
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return timeList==null?0:timeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read timeList directly by position, so getItem and getItemId are not relied on
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled, and the holder saves repeating findViewById for each bind.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_interval_time, parent, false);
                viewHolder.textView = convertView.findViewById(R.id.tv_left);
                viewHolder.iconView = convertView.findViewById(R.id.iv_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            int value = (int)timeList.get(position).get("itemValue");
            String title = (String)timeList.get(position).get("itemName");
            viewHolder.textView.setText(title);
            // Both branches set colour and icon because a recycled row may still show the previous
            // row's marked state.
            if (value == selectedValue){
                viewHolder.textView.setTextColor(getResources().getColor(R.color.theme_color));
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's label and check icon and is stored as the row view's tag.
     */
    public class ViewHolder{
        public TextView textView;
        public ImageView iconView;
    }
}
