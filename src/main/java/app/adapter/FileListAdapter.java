/*
 * Lists one local directory at a time. loadDirectory replaces fileList with the directory's
 * non-hidden children, directories first, reusing FileInfo objects from fileCache keyed by
 * absolute path. enterDirectory and goUp reload the list and return the new path, and getFilePath
 * turns a row back into a full path. An empty or unreadable directory is held as one type-2
 * placeholder, which getCount hides by reporting zero.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.data.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private List<FileInfo> fileList;
	private LayoutInflater inflater;
	/**
	 * Reset to -1 on every load; only a type-1 (file) row at this position is drawn red.
	 */
	private int selectedPosition = -1;
	private String rootPath;
	/**
	 * Never cleared, so an entry keeps the level and parent name it had when first seen, even when
	 * reached again by another route.
	 */
	private HashMap<String, FileInfo> fileCache;// 文件缓存
	/**
	 * Asks the filesystem, not the stored type. Directories come first, and each group is ordered
	 * by case-sensitive String.compareTo, so "B" sorts before "a".
	 */
	private Comparator<FileInfo> fileComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo f1, FileInfo f2) {
			String name1 = f1.getPath() + File.separator + f1.getFileName();
			String name2 = f2.getPath() + File.separator + f2.getFileName();
			File left = new File(name1);
			File right = new File(name2);
			if (left.isDirectory() && right.isDirectory()) {
				return left.getName().compareTo(right.getName());
			} else if (left.isDirectory() && (!right.isDirectory())) {
				return -1;
			} else if (right.isDirectory() && (!left.isDirectory())) {
				return 1;
			} else {
				return left.getName().compareTo(right.getName());
			}
		}
	};

	/**
	 * loadDirectory returns false only for an empty path, so the fallback to the app root (API 29
	 * and up) or to external storage runs when fpath is empty.
	 */
	public FileListAdapter(Context context, String fpath) {
		inflater = LayoutInflater.from(context);
		fileList = new ArrayList<FileInfo>();
		fileCache = new HashMap<String, FileInfo>();
		rootPath = fpath;
		try {
		    // Android 10适配
			if (!loadDirectory(new File(rootPath), 1)) {
			    if(Build.VERSION.SDK_INT>=29){
			        rootPath = MyApplication.ROOT_PATH + "";
			    }
			    else{
			        rootPath = Environment.getExternalStorageDirectory() + "";
			    }
                loadDirectory(new File(rootPath), 1);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing directory is replaced by its nearest existing ancestor: for a missing /s/a/b with
	 * /s/a present, /s/a is listed at level 1. If no parent is found, the missing directory's
	 * listFiles is null, giving the placeholder.
	 */
	private boolean loadDirectory(File parentDir, int fileLevel) throws FileNotFoundException {
		if (parentDir == null || parentDir.getPath().equals("")) {
			return false;
		}
		if (!parentDir.exists()) {
			String parentPath = resolveParentPath(parentDir.getPath());
			if (parentPath != null && !parentPath.equals(parentDir.getPath())) {
				return loadDirectory(new File(parentPath), 1);
			}
		}
		File currentDir = parentDir;

		File[] subFiles = currentDir.listFiles();
		fileList.clear();

		if (subFiles != null) {
			for (File curFile : subFiles) {
				if (curFile.getName().startsWith(".")) {
					continue;
				}
				if (fileCache.containsKey(curFile.getAbsolutePath())) {
					fileList.add(fileCache.get(curFile.getAbsolutePath()));
				} else {
					FileInfo fileInfo = new FileInfo();
					if (curFile.isDirectory()) {
						fileInfo.setType(0);
					} else {
						fileInfo.setType(1);
					}
					fileInfo.setFileName(curFile.getName());
					fileInfo.setPfileName(parentDir.getName());
					fileInfo.setLevel(fileLevel);
					fileInfo.setPath(curFile.getParent());
					fileCache.put(curFile.getAbsolutePath(), fileInfo);
					fileList.add(fileInfo);
				}
			}
		}

		// The placeholder's path is the directory itself, matching real entries whose path is
		// their parent, so fileList.get(0) still names the current directory.
		if (fileList.isEmpty()) {// 没有可显示的文件时放入一个占位项
			FileInfo fileInfo = new FileInfo();
			fileInfo.setType(2);
			fileInfo.setPfileName(parentDir.getName());
			fileInfo.setLevel(fileLevel);
			fileInfo.setPath(parentDir.getPath());
			fileList.add(fileInfo);
		} else {
			Collections.sort(fileList, fileComparator);
		}
		selectedPosition = -1;
		return true;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Returns null when the index is past the end, when the placeholder is shown, or when get
	 * throws, as for a negative index.
	 */
	public String getFilePath(int postPosition) {
		try {
			if (postPosition < fileList.size() && fileList.get(0).getType() != 2) {
				return fileList.get(postPosition).getPath() + File.separator + fileList.get(postPosition).getFileName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stops at the roots: a path that StringUtils.contrast matches to ROOT_PATH without its last
	 * character, or to the external storage root, comes back unchanged. Otherwise the part before
	 * the last slash is returned: /s/a/b gives /s/a, and /s gives null.
	 */
	private String resolveParentPath(String path) {
		if (path == null) {
			return "";
		}
		if (MyApplication.ROOT_PATH != null
				&& StringUtils.contrast(path, MyApplication.ROOT_PATH.substring(0, MyApplication.ROOT_PATH.length() - 1))) {
			return path;
		} else if (StringUtils.contrast(path, Environment.getExternalStorageDirectory() + "")) {
			return path;
		} else {
			int index = path.lastIndexOf("/");
			if (index > 0) {
				return path.substring(0, index);
			}
		}
		return null;
	}

	/**
	 * Loads the chosen entry one level deeper and returns its path.
	 */
	public String enterDirectory(int postPosition) {
		if (postPosition >= fileList.size() || fileList.get(0).getType() == 2) {
			return null;
		}
		String path = null;
		try {
			path = fileList.get(postPosition).getPath() + File.separator + fileList.get(postPosition).getFileName();
			loadDirectory(new File(path), fileList.get(postPosition).getLevel() + 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();

		return path;
	}

	/**
	 * At a root, resolveParentPath returns the current path unchanged, so the same directory
	 * reloads, now at level 0.
	 */
	public String goUp() {
		if (fileList.size() <= 0) {
			return null;
		}
		String path = null;
		try {
			path = resolveParentPath(fileList.get(0).getPath());
			if (path != null) {
				loadDirectory(new File(path), 0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
		return path;
	}

	@Override
	public int getCount() {
		if (null != fileList) {
			if (fileList.size() > 0 && fileList.get(0).getType() == 2) {
				return 0;
			}
			return fileList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The text colour is reset on every call because convertView may still carry an earlier
	 * selection's red.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xm_ui_lib_filemanager_filelist, null);
			holder = new FileViewHolder();
			holder.icon = convertView.findViewById(R.id.icon);
			holder.nameView = convertView.findViewById(R.id.filename);
			convertView.setTag(holder);

		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.default_normal_text_color));

		if (fileList.get(position).getType() == 0) {
			holder.icon.setImageResource(R.drawable.xm_ui_lib_folder);
		} else if (fileList.get(position).getType() == 1) {
			holder.icon.setImageResource(R.drawable.xm_ui_lib_file);
			if (selectedPosition == position) {
				holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.invalid_red));
			}
		}

		holder.nameView.setText(fileList.get(position).getFileName());
		return convertView;
	}

	public class FileViewHolder {
		public ImageView icon;
		public TextView nameView;
	}
}
