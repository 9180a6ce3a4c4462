/*
 * Binds download records to swipeable rows showing date, time span, size, progress and an action
 * button. Each bound view is tagged with a prefix plus its position. Click handlers parse that tag
 * back into a position, and refreshItem finds a row's views by tag to repaint it without a rebind.
 * Binding also checks the disk, so a record whose file exists is marked finished, while a finished
 * record whose file is gone becomes state 6.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.sydevia.data.DownloadInfo;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;

import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import app.misc.FileUtils2;
import app.base.util.CommonUtils;

import java.util.List;

/**
 * 下载列表的适配器
 *
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>
		implements View.OnClickListener, View.OnLongClickListener, ButtonCheck.OnButtonClickListener {

	public static class DownloadViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail; // 显示录像缩略图
		public TextView deleteButton; // 删除录像文件
		public ProgressBar progressBar; // 进度条
		public TextView dateView, // 日期
				timeView; // 时间+大小
		public ButtonCheck actionButton; // 控制按钮

		public DownloadViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.iv_file_list_image);
			deleteButton = itemView.findViewById(R.id.btDelete);
			progressBar = itemView.findViewById(R.id.pb_download_task);
			dateView = itemView.findViewById(R.id.tv_date);
			timeView = itemView.findViewById(R.id.tv_time_size);
			actionButton = itemView.findViewById(R.id.iv_download_ctrl);
		}
	}

	private Activity activity;
	private List<DownloadInfo> downloadList;
	private RecyclerView recyclerView;
	private LayoutInflater inflater;
	private LinearLayoutManager layoutManager;

	public DownloadAdapter(Activity activity, List<DownloadInfo> downloadList, RecyclerView recyclerView,
			LinearLayoutManager layoutManager) {
		this.activity = activity;
		this.downloadList = downloadList;
		this.recyclerView = recyclerView;
		this.layoutManager = layoutManager;
        inflater = LayoutInflater.from(activity);
		init();
	}

	/**
	 * Repaints one row from its record's current state. Views are found by the tags set in
	 * onBindViewHolder, so a row that is off screen yields null and is skipped. nIndex must be
	 * within the list.
	 */
	public void refreshItem(int nIndex) {
		if (downloadList == null) {
			return;
		}
		DownloadInfo obj = downloadList.get(nIndex);
		// States -1 and 4 clear the bar, 2 copies the record's progress and 3 fills it. Other
		// states leave the bar as is but still update the button below.
		switch (obj.getDownloadState()) {
		case -1:
		case 4:
			ProgressBar progressBar = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + nIndex);
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
			break;
		case 2:
			ProgressBar progressBar2 = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + nIndex);
			if (progressBar2 != null) {
				progressBar2.setProgress(obj.getProgress());
			}
			break;
		case 3:
			ProgressBar progressBar3 = (ProgressBar) recyclerView.findViewWithTag("pbDownload_" + nIndex);
			if (progressBar3 != null) {
				progressBar3.setProgress(100);
				// Progress 100 is stored only when the bar was found, so an off-screen finished
				// item keeps its old value until its next bind sets 100 from the file check.
				obj.setProgress(100);
			}
			break;
		}
		ButtonCheck actionBtn = (ButtonCheck) recyclerView.findViewWithTag("btnDownload_" + nIndex);
		if (actionBtn != null) {
			updateButtonState(actionBtn, obj.getDownloadState());
		}
	}

	private int iconSize;

	private void init() {
		iconSize = CommonUtils.dpToPx(80.0F, activity);
		int maxMemory=(int)(Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize=maxMemory/3;
        new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Object key,Bitmap bitmap){
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Calls the listener once with state 0 (idle) so firstVisible and visibleCount are filled
        // before any scroll happens.
        scrollListener.onScrollStateChanged(recyclerView, 0);
	}

	/**
	 * Tags each view with a prefix and this position; the click handlers and refreshItem depend on
	 * these exact prefixes and on the underscore before the number.
	 */
	@Override
	public void onBindViewHolder(DownloadViewHolder holder, int position) {
		holder.itemView.setTag("itemView_" + position);
		holder.thumbnail.setTag("ImageView" + position);
		holder.deleteButton.setTag("btDelete_" + position);
		holder.deleteButton.setText(FunSDK.TS("Delete"));
		holder.progressBar.setTag("pbDownload_" + position);
		holder.actionButton.setTag("btnDownload_" + position);
		holder.actionButton.setBottomText(FunSDK.TS("Waiting"));

		DownloadInfo obj = downloadList.get(position);
		// Disk wins over stored state: a state-2 record at 40% whose file already exists is shown
		// as state 3 at 100%, and a state-3 record with no file becomes 6, labelled File_Error.
		if (FileUtils2.fileExists(obj.getFileName())) {
			obj.setDownloadState(3);
			obj.setProgress(100);
		} else {
			if (obj.getDownloadState() == 3) {
				obj.setDownloadState(6);
			}
		}

		holder.progressBar.setProgress(obj.getProgress());
		updateButtonState(holder.actionButton, obj.getDownloadState());

		// Each record's payload must be an H264_DVR_FILE_DATA, or this cast throws.
		H264_DVR_FILE_DATA fd = (H264_DVR_FILE_DATA) obj.getObj();
		holder.dateView.setText(fd.getStartDate());
		holder.timeView.setText(fd.getStartTimeOfDay() + "-" + fd.getEndTimeOfDay() + "  " + CommonUtils.formatFileSize(fd.st_1_size));
	}

	/**
	 * Listeners are attached once per holder, and the position is read from tags at click time, so
	 * recycling needs no re-registration. The casts require a SwipeMenuLayout root and a
	 * SwipeMenuRecyclerView.
	 */
	@Override
	public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_download_by_file_list, parent, false);
        DownloadViewHolder holder = new DownloadViewHolder(view);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        SwipeMenuLayout itemView = (SwipeMenuLayout)holder.itemView;
        itemView.setOpenInterpolator(((SwipeMenuRecyclerView) recyclerView).getOpenInterpolator());
        itemView.setCloseInterpolator(((SwipeMenuRecyclerView) recyclerView).getCloseInterpolator());
        itemView.setSwipeEnable(true);
        holder.deleteButton.setOnClickListener(this);
        holder.actionButton.setOnButtonClick(this);
		return holder;
	}

	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * Only -1, 0 and 5 reset the value to 0, and only 3 sets it to 1. States 1 and 2 change just
	 * the label, 4, 6 and 7 also set the download_nor background, and other values change nothing.
	 */
	private void updateButtonState(ButtonCheck btn, int state) {
		switch (state) {
		case -1:
		case 0:
		case 5:
			btn.setBottomText(FunSDK.TS("Waiting"));
			btn.setBtnValue(0);
			break;
		case 1:
		case 2:
			btn.setBottomText(FunSDK.TS("Downloading"));
			break;
		case 3:
			btn.setBottomText(FunSDK.TS("play"));
			btn.setBtnValue(1);
			break;
		case 4:
			btn.setBottomText(FunSDK.TS("wnd_download"));
			btn.setBackgroundResource(R.drawable.download_nor);
			break;
		case 6:
			btn.setBottomText(FunSDK.TS("File_Error"));
			btn.setBackgroundResource(R.drawable.download_nor);
			break;
		case 7:
			btn.setBottomText(FunSDK.TS("Download_Failure"));
			btn.setBackgroundResource(R.drawable.download_nor);
			break;
		}
	}

	private boolean autoLoad = true;;
	/**
	 * visibleCount is last minus first visible position, one less than the rows shown: rows 3 to 7
	 * give 4.
	 */
	private int firstVisible, visibleCount;

	/**
	 * onScrolled records the range once, on the first scroll while autoLoad is set and items
	 * exist, then clears autoLoad; onScrollStateChanged records it on every state change.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (autoLoad && getItemCount() > 0) {
					firstVisible = layoutManager.findFirstVisibleItemPosition();
					visibleCount = layoutManager.findLastVisibleItemPosition() - firstVisible;
					autoLoad = false;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				firstVisible = layoutManager.findFirstVisibleItemPosition();
				visibleCount = layoutManager.findLastVisibleItemPosition() - firstVisible;
			}
		};

	/**
	 * Tag "btnDownload_7" splits into "btnDownload" and "7", so the item listener gets position 7;
	 * false is always returned.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck view, boolean checkedValue) {
		if (itemClickListener != null) {
			String[] split = view.getTag().toString().split("_");
			int position = Integer.parseInt(split[1]);
			itemClickListener.onItemClick(view, position);
		}
		return false;
	}

	@Override
	public int getItemCount() {
		return downloadList == null ? 0 : downloadList.size();
	}

	/**
	 * Serves both the row and its delete button; the listener tells them apart by the view it
	 * receives, and "btDelete_2" gives position 2.
	 */
	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			String[] split = v.getTag().toString().split("_");
			if (split != null) {
				int position = Integer.parseInt(split[1]);
				itemClickListener.onItemClick(v, position);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (itemLongClickListener != null) {
			String[] split = v.getTag().toString().split("_");
			int position = Integer.parseInt(split[1]);
			return itemLongClickListener.onItemLongClick(v, position);
		}
		return false;
	}

	private ItemLongClickListener itemLongClickListener;

}
