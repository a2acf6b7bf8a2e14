/*
 * Gives subclasses one shared response holder, read-only to screens and writable by the view model
 * itself.
 */
package com.melmeza.video_10_21;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import arrow.core.Option;

/**
 * The base of the older screens' view models: the last response of type T, as an Option, that
 * the screen observes through getResponse() and the view model posts through get_response().
 */
public abstract class BaseViewModel<T> extends AndroidViewModel {
    /**
     * Holds no value until the first post, so observers get nothing before then.
     */
    private final MutableLiveData<Option<T>> response = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application app) {
        super(app);
    }

    @NonNull
    public LiveData<Option<T>> getResponse() {
        return response;
    }

    @NonNull
    protected MutableLiveData<Option<T>> get_response() {
        // Returns the same object as getResponse, typed so that only subclasses can set it.
        return response;
    }
}
