/*
 * A generic base fragment that owns a presenter, reports its lifecycle to it as events, and shows
 * or hides a loading dialog, handing that job to the host activity when it is a BaseMvpActivity.
 * The presenter is resolved by initPresenter, which keeps the first non-null result and otherwise
 * falls back to a DeviceManagerProvider. Subclasses must set rootView before onCreateView runs;
 * the base then styles the status bar, adjusts that view and returns it. navigateTo starts
 * activities and passes along the presenter's device id.
 */
package com.xm.kotlin.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.lib.res.values.ColorResources
import app.strings.StringResources
import lib.sdk.XMFunSDKManager
import app.core.device.DeviceManager
import com.xm.kotlin.base.BaseMvpActivity
import lib.ui.mvp.base.BasePresenter
import app.widget.dialog.loading.LoadingDialog
import lib.ui.widget.common.gif.loader.LoadingGifBinder
import app.misc.StatusBarUtils
import app.misc.ViewUtils
import pl.droidsonroids.gif.GifImageView

abstract class XMBaseFragment<T : BasePresenter<*>> : Fragment() {
    @JvmField
    var presenter: T? = null
    @JvmField
    var rootView: View? = null
    /**
     * Holds only the most recently created dialog, so hideLoading dismisses just that one.
     */
    private var loadingDialog: LoadingDialog? = null
    private var viewCache: HashMap<*, *>? = null

    init {
        initPresenter()
    }

    abstract fun createPresenter(): T?
    fun showLoading() {
        // BaseMvpActivity hosts show their own loading UI. Otherwise each call creates and shows
        // a new dialog and replaces the stored reference.
        if (activity is BaseMvpActivity<*>) (activity as BaseMvpActivity<*>).showLoading() else {
            // If a class used here cannot be loaded at runtime, the error is printed and no dialog
            // is shown; other errors still propagate.
            try {
                val view = GifImageView(context)
                LoadingGifBinder().bind(view)
                loadingDialog = LoadingDialog.create(context)
                loadingDialog!!.setTextColor(resources.getColor(ColorResources.default_normal_text_color))
                loadingDialog!!.setCancelable(true)
                loadingDialog!!.setMessage(activity!!.getString(StringResources.libfunsdk_waiting))
                loadingDialog!!.show()
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
            }
        }
    }

    fun showWaitDialog() {
        showLoading()
    }

    fun hideWaitDialog() {
        hideLoading()
    }

    fun hideLoading() {
        if (activity is BaseMvpActivity<*>) {
            (activity as BaseMvpActivity<*>).hideLoading()
        } else {
            if (loadingDialog != null) {
                loadingDialog?.dismiss()
            }
        }
    }

    fun setStatusBar() {
        try {
            // On M and above the bar becomes transparent with light styling; below M it is simply
            // colored black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setLightStatusBar(activity, true)
                StatusBarUtils.setTransparentStatusBar(activity)
            } else {
                StatusBarUtils.setStatusBarColor(activity, ColorResources.black)
            }
            // rootView must already be a ViewGroup here; a failed cast is caught and printed like
            // any other exception.
            StatusBarUtils.fitStatusBar(rootView as ViewGroup)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The constructor call already left presenter non-null, so this only acts if presenter was
        // set back to null in between.
        initPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewUtils.initActivity(activity)
        ViewUtils.setWindowFlags(activity)
        // Relies on initPresenter having assigned the presenter before this point.
        presenter!!.dispatchEvent(BasePresenter.Lifecycle.CREATE)
    }

    fun initPresenter() {
        if (presenter == null) {
            presenter = createPresenter()
            if (presenter == null) { // 如果为null的情况则创建代理对象
                // The cast is unchecked, so the fallback only fits a T that accepts a
                // BasePresenter<DeviceManager>.
                presenter = DeviceManagerProvider() as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (XMFunSDKManager.instance.isStatusBarEnabled()) {
            setStatusBar()
        }
        // Subclasses assign rootView, for example by inflating a layout, before calling
        // super.onCreateView; a null value fails this cast.
        ViewUtils.adjustRootView(rootView as ViewGroup)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.dispatchEvent(BasePresenter.Lifecycle.DESTROY)
    }

    override fun onPause() {
        super.onPause()
        // Both onPause and onStop send STOP, so a pause followed by a stop delivers STOP twice,
        // while each resume sends START.
        presenter!!.dispatchEvent(BasePresenter.Lifecycle.STOP)
    }

    override fun onResume() {
        super.onResume()
        presenter!!.dispatchEvent(BasePresenter.Lifecycle.START)
    }

    override fun onStop() {
        super.onStop()
        presenter!!.dispatchEvent(BasePresenter.Lifecycle.STOP)
        // Dismisses any loading UI once the fragment is no longer visible.
        hideLoading()
    }

    fun turnToActivity(_class: Class<*>) {
        navigateTo(_class)
    }

    fun navigateTo(_class: Class<*>) {
        val intent = Intent(context, _class)
        if (presenter != null) {
            // Passes the device id under the "devId" key to the started activity.
            intent.putExtra("devId", presenter!!.deviceId)
        }
        startActivity(intent)
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached view references together with the view hierarchy; subclasses may override
        // clearViewCache.
        clearViewCache()
    }

    // 最简单的proxy代理存在
    class DeviceManagerProvider : BasePresenter<DeviceManager>() {
        /**
         * The fallback presenter's model is the DeviceManager singleton.
         */
        override fun getModel(): DeviceManager = DeviceManager.getInstance()
    }
}
