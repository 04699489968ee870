package com.base.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvevel.ui.screens.IFragmentPresenter;

/**
 * A page with a presenter: the subclass makes the presenter (onCreatePresenter) and names its
 * passive view (onCreateView); the presenter gets the view once the page's views exist and loses
 * it when they are destroyed.
 */
public abstract class BaseMVPFragment<V, P extends IFragmentPresenter<V>> extends BaseAppFragment {
    private P mPresenter;

    protected abstract P onCreatePresenter();

    protected abstract V onCreateView();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = onCreatePresenter();
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.initPassiveView(onCreateView());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSavedInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
