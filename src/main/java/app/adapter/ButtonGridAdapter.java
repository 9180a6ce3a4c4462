/*
 * Shows a RecyclerView grid of ButtonCheck controls, one for each integer code in items.
 * setupButton maps codes 0 to 4 to an icon and a translated label. A click reports the item's
 * code, not its position, to the OnButtonSelectedListener. GridSpacingDecoration spreads a fixed
 * spacing evenly across the columns of a GridLayoutManager, and setItems swaps the list and
 * rebinds every cell.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;

import app.base.util.CommonUtils;

import java.util.List;

public class ButtonGridAdapter extends RecyclerView.Adapter<ButtonGridAdapter.ButtonViewHolder> {
    /**
     * Untyped list; each element must be an Integer code because onBindViewHolder casts it.
     */
    public List items;
    public Context context;
    public OnButtonSelectedListener listener;

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonCheck button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
        }
    }

    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public GridSpacingDecoration(int spacing, Context context) {
            // The spacing argument is passed through CommonUtils.dpToPx once, here, and the result
            // is used for every offset.
            this.spacing = CommonUtils.dpToPx(context, spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The parent must use a GridLayoutManager, or this cast throws.
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = parent.getChildAdapterPosition(view) % spanCount;
            // Only rows after the first get a top gap, equal to twice the spacing.
            if (parent.getChildAdapterPosition(view) >= spanCount) {
                outRect.top = this.spacing * 2;
            }
            int i = this.spacing;
            // Each cell gives up the same total width. For example, with spacing 12 and 3 columns:
            // column 0 gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8 and 0.
            // Every gap between neighbours is therefore 12.
            outRect.left = (column * i) / spanCount;
            outRect.right = i - (((column + 1) * i) / spanCount);
        }
    }

    public interface OnButtonSelectedListener {
        void onButtonSelected(int i);
    }

    public ButtonGridAdapter(Context context, List datas) {
        this.items = datas;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int i) {
        final int intValue = ((Integer) this.items.get(i)).intValue();
        final ButtonCheck button = holder.button;
        setupButton(button, intValue);
        // A fresh listener is set on every bind, so a recycled button reports the code of the item
        // it now shows.
        button.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button2, boolean isChecked) {
                if (ButtonGridAdapter.this.listener != null) {
                    ButtonGridAdapter.this.listener.onButtonSelected(intValue);
                    return false;
                }
                return false;
            }
        });
    }

    public final void setupButton(ButtonCheck button, int intValue) {
        // Codes outside 0 to 4 leave the icon and text unchanged, so a recycled button keeps its
        // previous item's look.
        if (intValue != 0) {
            if (intValue == 1) {
                button.setNormalBg(R.drawable.ic_look_nor);
                button.setBottomText(FunSDK.TS("TR_Look_Often"));
            } else if (intValue == 2) {
                button.setNormalBg(R.drawable.ic_tour_nor);
                button.setBottomText(FunSDK.TS("TR_Cruise_Ctrl"));
            } else if (intValue == 3) {
                button.setNormalBg(R.drawable.ic_ptz_nor);
                button.setBottomText(FunSDK.TS("TR_Device_PTZ_Reverse"));
            } else if (intValue == 4) {
                button.setNormalBg(R.drawable.ic_smart_detect_track_nor);
                button.setBottomText(FunSDK.TS("TR_Smart_Detect_Track"));
            }
        } else {
            button.setNormalBg(R.drawable.ic_detect_track_nor);
            button.setBottomText(FunSDK.TS("Detect_Track"));
        }
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ButtonViewHolder(LayoutInflater.from(this.context).inflate(R.layout.buttoncheck_item, (ViewGroup) null, false));
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items must be non-null here.
        return this.items.size();
    }
}
