/*
 * Binds a list of IoT events into rows, each with an enable switch and a nested list of alarm
 * audios. Each bind makes sure the shared handler list holds one SmartEventHandler per event code.
 * It then links the row's switch to its handler's enabled flag, so toggling edits the handler
 * objects that getHandlers returns to the caller. Audio play, audio delete and add-audio clicks
 * are passed on through EventListener with the row position. setEventList replaces the rows and
 * redraws, but the handler list stays the one given to the constructor, or a fresh list if that
 * was null.
 */
package app.iot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.iot.IOTAlarmAudio;
import com.lib.sdk.bean.iot.IOTEventInfo;
import com.lib.sdk.bean.iot.SmartEventHandler;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;

import app.base.BaseActivity;

import java.util.ArrayList;

public class IotEventAdapter extends RecyclerView.Adapter<IotEventAdapter.EventViewHolder>{

    public ArrayList<IOTEventInfo> eventList;
    public EventListener listener;

    /**
     * Handlers are matched to events by comparing getEvents() with the event's code. The list is
     * filled in place, so the caller's list gains any new entries.
     */
    public ArrayList<SmartEventHandler> handlerList;

    public IotEventAdapter(ArrayList<IOTEventInfo>eventList,ArrayList<SmartEventHandler> handlerList){
        this.eventList = eventList;
        this.handlerList = handlerList;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iot_event_info_detail,parent,false);
        BaseActivity.translateViewTexts((ViewGroup) v);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        IOTEventInfo iotEventInfo = eventList.get(position);
        holder.titleItem.setTitle(iotEventInfo.getName());

        if (handlerList == null){
            handlerList = new ArrayList<>();
        }

        if (eventList != null){
            //遍历eventList，获取eventList中没有的handler
            for (IOTEventInfo event : eventList) {
                // One match is enough to skip creating a handler. Two events with the same code
                // therefore share one handler, because the first adds it and the second finds it.
                boolean isExist = false;
                for (SmartEventHandler handler : handlerList) {
                    if (handler.getEvents().equals(event.getCode())){
                        isExist = true;
                    }
                }
                if (!isExist){
                    //创建一个新的handler,赋值并存入handlerList
                    SmartEventHandler handler = new SmartEventHandler();
                    handler.setEvents(event.getCode());
                    handlerList.add(handler);
                }
            }
        }

        // The fill above adds a handler for every event code, so this lookup finds the first
        // handler whose events equal this row's code.
        SmartEventHandler eventHandler = null;

        for (SmartEventHandler handler : handlerList) {
            if (iotEventInfo.getCode().equals(handler.getEvents())){
                eventHandler = handler;
                break;
            }
        }

        // A copy is kept for the click lambda, which can only capture effectively final locals.
        SmartEventHandler finalEventHandler = eventHandler;
        // The switch is set only when a handler was found; otherwise a recycled row keeps whatever
        // switch state it had before.
        if (eventHandler != null){
            if (eventHandler.isEnable()){
                holder.titleItem.setSwitchState(1);
            }else{
                holder.titleItem.setSwitchState(0);
            }
        }

        holder.titleItem.setOnClickListener(v -> {
            // The switch flips between 1 and 0 first, then the new state is written to the
            // handler. A switch at 1 becomes 0 and the handler becomes disabled.
            holder.titleItem.setSwitchState(holder.titleItem.getSwitchState() == 1 ? 0 : 1);
            if (finalEventHandler != null){
                finalEventHandler.setEnable(holder.titleItem.getSwitchState() == 1);
            }
        });

        // One AudioAdapter is created per holder and reused across binds; its audio list, handler
        // and listener are replaced on each bind.
        if (holder.audioRecycler.getAdapter() == null){
            holder.audioRecycler.setAdapter(new AudioAdapter());
        }

        AudioAdapter audioAdapter = (AudioAdapter) holder.audioRecycler.getAdapter();
        if (audioAdapter != null){
            audioAdapter.setAudioList(iotEventInfo.getAudioList());
            audioAdapter.setEventHandler(eventHandler);
            // The audio index is mapped back to the IOTAlarmAudio of this row's event. The
            // position passed on is the value captured at bind time.
            audioAdapter.setListener(new AudioAdapter.AudioListener() {
                @Override
                public void onAudioPlay(int index) {
                    IOTAlarmAudio audio = iotEventInfo.getAudioList().get(index);
                    if (listener != null){
                        listener.onAudioPlay(position, audio);
                    }
                }

                @Override
                public void onAudioDelete(int index) {
                    IOTAlarmAudio audio = iotEventInfo.getAudioList().get(index);
                    if (listener != null){
                        listener.onAudioDelete(position, audio);
                    }

                }
            });
        }




    }

    @Override
    public int getItemCount() {
        // A null event list gives zero rows.
        return eventList == null ? 0 : eventList.size();
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        public ListSelectItem titleItem;
        public RecyclerView audioRecycler;
        public TextView addAudioText;
        public LinearLayout addAudioLayout;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            titleItem = itemView.findViewById(R.id.lsi_event_title);
            audioRecycler = itemView.findViewById(R.id.rv_alarm_voice);
            audioRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

            addAudioText = itemView.findViewById(R.id.tv_add_alarm_voice);
            addAudioLayout = itemView.findViewById(R.id.ll_add_alarm_voice);
            addAudioText.setOnClickListener(view -> {
                if (listener != null) {
                    // getAdapterPosition is read at click time rather than captured at creation,
                    // so a recycled holder reports the row it currently shows.
                    listener.onAddAudioClick(getAdapterPosition());
                }
            });

            // Tapping the surrounding layout reuses the text's click handler, so both report the
            // same onAddAudioClick.
            addAudioLayout.setOnClickListener(view -> {
                addAudioText.performClick();
            });

        }
    }

    public interface EventListener{
        public void onAddAudioClick(int position);
        public void onAudioPlay(int position, IOTAlarmAudio audio);
        public void onAudioDelete(int position, IOTAlarmAudio audio);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void setEventList(ArrayList<IOTEventInfo> eventList) {
        this.eventList = eventList;
        notifyDataSetChanged();
    }

    public ArrayList<SmartEventHandler> getHandlers() {
        return handlerList;
    }
}
