package com.lorlavio.android.livestream.provider;

import android.view.ViewGroup;

/**
 * What a provider may use of its host: the container a remote screen share is shown in.
 */
public interface ILiveProviderContext {

    ViewGroup getShareViewParent();
}
