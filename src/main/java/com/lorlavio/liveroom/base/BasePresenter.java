package com.lorlavio.liveroom.base;

/**
 * Base class of the screens' presenters.
 */
public abstract class BasePresenter implements IBasePresenter {
}
