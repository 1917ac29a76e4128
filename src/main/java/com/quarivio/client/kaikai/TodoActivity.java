/*
 * Posts a "want to go" note for one place, whose id, name and image arrive as intent extras, and
 * can also share it to bound social accounts. onCreate reads the extras, wires the views, builds
 * the UI-thread Handler and loads the sync settings, in that order. Submit starts a worker thread
 * that builds the POST form, calls Network, stores the outcome text in a field and posts a Handler
 * message. The UI side then shows a toast and, on success, closes the screen and sets the static
 * isTodoSuccess. The sync dialog edits copies in tempAccounts, and only its confirm button writes
 * them back to hadBindAll and to KaiService.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.StatusUpdate;
import com.quarivio.client.kaikai.common.WordsCountWatcher;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.SNS;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TodoActivity extends BaseActivity implements View.OnClickListener
{
	/*
	 * ==========================常量========================
	 */
	private static final int MESSAGE_GET_ERROR = 1;
	private static final int MESSAGE_MARKTODO_SUCCESS = 2;

	/*
	 * ==========================变量========================
	 */
	private String poiID;// 传递信息
	private String poiName;
	private Bitmap poiImg;

	private View topBarView;
	private View btnBack;
	private View securView;
	private ImageView securImg;
	private ImageView synImg;
	private ImageView placeImgView;
	private TextView placeTxtView;
	private TextView titleTxtVie;
	private TextView stateTxtView;

	/**
	 * Sent as-is as the "visibility" form field and toggled only between "all" and "private" by
	 * onSecurViewClicked.
	 */
	private String visibility = "all";// 默认公开

	private View btnSubmmit;
	private EditText contentEtxt;
	private String content;
	private ProgressBar progressbar;

	private Handler handler;
	/**
	 * Written on the worker thread before the message is posted and read by the Handler; error
	 * text goes in responseString and the success text in strMarkTodo.
	 */
	private String responseString;
	private String strMarkTodo;

	// 同步
	private AlertDialog synAler;
	private View synView;
	private CheckBox syntoAll;
	/**
	 * The saved per-account sync choices: loaded from KaiService, replaced by an empty Vector when
	 * null or empty, and read by markTodo to build the site list.
	 */
	private Vector<SNS> hadBindAll;
	/**
	 * The dialog's working copies of hadBindAll; the adapter and the select-all controls change
	 * only these until confirm.
	 */
	private Vector<SNS> tempAccounts = new Vector<SNS>();
	private boolean isSyn = false;

	/**
	 * Set just before the bind screen opens so that onResume knows to reload accounts when the
	 * user comes back.
	 */
	private boolean beenGotoSynSetting = false;

	/**
	 * Reset in onCreate and set true only after a successful post, so other screens can check
	 * whether the last opening posted.
	 */
	public static boolean isTodoSuccess = false;

	/** 下列信息维护和其他Activity的沟通 */
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.todo);

		// getExtras() returns null when no extras were passed, so callers must supply the place
		// id, name and bitmap.
		Bundle data = this.getIntent().getExtras();
		poiID = data.getString("com.quarivio.client.poiID");// 获取外娉表示对象id
		poiName = data.getString("com.quarivio.client.poiName");// 获取外娉表示对象name
		poiImg = (Bitmap) data.get("com.quarivio.client.poiImg");// 获取外娉表示对象pic

		initUIComponents();
		initHandler();
		// Must run after initUIComponents: it touches synImg and replaces the click listener that
		// registerClickListener put on synView, because a view keeps only one OnClickListener.
		initSynSetting();

		isTodoSuccess = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The account list may have changed on the bind screen, so the selection state is rebuilt
		// from KaiService and the dialog is reopened.
		if (beenGotoSynSetting)
		{
			beenGotoSynSetting = false;
			// search allsynchronize ,set the select state and the login state
			hadBindAll = KaiService.getAllSynchronize();
			synImg.setImageResource(R.drawable.shout_syn);
			// isSyn ends true if at least one account is marked for sync. For example, 3 accounts
			// with only the second selected gives the highlighted icon and true.
			isSyn = false;

			if (hadBindAll != null && hadBindAll.size() > 0)
			{
				// deal with select state
				for (int i = 0; i < hadBindAll.size(); i++)
				{
					if (hadBindAll.get(i).getSelectToSyn())
					{
						synImg.setImageResource(R.drawable.shout_syn_b);
						isSyn = true;
					}
				}
			}
			else
			{
				hadBindAll = new Vector<SNS>();
			}

			// Runs the listener set in initSynSetting, which inflates a fresh dialog from the
			// reloaded accounts.
			synView.performClick();
		}
	}

	private void initUIComponents()
	{
		topBarView = findViewById(R.id.todo_topbar);

		btnBack = topBarView.findViewById(R.id.share_topbar_left_btn);
		titleTxtVie = (TextView) topBarView.findViewById(R.id.share_topbar_name);
		titleTxtVie.setText("发布我想去");
		progressbar = (ProgressBar) topBarView.findViewById(R.id.share_topbar_progress);
		progressbar.setVisibility(View.GONE);
		btnSubmmit = (View) topBarView.findViewById(R.id.share_topbar_right_btn);
		btnSubmmit.findViewById(R.id.share_topbar_right_im).setBackgroundResource(R.drawable.share_btn_submmit);

		placeImgView = (ImageView) findViewById(R.id.todo_poi_icon);
		placeTxtView = (TextView) findViewById(R.id.todo_poi_name);
		placeImgView.setImageBitmap(poiImg);
		placeTxtView.setText(poiName);

		TextView wordsCountV = (TextView) findViewById(R.id.words_ct);
		contentEtxt = (EditText) findViewById(R.id.conent_et);
		contentEtxt.addTextChangedListener(new WordsCountWatcher(wordsCountV));

		securView = (View) findViewById(R.id.public_bg);
		securImg = (ImageView) findViewById(R.id.public_img);
		synView = findViewById(R.id.todo_sync_bg);
		synImg = (ImageView) findViewById(R.id.todo_sync_img);
		stateTxtView = (TextView) findViewById(R.id.operate_info);
		// The screen starts public, with the highlighted icon and the "公开" label, matching the
		// initial visibility "all".
		securImg.setImageResource(R.drawable.shout_private_b);
		stateTxtView.setText("公开");
		registerClickListener();
	}

	private void registerClickListener()
	{
		btnBack.setClickable(true);
		btnSubmmit.setClickable(true);
		btnBack.setOnClickListener(this);
		btnSubmmit.setOnClickListener(this);
		securView.setOnClickListener(this);
		// The synView listener set here is replaced later in initSynSetting, which is why onClick
		// has no branch for it.
		synView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnBack)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before finishing so it does not stay over the previous screen.
			imm.hideSoftInputFromWindow(contentEtxt.getWindowToken(), 0);
			finish();
			setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);
		}
		else if (v == btnSubmmit)
		{
			onSubmmitClicked();
		}
		else if (v == securView)
		{
			onSecurViewClicked();
		}
	}

	/** 按返回键时的动画 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);
	}

	/*
	 * ===========================响应事件===========================
	 */
	private void onSecurViewClicked()
	{
		// Going private hides the sync row, and markTodo then sends sync=false whatever isSyn
		// holds. Going back to public shows the row again with the earlier isSyn kept.
		if ("all".equals(visibility))
		{
			securImg.setImageResource(R.drawable.shout_private);
			visibility = "private";
			stateTxtView.setText("私密");
			synView.setVisibility(View.GONE);
		}
		else if ("private".equals(visibility))
		{
			securImg.setImageResource(R.drawable.shout_private_b);
			visibility = "all";
			stateTxtView.setText("公开");
			synView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Flips isSyn and swaps the icon to match; the saved per-account choices are left as they are.
	 */
	private void onsynViewClicked()
	{
		if (isSyn)
		{
			synImg.setImageResource(R.drawable.shout_syn);
			isSyn = false;
		}
		else
		{
			synImg.setImageResource(R.drawable.shout_syn_b);
			isSyn = true;
		}
	}

	private void onSubmmitClicked()
	{
		sendMarkTodo();
	}

	/*
	 * ===========================事件处理===========================
	 */
	private void sendMarkTodo()
	{
		// The spinner is hidden again by either Handler branch.
		progressbar.setVisibility(View.VISIBLE);
		new Thread()
		{
			public void run()
			{
				markTodo();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread and blocks on the HTTP call; it reports back only through
	 * sendLocalMessage.
	 */
	private void markTodo()
	{
		String url = "http://api.example:" + INFO.HOST_PORT + "/api/poi/marktodo.xml";
		StatusUpdate todoUpdate = new StatusUpdate();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		// The "" + prefix turns a null poiID into the text "null" rather than failing.
		nameValuePairs.add(new BasicNameValuePair("id", "" + poiID));
		nameValuePairs.add(new BasicNameValuePair("text", contentEtxt.getText().toString().trim()));
		nameValuePairs.add(new BasicNameValuePair("visibility", visibility));
		nameValuePairs.add(new BasicNameValuePair("source", "AND"));

		// 同步设置
		if("private".equals(visibility)){// 如果私密的话，不传同步
			nameValuePairs.add(new BasicNameValuePair("sync", "false"));
		}else{
			if (isSyn)
			{
				nameValuePairs.add(new BasicNameValuePair("sync", "true"));
				if (hadBindAll != null)
				{
					// Joins the keys of the selected accounts with commas and no trailing comma.
					// For example, with keys k1, k2 and k3 where k1 and k3 are selected, site
					// becomes "k1,k3". If none are selected, site is "".
					StringBuffer stbuffer = new StringBuffer();
					for (int i = 0; i < hadBindAll.size(); i++)
					{
						if (hadBindAll.get(i).getSelectToSyn())
						{
							if (stbuffer.length() > 0)
							{
								stbuffer.append(",");
							}
							stbuffer.append(hadBindAll.get(i).getKey());
						}
					}
					nameValuePairs.add(new BasicNameValuePair("site", stbuffer.toString()));
				}
			}
			else
			{
				nameValuePairs.add(new BasicNameValuePair("sync", "false"));
			}
		}
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, todoUpdate);

		// An error object takes precedence over any message. A non-empty message counts as
		// success, and anything else falls back to a fixed failure text.
		if (todoUpdate.getError() != null)
		{
			responseString = todoUpdate.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_ERROR);
		}
		else if (todoUpdate.getMessage() != null && !"".equals(todoUpdate.getMessage()))
		{
			strMarkTodo = todoUpdate.getMessage();
			sendLocalMessage(MESSAGE_MARKTODO_SUCCESS);
		}
		else
		{
			responseString = "发表我想去失败";
			sendLocalMessage(MESSAGE_GET_ERROR);
		}
	}

	/*
	 * ===========================Handler处理===========================
	 */
	private void initHandler()
	{
		// The Handler is built in onCreate on the main thread, so handleMessage runs there and may
		// touch views and show toasts.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MESSAGE_GET_ERROR :
						progressbar.setVisibility(View.GONE);
						Toast.makeText(TodoActivity.this, responseString, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_MARKTODO_SUCCESS :
						progressbar.setVisibility(View.GONE);
						Toast.makeText(TodoActivity.this, strMarkTodo, Toast.LENGTH_SHORT).show();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(contentEtxt.getWindowToken(), 0);
						finish();
						setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);

						// Set only after finish() has been requested; the failure branch leaves
						// the screen open so the user can retry.
						isTodoSuccess = true;// 发布成功！记录
						break;
				}
			}
		};
	}

	/** 发本地Message给Handler */
	private void sendLocalMessage(int what)
	{
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	private void initSynSetting()
	{
		// search allsynchronize ,set the select state and the login state
		hadBindAll = KaiService.getAllSynchronize();

		if (hadBindAll != null && hadBindAll.size() > 0)
		{
			// deal with select state
			for (int i = 0; i < hadBindAll.size(); i++)
			{
				if (hadBindAll.get(i).getSelectToSyn())
				{
					synImg.setImageResource(R.drawable.shout_syn_b);
					isSyn = true;
				}
			}
		}
		else
		{
			hadBindAll = new Vector<SNS>();
		}

		synView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog layout is inflated again on every click, so each opening starts from
				// hadBindAll and not from any cancelled edits.
				View shoutCamrea = LayoutInflater.from(TodoActivity.this).inflate(R.layout.shout_synchronize, null);
				final ListView synList = (ListView) shoutCamrea.findViewById(R.id.shout_syn_list);
				View pgbar = shoutCamrea.findViewById(R.id.shout_syn_pbar);
				View synTop = shoutCamrea.findViewById(R.id.shout_syn_top);
				syntoAll = (CheckBox) shoutCamrea.findViewById(R.id.shout_syn_top_cb);
				syntoAll.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// By the time this listener runs, the CheckBox has already toggled itself,
						// so isChecked() holds the new state. That state is then applied to every
						// working account, and a new adapter redraws the rows.
						if (!syntoAll.isChecked())
						{
							syntoAll.setChecked(false);
							if (tempAccounts != null)
							{
								for (int i = 0; i < tempAccounts.size(); i++)
								{
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(TodoActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
						else
						{
							syntoAll.setChecked(true);
							if (tempAccounts != null)
							{
								for (int i = 0; i < tempAccounts.size(); i++)
								{
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(TodoActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
					}
				});
				synTop.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The row around the checkbox does not toggle anything by itself, so here
						// the current state is inverted by hand before being applied to every
						// account.
						if (syntoAll.isChecked())
						{
							syntoAll.setChecked(false);
							if (tempAccounts != null)
							{
								for (int i = 0; i < tempAccounts.size(); i++)
								{
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(TodoActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
						else
						{
							syntoAll.setChecked(true);
							if (tempAccounts != null)
							{
								for (int i = 0; i < tempAccounts.size(); i++)
								{
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(TodoActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
					}
				});

				View toSetSyn = shoutCamrea.findViewById(R.id.shout_syn_buttom_button);
				toSetSyn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent toBind = new Intent(TodoActivity.this, BindThirdPartyMicroBlog.class);
						startActivity(toBind);
						// The flag is set before the dialog is dismissed, and onResume acts on it
						// when this screen returns.
						beenGotoSynSetting = true;
						synAler.dismiss();
					}
				});

				if (hadBindAll != null)
				{
					// Fills tempAccounts and sets syntoAll, so the list and the checkbox must be
					// set up after this call.
					synchronizeBindToTemp();
					SynchronizeAdapter syAdapter = new SynchronizeAdapter(TodoActivity.this);
					synList.setAdapter(syAdapter);
					pgbar.setVisibility(View.GONE);

					synAler = new AlertDialog.Builder(TodoActivity.this).setTitle(getString(R.string.shout_synchronize_select))
							.setView(shoutCamrea)
							.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Confirm persists the working copies, then isSyn follows the
									// top checkbox. That checkbox is checked whenever at least one
									// row is selected, not only when all are.
									synchronizeTempToBind();
									if (syntoAll.isChecked())
									{
										synImg.setImageResource(R.drawable.shout_syn_b);
										isSyn = true;
									}
									else
									{
										synImg.setImageResource(R.drawable.shout_syn);
										isSyn = false;
									}
								}
							})
							.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Cancel writes nothing back, so the edits in tempAccounts are
									// dropped and the next opening copies hadBindAll again.
									if (hadBindAll != null)
									{
										// if one SNS is selected ,then will sync to it.
									}
								}
							})
									.show();
				}
			}
		});
	}

	/**
	 * Copies name, key and selection into new SNS objects, so row clicks change only the copies.
	 * The top checkbox is checked if any account is selected, for example 1 of 3.
	 */
	private void synchronizeBindToTemp()
	{
		tempAccounts.clear();
		boolean topCheckboxselect = false;
		if (hadBindAll != null)
		{
			for (int i = 0; i < hadBindAll.size(); i++)
			{
				SNS ac = new SNS();
				ac.setName(hadBindAll.get(i).getName());
				ac.setKey(hadBindAll.get(i).getKey());

				boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
				if (tempBoo)
				{
					topCheckboxselect = true;
				}
				ac.setSelectToSyn(tempBoo);

				tempAccounts.add(ac);
			}
		}
		if (topCheckboxselect)
		{
			syntoAll.setChecked(true);
		}
		else
		{
			syntoAll.setChecked(false);
		}
	}

	private void synchronizeTempToBind()
	{
		if (tempAccounts != null)
		{
			// hadBindAll is cleared only when there are working copies. With zero copies it is
			// left as it is and the loop below does nothing.
			if (hadBindAll != null && tempAccounts.size() > 0)
			{
				hadBindAll.clear();
			}
			for (int i = 0; i < tempAccounts.size(); i++)
			{
				SNS ac = new SNS();
				ac.setName(tempAccounts.get(i).getName());
				ac.setKey(tempAccounts.get(i).getKey());
				ac.setSelectToSyn(tempAccounts.get(i).getSelectToSyn());

				hadBindAll.add(ac);

				// Each copied account is also saved through KaiService, which is where onResume
				// and initSynSetting read them back from.
				KaiService.updateSynchronizeItem(ac);
			}
		}
	}

	/**
	 * The adapter holds no list of its own; it reads tempAccounts directly, so changes made
	 * elsewhere show up once a new adapter is set.
	 */
	public class SynchronizeAdapter extends BaseAdapter
	{
		private LayoutInflater mayorInflater;

		public SynchronizeAdapter(Context context)
		{
			this.mayorInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return tempAccounts.size();
		}

		/** 根据位置得到要显示的内容 */
		public SNS getItem(int position)
		{
			return tempAccounts.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Recycled rows are reused, so the icon, click listener and name are set again on
				// every call for the current position.
				convertView = mayorInflater.inflate(R.layout.shout_synchronize_item, null);
			}
			final ImageView partnersIcon = (ImageView) convertView.findViewById(R.id.listitem_invitefriend_email_into);

			// The listener captures this position, so a recycled row always acts on the account it
			// now shows.
			final int count = position;
			boolean showSelect = getItem(count).getSelectToSyn();
			if (showSelect)
			{
				partnersIcon.setImageResource(R.drawable.shout_syn_b);
			}
			else
			{
				partnersIcon.setImageResource(R.drawable.shout_syn);
			}

			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SNS accont = getItem(count);
					if (accont.getSelectToSyn())
					{
						accont.setSelectToSyn(false);
						partnersIcon.setImageResource(R.drawable.shout_syn);

						// After a row is deselected, the top checkbox is cleared only if no
						// account is still selected. For example, deselecting the last of 2
						// selected rows clears it.
						boolean unselectCheckbox = false;
						for (int i = 0; i < tempAccounts.size(); i++)
						{
							boolean tempBoo = tempAccounts.get(i).getSelectToSyn();
							if (tempBoo)
							{
								unselectCheckbox = true;
							}
						}
						if (!unselectCheckbox)
						{
							syntoAll.setChecked(false);
						}
					}
					else
					{
						accont.setSelectToSyn(true);
						partnersIcon.setImageResource(R.drawable.shout_syn_b);
						// Selecting any single row checks the top checkbox, matching the
						// any-selected rule used in synchronizeBindToTemp.
						syntoAll.setChecked(true);
					}
				}
			});

			TextView partnersName = (TextView) convertView.findViewById(R.id.listitem_invitefriend_email_name);
			partnersName.setText(getItem(position).getName());

			return convertView;
		}
	}

}
