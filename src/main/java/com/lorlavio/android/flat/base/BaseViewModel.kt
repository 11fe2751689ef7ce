package com.lorlavio.android.flat.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * View model of a BaseVMActivity: set loading to true or false to show or hide the activity's
 * loading dialog, and post a text to toast to show it as a Toast.
 */
open class BaseViewModel : ViewModel() {
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val toast: MutableLiveData<String> = MutableLiveData()
}
