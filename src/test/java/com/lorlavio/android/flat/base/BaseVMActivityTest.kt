/*
 * Drives BaseVMActivity through a minimal subclass whose view model is a plain BaseViewModel and
 * whose layout is the loading dialog's layout, so only the base class's behaviour is exercised. As
 * the assert right after each one shows, assignments to the view model's loading and toast values
 * take effect at once.
 */
package com.lorlavio.android.flat.base

import android.os.Bundle
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * BaseVMActivity shows its layout and follows its view model: loading shows and hides the
 * loading dialog, toast shows a Toast.
 */
@RunWith(RobolectricTestRunner::class)
class BaseVMActivityTest {

    class TestActivity : BaseVMActivity<BaseViewModel>() {
        /**
         * Public so the test can reach the view model from outside the activity.
         */
        public override val viewModel: BaseViewModel = BaseViewModel()
        override val layoutId: Int = com.lorlavio.android.flat.R.layout.loading_dialog

        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme must be set before super.onCreate, since AppCompat views and its
            // AlertDialog need one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun loadingDialogAndToastFollowTheViewModel() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        // A single child under android.R.id.content shows that layoutId became the content view.
        assertEquals("the layout is the content", 1, activity.findViewById<ViewGroup>(android.R.id.content).childCount)

        activity.viewModel.loading.value = true
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is androidx.appcompat.app.AlertDialog)
        assertTrue(dialog.isShowing)

        // The same dialog object is hidden, not replaced; setting true again shows the latest
        // dialog.
        activity.viewModel.loading.value = false
        assertFalse(dialog.isShowing)

        activity.viewModel.loading.value = true
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.viewModel.toast.value = "saved"
        assertEquals("saved", ShadowToast.getTextOfLatestToast())

        // Destroying the activity dismisses the dialog even though loading is still true.
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
