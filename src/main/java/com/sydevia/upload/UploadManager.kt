/*
 * Runs the app's cloud-disk transfers: downloads from the drive with byte-range resume, then
 * copies the file to the gallery or opens a preview; also uploads local files, each tracked as a
 * LocalUploadRecord in the record database. Downloads go through startUpload on downloadExecutor,
 * or through FunSDK for m3u8 items, and are marked in uploadingFlags while running. Uploads pass
 * through requestCloudInfo (quota and expiry checks), a database insert or state write on
 * LocalUploadRecordDataBase.executor, then queueUpload onto uploadExecutor, where uploadByMode
 * picks the plain or offset upload. Outcomes are written back to the database by uploadSuccess or
 * stopWithMessage, and UploadListeners are notified on the main thread. One wake lock is taken
 * when work starts and dropped once activeCalls and uploadingFlags are both empty.
 */
package com.sydevia.upload

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.mobile.lite.R
import com.mobile.main.DataCenter
import com.mobile.main.MyApplication
import com.sydevia.activity.cloud_store.CloudMemberData
import com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment
import com.sydevia.activity.localset.LocalImageShowActivity
import com.sydevia.activity.localset.LocalVideoActivity
import com.sydevia.base.BaseH5Activity
import com.sydevia.data.CloudInfo
import com.sydevia.data.H5DownloadFileBean
import com.sydevia.data.LocalUploadRecord
import com.sydevia.data.UploadedCloudRecord
import com.sydevia.data.eventbusbean.CloudDiskUploadSuccessEvent
import com.sydevia.manager.request.BaseResponse
import com.sydevia.manager.request.RequestCallBack
import com.sydevia.room.LocalUploadRecordDataBase
import app.core.stats.EventTracker
import app.core.stats.TrackEvent
import app.core.net.api.ApiFactory
import app.alarm.push.request.CloudApi
import app.storage.StoragePaths
import app.core.dao.LocalUploadRecordDao
import app.dialog.DialogHelper
import com.app.state.UploadState
import common.app.upload.RecordRequestBody
import app.main.upload.UploadCallback
import common.app.upload.UploadListener
import app.misc.ActionLog
import app.misc.FileUtils2
import common.app.utils.HashUtils
import app.main.util.NotificationHelper
import app.misc.TipDialogHelper
import app.misc.ViewUtils
import common.app.widget.VerticalImageSpan
import app.base.util.SharedPrefsHelper as PrefStore
import app.base.util.CommonUtils
import app.base.BaseActivity
import app.widget.dialog.loading.LoadingDialog
import androidx.fragment.app.FragmentActivity
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements IFunSDKResult so that m3u8 download messages for funSdkId come back to
 * OnFunSDKResult; being an object, all callers share one set of queues, maps and locks.
 */
object UploadManager : IFunSDKResult {

    /**
     * Exposes the singleton to Java callers as a static field, so Java code can write
     * UploadManager.instance instead of going through INSTANCE.
     */
    @JvmField
    val instance: UploadManager = this

    private const val TAG = "UploadManager"

    /**
     * A concrete TypeToken subclass keeps the full generic type, element type included, so Gson
     * can build the list in fetchCloudRecord; a plain class literal would lose it.
     */
    private class UploadedRecordListType : TypeToken<BaseResponse<List<UploadedCloudRecord>>>()

    /**
     * Null means no lock is held; it is set only in acquireWakeLock and cleared only in
     * releaseWakeLockIfIdle, and both are synchronized on this object.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Listeners are iterated only inside mainHandler posts (success, failure and progress), so
     * callbacks always arrive on the main thread.
     */
    private val uploadListeners = HashSet<UploadListener>()
    /**
     * Keys are cloud file codes for HTTP downloads and output paths for m3u8 downloads; a key is
     * present only while that download runs. It blocks duplicate starts, and its emptiness gates
     * both the wake-lock release and the "saved" toast.
     */
    private val uploadingFlags = ConcurrentHashMap<String, Boolean>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fixed pools of five threads each: at most five uploads and five downloads block in execute()
     * at the same time, and further tasks wait in the queue.
     */
    private val uploadExecutor = Executors.newFixedThreadPool(5)
    private val downloadExecutor = Executors.newFixedThreadPool(5)

    /**
     * Holds the OkHttp call of each upload currently sending, so pause, stop and delete can cancel
     * it. Entries are added just before execute and removed in the upload's finally block.
     */
    private val activeCalls = ConcurrentHashMap<LocalUploadRecord, Call>()
    /**
     * Records that are queued or running, guarded by synchronized(pendingRecords); pauseAllUploads
     * marks these in memory so tasks still waiting in the executor stop at isStopped.
     */
    private val pendingRecords = HashSet<LocalUploadRecord>()
    
    // 静态 OkHttpClient
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(600, TimeUnit.SECONDS)
        .connectTimeout(600, TimeUnit.SECONDS)
        .writeTimeout(600, TimeUnit.SECONDS)
        .build()

    /**
     * Registers this object with FunSDK; the id is passed to MediaDownloadM3u8ByUrl so its result
     * messages reach OnFunSDKResult.
     */
    private var funSdkId = FunSDK.GetId(0, this)
    
    // 进度写库节流
    private var lastProgressTime: Long = SystemClock.uptimeMillis()
    /**
     * Buffers the latest progress per file path between the once-per-second flushes in
     * updateProgress; success and failure remove their path so an old value is not flushed after
     * the record ends.
     */
    private val progressMap = ConcurrentHashMap<String, Int>()

    // Toast 去重
    private var lastMessage = Pair("", 0L)

    @Synchronized
    private fun releaseWakeLockIfIdle() {
        // Releases only when no upload call is registered and no download is flagged, so the lock
        // drops with the last transfer; every transfer's finally block calls this.
        if (wakeLock != null && activeCalls.size == 0 && uploadingFlags.size == 0) {
            ActionLog.log(TAG, "释放电源")
            wakeLock?.release()
            wakeLock = null
        }
    }

