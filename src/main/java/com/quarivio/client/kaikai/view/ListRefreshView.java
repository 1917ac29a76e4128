/*
 * Stacks an inflated pull-to-refresh header above one ListView and scrolls the whole group, so
 * that a scrollY equal to the view's height is the resting position and smaller values reveal the
 * header. dispatchTouchEvent records the top offset of the list's first visible child.
 * onInterceptTouchEvent uses that offset to decide whether a vertical drag belongs to this group,
 * and onTouchEvent moves the content and updates the header's arrow and text. Releasing past the
 * header height starts refreshing and calls OnRefreshListener; the caller must then call
 * finishRefresh to scroll back. Animated scrolls run through a Scroller stepped in computeScroll.
 */
package com.quarivio.client.kaikai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;

public class ListRefreshView extends ViewGroup {

	// 下拉刷新的View
	private View refreshView;
	// 刷新指示的View
	private ProgressBar progressbar;
	// 下拉时的箭头
	private ImageView imgviewDown;
	// listview刷新状态指示
	private TextView stateTxtView;
	// listview刷新的时间
	private TextView timeTxtView;
	// Listview 的顶部是否是Item的顶部的判断，用于控制下拉
	private int listTopItemPosition;
	/**
	 * First visible child of the list, re-read on every dispatched event; its top offset, kept in
	 * listTopItemPosition, is 0 only when that child sits flush with the list's top.
	 */
	private View listTopItemView;

	// 是否激活触摸事件
	private boolean enableTouch = true;
	// 是否正在刷新
	private boolean isRefreshing = false;

	/**
	 * Set while refreshing with the header scrolled fully into view; an upward drag is intercepted
	 * only while this is true, so the header is pushed away before the list scrolls.
	 */
	private boolean isRefreshBarVisible = false;

	// 滑动工具
	private Scroller mScroller;

	private ListView listView;

	/**
	 * Drags shorter than this slop, measured from the ACTION_DOWN point, are left to the list.
	 */
	private int mTouchSlop;

	/**
	 * Ratio of densityDpi to 160: for example 240 dpi gives 1.5.
	 */
	private float scaleFactor;

	private float mLastMotionY;

	/**
	 * Y of the gesture's ACTION_DOWN; interception compares against it, while onTouchEvent steps
	 * from mLastMotionY.
	 */
	private float initY;

	private OnRefreshListener onRefreshListener;

	private Animation anim;

	private Animation reverseAnim;

	/**
	 * isArrorwUp and isArrorwDown let changeRefreshViewState change the arrow and text once per
	 * crossing of the header height instead of on every move.
	 */
	private boolean isArrorwUp = false;

	private boolean isArrorwDown = false;

	boolean isListTop = false;

	private static final int SCREEN_DENSITY_NORMAL = 160;
	private static final int REFRESH_VIEW_HEIGHT_NORMAL = 50;

	/**
	 * Header height in pixels and also the release threshold: 50 * scaleFactor, so 75 at 240 dpi.
	 */
	private int refreshViewHeight;

	/**
	 * Both constructors add the header as child 0 before any XML children are inflated, which is
	 * the order onAttachedToWindow checks.
	 */
	public ListRefreshView(Context context, int refreshbarID) {
		super(context);
		init();
		initRefreshView(context);
	}

