package com.lorlavio.android.flat.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.ViewModelProvider
import com.lorlavio.android.flat.R
import com.lorlavio.android.flat.base.BaseVMActivity
import java.io.File

/**
 * The crop screen: shows the image of a CropArgument, lets the user drag the four corners of the
 * page, then saves the straightened (and, when asked, enhanced) page and returns its path as a
 * CroppedResult. Cancel or back returns a CroppedResult without a path.
 */
class CropActivity : BaseVMActivity<CropViewModel>() {

    override val viewModel: CropViewModel by lazy {
        ViewModelProvider(this).get(CropViewModel::class.java)
    }
    override val layoutId: Int = R.layout.activity_crop

    private lateinit var cropView: CropView

    override fun initView() {
        cropView = findViewById(R.id.crop_view)
        findViewById<View>(R.id.btn_crop_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_crop_done).setOnClickListener {
            val image = cropView.bitmap ?: return@setOnClickListener
            viewModel.crop(
                image,
                cropView.corners,
                intent.getBooleanExtra(EXTRA_ENHANCE, true),
                File(cacheDir, SCAN_DIR),
                getString(R.string.flat_crop_save_failed)
            )
        }
    }

    override fun initData() {
        super.initData()
        viewModel.image.observe(this) { cropView.setImage(it) }
        viewModel.result.observe(this) {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ENHANCED_URL, it.enhancedUrl))
            finish()
        }
        val source = intent.getStringExtra(EXTRA_SOURCE_IMAGE_URL)
        if (viewModel.image.value == null && source != null) {
            viewModel.load(contentResolver, source, getString(R.string.flat_crop_open_failed))
        }
    }

    /** Opens the crop screen for a CropArgument and reads its CroppedResult. */
    class Contract : ActivityResultContract<CropArgument, CroppedResult>() {
        override fun createIntent(context: Context, input: CropArgument): Intent {
            return Intent(context, CropActivity::class.java)
                .putExtra(EXTRA_SOURCE_IMAGE_URL, input.sourceImageUrl)
                .putExtra(EXTRA_ENHANCE, input.enhance)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): CroppedResult {
            return resultOf(resultCode, intent)
        }
    }

    companion object {
        private const val EXTRA_SOURCE_IMAGE_URL = "source_image_url"
        private const val EXTRA_ENHANCE = "enhance"
        internal const val EXTRA_ENHANCED_URL = "enhanced_url"

        /** Saved pages go to this folder of the cache directory. */
        internal const val SCAN_DIR = "scans"

        internal fun resultOf(resultCode: Int, intent: Intent?): CroppedResult {
            val url = if (resultCode == Activity.RESULT_OK) intent?.getStringExtra(EXTRA_ENHANCED_URL) else null
            return CroppedResult(url)
        }

        /**
         * Registers the crop screen on activity (before it is started); launching the returned
         * launcher with a CropArgument opens it, and callback gets its CroppedResult.
         */
        fun create(
            activity: ComponentActivity,
            callback: ActivityResultCallback<CroppedResult>
        ): ActivityResultLauncher<CropArgument> {
            return activity.registerForActivityResult(Contract(), callback)
        }
    }
}
