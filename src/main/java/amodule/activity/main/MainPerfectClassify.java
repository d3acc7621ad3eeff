/*
 * Shows a category grid read from config JSON, with a bottom panel that lists one category's
 * subcategories and starts a search when a leaf is tapped. Both lists are built on worker threads
 * that flatten nested JSON into a single list: the first group gets type "100", other groups type
 * "1", and their children type "2". The results are handed to a main-thread Handler that fills the
 * adapters' lists and refreshes them. Group rows span the full four-column row, and leaf rows take
 * one cell each. Back and onPause close the bottom panel first, before the activity itself is
 * left.
 */
package amodule.activity.main;

import acore.override.activity.MainBaseActivity;
import acore.tools.StringManager;
import acore.tools.ToolsDevice;

import amodule.activity.AllClassisfy;
import amodule.activity.HomeSearch;
import amodule.adapter.AdapterClassify;
import amodule.adapter.AdapterClassifyTwo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.garretix.homecoke.R;

import config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xh.basic.tool.UtilString;

public class MainPerfectClassify extends MainBaseActivity implements View.OnClickListener {
    private RecyclerView classifyRecycler;
    private RecyclerView subClassifyRecycler;
    private List<Map<String, String>> classifyItems = new ArrayList<>();
    private List<Map<String, String>> subClassifyItems = new ArrayList<>();
    private AdapterClassifyTwo subClassifyAdapter;
    private Handler handler;
    private static final int MSG_FIRST_LIST = 1;
    private static final int MSG_SECOND_LIST = 2;
    private AdapterClassify classifyAdapter;
    private RelativeLayout bottomBg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("", 0, 0, R.layout.a_class_new);
        // Registers this activity in Main's activity map under "MainPerfectClassify".
        Main.instance.activityMap.put("MainPerfectClassify", this);
        initViews();
    }

    private void initViews() {
        subClassifyRecycler = findViewById(R.id.recyclerView2);
        // The sub panel takes three fifths of the window height; for example, 1920 px gives 1152
        // px.
        subClassifyRecycler.getLayoutParams().height = (int) (ToolsDevice.getWindowPx(MainPerfectClassify.this).heightPixels * 3 / 5f);
        bottomBg = findViewById(R.id.bottom_bg);
        classifyRecycler = findViewById(R.id.recyclerView);
        classifyAdapter = new AdapterClassify(this, classifyItems);
        classifyAdapter.setOnNormalItemClick(new AdapterClassify.OnNormalItemClick() {
            @Override
            public void onClic(View v, int position, @Nullable Map<String, String> map) {
                // Items that still carry a "list" key open the sub panel; group rows had "list"
                // removed during flattening, so tapping them starts a search instead.
                if (map.keySet().contains("list")) {
                    showSubClassify(map.get("list"));
                } else {
                    // Strips the "#" added during flattening, so the search text is the plain
                    // name.
                    startSearch(map.get("name").replace("#",""));
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group rows (types 1 and 100) take all 4 spans, and leaves take 1, so four leaves
                // fit in each row.
                return classifyAdapter.getItemViewType(position) == 1 || classifyAdapter.getItemViewType(position) == 100 ? 4 : 1;
            }
        });
        classifyRecycler.setLayoutManager(gridLayoutManager);
        classifyRecycler.setAdapter(classifyAdapter);
        findViewById(R.id.all_classify).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        bottomBg.setOnClickListener(this);
        // Created before the loader thread starts, so the handler exists when that thread posts a
        // message. The no-argument Handler binds to the current (main) thread's looper, so the
        // loaded lists are put into the adapters' lists and notified on the UI thread.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FIRST_LIST:
                        // The first list is appended without clearing; it is loaded once, in
                        // initViews.
                        classifyItems.addAll((List<Map<String, String>>) msg.obj);
                        classifyAdapter.notifyDataSetChanged();
                        break;
                    case MSG_SECOND_LIST:
                        subClassifyItems.clear();
                        // The sub list is replaced, not appended, so each opened category shows
                        // only its own children.
                        subClassifyItems.addAll((List<Map<String, String>>) msg.obj);
                        subClassifyAdapter.notifyDataSetChanged();
                        // Scrolls back to the top so a newly opened category starts at its first
                        // row, not where the last one was left.
                        subClassifyRecycler.scrollToPosition(0);
                        // Showing bottomBg is what opens the panel; hideBottomPanel tests this
                        // same visibility.
                        bottomBg.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> items = new ArrayList<>();
                List<Map<String, String>> firstList = UtilString.getListMapByJson(Config.getConfig().getNewClassifyData(MainPerfectClassify.this));
                for (int i = 0; i < firstList.size(); i++) {
                    Map<String, String> map = firstList.get(i);
                    List<Map<String, String>> sublist = UtilString.getListMapByJson(map.get("list"));
                    // Only the very first group gets "100"; the adapter's view type is read from
                    // this value.
                    map.put("type", i == 0 ? "100" : "1");
                    // Drops the nested JSON from the group row after its children have been parsed
                    // into sublist.
                    map.remove("list");
                    items.add(map);
                    for (Map<String, String> subMap : sublist) {
                        subMap.put("type", "2");
                        // Must run before the img line: the image file name is the MD5 of the
                        // "#"-prefixed name, for example the MD5 of "#x" for a child named "x".
                        subMap.put("name", "#" + subMap.get("name"));
                        subMap.put("img", "file:///android_asset/" + StringManager.stringToMD5(subMap.get("name")) + ".jpg");
                        items.add(subMap);
                    }
                }
                // Sends the flattened list to the handler so the adapter's list is only changed on
                // the main thread.
                handler.obtainMessage(MSG_FIRST_LIST, items).sendToTarget();
            }
        }).start();
    }

    /**
     * Set on the first showSubClassify call so that the adapter, layout manager and scroll
     * listener are attached only once.
     */
    boolean isSubInitialized = false;

    private void showSubClassify(final String data) {
        if (!isSubInitialized) {
            isSubInitialized = true;
            subClassifyAdapter = new AdapterClassifyTwo(this, subClassifyItems);
            subClassifyAdapter.setOnNormalItemClick(new AdapterClassifyTwo.OnNormalItemClick() {
                @Override
                public void onClic(View v, int position, @Nullable Map<String, String> map) {
                    // The panel is hidden before leaving, so returning from search shows the main
                    // grid.
                    bottomBg.setVisibility(View.GONE);
                    startSearch(map.get("name"));
                }
            });
            final GridLayoutManager subManager = new GridLayoutManager(this, 4);
            subManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return subClassifyAdapter.getItemViewType(position) == 1 || subClassifyAdapter.getItemViewType(position) == 100 ? 4 : 1;
                }
            });
            subClassifyRecycler.setLayoutManager(subManager);
            subClassifyRecycler.setAdapter(subClassifyAdapter);
            subClassifyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The close button shows only while the first sub item is fully visible, that
                    // is, when the list is at its top.
                    findViewById(R.id.close).setVisibility(subManager.findFirstCompletelyVisibleItemPosition() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        // Each call parses the given JSON again on a new thread; the adapter setup above is
        // skipped after the first call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> items = new ArrayList<>();
                List<Map<String, String>> list = UtilString.getListMapByJson(data);
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> map = list.get(i);
                    List<Map<String, String>> sublist = UtilString.getListMapByJson(map.get("list"));
                    map.put("type", i == 0 ? "100" : "1");
                    map.remove("list");
                    items.add(map);
                    for (Map<String, String> subMap : sublist) {
                        // Sub items keep their names unprefixed and get no img entry, so their
                        // names go to search unchanged.
                        subMap.put("type", "2");
                        items.add(subMap);
                    }
                }
                handler.obtainMessage(MSG_SECOND_LIST, items).sendToTarget();
            }
        }).start();
    }

    private void startSearch(String text) {
        Intent intent = new Intent(this, HomeSearch.class);
        intent.putExtra("searchText", text);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_classify:
                startActivity(new Intent(this, AllClassisfy.class));
                break;
            case R.id.close:
            case R.id.bottom_bg:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open panel; only when nothing was hidden does the
        // activity handle back as usual.
        if (!hideBottomPanel()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the panel when the page is left, for example for a search, so the page is back to
        // the plain grid on return.
        hideBottomPanel();
    }

    private boolean hideBottomPanel() {
        // bottomBg is null until initViews runs, so the check keeps early calls from failing.
        if (bottomBg != null && bottomBg.getVisibility() == View.VISIBLE) {
            bottomBg.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
