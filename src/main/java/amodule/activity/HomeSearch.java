/*
 * Runs a search screen that switches between three managed views: the default view, the result
 * list and the no-data view. doSearch is where every search starts, whether it comes from the edit
 * box, from the default or no-data views through searchListener, or from a term passed in the
 * "searchText" extra. A search saves the term, hides the default and no-data views, puts the term
 * in the edit box and hands it to searchListManager. When the result list reports no data, the
 * no-data view is shown. The clear button hides the results and no-data views and returns to the
 * default view.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.tools.ToolsDevice;

import amodule.view.SeachListManager;
import amodule.view.SearchDefaultManager;
import amodule.view.SearchNoDataManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garretix.homecoke.R;

import config.Config;

import third.umeng.XHClick;

public class HomeSearch extends BaseActivity {

    private EditText searchEdit;
    private SeachListManager searchListManager;
    private SearchDefaultManager defaultManager;
    private SearchNoDataManager noDataManager;
    /**
     * Shared by the default and no-data managers, so picking a term in either of them goes through
     * doSearch.
     */
    private SearchNoDataManager.OnSearchListener searchListener;

    private String searchText;//传递过来的搜索词
    /**
     * Page id used in the stat calls on this screen; it is public and static, so other classes can
     * read it.
     */
    public static String pageStatId = "ADa_searchpage";

    @Override
    protected void onResume() {
        super.onResume();
        if(searchListManager != null){
            searchListManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(searchListManager != null){
            searchListManager.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity("", 2, 0, R.layout.a_home_search_heard, R.layout.a_home_search);

        searchText = getIntent().getStringExtra("searchText");
        initListeners();

        // With a term passed in, the search runs at once and the keyboard is hidden 200 ms later;
        // without one, the keyboard is shown 200 ms later.
        if (!TextUtils.isEmpty(searchText)) {
            doSearch(searchText);
            activityLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolsDevice.keyboardControl(false,HomeSearch.this,searchEdit);
                }
            },200);
        } else {
            activityLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolsDevice.keyboardControl(true,HomeSearch.this,searchEdit);
                }
            }, 200);

        }
    }

    private void initListeners() {

        searchListener = new SearchNoDataManager.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {
                doSearch(searchText);
            }
        };

        // The callback uses noDataManager, which is only assigned a few lines later. This works
        // because the callback runs only after a search, and no search can start before
        // initListeners has returned.
        searchListManager = new SeachListManager(HomeSearch.this, new SeachListManager.OnSearchListListener() {
            @Override
            public void searchNoData() {
                // 显示 noData的item
                noDataManager.show();
            }
        });

        defaultManager = new SearchDefaultManager(this, searchListener);
        // The default view is the first one shown; doSearch hides it.
        defaultManager.show();

        noDataManager = new SearchNoDataManager(this, searchListener);

        searchEdit = findViewById(R.id.a_search_title_et);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or an unknown key code starts a search with the current text and consumes
                // the event; any other key is left to the edit box.
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchText = searchEdit.getText().toString();
                    doSearch(searchText);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.a_search_title_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the box, hides the keyboard, hides results and no-data, and
                // shows the default view again.
                XHClick.mapStat(HomeSearch.this, pageStatId, "搜索框中的叉叉", "");
                searchEdit.setText("");
                ToolsDevice.keyboardControl(false,HomeSearch.this,searchEdit);
                searchEdit.clearFocus();
                searchListManager.hind();
                noDataManager.hind();
                defaultManager.show();
            }
        });


        findViewById(R.id.a_search_title_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only for an EditText when the touch point lies outside its window bounds; the
     * bounds are exclusive. For example, with top 100 and height 50, a touch at y 150 counts as
     * outside. A null view or a view that is not an EditText gives false.
     */
    private boolean isOutsideEdit(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            return !(((event.getX() > left) && (event.getX() < right)) && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    private void doSearch(String searchText) {

        // Empty or whitespace-only terms are ignored, so none of them is saved or searched.
        if (TextUtils.isEmpty(searchText) || searchText.trim().length() == 0) {
            return;
        }
        ToolsDevice.keyboardControl(false,this, searchEdit);
        // Each search is saved through Config with a limit argument of 10.
        Config.getConfig().saveSearch(this, searchText, 10);

        defaultManager.hind();
        noDataManager.hind();

        searchEdit.setText(searchText);
        searchListManager.search(searchText);
        // The selection is set after setText so that the cursor index refers to the new text,
        // which puts the cursor at its end.
        searchEdit.setSelection(searchText.length());
        searchEdit.clearFocus();
    }


}
