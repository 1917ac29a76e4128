/*
 * Shows the result screen after a check-in, built from the PoiCheckin2 that CheckinActivity leaves
 * in a static field, which onCreate takes and then clears. The place name, address and visit
 * messages are filled in on the main thread. Four worker threads then each load pictures (mayor,
 * badges, tip authors, specials) through getPicture and store them on the data objects. Each
 * thread then posts a Runnable to the shared Handler, which builds that section's views on the
 * main thread. Listener factories turn ids into intents for detail screens, and the cancel button
 * and back key both leave through the same "placedetail" check before finishing.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiCheckin2;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Achievements;
import com.quarivio.client.kaikai.vo.Badge;
import com.quarivio.client.kaikai.vo.Badges;
import com.quarivio.client.kaikai.vo.MayorInfo;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Special;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.List;
import java.util.Vector;

/**
 * 签到成功页面
 */
public class CheckinSuccessActivity extends BaseActivity
{

  public final static String EXTRA_SERIALIZABLE_PROMPT_INFO = "com.quarivio.client.kaikai.prompt_info";
  /**
   * Created in onCreate on the main thread, so runnables posted to it from the worker threads run
   * on the main thread, where the views may be changed.
   */
  protected Handler handler;
  /**
   * Taken from CheckinActivity's static field and never reassigned afterwards; the worker threads
   * and their display runnables all read this one object.
   */
  private PoiCheckin2 promptInfo;
  private LayoutInflater inflater;
  /**
   * Full width and one pixel high; one instance is shared by every separator that getLineView
   * makes.
   */
  private ViewGroup.LayoutParams lineLayout;
  
  /**
   * Launch-origin marker read from the intent extras; the value "placedetail", in any letter case,
   * makes cancel and back return to PlaceDetailActivity, while null or any other value only
   * finishes.
   */
  private String formc;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // check from where
    Bundle bundle = getIntent().getExtras();
    formc = bundle.getString("com.quarivio.client.kaikai.fromc");
    
    setContentView(R.layout.checkin_success);
    
    handler = new Handler();
    
    inflater = LayoutInflater.from(this);
    
    // The check-in result is passed by a static field rather than by the intent, so it is read
    // before anything else depends on it.
    promptInfo = CheckinActivity.promptInfo;
    
