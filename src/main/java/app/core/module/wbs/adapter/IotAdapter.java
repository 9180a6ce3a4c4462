/*
 * Shows a gateway's IoT accessories in a RecyclerView. setIotList replaces the rows.
 * updateIotStatus records a sub-device kind per accessory id and redraws the rows with that id.
 * onBindViewHolder shows the recorded kind in place of the accessory's own getSubType whenever one
 * exists. Taps on a row's name or delete label reach the Listener with the accessory found at the
 * holder's position at tap time.
 */
package app.core.module.wbs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.iot.IOTGateWay;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IoT accessories of a gateway: name and kind of each; a row can be renamed or deleted.
 */
public class IotAdapter extends RecyclerView.Adapter<IotAdapter.IotHolder> {

    /**
     * Receives row actions; pos is the adapter position read at the moment of the tap.
     */
    public interface Listener {
        void onIotNameEdit(IOTGateWay gateWay, int pos);

        void onDeleteIot(IOTGateWay gateWay);
    }

    /**
     * The adapter's own list: setIotList copies the caller's items into it, so later changes to
     * the caller's list do not show until setIotList is called again.
     */
    private final List<IOTGateWay> iotList = new ArrayList<>();
    /** Sub-device kind last reported for each accessory id. */
    private final Map<String, Integer> subDevTypes = new HashMap<>();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows, and null leaves the list empty. The whole set is redrawn because every
     * position may have changed.
     */
    public void setIotList(List<IOTGateWay> list) {
        iotList.clear();
        if (list != null) {
            iotList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The kind is stored even when no row has that id yet, so a row added later by setIotList
     * shows it. Rows are matched by getDevID, and every match is redrawn. A null id is stored in
     * the map but matches no row.
     */
    public void updateIotStatus(String gatewayId, int subDevType) {
        subDevTypes.put(gatewayId, subDevType);
        for (int i = 0; i < iotList.size(); i++) {
            if (gatewayId != null && gatewayId.equals(iotList.get(i).getDevID())) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public IotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wbs_iot, parent, false);
        return new IotHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull IotHolder holder, int position) {
        IOTGateWay gateWay = iotList.get(position);
        holder.nameText.setText(gateWay.getName());
        // A kind from updateIotStatus wins over the accessory's own. For example, a stored 3 shows
        // "3" whatever getSubType returns, and with neither value the text is empty.
        Integer subType = subDevTypes.get(gateWay.getDevID());
        Object kind = subType != null ? subType : gateWay.getSubType();
        holder.typeText.setText(kind == null ? "" : String.valueOf(kind));
    }

    @Override
    public int getItemCount() {
        return iotList.size();
    }

    public class IotHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView typeText;

        public IotHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_iot_name);
            typeText = itemView.findViewById(R.id.tv_iot_type);
            TextView deleteView = itemView.findViewById(R.id.tv_iot_delete);
            deleteView.setText(FunSDK.TS("Delete"));
            nameText.setOnClickListener(v -> {
                // The position is read at tap time because rows may have moved since binding;
                // NO_POSITION means the holder no longer maps to a row, and the tap is dropped.
                int pos = getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onIotNameEdit(iotList.get(pos), pos);
                }
            });
            deleteView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onDeleteIot(iotList.get(pos));
                }
            });
        }
    }
}
