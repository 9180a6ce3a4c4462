/*
 * Lists recorded files with name, start time and thumbnail, loading thumbnails as the list
 * scrolls. A worker thread handles each visible position. A picture already under THUMBNAIL_PATH
 * is decoded, stored with putBitmap and announced to handler. Otherwise the device is asked for it
 * through FunSDK, and OnFunSDKResult later receives the saved file with the position as seq.
 * Bitmaps are keyed by device id, channel and start time, and each ImageView is found by its
 * Integer position tag.
 */
package app.adapter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPCompressPicBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.widget.MyListView;

import app.codec.ByteCodec;
import app.misc.AlarmFileNames;
import app.misc.FileUtils2;
import app.base.util.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * 缩略图的适配器
 * 
 */
public class ThumbnailAdapter extends BitmapCacheAdapter implements AbsListView.OnScrollListener, IFunSDKResult {
	private Activity activity;
	private MyListView listView;
	private LayoutInflater inflater;
	private List<H264_DVR_FILE_DATA> fileList;
	private int firstVisibleItem;
	private int visibleItemCount;
	private boolean showCover = false;
	/**
	 * Runs on the thread that built the adapter. Message 0 shows the cached bitmap for position
	 * arg1, and message 1 shows the background colour. arg1 boxes to an Integer equal to the tag
	 * set in getView, so an off-screen row finds no view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView imageView = (ImageView) listView.findViewWithTag(msg.arg1);
			switch (msg.what) {
				case 0:
					H264_DVR_FILE_DATA fileData = fileList.get(msg.arg1);
					if (fileData != null) {
						Bitmap bitmap = getBitmap(deviceId + channel + fileData.getLongStartTime());
						if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
							imageView.setImageBitmap(bitmap);
						}
					}
					break;
				case 1:
					if (imageView != null) {
						imageView.setImageResource(R.color.thumbnail_bg_color);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * With the start time these form the cache key: device dev, channel 1 and start 500 give
	 * "dev1500". Call setChannel before loading, or channel 0 is used.
	 */
	private String deviceId;
	private int channel;
	
	public ThumbnailAdapter(Activity activity, MyListView listView, List<H264_DVR_FILE_DATA> fileList) {
	    this.activity = activity;
		this.listView = listView;
		inflater = LayoutInflater.from(activity);
		this.fileList = fileList;
		init();
	}