	public ListRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initRefreshView(context);
	}

	private void init() {
		// A decelerate factor of 2.5 makes the 500 ms settle scrolls slow down sharply near the
		// end.
		mScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5F));
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		scaleFactor = dm.densityDpi / (float) SCREEN_DENSITY_NORMAL;
		refreshViewHeight = (int) (REFRESH_VIEW_HEIGHT_NORMAL * scaleFactor);
		ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	private void initRefreshView(Context context) {
		refreshView = LayoutInflater.from(context).inflate(
				R.layout.refresh_header_view, null);
		progressbar = (ProgressBar) refreshView.findViewById(R.id.progressbar);
		imgviewDown = (ImageView) refreshView
				.findViewById(R.id.img_arrow_down);
		stateTxtView = (TextView) refreshView.findViewById(R.id.state_txtview);
		timeTxtView = (TextView) refreshView.findViewById(R.id.time_txtview);
		// 添加下拉刷新部分
		addView(refreshView);

		initAnimation();
	}

	public void setRefreshTime(String time) {
		timeTxtView.setText("上次更新：" + time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before interception on every event, so onInterceptTouchEvent sees the current list
		// position; listView is only assigned in onAttachedToWindow.
		listTopItemView = listView.getChildAt(0);
		listTopItemPosition = listTopItemView == null ? 0 : listTopItemView
				.getTop();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * When false, move events are never intercepted, so the list handles every drag.
	 */
	public void setTouchEnable(boolean enable) {
		enableTouch = enable;
	}

	public boolean isTouchEnable() {
		return enableTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		final int action = ev.getAction();

		if (listView.getFirstVisiblePosition() == 0
				&& listTopItemPosition == 0) {
			isListTop = true;
		} else {
			isListTop = false;
		}

		switch (action) {

		// ACTION_DOWN is never intercepted, so the list still receives the gesture's start.
		case MotionEvent.ACTION_DOWN: {
			initY = ev.getY();
			mLastMotionY = ev.getY();
			intercept = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (isTouchEnable()) {
				float mMovedY = ev.getY();
				// Total distance since ACTION_DOWN, not since the previous move.
				int yDiff = (int) Math.abs(mMovedY - initY);
				boolean move = yDiff > mTouchSlop;
				if (move) {
					// 下拉时进行截取，其他方式不进行截取操作
					if (mMovedY > initY) {// 手指下拉
						if (isRefreshing) {// 当前刷新栏为显示状态时
							// 只有当ListView可见Item时Y大于0才进行拦截
							intercept = isListTop ? true : false;
						} else {// 当前刷新栏为非显示状态时
							// 只有当ListView可见Item时Y大于0才进行拦截
							intercept = isListTop ? true : false;
						}
					} else if (mMovedY < initY) {
						if (isRefreshing) {
							if (isRefreshBarVisible) {
								intercept = true;// 当前刷新栏为显示状态时直接拦截向上滑动事件
							}
						} else {
							intercept = false;// 当前刷新栏为非显示状态时不进行拦截直接交给底部Listview处理
						}
					}
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP:
			intercept = false;
			break;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE: {
			final float mMovedY = event.getY();
			int yDiff = (int) Math.abs(mMovedY - mLastMotionY);
			// While refreshing, the scroll stays between getHeight() - refreshViewHeight (header
			// fully shown) and getHeight() (header hidden).
			if (isRefreshing) {
				if (mMovedY > mLastMotionY) {// 下拉
					// Example with height 800 and header 75: scrollY 740 and yDiff 30 would give
					// 710 < 725, so it scrolls by -15 and lands exactly on 725; otherwise it moves
					// half the finger distance.
					if (getScrollY() - yDiff < getHeight() - refreshViewHeight) {// 过分下拉强制滑回原位
						scrollBy(0, -(getScrollY() - (getHeight() - refreshViewHeight)));
					} else {
						scrollBy(0, -yDiff / 2);
					}
					if (getScrollY() == getHeight() - refreshViewHeight) {
						isRefreshBarVisible = true;
					}
				} else if (mMovedY < mLastMotionY) {// 上拉时使组件整体滑回原位
					if (getScrollY() + yDiff > getHeight()) {// 过分上拉强制滑回底部让内容列表回到原位
						scrollBy(0, getHeight() - getScrollY());
					} else {
						scrollBy(0, yDiff);
					}
					// With the header hidden, the event is re-sent as ACTION_DOWN so the list
					// starts a fresh gesture, and clearing isRefreshBarVisible stops further
					// upward interception.
					if (getScrollY() == getHeight()) {
						// 回到底部初始化DOWN操作给中间的Listview
						event.setAction(MotionEvent.ACTION_DOWN);
						dispatchTouchEvent(event);// 传递给Listview
						isRefreshBarVisible = false;
					}
				}
				mLastMotionY = mMovedY;
			} else {
				// The header is updated from the position before this move; downward pulls are
				// halved with no limit, and with integer division a 1-pixel move scrolls nothing.
				changeRefreshViewState(getHeight(), getScrollY());
				if (mMovedY > mLastMotionY) {// 下拉
					scrollBy(0, -yDiff / 2);
				} else if (mMovedY < mLastMotionY) {// 上拉
					if (getScrollY() + yDiff > getHeight()) {// 遇到最底部就滑到底
						scrollBy(0, getHeight() - getScrollY());
					} else {
						scrollBy(0, yDiff / 2);
					}
				}
				mLastMotionY = mMovedY;
			}
		}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 当没有刷新时，手指松开后自动滑回原始位置
			if (!isRefreshing) {
				int scrollY = getScrollY();
				int originalScrollY = getHeight();
				int toScrollDistance = originalScrollY - scrollY;
				if (toScrollDistance > 0) {
					if (toScrollDistance > refreshViewHeight) {
						changeRefreshViewToRefreshState();
						mScroller.startScroll(0, scrollY, 0, toScrollDistance - refreshViewHeight, 500);
						invalidate();
						// Flags are set before the listener runs, so a listener that calls
						// finishRefresh at once resets them.
						isRefreshing = true;
						isRefreshBarVisible = true;
						// 开始刷新
						performRefresh();
					} else {
						// 取消刷新
						isRefreshing = false;
						isRefreshBarVisible = false;
						mScroller.startScroll(0, scrollY, 0, toScrollDistance, 500);
						invalidate();
					}
				}
			}
			break;
		}
		// Every event is consumed, including ACTION_DOWN, so later moves of the gesture keep
		// arriving here.
		return true;
	}

	@Override
	public void computeScroll() {
		// 产生计算好的划动距离
		if (mScroller.computeScrollOffset()) {
			// 划动组件
			scrollTo(0, mScroller.getCurrY());
			// 继续刷新View以继续滑动
			invalidate();
		}
	}

	public void stopScroll() {
		// After aborting, computeScroll stops applying offsets, so the view keeps whatever scroll
		// it last reached.
		mScroller.abortAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Children are measured with the group's own specs, so each is sized against the full
			// group.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places children top to bottom, with the header at 0 and the list below it.
		int childTop = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			final int childVisibility = child.getVisibility();
			if (childVisibility != View.GONE) {
				final int childHeight = child.getMeasuredHeight();
				child.layout(0, childTop, child.getMeasuredWidth(), childTop
						+ childHeight);
				childTop += childHeight;
			}
		}
		// Every layout pass resets the scroll to a resting position chosen from the flags, so a
		// relayout overrides any pull in progress.
		if (!isRefreshing) {// 默认为没有刷新时，隐藏HeaderView
			scrollTo(0, getHeight());
		} else {// 刷新时根据系统参数显示HeaderView
			if (isRefreshBarVisible) {
				scrollTo(0, getHeight() - refreshViewHeight);
			} else {
				scrollTo(0, getHeight());
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		int count = getChildCount();
		// The header counts as one of the two children, so the message reports count - 1 as the
		// number of children supplied by the layout.
		if (count != 2) {
			throw new RuntimeException(
					"RefreshableView can only have one child which is ListView, you have "
							+ (count - 1));
		}
		View view = getChildAt(1);
		if (view instanceof ListView) {
			listView = (ListView) view;
		} else {
			throw new RuntimeException(
					"The child of this ViewGroup must be ListView");
		}
	}

	/**
	 * 刷新指示状态的相关操作
	 * */

	/**
	 * 通知监听器执行刷新，没有监听器时返回false
	 */
	private boolean performRefresh() {
		boolean handled = false;
		if (onRefreshListener != null) {
			handled = true;
			onRefreshListener.onRefresh(this);
		}
		return handled;
	}

	/**
	 * 停止刷新状态，提供给外部调用的
	 */
	public void finishRefresh() {
		// Animates from the current offset back to getHeight() over 500 ms and resets the header
		// to its pull prompt.
		int scrollY = getScrollY();
		int originalScrollY = getHeight();
		int toScrollDistance = originalScrollY - scrollY;
		mScroller.startScroll(0, scrollY, 0, toScrollDistance, 500);
		invalidate();
		isRefreshing = false;
		isRefreshBarVisible = false;
		// 改变刷新栏
		changeRefreshViewToInitState();
	}

	private void changeRefreshViewToInitState() {
		isArrorwDown = false;
		isArrorwDown = false;
		progressbar.setVisibility(View.GONE);
		// The arrow image is set again because the refresh state cleared the drawable.
		imgviewDown.setImageResource(R.drawable.arrow_down);
		imgviewDown.setVisibility(View.VISIBLE);
		imgviewDown.startAnimation(reverseAnim);
		stateTxtView.setText("下拉可以刷新");
	}

	/**
	 * 开始刷新，提供给外部调用
	 */
	public void startRefreshing() {
		// Jumps to the header-shown position without animation, then notifies the listener.
		changeRefreshViewToRefreshState();
		scrollTo(0, getHeight() - refreshViewHeight);
		isRefreshing = true;
		isRefreshBarVisible = true;
		performRefresh();
	}

	/**
	 * 改变刷新栏状态为刷新中
	 */
	private void changeRefreshViewToRefreshState() {
		imgviewDown.setVisibility(View.GONE);
		imgviewDown.setImageDrawable(null);
		progressbar.setVisibility(View.VISIBLE);
		stateTxtView.setText("正在加载中...");
	}

	private void changeRefreshViewState(int originalScrollY, int scrollY) {
		// Above the threshold the arrow flips to 180 degrees once if it was last below it; below
		// the threshold it flips back once if it was last above; an exact match changes nothing.
		int toScrollDistance = originalScrollY - scrollY;
		if (toScrollDistance > 0) {
			if (toScrollDistance > refreshViewHeight) {
				if (isArrorwUp) {
					progressbar.setVisibility(View.GONE);
					imgviewDown.setVisibility(View.VISIBLE);
					imgviewDown.startAnimation(anim);
					stateTxtView.setText("松开可以刷新");
					isArrorwUp = false;
				}
				isArrorwDown = true;
			} else if (toScrollDistance < refreshViewHeight) {
				isArrorwUp = true;
				if (isArrorwDown) {
					progressbar.setVisibility(View.GONE);
					imgviewDown.setVisibility(View.VISIBLE);
					imgviewDown.startAnimation(reverseAnim);
					stateTxtView.setText("下拉可以刷新");
					isArrorwDown = false;
				}

			} else if (toScrollDistance == refreshViewHeight) {
			}
		}
	}

	private void initAnimation() {
		// Rotates about the arrow's center, and fill-after keeps the final angle between state
		// changes.
		anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(200);

		reverseAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnim.setDuration(200);
		reverseAnim.setFillAfter(true);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * The listener receives this view and should call finishRefresh on it when loading ends.
	 */
	public interface OnRefreshListener {
		void onRefresh(ListRefreshView refreshableView);
	}

}
