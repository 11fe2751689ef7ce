package com.lorlavio.android.flat.crop

import android.content.ContentResolver
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lorlavio.android.flat.base.BaseViewModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Opens the image to crop and turns the chosen corners into the saved page, off the main thread.
 * image gets the opened bitmap, result the saved page; failures post the given text to toast.
 */
class CropViewModel : BaseViewModel() {
    val image: MutableLiveData<Bitmap> = MutableLiveData()
    val result: MutableLiveData<CroppedResult> = MutableLiveData()

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun load(resolver: ContentResolver, url: String, failedText: String) {
        loading.value = true
        executor.execute {
            try {
                image.postValue(ScanImages.open(resolver, url))
            } catch (e: Exception) {
                Log.e(TAG, "cannot open $url", e)
                toast.postValue(failedText)
            } finally {
                loading.postValue(false)
            }
        }
    }

    /**
     * corners: top-left, top-right, bottom-right, bottom-left as x,y pairs in the pixels of
     * source. The page goes to dir. failedText is toasted when it cannot be saved.
     */
    fun crop(source: Bitmap, corners: FloatArray, enhance: Boolean, dir: File, failedText: String) {
        val quad = corners.copyOf()
        loading.value = true
        executor.execute {
            try {
                var page = ScanImages.warp(source, quad)
                if (enhance) {
                    page = ScanImages.enhance(page)
                }
                val file = ScanImages.save(page, dir)
                loading.postValue(false)
                result.postValue(CroppedResult(file.absolutePath))
            } catch (e: Exception) {
                Log.e(TAG, "cannot save the scan", e)
                loading.postValue(false)
                toast.postValue(failedText)
            }
        }
    }

    override fun onCleared() {
        executor.shutdown()
    }

    private companion object {
        const val TAG = "CropViewModel"
    }
}
