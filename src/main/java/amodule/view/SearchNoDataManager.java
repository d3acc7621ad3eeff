/*
 * Fills the no-result panel with suggested terms from Config and forwards a tapped term to
 * OnSearchListener. The first show() fetches terms on a worker thread and posts them to a handler,
 * which stores them and builds the table. Later show() calls reuse the stored terms without
 * fetching again.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.garretix.homecoke.R;

import config.Config;

import java.util.ArrayList;
import java.util.Map;

/**
 * 未搜索到数据管理
 */
public class SearchNoDataManager {

    private Activity activity;

    private Handler handler;

    private ArrayList<Map<String, String>> dataList;

    private TableLayout table;

    private AdapterSimple adapter;

    private OnSearchListener listener;

    /**
     * Also used by SearchDefaultManager to report a chosen term.
     */
    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public SearchNoDataManager(Activity activity, @NonNull OnSearchListener listener) {
        this.activity = activity;
        this.listener = listener;
        table = activity.findViewById(R.id.a_search_nodata_tablayout);
        initHandler();
    }

    public void hind() {
        activity.findViewById(R.id.a_search_nodata).setVisibility(View.GONE);
    }

    /**
     * Clears the table before rebuilding it, so each show draws the terms once.
     */
    public void show() {
        activity.findViewById(R.id.a_search_nodata).setVisibility(View.VISIBLE);
        table.removeAllViews();
        if (dataList == null || dataList.size() < 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The fetched list travels as the message object, so dataList is only changed
                    // on the handler's thread.
                    handler.obtainMessage(0, Config.getConfig().getSeachData(activity, 4)).sendToTarget();
                }
            }).start();
        } else
            handler.sendEmptyMessage(0);

    }

    /**
     * new Handler() is bound to the looper of the thread that constructs this manager.
     */
    private void initHandler() {
        dataList = new ArrayList<>();
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A fetched list is taken on this thread, and only while none is shown yet.
                if (msg.obj != null && dataList.isEmpty()) {
                    dataList.addAll((ArrayList<Map<String, String>>) msg.obj);
                }
                // The adapter and table are rebuilt on every message, including ones that carry no
                // list.
                adapter = new AdapterSimple(table, dataList, R.layout.a_search_nodata_item, new String[]{"name"}, new int[]{R.id.name});
                SetDataView.view(table, 4, adapter, null, new SetDataView.ClickFunc[]{
                        new SetDataView.ClickFunc() {
                            @Override
                            public void click(int indexItem, View v) {
                                // The tapped position indexes into dataList as it stands when
                                // clicked.
                                listener.onSearch(dataList.get(indexItem).get("name"));
                            }
                        }}, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        };
    }
}