    /**
     * 下载文件(保存到相册或预览)
     */
    fun startUpload(
        fileCode: String,
        fileType: String = "img",
        fileName: String,
        size: Long = 0,
        videoType: Int = 0,
        playUrl: String? = null,
        preview: Boolean = false,
        activity: Activity? = null
    ) {
        // An empty code or a code already flagged returns silently, so two threads never write the
        // same local file.
        if (TextUtils.isEmpty(fileCode) || uploadingFlags[fileCode] == true) {
            return
        }
        var file: File
        // Preferences map each cloud file code to its local path, so a later call for the same
        // code finds the earlier file, whole or partial.
        var path = PrefStore.getInstance().getString(fileCode) ?: ""
        // When the cached file exists but its length differs from size, control falls past this
        // block and the download resumes into that same file from its current length.
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            file = File(path)
            // 文件大小匹配
            if (size == file.length()) {
                // The cached file is complete, so no request is made; preview opens it in a
                // viewer, otherwise it is copied to the gallery again.
                if (preview) {
                    openPreview(path, videoType, activity)
                } else {
                    showSaveCompleteIfIdle()
                    openFileByType(fileType, file)
                }
                return
            }
        } else {
            // A fresh name (random UUID, timestamp, source extension) avoids clashes; the path is
            // stored before any bytes arrive, so an interrupted download resumes into it next
            // time.
            file = File(
                    StoragePaths.getInstance(MyApplication.getInstance().applicationContext)
                            .cloudDownloadPath,
                    "${UUID.randomUUID()}_${System.currentTimeMillis()}.${FileUtils2.getFileExtension(fileName)}"
            )
            PrefStore.getInstance().putString(fileCode, file.absolutePath)

        }

        // The flag is set on the calling thread before the task is queued, so a second call for
        // this code is rejected at once; the finally block clears it.
        uploadingFlags[fileCode] = true
        acquireWakeLock()