	/**
	 * Registers for FunSDK results and releases that id when this activity is destroyed, also
	 * removing the callback itself. The 160x100 size goes with each device request. Without an
	 * activity, screenWidth stays 0 and item sizes are left alone.
	 */
	private void init() {
		regId = FunSDK.RegUser(this);
		if (activity != null) {
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity a, Bundle b) {}
				@Override
				public void onActivityStarted(Activity a) {}
				@Override
				public void onActivityResumed(Activity a) {}
				@Override
				public void onActivityPaused(Activity a) {}
				@Override
				public void onActivityStopped(Activity a) {}
				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle b) {}
				@Override
				public void onActivityDestroyed(Activity a) {
					if (a == activity) {
						FunSDK.UnRegUser(regId);
						a.getApplication().unregisterActivityLifecycleCallbacks(this);
					}
				}
			});
		}
		deviceId = DataCenter.getInstance().getCurrentDevId();
		listView.setOnScrollListener(this);

		pictureBean = new OPCompressPicBean();
		pictureBean.Width = 160;
		pictureBean.Height = 100;
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    screenWidth=dm.widthPixels;
		}
	}
	public class ThumbnailViewHolder {
		public RelativeLayout container;
		public ImageView thumbnail;
		public TextView nameView, timeView;
		public ImageView coverView;//鱼眼视频的覆盖镜片图层
	}

	private boolean needLoad = true;
	private OPCompressPicBean pictureBean;
	private int regId;
	private int screenWidth;
	/**
	 * ex.seq is the position passed to DevSearchPicture, and ex.str names the saved file. The
	 * bitmap is shown and cached only if that row's view is still on screen; the file stays on
	 * disk for a later load.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// 5133: 设备端缩略图下载结果
		if (msg.arg1 >= 0 && msg.what == EUIMSG.SEARCH_PICTURE) {
			System.out.println("download ok:" + ex.str + " seq:" + ex.seq);
			final Bitmap bitmap = BitmapFactory.decodeFile(ex.str);
			ImageView imageView = (ImageView) listView.findViewWithTag(ex.seq);
			if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				H264_DVR_FILE_DATA fileData = fileList.get(ex.seq);
				if (fileData != null) {
					putBitmap(deviceId + channel + fileData.getLongStartTime(), bitmap);
				}
			}
		} else {
			System.out.println("download error:" + msg.arg1);
		}
		return 0;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only shows what is cached, falling back to the background colour; loading is left to the
	 * scroll callbacks. handler and OnFunSDKResult look up the thumbnail by its Integer tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H264_DVR_FILE_DATA data = fileList.get(position);
		ThumbnailViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_device_media, parent, false);
			holder = new ThumbnailViewHolder();
			holder.container = convertView.findViewById(R.id.rl_push_result_layout);
			holder.thumbnail = convertView.findViewById(R.id.iv_push_result_checked);
			holder.nameView = convertView.findViewById(R.id.tv_push_result_id);
			holder.timeView = convertView.findViewById(R.id.tv_push_result_time);
			holder.coverView = convertView.findViewById(R.id.fish_eye_cover);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailViewHolder) convertView.getTag();
		}
		if (data != null) {
			holder.container.setVisibility(View.VISIBLE);
			String start_time = "";
			if (CommonUtils.isValidString(data.getStartTimeOfDay())) {
				start_time = data.getStartTimeOfDay();
			} 
			holder.thumbnail.setTag(position);
			holder.timeView.setText(start_time);
			holder.nameView.setText(ByteCodec.decodeUtf8Text(data.st_2_fileName));
			Bitmap bitmap = getBitmap(deviceId + channel + data.getLongStartTime());
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.thumbnail.setImageBitmap(bitmap);
			} else {
				// 显示一张默认图片
				holder.thumbnail.setImageResource(R.color.thumbnail_bg_color);
			}
		}else{
			holder.container.setVisibility(View.INVISIBLE);
		}

		if (isShowCover()) {
			holder.coverView.setVisibility(View.VISIBLE);
		} else {
			holder.coverView.setVisibility(View.GONE);
		}
		// The first two children of the container get a quarter of the screen width at 8:5: a 1080
		// px screen gives 270 by 168 (1350/8 rounded down).
		ViewGroup.LayoutParams ivThumnailLP1 = holder.container.getChildAt(0).getLayoutParams();
		if (ivThumnailLP1 != null && screenWidth>0) {
			ivThumnailLP1.width = screenWidth / 4;
			ivThumnailLP1.height = ivThumnailLP1.width * 5 / 8;
		}
		ViewGroup.LayoutParams ivThumnailLP2 = holder.container.getChildAt(1).getLayoutParams();
		if (ivThumnailLP2 != null && screenWidth>0) {
			ivThumnailLP2.width = screenWidth / 4;
			ivThumnailLP2.height = ivThumnailLP2.width * 5 / 8;
		}

		return convertView;
	}

	/**
	 * The first page loads once, on the first scroll report with more than two rows visible;
	 * enableAutoLoad re-arms it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		if (needLoad && visibleItemCount > 2) {
			loadFirstPageAsync();
			needLoad = false;
			notifyDataSetChanged();
		}
	}

	private void loadFirstPageAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadThumbnailRange(firstVisibleItem, visibleItemCount);
			}
		}).start();
	}

	private void loadVisibleAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadThumbnailRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
			}
		}).start();
	}

	// 从firstItem开始加载缩略图
	private void loadThumbnailRange(int firstItem, int lastItem) {
		// Requests positions firstItem-1 through lastItem-1; an out-of-range one, such as -1 when
		// firstItem is 0, is dropped by loadThumbnail's bounds check.
		for (int i = firstItem; i <= lastItem; i++) {
			loadThumbnail(i - 1, true);
		}
	}

	public void enableAutoLoad() {
		needLoad = true;
		notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches the visible range each time scrolling stops, except while firstVisibleItem is 0.
		if (firstVisibleItem != 0 && scrollState == SCROLL_STATE_IDLE) {
			loadVisibleAsync();
		}
	}

	// 从SD卡或从设备端加载缩略图
	private void loadThumbnail(final int position, boolean scrolling) {
		// With no network this returns before even checking the disk.
		if (! CommonUtils.isNetworkAvailable(activity)) {
		    return;
		}
	    if (position >= 0 && position < fileList.size()) {
	        H264_DVR_FILE_DATA fileData = fileList.get(position);
	        String imageName = AlarmFileNames.buildFileName(fileData, 1, true);
	        String imageName2 = AlarmFileNames.buildFileName(fileData, 1, false);
	        
	        String imagePath = MyApplication.THUMBNAIL_PATH + File.separator + deviceId + channel + imageName;
	        String imagePath2 = MyApplication.THUMBNAIL_PATH + File.separator + deviceId + channel + imageName2;
	                   
	        long imageSize = FileUtils2.getFileSize(imagePath);
	        long imageSize2 = FileUtils2.getFileSize(imagePath2);
	        // Two candidate names are tried; the first is used unless only the second has content.
	        if (imageSize <= 0 && imageSize2 > 0) {
	            imagePath = imagePath2;
	        }

	        if (imageSize > 0 || imageSize2 > 0) {
	            Bitmap bitmap = getBitmap(deviceId + channel + fileData.getLongStartTime());
	            if (bitmap == null) {
	                bitmap = loadThumbnail(activity, imagePath);
	            }
	            if (bitmap != null) {
	                putBitmap(deviceId + channel + fileData.getLongStartTime(), bitmap);
	                Message msg = Message.obtain();
	                msg.what = 0;
	                msg.arg1 = position;
	                handler.sendMessage(msg);
	            } else {
	                FileUtils2.deleteFile(imagePath);
	            }
	        } else {
	            // The device request names the picture by its decoded file name, asks for it to be
	            // saved to imagePath and carries position, which comes back as ex.seq.
	            if (scrolling) {
	                pictureBean.PicName = ByteCodec.decodeUtf8Text(fileData.st_2_fileName);
	                byte[] bytes = HandleConfigData.getSendData("OPCompressPic", "0x01", pictureBean).getBytes();
	                FunSDK.DevSearchPicture(regId, deviceId, 1448, 50000, 6000, bytes, visibleItemCount, -1, imagePath, position);
	            }
	        }
	    }
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isShowCover() {
		return showCover;
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged afterwards so getView applies the
	 * cover.
	 */
	public void setShowCover(boolean showCover) {
		this.showCover = showCover;
	}
}
