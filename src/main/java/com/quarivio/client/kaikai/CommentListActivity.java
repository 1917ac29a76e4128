/*
 * Shows a paged list of comments for the item named by the bid extra, with avatar images and a
 * footer that loads more. onCreate reads page, count and the optional third-party id and name from
 * the launching Intent, wires the list, footer and listeners, then starts LoadCommentListTask on a
 * worker thread. Worker tasks fill a CommentsBiz through Network and report back only through
 * handler messages, whose codes (4, 10, 11, 13 to 17) drive every view change on the UI thread.
 * The isProcessing flag, shared between threads, stops overlapping fetches and decides whether the
 * top progress bar is shown.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.CommentsBiz;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.CommentListAdapter;
import com.quarivio.client.kaikai.common.CommentListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Comment;
import com.quarivio.client.kaikai.vo.Comments;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class CommentListActivity extends BaseActivity{
	
	public static final String EXTRA_INT_THIRDNAME = "com.quarivio.client.kaikai.thirdname";
	
	public static final String EXTRA_INT_THIRDID = "com.quarivio.client.kaikai.thirdid";
	
	/**
	 * 从Intent传来的字符串参数：bid
	 */
	public static final String EXTRA_STR_BID = "com.quarivio.client.kaikai.bid";
	
	/**
	 * 从Intent传来的整形参数：page
	 */
	public static final String EXTRA_INT_PAGE = "com.quarivio.client.kaikai.page";
	
	/**
	 * 从Intent传来的整形参数：count
	 */
	public static final String EXTRA_INT_COUNT = "com.quarivio.client.kaikai.count";
	
	
	/**
	 * Base endpoint; both tasks append bid, page and count, plus from_id when a non-empty
	 * third-party id was passed.
	 */
	private static final String URL_COMMENTS =
		"http://" + "service.example:" + INFO.HOST_PORT +  "/api/statuses/comments.xml";
	
	private LayoutInflater inflater;
	
	private ListView commentListV;
	
	private TextView nextPageV;
	
	private View nextPageProgressV;
	
	private View progressTopV;
	
	private View backV;
	
	
	private View nextPageL;
	
	String bid;
	private String thirdID;
	private String thirdName;
	
	/**
	 * Page number for the next request; the footer click raises it before fetching and
	 * CommentListPageTask lowers it again on a protocol error.
	 */
	int page;
	
	/**
	 * Page size sent to the server; message 11 shows the footer only if the first page was full,
	 * e.g. 20 comments returned for a count of 20.
	 */
	int count;
	
	/**
	 * Comments being shown; LoadCommentListTask replaces it, CommentListPageTask appends to it,
	 * and message 4 removes an entry by position.
	 */
	Vector<Comment> commentList;
	
	CommentListAdapter commentListAdapter;
	
	AbstractListViewHelper commentListViewHelper;
	
	/**
	 * 当前是否有网络读取活动
	 */
	boolean isProcessing;
	
	/**
	 * 当前是否在读取下一页内容
	 */
	boolean isLoadNextPage;
	
	
	Handler handler;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		
		TextView mTopbarTV;
		mTopbarTV = (TextView)this.findViewById(R.id.title_name);
		mTopbarTV.setText("所有评论");
		
		//从传递过来的Intent中识别应该读取的status编号和页号
		Intent intent = getIntent();
		bid = intent.getStringExtra(EXTRA_STR_BID);
		// Without extras the first request asks for page 1 with 20 comments.
		page = intent.getIntExtra(EXTRA_INT_PAGE, 1);
		count = intent.getIntExtra(EXTRA_INT_COUNT, 20);
		thirdID = intent.getStringExtra(EXTRA_INT_THIRDID);
		thirdName = intent.getStringExtra(EXTRA_INT_THIRDNAME);
		
		// The handler has to exist before the helper is built and the first task starts, because
		// both send messages to it.
		initHandler();
		
		inflater = this.getLayoutInflater();
		
		//返回按钮的处理
		this.findViewById(R.id.topbar_b_2).setVisibility(View.INVISIBLE);
		backV = this.findViewById(R.id.topbar_b_1);
		View.OnClickListener lsn = new View.OnClickListener(){
			public void onClick(View v) {
				CommentListActivity.this.finish();
				
			}		
		};
		backV.setOnClickListener(lsn);
		
		progressTopV = this.findViewById(R.id.topbar_progress);
		
		//初始化“更多消息”按钮
		commentListV = (ListView)this.findViewById(R.id.comment_list);
		
		// The footer is inflated without a parent and tagged "more" so that
		// CommentOnItemClickListener can tell it apart from comment rows.
		nextPageL = inflater.inflate(R.layout.next_page, null);
		nextPageV = (TextView)nextPageL.findViewById(R.id.nextpage_tv);
		nextPageProgressV = nextPageL.findViewById(R.id.nextpage_progress);
		nextPageProgressV.setVisibility(View.INVISIBLE);
	
		View.OnClickListener nextlsn = new View.OnClickListener(){
			public void onClick(View v){
				// While a fetch runs, taps are ignored, so the page number cannot be raised twice
				// for one request.
				if (!isProcessing){
					isProcessing = true;
					isLoadNextPage = true;
					page = page + 1;
					new Thread(new CommentListPageTask()).start();
				}
			}
		};
		nextPageL.setTag("more");
		nextPageL.setOnClickListener(nextlsn);
		commentListAdapter = new CommentListAdapter(this);
		commentListV.setAdapter(commentListAdapter);
		
		commentListV.setOnItemClickListener(new CommentOnItemClickListener());
		
		//为ListView添加滚动监听
		commentListV.setOnScrollListener(new CommentScrollListener());
		// The helper gets the same list view and handler, along with the identifiers of the item
		// being shown.
		commentListViewHelper = new CommentListViewHelper(
				commentListV, this, handler, bid, thirdID, thirdName);
		new Thread(new LoadCommentListTask()).start();		
	}
	

	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
			
				switch(msg.what){
				case 10:	//显示进度条
					progressTopV.setVisibility(View.VISIBLE);
					break;
					
				case 11:	//评论列表数据已就绪
					progressTopV.setVisibility(View.INVISIBLE);
					commentListAdapter.setData(commentList);
					// Avatars are preloaded for the first rows; loadImage widens (0, 5) to rows 0
					// through 7, cut off at the list size.
					loadImage(0, 5);
					// The footer is removed first so that a reload never adds it twice; it is
					// added again only after a full page.
					commentListV.removeFooterView(nextPageL);
					if (commentList.size() >= count) {
						commentListV.addFooterView(nextPageL);
					}
					// The adapter is set again after the footer change so that the ListView wraps
					// it together with the current footer.
					commentListV.setAdapter(commentListAdapter);
					break;
					
				case 13:	//正在读取下一页
					nextPageV.setText(getString(R.string.nextpage_waiting));
					nextPageProgressV.setVisibility(View.VISIBLE);
					break;
					
				case 14:	//下一页读取完成
					nextPageV.setText(getString(R.string.nextpage));
					nextPageProgressV.setVisibility(View.INVISIBLE);
					commentListAdapter.notifyDataSetChanged();
					break;
					
				case 15:	//已经是最后一页
					commentListV.removeFooterView(nextPageL);
					Toast.makeText(CommentListActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
					break;
				
				case 16:	//刷新列表
					commentListAdapter.notifyDataSetChanged();
					break;		

				case 4:	//评论已删除
					//从Vector及列表中删除此条信息
					commentList.remove(msg.arg1);
					commentListAdapter.notifyDataSetChanged();
					break;
					
				case 17:	//错误提示
					String errorMessage = (String)msg.obj;
					Toast.makeText(CommentListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Whatever the message was, the top progress bar ends up matching isProcessing, so
				// it disappears once a task has cleared the flag.
				if (!isProcessing)
					progressTopV.setVisibility(View.INVISIBLE);
				else 
					progressTopV.setVisibility(View.VISIBLE);
			}
		};
	}	
	
	
	
	void sendTextMessage(int what, String text) {
		// obj carries the toast text, or null for messages that are only a code; sendToTarget
		// queues the message on the handler's thread.
		Message m = Message.obtain(handler, what, text);
		m.sendToTarget();
	}

	void sendMessage(final int what){
		sendTextMessage(what, null);
	}
	
	
	//以下为图片处理方法
	private void loadImage(int firstVisible, int lastVisible)
	{
		if (commentList != null)
		{
			// The range grows by three rows on each side; with rows 10 to 16 visible, rows 7
			// through 18 are loaded, limited to 0 and the list size.
			firstVisible -= 3;
			lastVisible += 3;
			if (firstVisible < 0)
				firstVisible = 0;
			
			int listSize = commentList.size();
			if (lastVisible > listSize)
				lastVisible = listSize;
			
			for (int i = firstVisible; i < lastVisible; i++)
			{
				UserConcise user = commentList.get(i).getUserConcise();
				user.setProfile_image(getPicture(user.getProfile_image_url(), 0, null));
			}
		}
	}
	
	private void recycleImage(int firstVisible, int lastVisible)
	{
		if (commentList != null)
		{
			// recycleImage uses the same three-row margin as loadImage, so it frees exactly the
			// rows outside the band that loadImage fills.
			firstVisible -= 3;
			lastVisible += 3;
			Bitmap bmp;
			UserConcise user;
			if (firstVisible > 0)
				for (int i = 0; i < firstVisible; i++)
				{
					user = commentList.get(i).getUserConcise();
					bmp = user.getProfile_image();
					if (bmp != null)
					{
						// After recycle the reference is cleared, so the row is not drawn with a
						// freed bitmap and a later loadImage fetches the picture again.
						bmp.recycle();
						user.setProfile_image(null);
					}
				}
			
			int listSize = commentList.size();
			if (lastVisible < listSize)
				for (int i = lastVisible; i < listSize; i++)
				{
					user = commentList.get(i).getUserConcise();
					bmp = user.getProfile_image();
					if (bmp != null)
					{
						bmp.recycle();
						user.setProfile_image(null);
					}
				}
		}
	}
	
	
	class CommentOnItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View itemView, int id, long listid){
			// A click on the footer row, reached through the list, is passed on to the footer's
			// own listener, which starts the next-page fetch.
			Object tag = itemView.getTag();
			if (tag instanceof String){
				if (((String) tag).equals("more"))
					itemView.performClick();
			}
		}
	}
	
	
	class CommentScrollListener implements AbsListView.OnScrollListener
	{
		private int firstVisible;
		private int lastVisible;
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			firstVisible = firstVisibleItem;
			// lastVisible is exclusive, which matches the upper bounds that loadImage and
			// recycleImage expect.
			lastVisible = firstVisibleItem + visibleItemCount;
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//当列表停止滚动时，载入并回收消息的图片
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				//载入图片
				new Thread(new Runnable()
				{
					public void run() {
						loadImage(firstVisible, lastVisible);
						sendMessage(16);
					}
				}).start(); 
				//回收消息图片，避免引起“OutOfMemory”
				recycleImage(firstVisible, lastVisible);
				sendMessage(16);
			}
		}
	}
	
	
	/**
	 * 网络处理的线程
	 */
	class LoadCommentListTask implements Runnable{
		public void run(){
			isProcessing = true;
			//送出进度条出现信号
			sendMessage(10);
			
			CommentsBiz tempsComments = new CommentsBiz();						

			String uri = URL_COMMENTS +  "?" + "bid=" + bid + "&page=" +
			page + "&count=" + count;
			
			// from_id is added only when a third-party id was passed and is not empty.
			if(thirdID!=null && !"".equals(thirdID)){
			uri = URL_COMMENTS +  "?" + "bid=" + bid + "&page=" +
			page + "&count=" + count + "&from_id=" + thirdID;
			}
			Network.getNetwork(CommentListActivity.this)
						.httpGetUpdate(uri, tempsComments);
			ProtocolError localError = tempsComments.getError();
			// A protocol error is shown through message 17, and the task returns without sending
			// 11, so the list keeps what it showed before.
			if (localError != null) {
				sendTextMessage(17, localError.getErrorMessage());
				isProcessing = false;
				return;
			}
			Comments comments = tempsComments.getComments();
			boolean isFail = false;
			if (comments == null)
			{
				isFail = true;
			}
			else
			{
				commentList = comments.getComments();
			}
			if (commentList == null)
			{
				isFail = true;
			}
			// A missing Comments wrapper or a missing inner list is treated as failure and shown
			// with the generic error text.
			if(isFail)
			{
				sendTextMessage(17, getString(R.string.getError));
				isProcessing = false;
				return;
			}
			
			// The flag is cleared before message 11 is sent, so the handler's final step hides the
			// progress bar.
			isProcessing = false;
			sendMessage(11);
			return;
		}
	}
	
	/**
	 * 加载评论列表下一页的线程
	 */
	class CommentListPageTask implements Runnable{
		public void run(){
			isProcessing = true;
			sendMessage(13);
			
			CommentsBiz tempComments = new CommentsBiz();
			
			String uri = URL_COMMENTS +  "?" + "bid=" + bid + "&page=" +
			page + "&count=" + count;
			
			if(thirdID!=null && !"".equals(thirdID)){
				uri = URL_COMMENTS +  "?" + "bid=" + bid + "&page=" +
				page + "&count=" + count + "&from_id=" + thirdID;
				}
			
			Network.getNetwork(CommentListActivity.this)
			.httpGetUpdate(uri, tempComments);
			ProtocolError localError = tempComments.getError();
			if (localError != null) {
				sendTextMessage(17, localError.getErrorMessage());
				// Lowering the page again means the next footer tap retries the same page.
				page = page - 1;
				isProcessing = false;
				sendMessage(14);
				return;
			}
			Vector<Comment> commentNextPageList = null;
			Comments comments = tempComments.getComments();
			if (comments != null)
				commentNextPageList = comments.getComments();
			
			if (commentNextPageList != null)
			{
				//获取新读入消息列表的长度
				int nextPageListSize = commentNextPageList.size();
				//如果长度为零，说明已经是最后一页
				if (nextPageListSize == 0)
				{
					sendMessage(15);
				}
				else
				{
					// The id of the last comment shown is used to skip entries the new page
					// repeats from the end of the current list.
					String commentListLastCommentId = commentList.get(commentList.size() - 1).getId();
					//跳过与当前列表最后一条重复的评论；没有重复时从头添加
					int firstMatch = 0;
					int i = 0;
					for (; i < nextPageListSize; i++)
					{
						if (commentNextPageList.get(i).getId().equals(commentListLastCommentId))
						{
							firstMatch = i + 1;
							break;
						}
					}
					final Vector<Comment> newComments = new Vector<Comment>();
					for (i = firstMatch; i < nextPageListSize; i++)   //将新内容添加到评论列表中
					{
						newComments.add(commentNextPageList.get(i));
					}
					// The append runs on the UI thread. It is posted before message 14, so
					// notifyDataSetChanged already sees the new items.
					handler.post(new Runnable() {
						public void run() {
							if (commentList != null)
								commentList.addAll(newComments);
						}
					});
				}
			}
			else
			{
				sendMessage(15);
			}
			// The flag is cleared before message 14 whatever the outcome, so another tap can load
			// again.
			isProcessing = false;
			sendMessage(14);			
		}
	}
	
}