        // 预览大于1M的文件时提示加载中
        if (preview && size > 1 * 1024 * 1024) {
            // Previews larger than 1 MiB (1048576 bytes) show a Loading toast, posted because this
            // method may run off the main thread.
            mainHandler.post {
                showToast(FunSDK.TS("Loading"))
            }
        }
        downloadExecutor.execute {
            var success = false
            var raf: RandomAccessFile? = null
            var input: InputStream? = null
            try {
                // The download URL is requested from the server each time; when no record or URL
                // comes back, playUrl is used instead, and if that is empty too the task fails.
                val url = fetchCloudRecord(fileCode)?.download_url ?: playUrl
                if (TextUtils.isEmpty(url)) {
                    throw RuntimeException("downloadUrl is null")
                }
                // 记录已下载的文件长度
                var skipLength: Long = file.length()
                // Requests only the missing bytes; with 4000 bytes already on disk the header
                // reads "bytes=4000-", and an empty file asks for "bytes=0-", the whole file.
                val request = Request.Builder().header("RANGE", "bytes=$skipLength-")
                    .url(url!!)
                    .build()
                ActionLog.log(TAG,"start Download...$url")
                val response = httpClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw RuntimeException("download failed ${response.code()}")
                }
                // Mode "rwd" writes each update of the file content through to storage, so the
                // length read next time matches what was really saved.
                raf = RandomAccessFile(file, "rwd")
                // Without a partial response the body holds the whole file, so it is written from
                // the start.
                if (skipLength > 0 && response.code() != 206) {
                    raf.setLength(0)
                    skipLength = 0
                }
                val body = response.body()
                // Returning here still runs the finally block; success stays false, so the flag is
                // cleared without any toast or preview.
                if (body == null) return@execute
                input = body.byteStream()
                // Worked example: 4000 bytes on disk and a 206 response of 6000 bytes give
                // totalSize 10000, which the progress log divides by.
                val totalSize = skipLength + body.contentLength()
                ActionLog.log(TAG,"totalSize = $totalSize")
                // 已下载完毕或空文件
                if (totalSize == skipLength) {
                    // Marked as success so the finally block still shows the saved toast or opens
                    // the preview, even though no bytes were read.
                    success = true
                    ActionLog.log(TAG,"已经下载完毕 无需下载")
                    return@execute
                }
                ActionLog.log(TAG,"localFileSize = $skipLength")
                // 8 KiB read buffer.
                val bytes = ByteArray(1024 * 8)

                var realSize = 0L
                // 文件位移 从断点开始
                if (skipLength > 0) {
                    ActionLog.log(TAG,"进入断点续传逻辑 skipLength = $skipLength")
                    // Seeking to the old length makes new bytes follow the existing ones, and
                    // realSize starts there so progress counts the whole file.
                    raf.seek(skipLength)
                    realSize += skipLength
                }
                var len: Int
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
                // nothing.
                while (input.read(bytes).also { len = it } >= 0) {
                    raf.write(bytes, 0, len)
                    realSize += len
                    // With realSize 5000 of totalSize 10000 this logs 50.
                    ActionLog.log(TAG,"progress = ${100 * realSize / totalSize}")
                }
                success = true
                // Non-preview downloads are copied to the gallery here, on the worker thread;
                // previews are opened only in finally, after the streams are closed.
                if (!preview) {
                    openFileByType(fileType, file)
                }
                ActionLog.log(TAG,"size = $realSize")
            } catch (e: Exception) {
                e.printStackTrace()
                // Every failure, whether a missing URL, a non-2xx reply or an IO error, shows
                // download_failure; the partial file and its stored path stay, so the next call
                // resumes.
                mainHandler.post {
                    if ("downloadUrl is null" == e.message) {
                        showToast(FunSDK.TS("download_failure"))
                    } else {
                        showToast(FunSDK.TS("download_failure"))
                    }
                }
            } finally {
                ActionLog.log(TAG,"下载任务结束")
                // The flag is removed before the idle checks below, so releaseWakeLockIfIdle and
                // showSaveCompleteIfIdle no longer count this download.
                uploadingFlags.remove(fileCode)
                releaseWakeLockIfIdle()
                // 下载完成直接提示
                if (success && !preview) {
                    // The toast appears only when no other download is flagged, so a batch ends
                    // with a single message.
                    showSaveCompleteIfIdle()
                }
                try {
                    input?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    raf?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The viewer opens only after raf is closed, so it reads the complete file.
                if (success && preview) {
                    openPreview(file.absolutePath, videoType, activity)
                }
            }
        }
    }


    /*
     * h5 批量下载
     */
    fun startBatchDownloads(downloadFileBeanList: List<H5DownloadFileBean>) {
        // Non-picture m3u8 items go to FunSDK conversion without the reuse check; every other item
        // is downloaded unless tryReuseExistingFile reports it already handled.
        val nativeVideoList = ArrayList<H5DownloadFileBean>()
        val nativeFileList = ArrayList<H5DownloadFileBean>()
        for (downloadFileBean in downloadFileBeanList) {
            if (downloadFileBean.isM3u8 && !downloadFileBean.isPic) {
                nativeVideoList.add(downloadFileBean)
            } else if (!tryReuseExistingFile(downloadFileBean)) {
                nativeFileList.add(downloadFileBean)
            }
        }
        // Reached when every item was handled by the reuse check, so the saved toast is shown
        // without any download.
        if (nativeFileList.size == 0 && nativeVideoList.size == 0) {
            showSaveCompleteIfIdle()
        } else {
            for (item in nativeFileList) {
                // Each file goes through the normal download path with preview off; fileSize lets
                // startUpload recognise a complete cached copy.
                startUpload(
                    fileCode = item.fileCode,
                    fileType = item.fileType,
                    fileName = item.fileName,
                    size = item.fileSize
                )
            }
            if (nativeVideoList.size > 0) {
                startM3u8Downloads(nativeVideoList)
            }
        }
    }

    fun startM3u8Downloads(list: List<H5DownloadFileBean>) {
        for (item in list) {
            startM3u8Download(item)
        }
    }

    fun startM3u8Download(downloadFileBean: H5DownloadFileBean) {
        // The output path doubles as the flag key; OnFunSDKResult removes the flag using
        // msgContent.str, so the path reported there has to match this one.
        val mp4_path = StoragePaths.getInstance(MyApplication.getInstance()).createM3u8Path()
        uploadingFlags[mp4_path] = true
        FunSDK.MediaDownloadM3u8ByUrl(funSdkId, downloadFileBean.playUrl, mp4_path, 0)
    }

    /**
     * 下载单个文件
     */
    fun startSingleDownload(downloadFileBean: H5DownloadFileBean) {
        // Wrapping the single bean in a list reuses the batch rules: the reuse check, m3u8 routing
        // and the final toast.
        startBatchDownloads(arrayListOf(downloadFileBean))
    }

    fun getRecordDao(): LocalUploadRecordDao? {
        val localUploadRecordDataBase =
            LocalUploadRecordDataBase.getInstance(MyApplication.getInstance())
        // Looks up the database singleton on every call and returns its DAO.
        return localUploadRecordDataBase.getUploadRecordDao()
    }

    /**
     * 点击下载(目前缩略图弹窗使用)
     */
    fun startDownloadWithActivity(activity: FragmentActivity?, downloadFileBean: H5DownloadFileBean) {
        // Without an activity nothing happens, since preview needs one to start the viewer.
        if (activity == null) {
            return
        }
        // preview = true, so the finished file opens in a viewer rather than being copied to the
        // gallery.
        startUpload(
            fileCode = downloadFileBean.fileCode,
            fileType = downloadFileBean.fileType,
            fileName = downloadFileBean.fileName,
            size = downloadFileBean.fileSize,
            videoType = downloadFileBean.videoType,
            playUrl = downloadFileBean.playUrl,
            preview = true,
            activity = activity
        )
    }

    /**
     * 查询上传记录
     */
    fun queryRecordByPath(path: String?): LocalUploadRecord? {
        // Returns the first row for the path. Database errors are logged and treated like "not
        // found", so insertAndQueue then creates a new record.
        if (path == null) return null
        try {
            val records = getRecordDao()?.queryByPath(path)
            return if (records == null || records.isEmpty()) {
                null
            } else records[0]
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "queryTask 错误")
        }
        return null
    }


    /**
     * 查询云盘文件记录(获取下载地址)
     */
    private fun fetchCloudRecord(fileCode: String): UploadedCloudRecord? {
        // Posts {uid, file_code:[code]} with the access token and returns the first record in
        // data. Any failure returns null, including an empty list, whose get(0) throws into the
        // outer catch, and startUpload then uses playUrl. The call blocks, so it runs on the
        // download threads.
        try {
            val paramMap: MutableMap<String, Any> = HashMap()
            paramMap["uid"] = DataCenter.getUid()
            paramMap["file_code"] = listOf(fileCode)
            // The body has no media type of its own; the JSON type comes from the Content-Type
            // header on the request.
            val requestBody = RequestBody.create(null, JSON.toJSONString(paramMap))
            val request =
                Request
                    .Builder()
                    .header("Content-Type", "application/json")
                    .header("Authorization", DataCenter.getInstance().accessToken)
                    .url(app.core.net.api.ServerConfig.resolve("https://drive.example/file/download"))
                    .post(requestBody)
                    .build()
            val response = httpClient.newCall(request).execute()
            val responseBody = response.body()
            val text = responseBody?.string()
            ActionLog.log(TAG, "response = $text")
            val gsonBean: BaseResponse<List<UploadedCloudRecord>>? = try {
                Gson().fromJson(text, UploadedRecordListType().type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            return gsonBean?.data?.get(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun addUploadListener(listener: UploadListener) {
        uploadListeners.add(listener)
    }

    /**
     * A null listener is ignored.
     */
    fun removeUploadListener(uploadListener: UploadListener?) {
        if (uploadListener != null) {
            uploadListeners.remove(uploadListener)
        }
    }

    /**
     * Handles FunSDK's m3u8 messages; a null message or content is ignored, and every path returns
     * 0.
     */
    override fun OnFunSDKResult(message: Message?, msgContent: MsgContent?): Int {
        if (message == null || msgContent == null) {
            return 0
        }
        when (message.what) {
            5118 -> {
                // Message 5118 only logs arg3.
                Log.e("tag1", "下载中" + msgContent.arg3)
            }
            5117 -> {
                // Message 5117 exports the file at msgContent.str to the gallery, clears its flag,
                // and shows the saved toast if nothing else is downloading.
                StoragePaths.exportAndScanVideo(MyApplication.getInstance(), msgContent.str)
                uploadingFlags.remove(msgContent.str)
                showSaveCompleteIfIdle()
            }
        }
        return 0
    }

    /**
     * 请求云存信息参数
     */
    fun requestCloudInfo(isSync: Boolean, activity: BaseActivity, size: Long, callback: () -> Unit) {
        val cloudApi = ApiFactory.create(CloudApi::class.java)
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap["uid"] = DataCenter.getUid()
        val cloudInfoCall = cloudApi.getCloudInfo(paramMap)
        cloudInfoCall.enqueue(object : RequestCallBack<BaseResponse<CloudInfo>>(activity.lifecycle) {
            override fun onError(msg: String?) {
                LoadingDialog.getInstance(activity).dismiss()
            }

            override fun onSuccess(response: Response<BaseResponse<CloudInfo>>?) {
                // A missing body or data ends here without running callback or dismissing the
                // dialog.
                val cloudInfo = response?.body()?.data ?: return
                CloudMemberData.cloudInfo = cloudInfo
                if (isSync && !cloudInfo.syncIs()) return // 如果云盘开关没打开，不进行
                if (cloudInfo.expireIs()) { // 过期
                    showExpiredDialog(activity, isSync)
                    return
                }
                // memory_size is in GiB: 5 gives 5368709120 bytes. With 5000000000 used, 368709120
                // bytes are free, so a 400000000-byte batch gets the space dialog.
                val totalSize = cloudInfo.memory_size * 1024 * 1024 * 1024L
                val usedSize = cloudInfo.memory_size_used
                if (totalSize - usedSize < size) {
                    showSpaceFullDialog(activity, isSync)
                    return
                }
                callback()
            }
        })
    }


    /**
     * A key holding today's date limits sync uploads to one expiry dialog per day; manual uploads
     * always show it, and both set the key, so later sync checks that day stay quiet.
     */
    fun showExpiredDialog(activity: BaseActivity?, isSync: Boolean) {
        if (activity == null) return
        val today = CommonUtils.formatDate("yyyy-MM-dd", java.util.Date())
        val isShow =
                PrefStore.getInstance().getBoolean("${today}_isShow", false)
        if (isSync && isShow) {
            return
        }
        PrefStore.getInstance().putBoolean("${today}_isShow", true)
        // The two leading spaces leave room for the icon: the span covers character 0 only, and
        // the second space separates it from the text.
        val msg = SpannableString("  ${FunSDK.TS("TR_CLOUD_Cloud_Disk_Media_Expired")}")
        msg.setSpan(
            VerticalImageSpan(
                activity,
                R.drawable.icon_tips_red_error,
                2
            ),
            0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        DialogHelper.showSpannableDialog(
            activity,
            msg,
            FunSDK.TS("i_know"), FunSDK.TS("TR_CLOUD_Go_To_Tenewal"),
            null,
            View.OnClickListener {
                // The second button opens the H5 purchase page through onCloudRenewClick.
                onCloudRenewClick(activity, it)
            }, false
        )
    }

    private fun onCloudRenewClick(activity: BaseActivity?, it: View?) {
        if (activity == null) {
            return
        }
        // Records the click event before opening the H5 store page.
        EventTracker(TrackEvent.CLICK_DIALOG_CLOUD_DISK_EXPIRE).track()
        BaseH5Activity.startH5(
            activity,
            "https://h5.example/index",
            "",
            "buy",
            "xmc.cloud.disk",
            DataCenter.getUid(),
            H5CloudStoreFragment::class.java
        )
    }

    /**
     * Same pattern as showExpiredDialog but under its own "_isShowEnough" key, so the expiry and
     * space dialogs each have their own daily limit.
     */
    fun showSpaceFullDialog(activity: BaseActivity?, isSync: Boolean) {
        if (activity == null) return
        val today =
                CommonUtils.formatDate("yyyy-MM-dd", java.util.Date())
        val isShowEnough =
                PrefStore.getInstance().getBoolean("${today}_isShowEnough", false)
        if (isSync && isShowEnough) {
            return
        }
        PrefStore.getInstance().putBoolean("${today}_isShowEnough", true)
        val msg = SpannableString("  ${FunSDK.TS("TR_CLOUD_Space_Is_Insufficient")}")
        msg.setSpan(
            VerticalImageSpan(
                activity,
                R.drawable.icon_tips_red_error,
                2
            ),
            0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        DialogHelper.showSpannableDialog(
            activity,
            msg,
            FunSDK.TS("i_know"), FunSDK.TS("TR_CLOUD_Clean_Up"),
            null,
            View.OnClickListener {
                onCloudCleanClick(activity, it)
            }, false
        )
    }


    private fun onCloudCleanClick(activity: BaseActivity?, it: View?) {
        if (activity == null) {
            return
        }
        EventTracker(TrackEvent.CLICK_DIALOG_CLOUD_DISK_NO_MEMBER).track()
        // Opens the H5 cloud-storage page, where the user can free space.
        BaseH5Activity.startH5Simple(
            activity,
            "https://h5.example/index",
            "",
            "cloudStorage",
            H5CloudStoreFragment::class.java
        )
    }

    /**
     * 异步插入数据库
     */
    private fun saveRecordAsync(record: LocalUploadRecord, onResult: (Boolean) -> Unit) {
        // The insert runs on the database executor, and onResult is called on that same thread.
        LocalUploadRecordDataBase.executor.execute { saveRecordToDb(record, onResult) }
    }

    /**
     * 插入数据库
     */
    private fun saveRecordToDb(record: LocalUploadRecord, onResult: (Boolean) -> Unit) {
        try {
            // If the DAO is null nothing is inserted but onResult still gets true;
            // enqueueRecordWithCheck ignores the flag either way and queues the upload.
            getRecordDao()?.insert(record)
            onResult(true)
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "addUploadRecordToDB 错误")
            onResult(false)
        }
    }

    /**
     * 修改状态并写入数据库
     */
    private fun updateState(
        record: LocalUploadRecord?,
        state: Int,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        if (record == null) {
            return
        }
        // The in-memory state changes first, so worker threads reading record.state see it at
        // once, before the asynchronous database write lands.
        record.state = state
        updateRecordStateAsync(record, onResult)
    }


    /**
     * 按是否大文件选择上传方式
     */
    private fun uploadByMode(
        h5Upload: Boolean,
        file: File,
        record: LocalUploadRecord
    ) {
        // true uses the offset upload, false the plain multipart upload; restarted records pass
        // their stored isBigFile here.
        if (h5Upload) {
            uploadFileWithOffset(file, record)
        } else {
            uploadFileFresh(file, record)
        }
    }

    /**
     * Order matters. Marking pending records STOP makes tasks still waiting in the executor bail
     * at isStopped. Cancelling live calls makes execute throw, and stopWithMessage then sees STOP,
     * keeps it and shows no toast. The database update runs last, on its own executor.
     */
    fun pauseAllUploads() {
        synchronized(pendingRecords) {
            for (record in pendingRecords) {
                record.state = UploadState.STATE_STOP.code()
            }
            ActionLog.log(TAG, "暂停---${pendingRecords.size}")
        }
        for (call in activeCalls.values) {
            call.cancel()
        }
        val recordDao =
            LocalUploadRecordDataBase.getInstance(MyApplication.getInstance()).getUploadRecordDao()

        LocalUploadRecordDataBase.executor.execute {
            stopAllTasksInDb(recordDao)
        }

    }

    /**
     * 暂停，更新数据库中的任务状态
     */
    private fun stopAllTasksInDb(localUploadRecordDao: LocalUploadRecordDao?) {
        // Errors from stopAll are only logged; the in-memory states set by pauseAllUploads stay as
        // they are.
        try {
            localUploadRecordDao?.stopAll()
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "allStopTask 错误")
        }
    }


    /**
     * 启动所有列表
     */
    fun resumeAllTasksAsync(dataUpdateEnd: () -> Unit) {
        // Does the work on the database executor; dataUpdateEnd is always posted to the main
        // thread, on error as well.
        LocalUploadRecordDataBase.executor.execute { resumeUnfinishedTasks(dataUpdateEnd) }
    }

    /**
     * 暂停状态、错误状态重置成上传
     */
    private fun resumeUnfinishedTasks(dataUpdateEnd: () -> Unit) {
        try {
            // ERROR and STOP records are read before resetRunning runs, and only this list is
            // restarted.
            val unfinishedRecords = getRecordDao()?.queryByStates(
                UploadState.STATE_ERROR.code(),
                UploadState.STATE_STOP.code()
            )
            getRecordDao()?.resetRunning()
            // The UI callback is posted before the restarts, so the screen may refresh before the
            // restarted states are written.
            mainHandler.post {
                dataUpdateEnd()
            }
            unfinishedRecords?.forEach {
                // Each record hops to an upload thread, and restartRecord then hands it back to
                // the database executor.
                uploadExecutor.execute {
                    restartRecord(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "allResumeTask 错误")
            mainHandler.post {
                dataUpdateEnd()
            }
        }
    }

    /**
     * 非上传中的任务重新开始
     */
    fun resumeRecordItem(record: LocalUploadRecord) {
        // Records already in STATE_UPLOAD are skipped, so a running or queued task is never queued
        // twice.
        if (record.state != UploadState.STATE_UPLOAD.code()) {
            restartRecord(record)
        }
    }


    private fun restartRecord(record: LocalUploadRecord) {
        // The state is set to UPLOAD in memory first; addAndStartRecord then persists it and
        // queues the record.
        record.state = UploadState.STATE_UPLOAD.code()
        LocalUploadRecordDataBase.executor.execute {
            addAndStartRecord(record)
        }
    }

    /**
     * 需要时先写入数据库，再加入上传队列
     */
    fun enqueueRecordWithCheck(
        record: LocalUploadRecord,
        h5Upload: Boolean,
        srcFile: File,
        async: Boolean
    ) {
        // async = true inserts the row first and queues from the database thread once the insert
        // finishes; false queues at once, for records whose row already exists.
        if (async) {
            saveRecordAsync(record) {
                queueUpload(h5Upload, srcFile, record)
            }
        } else {
            queueUpload(h5Upload, srcFile, record)
        }
    }

    private fun queueUpload(
        h5Upload: Boolean,
        srcFile: File,
        record: LocalUploadRecord
    ) {
        // Added before being handed to the executor, so pauseAllUploads can mark it STOP even
        // while it waits for a free thread.
        synchronized(pendingRecords) { pendingRecords.add(record) }
        uploadExecutor.execute {
            uploadByMode(h5Upload, srcFile, record)
        }
    }

    /**
     * 取消并删除任务
     */
    fun cancelAndDelete(record: LocalUploadRecord) {
        // Cancels the live call if one exists, then deletes the row by path.
        activeCalls[record]?.cancel()
        deleteRecordAsync(record)
    }

    /**
     * 删除数据库的一条纪录
     */
    private fun deleteRecordAsync(record: LocalUploadRecord) {
        // The try only covers handing the task to the executor; errors inside deleteRecordInDb
        // happen on the database thread.
        try {
            LocalUploadRecordDataBase.executor.execute {
                deleteRecordInDb(record)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "deleteUploadTask 错误")
        }
    }

    /**
     * 从数据库删除
     */
    private fun deleteRecordInDb(record: LocalUploadRecord) {
        getRecordDao()?.deleteByPath(record.path)
    }

    /**
     * 暂停
     */
    fun stopRecord(record: LocalUploadRecord) {
        // STOP is set before the cancel, so the failure path in stopWithMessage keeps STOP instead
        // of writing ERROR or showing a toast. The database is updated only while the record is in
        // pendingRecords.
        record.state = UploadState.STATE_STOP.code()
        activeCalls[record]?.cancel()
        synchronized(pendingRecords) {
            for (item in pendingRecords) {
                if (item == record) {
                    updateState(item, UploadState.STATE_STOP.code())
                }
            }
        }
    }

    /**
     * 更新数据库状态后重新加入上传队列
     */
    private fun addAndStartRecord(record: LocalUploadRecord) {
        try {
            // Persists the current state (UPLOAD after restartRecord), then queues without
            // inserting; the source file is rebuilt from the stored path and the mode comes from
            // isBigFile.
            updateRecordStateAsync(record) {
                enqueueRecordWithCheck(
                    record = record,
                    h5Upload = record.isBigFile,
                    srcFile = File(record.path),
                    async = false
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * 新建上传任务并写入数据库
     */
    fun uploadNewFile(newFile: File, isBigFile: Boolean) {
        // A new record starts in UPLOAD state, is inserted, and is then queued; no cloud checks
        // happen here.
        enqueueRecordWithCheck(
            record = LocalUploadRecord(
                newFile.absolutePath,
                isBigFile,
                UploadState.STATE_UPLOAD.code()
            ),
            h5Upload = isBigFile,
            srcFile = newFile,
            async = true
        )
    }

    /**
     * 多个文件上传
     */
    fun uploadFilesToCloud(
        isSync: Boolean,
        activity: BaseActivity,
        srcFiles: List<File>,
        h5Upload: Boolean,
        cb: UploadCallback?
    ) {
        // Sums file lengths for the quota check; an empty path adds nothing, and a missing file
        // reports length 0.
        var fileSize = 0L
        try {
            for (file in srcFiles) {
                val path = file.path
                if (!TextUtils.isEmpty(path)) {
                    val fileTmp = File(path)
                    fileSize += fileTmp.length()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        // When cloud storage is off, the method returns before any request, and cb is never
        // called.
        if(!CloudMemberData.isCloudEnabled()){
            Log.e("tag1", "云盘开关未开启")
            return
        }

        requestCloudInfo(isSync, activity, fileSize) {
            // Counts down as each file's database task finishes; with 3 files the count goes 2, 1,
            // 0, and only the task reaching 0 posts finishBatch. An empty list starts at 0 and
            // never posts it.
            val atomicInteger = AtomicInteger(srcFiles.size)
            for (file in srcFiles) {
                LocalUploadRecordDataBase.executor.execute {
                    insertAndQueue(file, h5Upload, atomicInteger, activity, cb)
                }
            }
        }
    }

    private fun insertAndQueue(
        srcFile: File,
        h5Upload: Boolean,
        counter: AtomicInteger,
        activity: BaseActivity,
        callback: UploadCallback?
    ) {

        // No row creates and inserts a new record. A FINISHED row gets progress 0 and is started
        // again. Any other row resumes unless it is already uploading.
        val existing = queryRecordByPath(srcFile.absolutePath)
        if (existing == null) {
            val record = LocalUploadRecord(
                srcFile.absolutePath,
                h5Upload,
                UploadState.STATE_UPLOAD.code()
            )
            enqueueRecordWithCheck(
                record = record,
                h5Upload = h5Upload,
                srcFile = srcFile,
                async = true
            )
        } else if (UploadState.STATE_FINISH.code() == existing.state) {
            existing.progress = 0
            resumeRecordItem(existing)
        } else {
            resumeRecordItem(existing)
        }
        // The count drops for every file, whether it was new or resumed, so the batch finishes
        // only after all files are handled.
        val remaining = counter.decrementAndGet()
        if (remaining == 0) {
            ActionLog.log(TAG, "插入数据库完成")
            mainHandler.post { finishBatch(activity, callback) }
        }
    }

    private fun finishBatch(activity: BaseActivity, callback: UploadCallback?) {
        // Dismisses the loading dialog and reports the batch queued with an empty string.
        LoadingDialog.getInstance(activity).dismiss()
        callback?.onUploadQueued("")
    }

    /**
     * 上传成功
     */
    private fun uploadSuccess(record: LocalUploadRecord?) {
        try {
            // FINISH is set in memory and written asynchronously, then EventBus announces the
            // path; errors in either step are only logged.
            updateState(
                record,
                UploadState.STATE_FINISH.code()
            )
            record?.let {
                EventBus.getDefault().post(CloudDiskUploadSuccessEvent(it.path))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "uploadSuccess 错误")
        }
        progressMap.remove(record?.path ?: "")
        mainHandler.post {
            // 没有进行中的上传时取消通知
            if (activeCalls.size == 0) {
                // On the main thread, the notification is cancelled only when no upload call is
                // registered; listeners are then told the record completed.
                NotificationHelper.cancel(MyApplication.getInstance(), 10086)
            }
            if (record != null) {
                for (listener in uploadListeners) {
                    listener.onUploadComplete(record)
                }
            }
        }
    }

    private fun stopWithMessage(message: String?, record: LocalUploadRecord?, code: Int? = null) {
        progressMap.remove(record?.path ?: "")
        // A record the user stopped keeps STOP; every other failure is written as ERROR.
        if (record != null && record.state != UploadState.STATE_STOP.code()) {
            updateState(record, UploadState.STATE_ERROR.code())
        }
        mainHandler.post {
            // 用户暂停的任务不提示
            if (!(record != null && UploadState.STATE_STOP.code() == record.state)) {
                if (code == null || 4041 != code) {
                    if (!TextUtils.isEmpty(message) && "Canceled" != message && "Socket closed" != message) {
                        showToast(FunSDK.TS("Upload_F"))
                    } else if (code != null && 434 == code) {
                        showToast(FunSDK.TS("Upload_F"))
                    }
                } else {
                    showToast(message)
                }
            }
            // Listeners hear of the failure even for user-stopped records, so lists can refresh
            // their state.
            if (record != null) {
                for (listener in uploadListeners) {
                    listener.onUploadFailed(record)
                }
            }
        }
    }

    /**
     * 获取当前上传偏移
     */
    private fun fetchUploadOffset(record: LocalUploadRecord): Long? {
        // Posts uid, file name and the hash that HashUtils.computeHash returns for the path. Gson
        // turns JSON numbers into Double for Any, so data 1048576 becomes 1048576.0 and then
        // 1048576L. Any failure, such as a non-numeric data value, returns null.
        try {
            val paramMap: MutableMap<String, String> = HashMap()
            paramMap["uid"] = DataCenter.getUid()
            paramMap["file_name"] = ViewUtils.getFileName(File(record.path)).toString()
            paramMap["file_uuid"] = HashUtils.computeHash(record.path).toString()
            val requestBody = RequestBody.create(null, JSON.toJSONString(paramMap))
            val request =
                Request
                    .Builder()
                    .header("Content-Type", "application/json")
                    .header("uid", DataCenter.getUid())
                    .header("Authorization", DataCenter.getInstance().accessToken)
                    .url(app.core.net.api.ServerConfig.resolve("https://drive.example/file/uploadoffset"))
                    .post(requestBody)
                    .build()
            val response = httpClient.newCall(request).execute()
            val responseBody = response.body()
            val text = responseBody?.string()
            val gsonBean = parseJson<Any>(text) ?: return null
            val offset = gsonBean.data as Double?
            return offset?.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Checks memory first, then the stored row; either STOP calls stopWithMessage (no toast, state
     * kept, listeners notified) and returns true. Database errors return false, and the upload
     * goes ahead.
     */
    private fun isStopped(uploadTask: LocalUploadRecord): Boolean {
        try {
            if (UploadState.STATE_STOP.code() == uploadTask.state) {
                stopWithMessage("", uploadTask)
                return true
            }
            val result =
                getRecordDao()?.queryByPath(uploadTask.path)
            if ((result?.size ?: 0) > 0) {
                result?.get(0)?.let {
                    ActionLog.log(TAG, "record = ${it.path} = ${it.state}")
                    if (it.state == UploadState.STATE_STOP.code()) {
                        stopWithMessage("", uploadTask)
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "checkStopTask 错误")
        }
        return false
    }

    /*
     * 普通上传
     */
    private fun uploadFileFresh(file: File, record: LocalUploadRecord) {
        try {
            // The file part is streamed by RecordRequestBody, which receives the record; the
            // metadata goes as form fields.
            val requestBody: MultipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "file",
                        ViewUtils.getFileName(file),
                        RecordRequestBody(file, record)
                    )
                    .addFormDataPart("contents_id", "0")
                    .addFormDataPart(
                        "file_name",
                        ViewUtils.getFileName(file)
                    )
                    .addFormDataPart(
                        "file_uuid",
                        HashUtils.computeHash(file.absolutePath)
                    )
                    .addFormDataPart("uid", DataCenter.getUid())
                    .addFormDataPart("source_type", record.countFileType().toString())
                    .build()
            val request =
                Request
                    .Builder()
                    .header("Content-Type", "multipart/form-data")
                    .header("Authorization", DataCenter.getInstance().accessToken)
                    .url(app.core.net.api.ServerConfig.resolve("https://drive.example/file/upload"))
                    .post(requestBody)
                    .build()


            // Checked after the body is built but before the call exists, so a task paused while
            // queued never reaches the network.
            if (isStopped(record)) return
            val call = httpClient.newCall(request)
            // Registered before execute, so pause, stop or delete can cancel this call while it
            // sends.
            activeCalls[record] = call
            acquireWakeLock()
            val response = call.execute()
            val responseBody = response.body()
            val text = responseBody?.string()
            val gsonBean = parseJson<Any>(text)
            // Success depends only on the JSON code being 200; an unparsable reply gives null and
            // is treated as a failure with no message.
            if (gsonBean != null && 200 == gsonBean.code) {
                ActionLog.log(TAG, "上传成功")
                uploadSuccess(record)
            } else {
                stopWithMessage(gsonBean?.msg, record, gsonBean?.code)
                ActionLog.log(TAG, "上传失败 $text")
            }
        } catch (e: Exception) {
            ActionLog.log(TAG, "上传失败 ${e.message}")
            e.printStackTrace()
            stopWithMessage(e.message, record)
        } finally {
            // Both collections are cleared before the idle check, so the wake lock can drop once
            // this was the last transfer.
            activeCalls.remove(record)
            synchronized(pendingRecords) { pendingRecords.remove(record) }
            releaseWakeLockIfIdle()
        }
    }


    /*
     * 带偏移的上传，支持断点续传
     */
    private fun uploadFileWithOffset(file: File, record: LocalUploadRecord) {
        try {
            if (isStopped(record)) return
            val offset: Long? = fetchUploadOffset(record)
            // Saved on the record; a null offset is stored as 0.
            record.offset = offset ?: 0L
            if (!file.exists()) {
                // A missing file is checked once more after 500 ms before the task fails with code
                // 4041, which makes stopWithMessage show File_Not_Exist as it is.
                Thread.sleep(500)
            }
            if (!file.exists()) {
                stopWithMessage(FunSDK.TS("File_Not_Exist"), record, 4041)
                return
            }
            val fileSize = file.length()
            // If the server already has every byte, nothing is sent: a 2000000-byte file with
            // offset 2000000 goes straight to uploadSuccess, while offset 500000 uploads with
            // header offset=500000.
            if (offset == null || fileSize != offset) {
                ActionLog.log(TAG,
                    "准备上传 " + file.name + "  size = " + file.length() + "  offset = " + offset
                )
                val requestBody: MultipartBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                            "file",
                            ViewUtils.getFileName(file),
                            RecordRequestBody(file, record)
                        )
                        .addFormDataPart("contents_id", "0")
                        .addFormDataPart(
                            "file_name",
                            ViewUtils.getFileName(file)
                        )
                        .addFormDataPart(
                            "file_uuid",
                            HashUtils.computeHash(file.absolutePath)
                        )
                        .addFormDataPart("uid", DataCenter.getUid())
                        .addFormDataPart("source_type", record.countFileType().toString())
                        .build()
                // The same metadata is sent in headers, along with file_size and offset, to the
                // separate video endpoint.
                val request = Request
                        .Builder()
                        .header("Content-Type", "multipart/form-data")
                        .header("Authorization", DataCenter.getInstance().accessToken)
                        .header("contents_id", "0")
                        .header("file_name", ViewUtils.getFileName(file))
                        .header("file_size", file.length().toString())
                        .header("offset", offset.toString())
                        .header("file_uuid", HashUtils.computeHash(file.absolutePath))
                        .header("uid", DataCenter.getUid())
                        .header("source_type", record.countFileType().toString())
                        .url(app.core.net.api.ServerConfig.resolve("https://drive.example:5636/file/uploadvideo"))
                        .post(requestBody)
                    .build()
                val call = httpClient.newCall(request)
                activeCalls[record] = call
                acquireWakeLock()
                // A second check after the call is registered catches a stop that arrived during
                // the offset request; returning still runs finally, which removes the call.
                if (isStopped(record)) return
                val response = call.execute()
                val responseBody = response.body()
                val text = responseBody?.string()
                val gsonBean = parseJson<Any>(text)
                if (gsonBean != null && 200 == gsonBean.code) {
                    ActionLog.log(TAG, "上传成功")
                    uploadSuccess(record)
                } else {
                    stopWithMessage(gsonBean?.msg, record, gsonBean?.code)
                    ActionLog.log(TAG, "上传失败 $text")
                }
            } else {
                // Offset equals file size, so the upload counts as complete.
                uploadSuccess(record)
            }
        } catch (e: Exception) {
            ActionLog.log(TAG, "上传失败 ${e.message}")
            stopWithMessage(e.message, record)
            e.printStackTrace()
        } finally {
            activeCalls.remove(record)
            synchronized(pendingRecords) { pendingRecords.remove(record) }
            releaseWakeLockIfIdle()
        }
    }

    /**
     * Synchronized because every upload thread reports here. A progress of 1 is ignored. Values
     * are buffered per path and flushed at most once per second. For example, reports 0.2 s and
     * 0.5 s after the last flush are only buffered; one at 1.1 s writes every buffered path to the
     * database on this thread and gives listeners one map.
     */
    @Synchronized
    fun updateProgress(record: LocalUploadRecord) {
        try {
            if (record.progress == 1) {
                return
            }
            val currentTime: Long = SystemClock.uptimeMillis()
            progressMap[record.path] = record.progress
            if (currentTime - lastProgressTime <= 1000) {
                return
            }
            lastProgressTime = currentTime
            for ((key, value) in progressMap) {
                ActionLog.log(TAG, "progress = $value")
                val recordDao = getRecordDao() ?: continue
                recordDao.updateProgress(key, value)
            }
            // A copy is needed because progressMap is cleared before the posted listener code
            // runs.
            val tempMap = ConcurrentHashMap<String, Int>()
            for ((key, value) in progressMap) {
                tempMap[key] = value
            }
            progressMap.clear()
            mainHandler.post {
                for (listener in uploadListeners) {
                    listener.onProgressChanged(tempMap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "updateProgress 错误")
        }
    }

    /**
     * 更新状态
     */
    fun updateRecordStateAsync(
        record: LocalUploadRecord,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Writes record.state by path on the database executor; the callback runs on that thread,
        // and still gets true if the DAO is null.
        LocalUploadRecordDataBase.executor.execute {
            updateRecordStateInDb(record, callback)
        }
    }

    /**
     * 更新数据库中的状态
     */
    private fun updateRecordStateInDb(
        record: LocalUploadRecord,
        callback: ((Boolean) -> Unit)?
    ) {
        try {
            val recordDao = getRecordDao()
            recordDao?.updateState(record.path, record.state)
            callback?.invoke(true)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invoke(false)
            ActionLog.log(TAG, "updateState 错误")
        }
    }

    /**
     * 预览
     */
    private fun openPreview(path: String?, videoType: Int, activity: Activity?) {
        // A null activity or empty path does nothing; the viewer is started through mainHandler
        // because this is called from a download thread.
        if (activity == null || TextUtils.isEmpty(path)) {
            return
        }
        val filePath = path
        // 打开图片/视频
        mainHandler.post {
            openLocalFile(
                filePath!!,
                activity
            )
        }
    }

    /**
     * 根据 JPG 头信息选择图片或视频页面打开
     */
    private fun openLocalFile(filePath: String, activity: Activity) {
        // A null result from FunSDK.JPGHead_Read_Exif opens the image viewer, any other result the
        // video player.
        if (FunSDK.JPGHead_Read_Exif(filePath) == null) {
            val intent = Intent(activity, LocalImageShowActivity::class.java)
            intent.putExtra("iamgePath", filePath)
            intent.putExtra("isUrl", true)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, LocalVideoActivity::class.java)
            intent.putExtra("filePath", filePath)
            activity.startActivity(intent)
        }
    }

    /**
     * 按类型保存到相册
     */
    fun openFileByType(type: String, file: File) {
        // Only "image" and "img" are copied as pictures; every other type is exported as video.
        // Both run on the calling thread.
        if (type == "image" || type == "img") {
            StoragePaths.copyImageToGallery(MyApplication.getInstance().applicationContext, file.absolutePath)
        } else {
            StoragePaths.exportAndScanVideo(MyApplication.getInstance().applicationContext, file.absolutePath)
        }
    }


    private fun showSaveCompleteIfIdle() {
        // Shown only when no download is flagged, posted to the main thread.
        if (uploadingFlags.size == 0) {
            mainHandler.post {
                showToast(FunSDK.TS("Save_LocalPhotos_Success"))
            }
        }
    }

    /**
     * 长时间操作，需要保持电源
     */
    @SuppressLint("InvalidWakeLockTag")
    @Synchronized
    private fun acquireWakeLock() {
        // Idempotent: all transfers share one lock, acquired without a timeout and held until
        // releaseWakeLockIfIdle finds nothing running.
        if (wakeLock != null) return
        val powerManager = MyApplication.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                    PowerManager.ON_AFTER_RELEASE, "DownloadTaskActivity"
        )
        wakeLock?.acquire()
        ActionLog.log(TAG, "获取电源")
    }

    fun checkCloudAndUpload(activity: BaseActivity, isSync: Boolean, srcFile: File) {
        if (!CloudMemberData.isCloudEnabled()) return
        // requestCloudInfo runs in sync mode here, so the sync switch and the daily dialog limits
        // apply; uploadNewFile runs only if every check passes.
        requestCloudInfo(true, activity, srcFile.length()) {
            uploadNewFile(srcFile, isSync)
        }
    }

    /**
     * Returns true when the item needs no download: an empty code (error toast), a code already
     * downloading (downloading toast), or a complete cached file, which is saved to the gallery
     * again. Exceptions return false, so the item is downloaded.
     */
    private fun tryReuseExistingFile(item: H5DownloadFileBean): Boolean {
        try {
            if (TextUtils.isEmpty(item.fileCode)) {
                mainHandler.post { showErrorToast() }
                return true
            } else if (uploadingFlags[item.fileCode] == true) {
                mainHandler.post { showDownloadingToast() }
                return true
            } else {
                val cachedPath = PrefStore.getInstance().getString(item.fileCode) ?: ""
                val cachedFile = File(cachedPath)
                // The length must equal fileSize; a partial file returns false, and startUpload
                // resumes it.
                if (!TextUtils.isEmpty(cachedPath) && cachedFile.exists() && cachedFile.length() == item.fileSize) {
                    mainHandler.post {
                        finishExistingDownload(item, cachedFile)
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun showErrorToast() {
        showToast("error")
    }

    private fun showDownloadingToast() {
        showToast(FunSDK.TS("downloading"))
    }

    private fun finishExistingDownload(item: H5DownloadFileBean, cachedFile: File) {
        // Uses the same type rule as openFileByType, but runs on the main thread because it is
        // posted.
        if (item.fileType == "image" || item.fileType == "img") {
            StoragePaths.copyImageToGallery(MyApplication.getInstance().applicationContext, cachedFile.absolutePath)
        } else {
            StoragePaths.exportAndScanVideo(MyApplication.getInstance().applicationContext, cachedFile.absolutePath)
        }
    }

    fun showToast(message: String?) {
        // The same non-empty message within 1000 ms is dropped: "Upload_F" at 0 ms and 600 ms
        // shows once, and again at 1200 ms. A null message is shown but never recorded.
        if (!TextUtils.isEmpty(message)
            && message == lastMessage.first
            && (System.currentTimeMillis() - lastMessage.second) < 1000
        ) {
            return
        }
        if (message != null) {
            lastMessage = Pair(message, System.currentTimeMillis())
        }
        TipDialogHelper.showTip(message)
    }

    /**
     *  解析json数据
     */
    private fun <T> parseJson(json: String?): BaseResponse<T>? {
        var data: BaseResponse<T>? = null
        try {
            ActionLog.log(TAG, "response = $json")
            // Parses into a raw BaseResponse, so T is never checked and data holds Gson's default
            // types, such as Double for numbers. A null input becomes "null", which parses to
            // null; malformed JSON is logged and also gives null.
            data = Gson().fromJson<Any>(json.toString(), BaseResponse::class.java) as BaseResponse<T>
        } catch (e: Exception) {
            e.printStackTrace()
            ActionLog.log(TAG, "上传失败")
        }
        return data
    }
}