    if (promptInfo == null)
    {
      // All remaining setup sits in the else branch, so with no result nothing is built and the
      // screen closes.
      finish();
    }
    else
    {
      // Clearing the field means a later onCreate, run without CheckinActivity setting it again,
      // takes the null branch and finishes instead of showing stale data.
      CheckinActivity.promptInfo = null;
      
      // 设置返回按钮事件
      Button cancelV = (Button) findViewById(R.id.cancel);
      View.OnClickListener lsn = new View.OnClickListener()
      {
          public void onClick(View v)
          {
            // The null check comes first so that a launch without the marker falls through to
            // finish alone.
            if (formc != null && formc.equalsIgnoreCase("placedetail"))
            {
              changeHashMap();
              Intent intentToPD= new Intent(CheckinSuccessActivity.this, PlaceDetailActivity.class);
              // REORDER_TO_FRONT brings an existing PlaceDetailActivity in the task to the top
              // instead of stacking a new instance.
              intentToPD.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              startActivity(intentToPD);
            }
            else if (formc != null && formc.equalsIgnoreCase("placehome"))
            {
            }
            
            // Runs for every origin, so this screen always closes after the button is pressed.
            finish();
          }
      };
      
      cancelV.setOnClickListener(lsn);
      
      TextView addressNameV = (TextView) findViewById(R.id.address_name);
      Poi poi = promptInfo.getPoi();
      
      // With no POI, the name and address views keep their layout defaults and get no click
      // handler.
      if (poi != null)
      {
        String addressName = poi.getName();
        addressNameV.setText(addressName);
        
        TextView addressV = (TextView) findViewById(R.id.address);
        String address = poi.getAddress();
        addressV.setText(address);
        String poiId = poi.getId();
        // One listener serves both views, so tapping either the name or the address opens the same
        // place detail.
        View.OnClickListener placeLsn = getPlaceDetailListener(poiId, addressName, address);
        addressNameV.setOnClickListener(placeLsn);
        addressV.setOnClickListener(placeLsn);
      }
      
      // 初始化此次访问信息
      lineLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
      
      // Runs synchronously and needs lineLayout already set, because getLineView applies it to
      // each separator.
      initVisitInfo();
      // The four loaders are independent and not ordered; each posts its own runnable, so the
      // sections may fill in in any order.
      new Thread()
      {
        public void run()
        {
          initMayor();
        }
      }.start();
      
      new Thread()
      {
        public void run()
        {
          initAchievement();
        }
      }.start();
      
      new Thread()
      {
        public void run()
        {
          initTips();
        }
      }.start();
      
      new Thread()
      {
        public void run()
        {
          initSpecials();
        }
      }.start();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  private void initVisitInfo()
  {
    // 此次访问信息
    LinearLayout visitInfoV = (LinearLayout) findViewById(R.id.visit_info);
    
    boolean hasVisitInfo = false;
    
    List<String> msgs = promptInfo.getVisit_info();
    if (msgs != null)
    {
      int size = msgs.size();
      
      // The section is marked visible whenever the list is non-empty, even if every message in it
      // is empty and no row gets added.
      if (size > 0)
      {
        hasVisitInfo = true;
      }
      
      for (int i = 0; i < size; i++)
      {
        String msg = msgs.get(i);
        if (!TextUtils.isEmpty(msg))
        {
          View inflaterV = inflater.inflate(R.layout.inflater_visit_info, null);
          
          // The root of inflater_visit_info is cast directly to a TextView.
          TextView contentV = (TextView) inflaterV;
          contentV.setText(msg);
          
          // The separator is placed before every non-empty message except index 0; for example
          // ["", "a"] adds a line and then "a", because the test uses the index, not the count of
          // rows shown.
          if (i > 0)
          {
            visitInfoV.addView(getLineView());
          }
          visitInfoV.addView(inflaterV);
        }
      }
      
      if (hasVisitInfo)
      {
        visitInfoV.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Runs on a worker thread: it loads the mayor's picture, keeps it on the UserConcise, and posts
   * mayorDisplay only when both the mayor info and its user exist.
   */
  private void initMayor()
  {
    // 市长信息
    MayorInfo mayorInfo = promptInfo.getMayorInfo();
    if (mayorInfo != null)
    {
      UserConcise mayorConcise = mayorInfo.getUserConcise();
      if (mayorConcise != null)
      {
        String mayorPicUrl = mayorConcise.getProfile_image_url();
        Bitmap mayorIcon = getPicture(mayorPicUrl, 0, null);
        mayorConcise.setProfile_image(mayorIcon);
        handler.post(new mayorDisplay(mayorInfo));
      }
    }
  }

  /**
   * Main-thread half of initMayor; it shows the picture stored earlier and the mayor message, and
   * makes the picture open the mayor's friend detail.
   */
  private class mayorDisplay implements Runnable
  {
    private MayorInfo mayorInfo;
    
    public mayorDisplay(MayorInfo mayorInfo)
    {
      this.mayorInfo = mayorInfo;
    }
    
    public void run()
    {
      UserConcise mayorConcise = mayorInfo.getUserConcise();
      if (mayorConcise != null)
      {
        ImageView mayorPicIv = (ImageView) findViewById(R.id.iv_pic);
        String userId = mayorConcise.getId();
        String screenName = mayorConcise.getScreen_name();
        mayorPicIv.setOnClickListener(getFriendDetailListener(userId, screenName));
        mayorPicIv.setImageBitmap(mayorConcise.getProfile_image());
        
        TextView descTv = (TextView) findViewById(R.id.tv_desc);
        descTv.setText(mayorInfo.getMessage());
      }
    }
  }

  private void initAchievement()
  {
    // Badge pictures are fetched on this worker thread. The runnable then does the view work on
    // the main thread.
    Achievements achi = promptInfo.getAchievements();
    // Each level may be null; badge images are loaded only when the whole chain exists, and null
    // badges are skipped.
    if (achi != null && achi.getBadges() != null && achi.getBadges().getBadges() != null)
    {
      for (Badge b : achi.getBadges().getBadges())
      {
        if (b != null)
        {
          b.setImage(getPicture(b.getImage_url(), 0, null));
        }
      }
    }
    // Posted even when there is nothing to load; achiDisplay makes its own null checks.
    handler.post(new achiDisplay());
  }

  /**
   * Renders karma and badges only when the result also carries mayor info with a user, because
   * every badge listener is given that user's id.
   */
  private class achiDisplay implements Runnable
  {
    public void run()
    {
      MayorInfo mayorInfo = promptInfo.getMayorInfo();
      if (mayorInfo != null)
      {
        UserConcise mayorConcise = mayorInfo.getUserConcise();
        if (mayorConcise != null)
        {
          View achievementTitleV = (View) findViewById(R.id.title_achievement);
          LinearLayout achievementsV = (LinearLayout) findViewById(R.id.achievements);
          
          Achievements achievemens = promptInfo.getAchievements();
          if (achievemens != null)
          {
            String karmar = achievemens.getKarma();
            // A non-empty karma value shows the achievements section by itself, even when there
            // are no badges.
            if (karmar != null && karmar.length() > 0)
            {
              View inflaterV = inflater.inflate(R.layout.inflater_visit_info, null);
              TextView karmaV = (TextView) inflaterV.findViewById(R.id.tv_content);
              karmaV.setText("Karma:" + karmar);
              achievementsV.addView(inflaterV);
              achievementTitleV.setVisibility(View.VISIBLE);
              achievementsV.setVisibility(View.VISIBLE);
            }
            
            Badges badges = achievemens.getBadges();
            if (badges != null)
            {
              Vector<Badge> badgesList = badges.getBadges();
              if (badgesList != null)
              {
                boolean hasAchievement = false;
                
                // The title and list become visible when the vector has entries, even if they are
                // all null.
                int size = badgesList.size();
                if (size > 0)
                {
                  hasAchievement = true;
                }
                
                for (int i = 0; i < size; i++)
                {
                  Badge badge = badgesList.get(i);
                  if (badge != null)
                  {
                    View inflaterV = inflater.inflate(R.layout.inflater_badge_1, null);
                    
                    ImageView badgeImageV = (ImageView) inflaterV.findViewById(R.id.iv_image);
                    String badgeImageUrl = badge.getImage_url();
                    badgeImageV.setImageBitmap(badge.getImage());
                    
                    TextView badgeDescV = (TextView) inflaterV.findViewById(R.id.tv_desc);
                    badgeDescV.setText(badge.getDescription());
                    
                    TextView badgeNameV = (TextView) inflaterV.findViewById(R.id.badge_name);
                    badgeNameV.setText(badge.getName());
                    
                    String badgeId = badge.getId();
                    String mayorId = mayorConcise.getId();
                    // The badge detail gets the mayor's id as its user id, not the id of the
                    // current user.
                    View.OnClickListener lsn = getBadgeListener(badgeId, mayorId);
                    badgeImageV.setOnClickListener(lsn);
                    badgeDescV.setOnClickListener(lsn);
                    
                    // Same separator rule as the visit messages: the index decides, not the number
                    // of rows already added.
                    if (i > 0)
                    {
                      achievementsV.addView(getLineView());
                    }
                    achievementsV.addView(inflaterV);
                  }
                }
                
                if (hasAchievement)
                {
                  achievementTitleV.setVisibility(View.VISIBLE);
                  achievementsV.setVisibility(View.VISIBLE);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Worker-thread step: loads the profile picture of each tip author whose status and user are not
   * null, then always posts tipDisplay.
   */
  private void initTips()
  {
    Statuses tipsPre = promptInfo.getTips();
    if (tipsPre != null && tipsPre.getStatuses() != null)
    {
      for (Status t : tipsPre.getStatuses())
      {
        if (t != null && t.getUser_concise() != null)
        {
          UserConcise u = t.getUser_concise();
          u.setProfile_image(getPicture(u.getProfile_image_url(), 0, null));
        }
      }
    }
    handler.post(new tipDisplay());
  }

  /**
   * Builds one row per non-null tip with setupTipView, divided by separator lines, and shows the
   * tips section when the list is non-empty.
   */
  private class tipDisplay implements Runnable
  {
    public void run()
    {
      Statuses tips = promptInfo.getTips();
      if (tips != null)
      {
        Vector<Status> tipsList = tips.getStatuses();
        if (tipsList != null)
        {
          View tipsTitleV = (View) findViewById(R.id.title_tips);
          LinearLayout tipsV = (LinearLayout) findViewById(R.id.tips2);
          
          boolean hasTips = false;
          
          int size = tipsList.size();
          if (size > 0)
          {
            hasTips = true;
          }
          
          for (int i = 0; i < size; i++)
          {
            Status tip = tipsList.get(i);
            if (tip != null)
            {
              if (i > 0)
              {
                tipsV.addView(getLineView());
              }
              tipsV.addView(setupTipView(tip));
            }
          }
          
          if (hasTips)
          {
            tipsTitleV.setVisibility(View.VISIBLE);
            tipsV.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  /**
   * Worker-thread step: loads the image of each non-null special, then always posts sepcDisplay.
   */
  private void initSpecials()
  {
    List<Special> specialsPre = promptInfo.getSpecials();
    if (specialsPre != null)
    {
      for (Special s : specialsPre)
      {
        if (s != null)
        {
          s.setImage(getPicture(s.getImage_url(), 0, null));
        }
      }
    }
    handler.post(new sepcDisplay());
  }

  /**
   * Builds one row per non-null special; the category chooses which detail screen a tap opens, and
   * the row, image and message share that listener.
   */
  private class sepcDisplay implements Runnable
  {
    public void run()
    {
      List<Special> specials = promptInfo.getSpecials();
      if (specials != null)
      {
        View specialsTitleV = (View) findViewById(R.id.title_specials);
        LinearLayout specialsV = (LinearLayout) findViewById(R.id.specials);
        
        boolean hasSpecials = false;
        
        int size = specials.size();
        if (size > 0)
        {
          hasSpecials = true;
        }
        
        for (int i = 0; i < size; i++)
        {
          Special special = specials.get(i);
          if (special != null)
          {
            View inflaterV = inflater.inflate(R.layout.inflater_special, null);
            
            ImageView imageV = (ImageView) inflaterV.findViewById(R.id.iv_img);
            String specialImageUrl = special.getImage_url();
            imageV.setImageBitmap(special.getImage());
            
            TextView msgV = (TextView) inflaterV.findViewById(R.id.tv_msg);
            msgV.setText(special.getMessage());
            
            String category = special.getCategory();
            String id = special.getUrl(); // 跟来的URL实际上就是id
            View.OnClickListener listener = null;
            // The category decides how the id from getUrl is read: as a coupon, tip, place or user
            // id.
            if (category.equals("coupon"))
            {
              listener = getCouponDetailListener(id, null);
            }
            else if (category.equals("tips"))
            {
              listener = getTipDetailListener(id);
            }
            else if (category.equals("poi"))
            {
              // A special carries no place name or address, so empty strings go into the extras.
              listener = getPlaceDetailListener(id, "", "");
            }
            else if (category.equals("user"))
            {
              listener = getFriendDetailListener(id, "");
            }
            // For any other category the listener stays null, so these views get no click handler.
            imageV.setOnClickListener(listener);
            msgV.setOnClickListener(listener);
            inflaterV.setOnClickListener(listener);
            
            if (i > 0)
            {
              specialsV.addView(getLineView());
            }
            specialsV.addView(inflaterV);
          }
        }
        
        if (hasSpecials)
        {
          specialsTitleV.setVisibility(View.VISIBLE);
          specialsV.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Opens coupon detail only for a non-empty id; from is passed through unchanged and is null for
   * specials.
   */
  private View.OnClickListener getCouponDetailListener(final String couponId, final String from)
  {
    View.OnClickListener tempLsn = new View.OnClickListener()
    {
        public void onClick(View v)
        {
          if (!TextUtils.isEmpty(couponId))
          {
            Intent intent = IntentUtil.newToCouponDetailActivity(CheckinSuccessActivity.this, couponId, from);
            startActivity(intent);
          }
        }
    };
    return tempLsn;
  }

  /**
   * Fills a listitem_frienddynamic row from one tip: the whole row opens the tip, the author's
   * name and picture open the author, and the place name opens the place.
   */
  private View setupTipView(Status tip)
  {
    View inflaterV = inflater.inflate(R.layout.listitem_frienddynamic, null);
    
    inflaterV.setOnClickListener(getTipDetailListener(tip.getId()));
    
    UserConcise dynamicUser = tip.getUser_concise();
    if (dynamicUser != null)
    {
      String userID = dynamicUser.getId();
      String screenName = dynamicUser.getScreen_name();
      
      TextView userNameTxtView = (TextView) inflaterV.findViewById(R.id.frienddlist_tv_name);
      userNameTxtView.setText(screenName);
      userNameTxtView.setOnClickListener(getFriendDetailListener(userID, screenName));
      
      ImageView picImgView = (ImageView) inflaterV.findViewById(R.id.listfriendd_iv_pic);
      String userImageUrl = dynamicUser.getProfile_image_url();
      // Uses the bitmap that initTips stored on this user on the worker thread.
      picImgView.setImageBitmap(dynamicUser.getProfile_image());
      picImgView.setOnClickListener(getFriendDetailListener(userID, screenName));
    }
    
    String dynamicContent = tip.getText();
    if (dynamicContent != null && dynamicContent.length() > 0)
    {
      TextView msg = (TextView) inflaterV.findViewById(R.id.frienddlist_tv_description);
      msg.setText(dynamicContent);
    }
    
    PoiConcise dynamicAddress = tip.getPoi_concise();
    if (dynamicAddress != null)
    {
      String addrName = dynamicAddress.getName();
      
      TextView addrTxtView = (TextView) inflaterV.findViewById(R.id.frienddlist_tv_address);
      View atView = (View) inflaterV.findViewById(R.id.frienddlist_tv_at);
      
      // With no place name, the address and the "at" view are hidden, but the click listener below
      // is still attached.
      if (addrName != null && addrName.length() > 0)
      {
        addrTxtView.setText(addrName);
        addrTxtView.setVisibility(View.VISIBLE);
        atView.setVisibility(View.VISIBLE);
      }
      else
      {
        addrTxtView.setVisibility(View.GONE);
        atView.setVisibility(View.GONE);
      }
      
      String fpoiID = dynamicAddress.getId();
      String poiName = dynamicAddress.getName();
      String poiAddress = dynamicAddress.getAddress();
      addrTxtView.setOnClickListener(getPlaceDetailListener(fpoiID, poiName, poiAddress));
    }
    
    String timeString = tip.getCreate_at();
    // The creation time is turned into a display string by SomeUtil.getTimeOffset before it is
    // shown.
    String displayTime = SomeUtil.getTimeOffset(timeString);
    TextView msg = (TextView) inflaterV.findViewById(R.id.frienddlist_tv_time);
    msg.setText(displayTime);
    
    TextView commentV = (TextView) inflaterV.findViewById(R.id.status_comment_count);
    // Concatenating with an empty string makes the count a String, so the text overload of setText
    // is used.
    commentV.setText(tip.getCommentsCount() + "");
    
    View statusCommentBgView = (View) inflaterV.findViewById(R.id.status_comment_count_bg);
    // The comment and like count backgrounds are hidden on this screen.
    statusCommentBgView.setVisibility(View.GONE);
    
    View statusLikeBgView = (View) inflaterV.findViewById(R.id.status_like_count_bg);
    statusLikeBgView.setVisibility(View.GONE);
    
    return inflaterV;
  }

  /**
   * Only a null id is rejected here; every optional field of the tip-detail intent is passed as
   * null.
   */
  private View.OnClickListener getTipDetailListener(final String tipId)
  {
    View.OnClickListener tipsListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
          if (tipId != null)
          {
            Intent intentToDetail = IntentUtil.newToTipDetailWithCommentActivityIntent(CheckinSuccessActivity.this, tipId, null, null, null, null, null, null, null, null, null, null);
            
            startActivity(intentToDetail);
          }
        }
    };
    
    return tipsListener;
  }

  /**
   * Opens place detail for any non-null id, passing the name and address as extras and marking the
   * origin as "other".
   */
  private View.OnClickListener getPlaceDetailListener(final String poiId, final String poiName, final String poiAddress)
  {
    View.OnClickListener placeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
          if (poiId != null)
          {
            Intent intentToDetail = new Intent(CheckinSuccessActivity.this, PlaceDetailActivity.class);
            
            intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
            intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
            intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
            intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
            
            startActivity(intentToDetail);
          }
        }
    };
    return placeListener;
  }

  /**
   * A null screen name is sent as an empty string; a null user id makes the tap do nothing.
   */
  private View.OnClickListener getFriendDetailListener(final String userId, final String screenName)
  {
    View.OnClickListener mayorListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
          if (userId != null)
          {
            Intent intentToDetail = new Intent(CheckinSuccessActivity.this, FriendDetailActivity.class);
            
            intentToDetail.putExtra("com.quarivio.client.kaikai.UserId", userId);
            intentToDetail.putExtra("com.quarivio.client.kaikai.name", screenName == null ? "" : screenName);
            
            startActivity(intentToDetail);
          }
        }
    };
    
    return mayorListener;
  }

  /**
   * A null or empty badge id makes the tap do nothing; the user id is passed as given and may be
   * null.
   */
  private View.OnClickListener getBadgeListener(final String badgeId, final String mayorId)
  {
    View.OnClickListener badgeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
          if (badgeId != null && badgeId.length() > 0)
          {
            Intent intentToDetail = new Intent(CheckinSuccessActivity.this, BadgesDetailActivity.class);
            
            intentToDetail.putExtra("com.quarivio.client.kaikai.bedgeId", badgeId);
            intentToDetail.putExtra("com.quarivio.client.kaikai.userId", mayorId);
            
            startActivity(intentToDetail);
          }
        }
    };
    
    return badgeListener;
  }

  /**
   * A new view is made on each call because one view can sit in only one parent; it is a gray
   * TextView that uses the shared one-pixel lineLayout.
   */
  private View getLineView()
  {
    TextView lineV = new TextView(this);
    lineV.setBackgroundColor(Color.GRAY);
    lineV.setLayoutParams(lineLayout);
    return lineV;
  }

  /**
   * The back key is consumed here and sent to onBackPressed so it follows the same route as the
   * cancel button.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      onBackPressed();
      return true;
    }
    else
    {
      return super.onKeyDown(keyCode, event);
    }
  }
  
  /**
   * Does not call the superclass; it returns to place detail when the origin is "placedetail",
   * then always closes this screen with finish.
   */
  @Override
  public void onBackPressed()
  {
  	if (formc != null && formc.equalsIgnoreCase("placedetail"))
    {
	 	changeHashMap();
      	Intent intentToPD= new Intent(this, PlaceDetailActivity.class);
      	intentToPD.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      	startActivity(intentToPD);
    }
    
    finish();
  }
}
