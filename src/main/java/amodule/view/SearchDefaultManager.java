/*
 * Manages the default search panel, showing hot search terms and recent search history from
 * Config. show() reloads both lists and posts a message; the handler then rebuilds both tables on
 * its thread. Tapping a term hides the keyboard and passes the term to the listener. The clear
 * button wipes stored history and hides the history section.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.ToolsDevice;

import amodule.activity.HomeSearch;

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

import third.umeng.XHClick;

/**
 * Implements the click listener only for the history clear button, registered in the constructor.
 */
public class SearchDefaultManager implements View.OnClickListener {

    private Activity activity;

    private Handler handler;

    /**
     * Created in initHandler, which runs in the constructor before any show() call can use them.
     */
    private ArrayList<Map<String, String>> hotData, historyData;

    private TableLayout hotTable, historyTable;

    private SearchNoDataManager.OnSearchListener listener;

    public SearchDefaultManager(Activity activity, @NonNull SearchNoDataManager.OnSearchListener listener) {
        this.activity = activity;
        this.listener = listener;
        hotTable = activity.findViewById(R.id.a_search_default_hotsearch);
        historyTable = activity.findViewById(R.id.a_search_default_histrory);
        activity.findViewById(R.id.a_search_default_history_clear).setOnClickListener(this);
        initHandler();
    }

    /**
     * Each call empties the tables and lists before refilling them from Config with a limit
     * argument of 10, so repeated calls do not stack rows.
     */
    public void show() {
        activity.findViewById(R.id.a_search_default).setVisibility(View.VISIBLE);
        hotTable.removeAllViews();
        historyTable.removeAllViews();
        hotData.clear();
        historyData.clear();
        hotData.addAll(Config.getConfig().getSeachData(activity, 10));
        historyData.addAll(Config.getConfig().getSeachHistoryData(activity, 10));
        // Table building is deferred to the handler; the message's what value and payload are
        // ignored.
        handler.sendEmptyMessage(0);
    }

    public void hind() {
        activity.findViewById(R.id.a_search_default).setVisibility(View.GONE);
    }

    /**
     * new Handler() binds to the looper of the thread running the constructor, so handleMessage
     * runs there.
     */
    private void initHandler() {
        hotData = new ArrayList<>();
        historyData = new ArrayList<>();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A fresh adapter is built on every message over the current hotData list.
                AdapterSimple hotAdapter = new AdapterSimple(hotTable, hotData, R.layout.a_search_nodata_item, new String[]{"name"}, new int[]{R.id.name});
                SetDataView.view(hotTable, 5, hotAdapter, null, new SetDataView.ClickFunc[]{
                        new SetDataView.ClickFunc() {
                            @Override
                            public void click(int indexItem, View v) {
                                XHClick.mapStat(activity, HomeSearch.pageStatId, "热门搜索", "");
                                ToolsDevice.keyboardControl(false, activity, activity.findViewById(R.id.a_search_default));
                                // The tapped position indexes into hotData as it stands when
                                // clicked.
                                listener.onSearch(hotData.get(indexItem).get("name"));
                            }
                        }}, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The history section is shown only when some history exists; otherwise it is
                // hidden and its table stays empty from show().
                if (historyData.size() > 0) {
                    activity.findViewById(R.id.a_search_default_history).setVisibility(View.VISIBLE);
                    AdapterSimple historyAdapter = new AdapterSimple(historyTable, historyData, R.layout.a_search_default_history_item, new String[]{"name"}, new int[]{R.id.name});
                    SetDataView.view(historyTable, 1, historyAdapter, null, new SetDataView.ClickFunc[]{
                            new SetDataView.ClickFunc() {
                                @Override
                                public void click(int indexItem, View v) {
                                    XHClick.mapStat(activity, HomeSearch.pageStatId, "最近搜索", "");
                                    ToolsDevice.keyboardControl(false, activity, activity.findViewById(R.id.a_search_default));
                                    listener.onSearch(historyData.get(indexItem).get("name"));
                                }
                            }}, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else
                    activity.findViewById(R.id.a_search_default_history).setVisibility(View.GONE);
            }
        };
    }

    public boolean isShow() {
        return activity.findViewById(R.id.a_search_default).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Only the clear button id is acted on; other views that reach this listener are ignored.
        if (view.getId() == R.id.a_search_default_history_clear) {
            XHClick.mapStat(activity, HomeSearch.pageStatId, "清空搜索", "");
            Config.getConfig().clearSeachHistoryData(activity);
            // The section is hidden right away, but historyData and its table are not touched. The
            // next show() reloads them from the cleared store.
            activity.findViewById(R.id.a_search_default_history).setVisibility(View.GONE);
        }
    }

}
