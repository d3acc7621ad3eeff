/*
 * A ListView with a pull-down-to-refresh header, which is added as the first, non-selectable list
 * item and hidden by a negative top padding equal to its height. onTouchEvent follows a drag that
 * starts while the list is at its top, exposes the header at half the finger distance, and moves
 * the state between done, pull and release. Lifting the finger in release calls onRefresh, which
 * shows the whole header and calls the listener; the header stays open until the caller calls
 * onRefreshComplete. Pull handling is active only while a listener is set and no refresh is
 * running.
 */
package acore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.homecoke.R;

/**
 * 可下拉刷新的ListView：列表在顶部时下拉露出头部，拉过头部高度松手即刷新(OnRefreshListener)，
 * 刷新完由使用者调onRefreshComplete收起头部。头部是第0项，数据从第1项开始。
 */
public class DownRefreshList extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 头部状态 */
    public static final int STATE_DONE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    /** 手指移动距离与头部露出距离的比 */
    private static final int PULL_RATIO = 2;

    private View headerView;
    private TextView headerText;
    private View headerProgress;
    /**
     * Pixel height from a dimension resource; a top padding of -headerHeight collapses the header
     * and 0 shows it fully.
     */
    private int headerHeight;

    private int state = STATE_DONE;
    /**
     * True only for a gesture that began while the list was at its top; only then do MOVE events
     * resize the header.
     */
    private boolean tracking = false;
    private float startY;
    private OnRefreshListener refreshListener;

    public DownRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with the list as parent but without attaching gives the header the list's
        // layout params; it is attached by addHeaderView below.
        headerView = LayoutInflater.from(context).inflate(R.layout.a_down_refresh_header, this, false);
        headerText = headerView.findViewById(R.id.refresh_text);
        headerProgress = headerView.findViewById(R.id.refresh_progress);
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.acore_refresh_height);
        setHeaderTop(-headerHeight);
        // Passing false makes the header non-selectable; adapter data therefore starts at list
        // position 1.
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public int getRefreshState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or with no listener set, every event goes straight to the normal
        // ListView handling.
        if (refreshListener != null && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTracking(ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        // A MOVE without a tracked DOWN (for example when the DOWN happened while
                        // the list was scrolled) starts tracking from this point instead.
                        startTracking(ev.getY());
                    } else {
                        // The cast applies before the division, so this is integer division: a
                        // 300px drag with headerHeight 100 gives pulled 150, top padding 50 and
                        // RELEASE; a 120px drag gives 60, top padding -40 and PULL.
                        int pulled = (int) (ev.getY() - startY) / PULL_RATIO;
                        if (pulled > 0) {
                            setHeaderTop(pulled - headerHeight);
                            setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                            // Pinning the selection to the header keeps the list at its top while
                            // the header grows, and returning true stops the list from scrolling
                            // with the finger.
                            setSelection(0);
                            return true;
                        } else if (state != STATE_DONE) {
                            setHeaderTop(-headerHeight);
                            setState(STATE_DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    // CANCEL never starts a refresh: a cancelled RELEASE falls through to the
                    // collapse branch below.
                    if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        onRefresh();
                    } else if (state == STATE_PULL || state == STATE_RELEASE) {
                        setHeaderTop(-headerHeight);
                        setState(STATE_DONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 只在列表停在最顶上时开始下拉
     */
    private void startTracking(float y) {
        // The list counts as at its top when the header is the first visible item and its top is
        // no more than headerHeight above the list's top padding; an empty list also counts.
        tracking = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop() - headerHeight);
        startY = y;
    }

    /**
     * 开始刷新：露出头部显示"正在刷新"，并通知OnRefreshListener
     */
    public void onRefresh() {
        // Public, so a refresh can also be started from code, with the same header display and
        // listener call as a released pull.
        setHeaderTop(0);
        setState(STATE_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 刷新结束：收起头部
     */
    public void onRefreshComplete() {
        // Clearing tracking means the next drag must pass the at-top check again.
        tracking = false;
        setHeaderTop(-headerHeight);
        setState(STATE_DONE);
    }

    private void setHeaderTop(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    private void setState(int newState) {
        state = newState;
        // The progress view shows only in REFRESHING; DONE and PULL share the default text below.
        headerProgress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (newState) {
            case STATE_RELEASE:
                headerText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerText.setText("正在刷新...");
                break;
            default:
                headerText.setText("下拉刷新");
                break;
        }
    }
}
