/*
 * A ListView that adds pull-to-refresh at the top and load-more at the bottom. A header view sits
 * above the first row and is hidden by a negative top padding equal to its measured height. Touch
 * events drive a four-state header machine that reveals the header as the finger drags down. A
 * release past the threshold calls the listener's onRefresh and shows a spinner until
 * onRefreshComplete is called. Scroll callbacks watch for the last row, ask the same listener for
 * more data and show the footer label's state meanwhile; each side checks the other's state before
 * starting.
 */
package com.brivavan.xinyutuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Divisor applied to finger travel: dragging 300 px down gives an offset of 150 px, so the
     * header moves at half the finger's speed.
     */
    private static final int RATIO = 2;

    /**
     * Header progression: NORMAL (hidden), then PULL_REFRESH (partly shown), then RELEASE_REFRESH
     * (dragged past its full height), then LOADING (fully shown until onRefreshComplete).
     */
    public static enum HeaderState {
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
    }


    /**
     * Every value except HIDDEN shows the footer with its own text; only LOADING animates it.
     */
    public static enum FooterState {
        HIDDEN, LOADING, ERROR, COMPLETED, NO_DATA
    }

    /**
     * One callback set serves both ends of the list: onRefresh follows a release past the header
     * threshold, and the other two are consulted from onScroll when the bottom is reached.
     */
    public interface OnLoadingMoreListener {

        void onRefresh();

        /**
         * called when more data is needed
         */
        void onLoadMore();

        /**
         * @return whether more data can be provided
         */
        boolean couldLoadMore();
    }

    /**
     * While null, a release just collapses the header and the bottom check starts nothing.
     */
    private OnLoadingMoreListener loadingMoreListener = null;

    private Context context;
    private ImageView arrowImageView;
    private TextView headerTipsView;
    private ProgressBar headerProgressBar;
    private View headerView;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    // header的高
    private int headerViewHeight;
    /**
     * use to record the header state
     */
    private HeaderState headerState = HeaderState.LV_NORMAL;
    private FooterState footerState = FooterState.HIDDEN;

    private LoadingLabel footerView;

    // 用来记录列表是否滚动到顶部
    private boolean atTop = false;
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean mIsRecord = false;
    // 处理前等于false，处理后等于true，用于回到下拉刷新状态
    private boolean mBack = false;
    /**
     * Finger Y recorded when a drag starts at the top; offsets in doActionMove are measured from
     * it.
     */
    private int mStartY;

    public RefreshListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The forward animation flips the arrow 180 degrees about its centre when release-to-refresh
     * is reached, and the reverse one turns it back; fillAfter keeps the arrow in its end pose
     * after the 250 ms run.
     */
    private void initAnimation() {
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(250);
        reverseAnimation.setFillAfter(true);
    }


    /**
     * Applies the footer visuals first and stores the state afterwards, so the state read by
     * onScroll and doActionMove matches what is shown.
     */
    public void updateFooterState(FooterState state) {
        switch (state) {
            case HIDDEN:
                hideFooterView();
                break;
            case LOADING:
                showFooterView(R.string.loading_hint, true);
                break;
            case ERROR:
                showFooterView(R.string.state_error, false);
                break;
            case COMPLETED:
                showFooterView(R.string.state_completed, false);
                break;
            case NO_DATA:
                showFooterView(R.string.receive_data_empty, false);
                break;
        }
        footerState = state;
    }

    /**
     * Zero padding undoes the negative top padding that hides the footer.
     */
    private void showFooterView(int text, boolean loading) {
        footerView.setPadding(0, 0, 0, 0);
        footerView.setText(text);
        if (loading) {
            footerView.startLoading();
        } else {

            footerView.stopLoading();
        }
    }

    /**
     * Shifts the footer up by its current height so it takes no visible space while staying in the
     * list.
     */
    private void hideFooterView() {
        footerView.stopLoading();
        footerView.setPadding(0, -footerView.getHeight(), 0, 0);
    }

    /**
     * Builds the animations, header and footer before registering as scroll listener, so the views
     * that onScroll and updateFooterState touch exist before any scroll callback arrives.
     */
    private void init() {
        initAnimation();
        addHeadView();
        addFooterView();
        setOnScrollListener(this);
    }

    /**
     * Measures the inflated header before it is attached so its height is known up front. That
     * height serves both as the hiding padding and as the pull threshold. The header is added with
     * no data and is not selectable.
     */
    public void addHeadView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.list_head, null);
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        headerTipsView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        this.measureView(headerView);
        headerViewHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerViewHeight, 0, 0);
        addHeaderView(headerView, null, false);
    }


    /**
     * Same measure-then-hide approach as the header, but the footer's height is kept only locally.
     */
    public void addFooterView() {
        footerView = (LoadingLabel) LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        measureView(footerView);
        int footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footerView);
    }

    /**
     * Measures a detached view. Width comes from its layout params against a zero size. Height is
     * exact when the params give a positive pixel height, otherwise unspecified so the view
     * reports its natural height. Missing params default to full width and wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    public void initComplete(boolean isHadLoadMore) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // atTop gates where a drag can start in doActionDown and doActionMove.
        atTop = firstVisibleItem == 0;

        // True when the last visible position equals totalItemCount minus one; e.g. first 10, 10
        // visible and 21 in total gives 20 == 20. These counts include the header and footer rows.
        boolean atBottom = (firstVisibleItem + visibleItemCount == totalItemCount - 1);

        // onScroll fires repeatedly while the bottom stays visible, so this check keeps a second
        // load from starting during a load or a header refresh.
        if (atBottom && footerState != FooterState.LOADING
                && headerState != HeaderState.LV_LOADING) { //不要重复加载
            if (loadingMoreListener != null) {
                if (loadingMoreListener.couldLoadMore()) {
                    // LOADING is shown first, so a listener that finishes inside onLoadMore
                    // leaves its own footer state.
                    updateFooterState(FooterState.LOADING);
                    loadingMoreListener.onLoadMore();
                } else {
                    // When the listener reports nothing more, the footer shows the completed text
                    // and onLoadMore is not called.
                    updateFooterState(FooterState.COMPLETED);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Sets the header widgets for the new state and then records it. Only LV_NORMAL changes the
     * header padding here; the drag and release code sets it for the other states.
     */
    public void updateHeaderState(HeaderState state) {
        switch (state) {
            case LV_NORMAL:
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_image);
                headerView.setPadding(0, -1 * headerViewHeight, 0, 0);
                break;
            case LV_PULL_REFRESH:

                headerProgressBar.setVisibility(View.INVISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                headerTipsView.setText(R.string.pull_down_refresh);
                arrowImageView.clearAnimation();
                // mBack is set only when a drag falls back from release-to-refresh, so the arrow
                // turns back from its flipped pose instead of snapping.
                if (mBack) {
                    mBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                }
                break;
            case LV_RELEASE_REFRESH:

                headerProgressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                headerTipsView.setText(R.string.release_refresh);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                break;
            case LV_LOADING:
                headerProgressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                headerTipsView.setText(R.string.loading_hint);
                break;
        }
        this.headerState = state;
    }

    private void onRefresh() {
        if (loadingMoreListener != null) {
            loadingMoreListener.onRefresh();
        }
    }


    /**
     * The way back after a refresh: hides the header and clears LV_LOADING, which otherwise blocks
     * both dragging and load-more.
     */
    public void onRefreshComplete(boolean over) {
        updateHeaderState(HeaderState.LV_NORMAL);
    }

    /**
     * Handles the pull gesture alongside normal scrolling; every event still goes on to ListView,
     * so the list keeps scrolling and taking clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doActionDown(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                doActionUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(ev);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Records the start point once per gesture, and only when the first row is visible.
     */
    void doActionDown(MotionEvent event) {
        if (!mIsRecord && atTop) {
            mStartY = (int) event.getY();
            mIsRecord = true;
        }
    }

    /**
     * If the gesture began below the top, the start is taken at the first move seen at the top, so
     * the offset counts from there and not from where the finger went down.
     */
    void doActionMove(MotionEvent event) {
        int moveY = (int) event.getY();
        if (!mIsRecord && atTop && footerState != FooterState.LOADING) {
            mStartY = (int) event.getY();
            mIsRecord = true;
        }

        if (mIsRecord && headerState != HeaderState.LV_LOADING) {
            // Example with a 100 px header: 80 px of finger travel gives offset 40 and header
            // padding -60; 240 px gives offset 120, which is past the height, so the state moves
            // to release-to-refresh.
            int offset = (moveY - mStartY) / RATIO;
            if (offset > 0 && footerState == FooterState.LOADING) {
                return;// 正在加载时，底部不做拖动
            }
            switch (headerState) {
                case LV_NORMAL: // 普通状态，下拉后进入下拉刷新状态
                    if (offset > 0) {
                        headerView.setPadding(0, offset - headerViewHeight, 0, 0);
                        updateHeaderState(HeaderState.LV_PULL_REFRESH);
                    }
                    break;
                case LV_PULL_REFRESH: // 下拉刷新状态
                    // Keeps the list pinned to its first row while the header grows, so the drag
                    // stretches the header instead of scrolling the rows.
                    setSelection(0);
                    headerView.setPadding(0, offset - headerViewHeight, 0, 0);
                    if (offset < 0) {// 由下拉刷新状态，到普通状态
                        updateHeaderState(HeaderState.LV_NORMAL);
                    } else if (offset > headerViewHeight) { // 由下拉刷新状态，到释放更新状态
                        updateHeaderState(HeaderState.LV_RELEASE_REFRESH);
                    }
                    break;
                case LV_RELEASE_REFRESH: // 释放刷新状态
                    setSelection(0);
                    headerView.setPadding(0, offset - headerViewHeight, 0, 0);
                    if (offset < 0) {// 由松开刷新状态，到普通状态
                        updateHeaderState(HeaderState.LV_NORMAL);
                    } else if (offset >= 0 && offset <= headerViewHeight) { // 由松开刷新状态，到下拉刷新状态
                        mBack = true;
                        updateHeaderState(HeaderState.LV_PULL_REFRESH);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当用户松开屏幕时，根据当前的状态进行相应的处理
     */
    public void doActionUp(MotionEvent event) {
        // Clears the per-gesture flags so the next touch records a fresh start point; cancel
        // events take this path too.
        mIsRecord = false;
        mBack = false;
        if (headerState != HeaderState.LV_LOADING) {
            switch (headerState) {
                case LV_PULL_REFRESH:
                    // Released before the threshold, so the header collapses without a refresh.
                    headerView.setPadding(0, -1 * headerViewHeight, 0, 0);
                    updateHeaderState(HeaderState.LV_NORMAL);
                    break;
                case LV_RELEASE_REFRESH:

                    if (loadingMoreListener == null) {
                        updateHeaderState(HeaderState.LV_NORMAL);
                        break;
                    }
                    // Zero padding keeps the whole header visible while loading; it stays until
                    // onRefreshComplete.
                    headerView.setPadding(0, 0, 0, 0);
                    updateHeaderState(HeaderState.LV_LOADING);
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Replaces any earlier listener; the same object serves both refresh and load-more.
     */
    public void setOnRefreshListener(OnLoadingMoreListener onRefreshLoadingMoreListener) {
        loadingMoreListener = onRefreshLoadingMoreListener;
    }

    /**
     * Detaches the header built in addHeadView from the list.
     */
    public void removeHeadView() {
        super.removeHeaderView(headerView);
    }


}
