/*
 * Shows one page of a dish list for the timeType given through newInstance, inside a TimeDish
 * activity. Setup waits until both the view exists and the page is visible to the user: both
 * onCreateView and setUserVisibleHint end in loadIfReady. That creates the adapter and registers
 * paging listeners with the activity's shared LoadManager. loadData posts timeType and page,
 * appends results and updates the load-more state.
 */
package amodule.view;

import acore.Logic.load.LoadManager;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.widget.DownRefreshList;

import amodule.activity.TimeDish;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

public class TimePageFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores timeType.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    private View rootView;
    private DownRefreshList listView;
    private LoadManager loadManager = null;
    private AdapterSimple adapter;
    private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private TimeDish activity;
    private int timeType;
    /**
     * 0 until the first load; a refresh sets it to 1 and each next-page load adds one.
     */
    private int page = 0;
    /**
     * Guards initAdapter so setLoading runs once per created view; onCreateView resets it so a
     * recreated view is wired again.
     */
    private boolean dataInited = false;

    protected boolean userVisible;    // 是否用户可见
    protected boolean viewCreated;    // 布局是否初始化

    private int firstPageSize;

    /**
     * Binds name, info and img to the item layout. Because the LoadManager is shared, setLoading
     * is what points it at this fragment's list and paging callbacks.
     */
    private void initAdapter() {
        String[] from = new String[]{"name", "info", "img"};
        int[] to = new int[]{R.id.a_home_good_dish_item_name, R.id.a_home_good_dish_item_info, R.id.a_home_good_dish_item_img};
        adapter = new AdapterSimple(listView, dataList, R.layout.a_home_good_dish_item, from, to);
        if (!dataInited) {
            loadManager.showProgressBar();
            loadManager.setLoading(listView, adapter, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
            dataInited = true;
        }
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        } else
            page += 1;

        // Called with FLAG_OK and -1 counts before the request; the call in the callback supplies
        // the real counts.
        loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, page, dataList.size() == 0);

        String url = StringManager.dishListsUrl;
        // Sent as a form body to dishListsUrl, for example timeType=2&page=1.
        String params = "timeType=" + timeType + "&page=" + page;
        ReqInternet.in().doPost(url, params, new InternetCallback(activity) {
            @Override
            public void loaded(int stateCode, String returnObj, Object binaryObj) {
                loadManager.loadOver(stateCode, 1, true);
                int loadCount = 0;
                if (stateCode >= UtilInternet.FLAG_OK) {
                    // Old rows are dropped only once a refresh succeeds, so a failed refresh keeps
                    // the current list.
                    if (isRefresh)
                        dataList.clear();
                    ArrayList<Map<String, String>> listMap = UtilString.getListMapByJson(binaryObj);
                    loadCount = listMap.size();
                    for (int i = 0; i < listMap.size(); i++) {
                        dataList.add(listMap.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // After a refresh the list is moved to position 1.
                    if (isRefresh)
                        listView.setSelection(1);
                }
                loadManager.hideProgressBar();
                if (firstPageSize == 0)
                    firstPageSize = loadCount;
                // loadCount is passed as both the page size and the loaded count, and the returned
                // value becomes the current page.
                page = loadManager.changeMoreBtn(stateCode, loadCount, loadCount, page, dataList.size() == 0);
                listView.onRefreshComplete();
            }
        });
    }


    public static TimePageFragment newInstance(int timeType) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, timeType);
        TimePageFragment fragment = new TimePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hint can arrive before onCreateView, so both visibility paths go through flags rather
     * than touching views directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

    /**
     * loadManager is null until the view is created. Because the manager is shared with other
     * pages, its progress bar is set to match whether this page already has rows.
     */
    protected void onUserVisible() {
        loadIfReady();
        if (loadManager != null) {
            if (dataList.size() == 0)
                loadManager.showProgressBar();
            else
                loadManager.hideProgressBar();
        }
    }

    protected void onUserInvisible() {
    }

    /**
     * Needs both flags. For example, a visible hint before the view exists does nothing, and the
     * later onCreateView call completes setup.
     */
    protected void loadIfReady() {
        if (viewCreated && userVisible) {
            if (!dataInited) {
                initAdapter();
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        // The host must be a TimeDish; any other activity makes this cast throw.
        activity = (TimeDish) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments Bundle set by newInstance.
        timeType = getArguments().getInt(ARG_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_time_fragment, container, false);
        listView = rootView.findViewById(R.id.refresh_listView);
        // Borrows the activity's LoadManager instead of creating one, so every page drives the
        // same loading UI.
        loadManager = activity.loadManager;
        dataInited = false;
        viewCreated = true;
        loadIfReady();
        return rootView;
    }
}
