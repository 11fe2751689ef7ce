package com.lorlavio.liveroom.base;

/**
 * Base of the screens' view contracts. P is the presenter contract the view works with.
 */
public interface IBaseView<P extends IBasePresenter> {
}
