/*
 * Manages loading indicators for one page: a centered progress view added to the page's
 * RelativeLayout, and one "more" footer per paged list (ListView, header/footer GridView or
 * DownRefreshList). Each setLoading overload attaches a MoreFooter and can start the first load.
 * MoreFooter.load records which footer is current before calling the page's listener.
 * changeMoreBtn then sets that current footer's state from the load result and returns the page
 * number to keep. Only one footer is current at a time, so results apply to the list whose load
 * started last.
 */
package acore.Logic.load;

import acore.tools.Tools;
import acore.widget.DownRefreshList;
import acore.widget.GridViewWithHeaderAndFooter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;
import xh.basic.internet.UtilInternet;

/**
 * 页面的加载管理：页面中间的进度条，列表底部的"更多"按钮，下拉刷新列表的刷新。
 * 分页的用法：开始加载前changeMoreBtn(50, -1, -1, 要加载的页, 列表是否为空)(列表为空时显示进度条)，
 * 加载完changeMoreBtn(结果flag, 每页应有条数, 本次条数, 页码, 列表是否为空)(隐藏进度条)，页码取它的返回值。
 */
public class LoadManager {
    /** "更多"按钮的状态 */
    public static final int MORE_HIDE = 0;
    public static final int MORE_LOADING = 1;
    public static final int MORE_CAN_LOAD = 2;
    public static final int MORE_NO_MORE = 3;
    public static final int MORE_FAIL = 4;

    private Context context;
    private RelativeLayout layout;
    private View progressView;

    /** 当前加载的列表的"更多"按钮(一个页面可有几个列表，最近开始加载的那个是当前的) */
    private MoreFooter currentFooter;

