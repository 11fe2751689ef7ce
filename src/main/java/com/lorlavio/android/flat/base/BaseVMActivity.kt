/*
 * A base activity that sets a layout and ties a view model's loading and toast streams to one
 * loading dialog and to short toasts. onCreate runs setContentView, initView, then initData, so a
 * subclass overriding initData must call super to keep both observers. The loading flag and the
 * lazily built dialog are shared by showLoading, hideLoading and onDestroy.
 */
package com.lorlavio.android.flat.base

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lorlavio.android.flat.R

abstract class BaseVMActivity<M : BaseViewModel> : AppCompatActivity() {

    protected abstract val viewModel: M
    protected abstract val layoutId: Int

    private var loading = false
    open fun showLoading() {
        // The flag stops a second show while one is already up, and nothing is shown once the
        // activity is finishing or destroyed.
        if (!loading && !isFinishing && !isDestroyed) {
            getDialog().show()
            loading = true
        }
    }

    open fun hideLoading() {
        try {
            // The isInitialized check keeps hideLoading from building the dialog only to hide it.
            if (loadingDialog.isInitialized() && getDialog().isShowing) {
                try {
                    getDialog().dismiss()
                } catch (e: IllegalArgumentException) {
                    // Ignore only the case where the dialog's window is already gone
                    val dialogView = getDialog().window?.decorView
                    if (dialogView != null && !dialogView.isAttachedToWindow) {
                        if (e.message?.contains("not attached to window manager") == true) {
                            Log.w("FlatApp", "Loading dialog window already removed", e)
                            return
                        }
                    }
                    throw e
                }
            }
        } finally {
            // Runs even when the exception is rethrown, so a later showLoading can show again.
            loading = false
        }
    }

    private val loadingDialog = lazy {
        AlertDialog.Builder(this, R.style.Theme_PPLiveRoom_LoadingDialog)
            .setView(R.layout.loading_dialog)
            .setCancelable(false)
            .create().apply {
                window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
    }

    private fun getDialog(): AlertDialog {
        return loadingDialog.value
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {
        viewModel.loading.observe(this) {
            if (it) showLoading()
            else hideLoading()
        }
        viewModel.toast.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * The dialog is hidden before teardown, and finally makes super.onDestroy run even if
     * hideLoading rethrows.
     */
    override fun onDestroy() {
        try {
            hideLoading()
        } finally {
            super.onDestroy()
        }
    }

}
