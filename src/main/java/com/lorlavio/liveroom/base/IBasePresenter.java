package com.lorlavio.liveroom.base;

/**
 * Base of the screens' presenter contracts.
 */
public interface IBasePresenter {
}