    /**
     * @param layout 页面的activityLayout，进度条放在它中间
     */
    public LoadManager(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
        // The layout is passed as the parent only to build layout params; the view is attached
        // just below, centered and hidden.
        progressView = LayoutInflater.from(context).inflate(R.layout.a_load_progress, layout, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressView, params);
        progressView.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
        // bringToFront keeps the spinner above content views added to activityLayout after it.
        progressView.bringToFront();
    }

    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
    }

    public boolean isProgressBarShowing() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * 单次加载(不分页)：显示进度条并马上执行loadListener，加载完由页面hideProgressBar
     */
    public void setLoading(View.OnClickListener loadListener) {
        showProgressBar();
        // The listener receives activityLayout as its view argument.
        loadListener.onClick(layout);
    }

    /**
     * 分页的ListView：加上底部"更多"按钮并设置adapter
     * @param isAutoLoad true时马上加载第一页(执行moreListener)
     * @param moreListener 加载下一页
     */
    public void setLoading(ListView listView, ListAdapter adapter, boolean isAutoLoad, View.OnClickListener moreListener) {
        MoreFooter footer = new MoreFooter(moreListener);
        // The footer is added as non-selectable before setAdapter, which older ListView versions
        // require for footers.
        listView.addFooterView(footer.root, null, false);
        listView.setAdapter(adapter);
        if (isAutoLoad) {
            // Loading through footer.load makes this footer current before the listener calls
            // changeMoreBtn.
            footer.load(footer.listener, footer.button);
        }
    }

    /**
     * 分页的GridView：加上底部"更多"按钮并设置adapter
     * @param isAutoLoad true时马上加载第一页(执行moreListener)
     */
    public void setLoading(GridViewWithHeaderAndFooter gridView, ListAdapter adapter, boolean isAutoLoad, View.OnClickListener moreListener) {
        MoreFooter footer = new MoreFooter(moreListener);
        gridView.addFooterView(footer.root);
        gridView.setAdapter(adapter);
        if (isAutoLoad) {
            footer.load(footer.listener, footer.button);
        }
    }

    /**
     * 可下拉刷新的分页列表：底部"更多"加载下一页，下拉时执行refreshListener重新加载第一页
     * @param isAutoLoad true时马上加载第一页(执行refreshListener)
     */
    public void setLoading(DownRefreshList listView, ListAdapter adapter, boolean isAutoLoad,
                           View.OnClickListener moreListener, final View.OnClickListener refreshListener) {
        final MoreFooter footer = new MoreFooter(moreListener);
        listView.addFooterView(footer.root, null, false);
        listView.setAdapter(adapter);
        final View list = listView;
        listView.setOnRefreshListener(new DownRefreshList.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh and the auto load both run refreshListener through this list's
                // footer. That makes the footer current, so the refreshed page's results update
                // its "more" button.
                footer.load(refreshListener, list);
            }
        });
        if (isAutoLoad) {
            footer.load(refreshListener, list);
        }
    }

    /**
     * 改变"更多"按钮的状态
     * @param flag 加载结果，>=50成功
     * @param everyPage 每页应有的条数，小于等于0时不按它判断
     * @param loadCount 本次加载到的条数；-1表示开始加载
     * @param nowPage 本次加载的页码
     * @param isBlank 列表中是否还没有数据
     * @return 页面应保留的页码：开始加载和成功时为nowPage；失败时为nowPage-1，"重试"(下一页)再加载这一页
     */
    public int changeMoreBtn(int flag, int everyPage, int loadCount, int nowPage, boolean isBlank) {
        // A loadCount below 0 marks the start of a load; flag and everyPage are ignored in this
        // branch.
        if (loadCount < 0) {
            // 开始加载：空列表用页面中间的进度条，否则用底部的加载中
            if (isBlank) {
                showProgressBar();
                setMoreState(MORE_HIDE);
            } else {
                setMoreState(MORE_LOADING);
            }
            return nowPage;
        }
        // 加载结束
        hideProgressBar();
        if (flag < UtilInternet.FLAG_OK) {
            setMoreState(MORE_FAIL);
            // If page 3 fails, 2 is returned, so the next "more" request asks for page 3 again. If
            // page 1 fails, 0 is returned, never a negative number.
            return Math.max(nowPage - 1, 0);
        }
        // With everyPage 10: 10 items give MORE_CAN_LOAD and 4 items mean the end. 0 items always
        // ends, even when everyPage is 0 or less.
        if (loadCount == 0 || (everyPage > 0 && loadCount < everyPage)) {
            // 不满一页：没有更多了；一条都没有时不显示按钮(页面显示自己的无数据)
            setMoreState(isBlank ? MORE_HIDE : MORE_NO_MORE);
        } else {
            setMoreState(MORE_CAN_LOAD);
        }
        return nowPage;
    }

    /**
     * 一次加载结束：隐藏进度条；加载失败(flag<50)的是第一页且页面还没有内容时提示网络问题
     */
    public void loadOver(int flag, int nowPage, boolean isBlank) {
        hideProgressBar();
        // The toast appears only when the first page fails on an empty page; failures on later
        // pages show the footer's retry text instead.
        if (flag < UtilInternet.FLAG_OK && nowPage <= 1 && isBlank) {
            Tools.showToast(context, "加载失败，请检查网络后重试");
        }
    }

    /**
     * 当前列表"更多"按钮的状态(MORE_...)
     */
    public int getMoreState() {
        // Reported as hidden until some list has started a load.
        return currentFooter == null ? MORE_HIDE : currentFooter.state;
    }

    private void setMoreState(int state) {
        // With no current footer, as on single-load pages, state changes are dropped.
        if (currentFooter != null) {
            currentFooter.setState(state);
        }
    }

    /**
     * 列表底部的"更多"按钮
     */
    private class MoreFooter {
        /** 加到列表的view；按钮隐藏时它的高为0 */
        final View root;
        final View button;
        final TextView text;
        final View progress;
        final View.OnClickListener listener;
        int state = MORE_HIDE;

        MoreFooter(View.OnClickListener moreListener) {
            listener = moreListener;
            // The button sits inside a FrameLayout, so hiding the button leaves an empty frame in
            // the list and the footer never has to be removed or added again.
            FrameLayout frame = new FrameLayout(context);
            button = LayoutInflater.from(context).inflate(R.layout.a_load_more, frame, false);
            frame.addView(button);
            root = frame;
            text = button.findViewById(R.id.load_more_text);
            progress = button.findViewById(R.id.load_more_progress);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 只有"点击加载更多"和"加载失败"时可点
                    if (state == MORE_CAN_LOAD || state == MORE_FAIL) {
                        // Taps while loading, at the end or while hidden do nothing, which stops a
                        // second request while one is in flight.
                        load(listener, v);
                    }
                }
            });
            setState(MORE_HIDE);
        }

        /**
         * 这个列表开始一次加载
         */
        void load(View.OnClickListener loadListener, View v) {
            // Set before the listener runs, because the listener usually calls changeMoreBtn at
            // once and that call must reach this footer.
            currentFooter = this;
            loadListener.onClick(v);
        }

        void setState(int newState) {
            state = newState;
            button.setVisibility(newState == MORE_HIDE ? View.GONE : View.VISIBLE);
            progress.setVisibility(newState == MORE_LOADING ? View.VISIBLE : View.GONE);
            // The fail state has its own text color; every other state sets the normal color back.
            text.setTextColor(context.getResources().getColor(newState == MORE_FAIL ? R.color.acore_more_fail_text : R.color.acore_more_text));
            switch (newState) {
                case MORE_LOADING:
                    text.setText("加载中...");
                    break;
                case MORE_CAN_LOAD:
                    text.setText("点击加载更多");
                    break;
                case MORE_NO_MORE:
                    text.setText("没有更多了");
                    break;
                case MORE_FAIL:
                    text.setText("加载失败，点击重试");
                    break;
                // MORE_HIDE keeps the old text, since the button is gone anyway.
                default:
                    break;
            }
        }
    }
}
