/*
 * Shows another user's profile page and the actions the viewer can take on that user. onCreate
 * wires the views and their click handlers, builds a Handler and then starts getDynamicDataAction
 * on a worker thread. That method stores the parsed UserShow in dynamicUserShow and reports back
 * with message codes that the Handler switches on. On LOADING_SUCCESS the header, counts and tips
 * are filled in, and the photo-wall and portrait downloads are started; these report back as
 * further message codes. Block, report, friend request or removal, private message and show/hide
 * run their network posts off the UI thread and report success or the server's error text as a
 * toast. The beenOk, isMyfriend, isblock and mIsHomeShow fields are set by the first successful
 * load, and the report, block and "more" buttons do nothing until then.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.BlockCreate;
import com.quarivio.client.kaikai.biz.BlockDestroy;
import com.quarivio.client.kaikai.biz.FriendRemove;
import com.quarivio.client.kaikai.biz.FriendRequest;
import com.quarivio.client.kaikai.biz.MessageBase;
import com.quarivio.client.kaikai.biz.NotificationNew;
import com.quarivio.client.kaikai.biz.UserReport;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Several members used below are not declared in this class and come from BaseActivityFilter:
 * meID, handler, sendMessage, getPicture, visibleNextPage, removeNotMainActivityStack and
 * setActivityAnimation. Every worker thread here reports its result through sendMessage, using one
 * of the codes defined below.
 */
public class FriendDetailActivity extends BaseActivityFilter {
    /**
     * Tab selectors passed to the inherited visibleNextPage when a next-page error arrives; they
     * are public so other classes can use the same values.
     */
    public static final int TABTYPE_DYNAMIC = 0;
    public static final int TABTYPE_FRIEND = 1;
    public static final int TABTYPE_MESSAGE = 2;

    /**
     * IDs given to menu.add in onCreateOptionsMenu and matched again in onOptionsItemSelected.
     */
    private static final int MENU_REFRESH = 1;
    private static final int MENU_FRIEND_FOLLOWING = 2;
    private static final int MENU_BACK_TOP = 3;

    /**
     * Dialog IDs passed to showDialog and resolved in onCreateDialog; the report button is the
     * caller that shows DIALOG_REPORT.
     */
    private static final int DIALOG_SEND_PRIVATE_MESSAGE = 1;
    private static final int DIALOG_REPORT = 2;

    /**
     * Intent extra key read into fromActivity. When its value is "welcome", the back button opens
     * FriendHomeActivity before finishing instead of simply finishing.
     */
    public static final String EXTRA_STR_FROM_ACTIVITY = "com.quarivio.kaikai.client.form_actiity";

    /**
     * The what codes that worker threads pass to sendMessage and that the Handler in onCreate
     * switches on. The values must stay distinct from each other. Any code not listed here, such
     * as the -1 used by the action methods, falls to the default branch, which toasts msg.obj.
     */
    private static final int MESSAGE_DYNAMIC_FLUSHPHOTO = 20;
    private static final int ERROR_DYNAMIC_NEXTPAGE = 25;
    private static final int MESSAGE_ENDOFPAGE = 19;
    private static final int ERROR_DYNAMIC_REFRESH = 21;
    private static final int ERROR_FRIEND_NEXTPAGE = 32;
    private static final int ERROR_FRIEND_REFRESH = 22;
    private static final int MESSAGE_FLUSHHEAD_ICON = 6;
    private static final int MESSAGE_SUCCESS = 7;
    private static final int MESSAGE_FLUSHPHOTO_WALL = 48;
    private static final int MESSAGE_FRIEND_FLUSHPHOTO = 16;
    private static final int LOADING_SUCCESS = 1;

    /**
     * Endpoint for the show/hide-posts request, posted by both showFriendAction and
     * ConcernFriendTask; it is built once from INFO.HOST_PORT when the class is initialised.
     */
    private static final String URL = "http://api.example:" + INFO.HOST_PORT + "/api/users/homeshow.xml";

    private View lodingProgress;
    private ImageView portraitImageView;
    private View moreDianping;
    private LinearLayout tipsLayoutView;
    /**
     * Recreated on every tips rebuild in addingDianpingView and used only to inflate the tip rows.
     */
    private StatusListAdapter tipsAdapter;

    private TextView friendName;
    private TextView rpTextView;

    private View myFriendsItem;
    private View myStatusItem;
    private View myLikesItem;
    private View myMayorItem;
    private View myBadgeItem;
    private View picWallItem;

    private TextView crownTextView;
    private TextView badgeTextView;

    private View backButton;

    private View goPrivateMessage;
    private View goPOIDetail;
    private View goReport;
    private View goBlockUser;
    private View addfriendView;
    private View goRemoveFriend;

    /**
     * Inflater used for the four photo-wall cells built in the MESSAGE_FLUSHPHOTO_WALL branch.
     */
    private LayoutInflater componentInflater;
    private LinearLayout picWallLayout = null;

    private UserReport userReport;

    /**
     * Replaced wholesale by each getDynamicDataAction call on a worker thread and read by the
     * UI-thread handlers and click listeners; it is null until the first load completes, which is
     * why most listeners check it first.
     */
    private UserShow dynamicUserShow;
    /**
     * The most recently shown "more options" dialog, kept so that each of its buttons can dismiss
     * it before opening its own confirmation.
     */
    private AlertDialog builderMore;
    /**
     * Both flags are copied from the loaded user in displayHead; isblock picks block versus
     * unblock confirmation, and isMyfriend picks remove versus add in the more dialog.
     */
    private boolean isblock = false;
    private boolean isMyfriend = false;
    /**
     * Copied from the user's isHome_show in displayHead; the more dialog uses it to offer hide or
     * show, and ConcernFriendTask flips it after a successful post.
     */
    boolean mIsHomeShow;
    /**
     * Becomes true at the end of displayHead; until then, taps on the portrait are ignored, so
     * FriendMoreActivity only ever receives filled-in fields.
     */
    private boolean allowDynamicRefresh = false;

    /**
     * Profile fields start empty and are overwritten in displayHead from the loaded user. Any of
     * them may become null there, which is why the portrait click substitutes "" for each.
     */
    private String userID = "";
    private String userScreenName = "";
    private String genderStr = "";
    private String lastCheckined = "";
    private String descriptStr = "";
    private String bigIconUrlStr = "";
    private String birthdayStr = "";
    private String lastTimeStr = "";
    private String karmaStr = "";
    /**
     * Value of EXTRA_STR_FROM_ACTIVITY; null when the caller did not set it.
     */
    private String fromActivity;

    private BlockCreate blockCreate;
    private BlockDestroy blockDestroy;

    private FriendRequest friendAdd;
    private FriendRemove friendRemove;

    private TextView mAttentationTextView;
    private ImageView mAttentationIconView;

    /**
     * Set true on the first LOADING_SUCCESS and never cleared in this class; the report, block and
     * more buttons check it so that they act only on loaded data.
     */
    private boolean beenOk = false;

    /**
     * onCreate wires every view before building the Handler, and starts the load thread last so
     * that the handler exists before any message is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail);
        componentInflater = LayoutInflater.from(this);
        // The launching intent must carry extras, because the bundle is dereferenced immediately.
        // The user ID key here differs in case from the keys used in outgoing intents.
        Bundle bundle = getIntent().getExtras();
        userID = bundle.getString("com.quarivio.client.kaikai.UserId");
        TextView textViewTitle = ((TextView) findViewById(R.id.title_name));
        textViewTitle.setText("个人详情");

        // Viewing your own ID redirects to MeActivity. finish() does not end this method, so the
        // rest of the setup and the background load still run on the finishing activity.
        if (userID != null && meID != null) {
            if (userID.equals(meID)) {
                Intent intent = new Intent(FriendDetailActivity.this, MeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                finish();
                removeNotMainActivityStack();
            }
        }

        userScreenName = bundle.getString("com.quarivio.client.kaikai.name");

        // Read separately with getStringExtra; it stays null when absent, and the back button
        // handles that case.
        fromActivity = getIntent().getStringExtra(EXTRA_STR_FROM_ACTIVITY);
        lodingProgress = this.findViewById(R.id.topbar_progress);
        picWallItem = this.findViewById(R.id.me_include_picwall);
        picWallItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the photo wall only when the loaded data has a photo list and the count
                // string is not "0". The item itself stays GONE until the MESSAGE_FLUSHPHOTO_WALL
                // branch finds a non-empty, non-zero count.
                if (dynamicUserShow != null && dynamicUserShow.getPhotos() != null
                        && !"0".equals(dynamicUserShow.getPhotosCount())) {
                    Intent intentToPic = new Intent(FriendDetailActivity.this, PictureWallActivity.class);
                    intentToPic.putExtra("com.quarivio.client.kaikai.userId", userID);
                    intentToPic.putExtra("com.quarivio.client.kaikai.from", "friendDetail");
                    startActivity(intentToPic);
                }
            }

        });
        picWallItem.setVisibility(View.GONE);

        myFriendsItem = this.findViewById(R.id.friends_part);
        myFriendsItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Navigation is gated on the user's total friends_count, but the item's visibility
                // is set later from the common-friends count, so the two can differ. All counts
                // are strings compared textually against "0".
                if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                        && dynamicUserShow.getUser().getFriends_count() != null
                        && !"0".equals(dynamicUserShow.getUser().getFriends_count())) {
                    Intent intentToFriend = new Intent(FriendDetailActivity.this, FriendListActivity.class);
                    intentToFriend.putExtra("com.quarivio.client.kaikai.userID", userID);
                    startActivity(intentToFriend);
                }
            }
        });

        myStatusItem = findViewById(R.id.my_status_part);
        myStatusItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same gate for the posts list: the loaded user and a statuses_count other than
                // "0" are both needed before StatusListActivity opens.
                if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                        && dynamicUserShow.getUser().getStatuses_count() != null
                        && !"0".equals(dynamicUserShow.getUser().getStatuses_count())) {
                    Intent toStatus = new Intent(FriendDetailActivity.this, StatusListActivity.class);
                    toStatus.putExtra("com.quarivio.client.kaikai.userID", userID);
                    startActivity(toStatus);
                }
            }
        });

        myLikesItem = findViewById(R.id.my_likepoi_part);
        myLikesItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Likes open MeCollectionPoiActivity only when poi_favourites_count is non-null
                // and not "0"; the handler hides this item for the same values and for "".
                if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                        && dynamicUserShow.getUser().getPoi_favourites_count() != null
                        && !"0".equals(dynamicUserShow.getUser().getPoi_favourites_count())) {
                    Intent toCollection = new Intent(FriendDetailActivity.this, MeCollectionPoiActivity.class);
                    toCollection.putExtra("com.quarivio.client.kaikai.userID", userID);
                    startActivity(toCollection);
                }
            }
        });

        myBadgeItem = findViewById(R.id.my_badge_part);
        myBadgeItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Badges and mayor only need userID, so these two items work even before the
                // profile has loaded.
                if (userID != null) {
                    Intent intentTomBadges = new Intent(FriendDetailActivity.this, BadgeAlbumActivity.class);
                    intentTomBadges.putExtra("com.quarivio.client.kaikai.userId", userID);
                    intentTomBadges.putExtra("com.quarivio.client.kaikai.userName", userScreenName);
                    startActivity(intentTomBadges);
                }
            }
        });

        myMayorItem = findViewById(R.id.my_mayor_part);
        myMayorItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userID != null) {
                    Intent intentTomMayor = new Intent(FriendDetailActivity.this, MayorActivity.class);
                    intentTomMayor.putExtra("com.quarivio.client.kaikai.userId", userID);
                    startActivity(intentTomMayor);
                }
            }
        });
        tipsLayoutView = (LinearLayout) findViewById(R.id.nearby_tips);

        // The "more" footer is inflated once and reused. addingDianpingView removes all children
        // before appending it again, which detaches it from its previous parent so it can be added
        // back.
        moreDianping = LayoutInflater.from(this).inflate(R.layout.me_more_dianping,
                null);

        TextView dianpingTextView = (TextView) moreDianping.findViewById(R.id.nextpage_tv);
        dianpingTextView.setText("更多点评");
        // The footer's progress indicator is hidden because this footer only navigates and never
        // loads a page in place.
        moreDianping.findViewById(R.id.nextpage_progress).setVisibility(View.INVISIBLE);
        moreDianping.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the full posts list for this user, with the "tips" filter extra.
                Intent toStatus = new Intent(FriendDetailActivity.this, StatusListActivity.class);
                toStatus.putExtra("com.quarivio.client.kaikai.userID", userID);
                toStatus.putExtra("com.quarivio.client.kaikai.statusFilter", "tips");
                startActivity(toStatus);
            }
        });

        backButton = findViewById(R.id.topbar_b_1);
        View hideButton = findViewById(R.id.topbar_b_2);
        // The second top-bar button is hidden so that only the back button shows on this page.
        hideButton.setVisibility(View.INVISIBLE);
        goPrivateMessage = findViewById(R.id.bottommune_fb_1);
        goBlockUser = findViewById(R.id.bottommune_fb_3);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Coming from the welcome flow, back opens FriendHomeActivity with
                // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED so the user lands on a home page; from
                // anywhere else it just finishes.
                if (fromActivity != null && "welcome".equals(fromActivity)) {
                    Intent intentToFriendHome = new Intent(FriendDetailActivity.this,
                            FriendHomeActivity.class);
                    intentToFriendHome.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intentToFriendHome);
                    finish();
                } else {
                    finish();
                }

            }
        });

        goPrivateMessage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the SendMessage screen instead of the DIALOG_SEND_PRIVATE_MESSAGE dialog.
                // A missing avatar URL is sent as "" so the receiver always finds the extra.
                Intent intent = new Intent(FriendDetailActivity.this, SendMessage.class);
                intent.putExtra("userId", userID);
                intent.putExtra("userScreenName", userScreenName);
                if (dynamicUserShow.getUser() != null
                        && dynamicUserShow.getUser().getProfile_image_url() != null) {
                    intent.putExtra("userProfileImageUrl",
                            dynamicUserShow.getUser().getProfile_image_url());
                } else {
                    intent.putExtra("userProfileImageUrl", "");
                }
                startActivity(intent);
            }
        });

        goReport = findViewById(R.id.bottommune_fb_4);
        goReport.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Reporting is only offered after the first successful load sets beenOk.
                if (beenOk) {
                    showDialog(DIALOG_REPORT);
                }
            }
        });

        goBlockUser.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (beenOk) {
                    // Both branches repeat the isblock test inside. Confirming runs
                    // cancelBlockAction or blockFriendAction on a new thread, which keeps the
                    // blocking network post off the UI thread; cancel does nothing.
                    if (isblock) {
                        if (userID != null && !"".equals(userID) && isblock) {
                            new AlertDialog.Builder(FriendDetailActivity.this).setTitle(
                                    getString(R.string.notice)).setMessage(
                                    getString(R.string.unblock_confirm_alert)).setPositiveButton(
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            new Thread() {
                                                public void run() {
                                                    cancelBlockAction(userID);
                                                }
                                            }.start();
                                        }
                                    }).setNeutralButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        if (userID != null && !"".equals(userID) && !isblock) {
                            new AlertDialog.Builder(FriendDetailActivity.this).setTitle(
                                    getString(R.string.notice)).setMessage(
                                    getString(R.string.block_confirm_alert)).setPositiveButton(
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            new Thread() {
                                                public void run() {
                                                    blockFriendAction(userID);
                                                }
                                            }.start();
                                        }
                                    }).setNeutralButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();
                        }
                    }
                }

            }
        });

        goRemoveFriend = findViewById(R.id.bottommune_fb_5);
        // This bottom button opens the "more options" dialog, which holds friend add or remove and
        // post show or hide, rather than removing the friend directly.
        goRemoveFriend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (beenOk) {
                    buildDialogMore();
                }
            }
        });

        // The handler is created on the UI thread, so every branch below runs there and may touch
        // views. Worker threads reach it only through sendMessage codes or handler.post.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // First successful load. The photo thread asks getPicwallPhoto for first 0 and
                    // count 4, which widens to indexes 0 to min(7, size), so up to seven
                    // thumbnails may be fetched even though the wall shows four.
                    case LOADING_SUCCESS: {
                        lodingProgress.setVisibility(View.GONE);
                        beenOk = true;
                        if (dynamicUserShow.getPhotos() != null
                                && dynamicUserShow.getPhotos().getStatuses() != null) {
                            new Thread() {
                                public void run() {
                                    getPicwallPhoto(
                                            dynamicUserShow.getPhotos().getStatuses(), 0,
                                            4);
                                    FriendDetailActivity.this.sendMessage(MESSAGE_FLUSHPHOTO_WALL, null);
                                }
                            }.start();

                        }

                        // displayHead runs before the count updates. It sets isMyfriend, isblock
                        // and mIsHomeShow, which the buttons rely on afterwards.
                        displayHead();
                        // Builds the tips rows from whatever tips data is present now; the avatar
                        // thread started in getDynamicDataAction rebuilds them again once the
                        // pictures arrive.
                        addingDianpingView();
                        // The friends item is shown only for a common-friends count that is
                        // neither "0" nor empty, and then carries the "you have N common friends"
                        // text; a null count leaves its visibility untouched.
                        if (dynamicUserShow != null
                                && dynamicUserShow.getCommon_friends_count() != null) {
                            if (!"0".equals(dynamicUserShow.getCommon_friends_count())
                                    && !"".equals(dynamicUserShow.getCommon_friends_count())) {
                                myFriendsItem.setVisibility(View.VISIBLE);
                                ((TextView) FriendDetailActivity.this.findViewById(R.id.common_friend_item_amount)).setText(
                                        "你们有" + dynamicUserShow.getCommon_friends_count() + "个共同好友");
                            } else {
                                myFriendsItem.setVisibility(View.GONE);
                            }
                        }

                        if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                                && dynamicUserShow.getUser().getFriends_count() != null) {
                            TextView textViewFriendsCount = ((TextView) findViewById(R.id.friend_detail_item_count));
                            textViewFriendsCount.setText(dynamicUserShow.getUser().getFriends_count());
                        }

                        if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                                && dynamicUserShow.getUser().getStatuses_count() != null) {
                            TextView textViewStatus = ((TextView) findViewById(R.id.my_status_count));
                            textViewStatus.setText(dynamicUserShow.getUser().getStatuses_count());
                        }

                        if (dynamicUserShow != null
                                && dynamicUserShow.getUser() != null) {
                            if (dynamicUserShow.getUser().getPoi_favourites_count() != null
                                    && !"0".equals(dynamicUserShow.getUser().getPoi_favourites_count())
                                    && !"".equals(dynamicUserShow.getUser().getPoi_favourites_count())) {
                                myLikesItem.setVisibility(View.VISIBLE);
                                TextView textViewLikes = ((TextView) findViewById(R.id.my_likes_count));
                                textViewLikes.setText(dynamicUserShow.getUser().getPoi_favourites_count());
                            } else {
                                myLikesItem.setVisibility(View.GONE);
                            }
                        }

                        // Null, empty and "0" badge counts all display as "0"; any other string is
                        // shown exactly as received. The crown count below follows the same rule.
                        badgeTextView = (TextView) findViewById(R.id.my_badge_count);
                        String badgesCount = dynamicUserShow.getUser().getBadgesCount();// 设置勋章总数
                        if (badgesCount != null && !"".equals(badgesCount) && !"0".equals(badgesCount)) {
                            badgeTextView.setText(badgesCount);
                        } else {
                            badgeTextView.setText("0");
                        }

                        crownTextView = (TextView) findViewById(R.id.my_mayor_count);
                        String crownCount = dynamicUserShow.getUser().getCrowns_count();
                        if (crownCount != null && !"".equals(crownCount) && !"0".equals(crownCount)) {
                            crownTextView.setText(crownCount);
                        } else {
                            crownTextView.setText("0");
                        }

                        // The portrait is fetched only when no bitmap is cached on the user
                        // object. The thread holds the UserConcise captured here, stores the
                        // bitmap on it, and asks the handler to redraw only when the download
                        // returned something.
                        if (dynamicUserShow != null && dynamicUserShow.getUser() != null
                                && dynamicUserShow.getUser().getProfile_image() == null) {
                            final UserConcise portraitUser = dynamicUserShow.getUser();
                            new Thread() {
                                public void run() {

                                    String portraitUrl = portraitUser.getProfile_image_url();
                                    Bitmap myPortrait = getPicture(portraitUrl, 0, null);
                                    if (myPortrait != null) {
                                        portraitUser.setProfile_image(myPortrait);
                                        FriendDetailActivity.this.sendMessage(MESSAGE_FLUSHHEAD_ICON, null);
                                    }
                                }
                            }.start();
                        }

                        break;
                    }
                    // These codes, and the two empty cases further down, are accepted and ignored,
                    // so they never reach the default toast.
                    case MESSAGE_DYNAMIC_FLUSHPHOTO: {
                        break;
                    }
                    // A failed next page restores the next-page control for the given tab through
                    // visibleNextPage, then toasts the error text carried in msg.obj, which must
                    // be a String.
                    case ERROR_DYNAMIC_NEXTPAGE: {
                        visibleNextPage(TABTYPE_DYNAMIC);
                        Toast.makeText(FriendDetailActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case ERROR_FRIEND_NEXTPAGE: {
                        visibleNextPage(TABTYPE_FRIEND);
                        Toast.makeText(FriendDetailActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MESSAGE_ENDOFPAGE: {
                        Toast.makeText(FriendDetailActivity.this,
                                getString(R.string.endofpage), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A load error hides the top-bar spinner, shows the server's message, and
                    // leaves beenOk as it was.
                    case ERROR_DYNAMIC_REFRESH: {
                        lodingProgress.setVisibility(View.GONE);
                        Toast.makeText(FriendDetailActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case ERROR_FRIEND_REFRESH: {
                        break;
                    }
                    case MESSAGE_FLUSHHEAD_ICON: {

                        // Reads the bitmap back through dynamicUserShow, so it shows whatever the
                        // portrait thread stored on that user object.
                        if (dynamicUserShow.getUser() != null && dynamicUserShow.getUser().getProfile_image() != null) {
                            portraitImageView.setImageBitmap(dynamicUserShow.getUser().getProfile_image());
                        }
                        break;
                    }
                    case MESSAGE_SUCCESS: {
                        Toast.makeText(FriendDetailActivity.this, getString(R.string.operaOK),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MESSAGE_FLUSHPHOTO_WALL: {
                        // 初始化界面组件
                        picWallLayout = (LinearLayout) findViewById(R.id.visitor_panel);
                        picWallLayout.removeAllViews();
                        for (int i = 0; i < 4; i++) {
                            View layout = componentInflater.inflate(R.layout.pic_wall_pic, null);
                            if (dynamicUserShow != null && dynamicUserShow.getPhotos() != null
                                    && dynamicUserShow.getPhotos().getStatuses() != null) {
                                if (i < dynamicUserShow.getPhotos().getStatuses().size()) {
                                    Status sts = dynamicUserShow.getPhotos().getStatuses().get(i);
                                    if (sts != null && sts.getPhoto_square() != null) {
                                        ((ImageView) layout.findViewById(R.id.placevisitor_iv)).setImageBitmap(sts.getPhoto_square());
                                    }
                                }
                            }
                            picWallLayout.addView(layout);
                        }

                        TextView count = ((TextView) findViewById(R.id.pic_wall_count));
                        if (dynamicUserShow != null) {
                            String textCount = dynamicUserShow.getPhotosCount();
                            // A null, "0" or empty count leaves the wall hidden; otherwise the
                            // count text is set and the wall becomes visible, which also enables
                            // its click handler.
                            if (dynamicUserShow.getPhotosCount() == null
                                    || "0".equals(textCount)
                                    || "".equals(textCount)) {

                            } else {
                                count.setText(textCount);
                                picWallItem.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case MESSAGE_FRIEND_FLUSHPHOTO: {

                        break;
                    }

                    default: {
                        // Catch-all for the -1 code used by the action methods: a non-empty
                        // msg.obj is toasted, and null or "" shows nothing.
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            Toast.makeText(FriendDetailActivity.this, (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        };

        // Initial load of page 1 on a worker thread; its outcome comes back as LOADING_SUCCESS or
        // ERROR_DYNAMIC_REFRESH.
        new Thread() {
            public void run() {
                getDynamicDataAction(1);
            }
        }.start();
    }

    /**
     * Adds two items, refresh and back-to-top, each with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
        menu.add(0, MENU_BACK_TOP, 0, R.string.backto_first_menu).setIcon(R.drawable.backhome);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH: {
                // Refresh shows the spinner again and reloads page 1; LOADING_SUCCESS or
                // ERROR_DYNAMIC_REFRESH hides it again. A user with no data hides it directly.
                lodingProgress.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        getDynamicDataAction(1);
                    }
                }.start();
                break;
            }

            case MENU_BACK_TOP: {
                // Brings CategoryHomeActivity to the front and then clears the non-main activity
                // stack through the inherited helper.
                Intent intentToTop = new Intent(FriendDetailActivity.this, CategoryHomeActivity.class);
                intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentToTop);
                removeNotMainActivityStack();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Managed-dialog factory: Android calls it once per ID and reuses the returned dialog after
     * that. Unknown IDs return null.
     */
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
            case DIALOG_SEND_PRIVATE_MESSAGE: {
                dialog = buildPrivateMessage(this);
                break;
            }

            case DIALOG_REPORT: {
                dialog = buildDialogReport(this);
                break;
            }

            default: {
                break;
            }
        }

        return dialog;

    }

    /**
     * Every time the page becomes visible it checks the LOGINED flag in the SETTING_Infos
     * preferences; a missing key counts as false, and the activity finishes.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
        boolean logined = settings.getBoolean("LOGINED", false);
        if (!logined) {
            finish();
        }
    }

    /**
     * Sets the label and icon to match mIsHomeShow: "cancel" when posts are currently shown,
     * "concern" otherwise.
     */
    private void adjustAttentationItem() {
        if (mIsHomeShow) {
            mAttentationTextView.setText(R.string.cancel_concern_dynamic);
            mAttentationIconView.setImageResource(R.drawable.cancel_concern);
        } else {
            mAttentationTextView.setText(R.string.concern_dynamic);
            mAttentationIconView.setImageResource(R.drawable.friend_concern);
        }
    }

    /**
     * Send hands the text to a SendPrivateMessage runnable through handler.post, so it runs on the
     * handler's thread. Both buttons clear the field, so a reused dialog opens empty.
     */
    private Dialog buildPrivateMessage(Context context) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View notifiDetail = inflater.inflate(R.layout.send_private_message, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(notifiDetail);

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String sendText = ((EditText) notifiDetail.findViewById(R.id.sendprivatemessage_et)).getText().toString();
                handler.post(new SendPrivateMessage(sendText));
                ((EditText) notifiDetail.findViewById(R.id.sendprivatemessage_et)).setText("");
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                ((EditText) notifiDetail.findViewById(R.id.sendprivatemessage_et)).setText("");
            }
        });

       return  builder.create();

    }

    private Dialog buildDialogReport(Context context) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.place_report, null);

        // The layout's three radio buttons are relabelled here as porn, reaction and cheat. The
        // click handler below maps them back through the same view IDs.
        RadioButton radioButtonPorn = (RadioButton) textEntryView.findViewById(R.id.report_rb_unconformity);
        radioButtonPorn.setText(getString(R.string.statusreport_porn));

        RadioButton radioButtonReaction = (RadioButton) textEntryView.findViewById(R.id.report_rb_closedown);
        radioButtonReaction.setText(getString(R.string.statusreport_reaction));

        RadioButton radioButtonCheat = (RadioButton) textEntryView.findViewById(R.id.report_rb_repetitive);
        radioButtonCheat.setText(getString(R.string.statusreport_cheat));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.user_report);
        builder.setView(textEntryView);

        builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                RadioButton radioButtonUnConformity = (RadioButton) textEntryView.findViewById(R.id.report_rb_unconformity);
                RadioButton radioButtonClosedown = (RadioButton) textEntryView.findViewById(R.id.report_rb_closedown);
                RadioButton radioButtonRepetitive = (RadioButton) textEntryView.findViewById(R.id.report_rb_repetitive);
                RadioButton radioButtonOther = (RadioButton) textEntryView.findViewById(R.id.report_rb_other);

                // Reason mapping: the first radio is "porn", the second "reaction", the third
                // "cheat". With nothing checked, "other" is posted. Checking the other radio posts
                // nothing here and instead opens ReportOtherActivity, which receives this user's
                // ID.
                String reason = "other";
                if (radioButtonUnConformity.isChecked()) {
                    reason = "porn";
                } else if (radioButtonClosedown.isChecked()) {
                    reason = "reaction";
                } else if (radioButtonRepetitive.isChecked()) {
                    reason = "cheat";
                } else if (radioButtonOther.isChecked()) {
                    Intent intent = new Intent(FriendDetailActivity.this, ReportOtherActivity.class);
                    intent.putExtra("com.quarivio.client.kaikai.From", "FriendDetailActivity");
                    intent.putExtra("com.quarivio.client.kaikai.userID", userID);
                    startActivity(intent);
                    setActivityAnimation(R.anim.in_from_down, R.anim.out_to_up);
                    return;
                }

                // The post sends only the user id and the reason; reportUserAction does the
                // network work on its own thread.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", userID));
                nameValuePairs.add(new BasicNameValuePair("reason", reason));
                reportUserAction(nameValuePairs);

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return builder.create();
    }

    /**
     * Builds a fresh dialog view on each call. For a friend, the first button becomes remove; for
     * a non-friend it keeps the layout's label and acts as add friend, and the show/hide button is
     * hidden.
     */
    private void buildDialogMore() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.friend_detail_more, null);
        Button friendAction = (Button) textEntryView.findViewById(R.id.friend_more_b1);
        if (isMyfriend) {
            friendAction.setText("删除好友");
        } else {
            textEntryView.findViewById(R.id.friend_more_b2).setVisibility(
                    View.GONE);
        }
        friendAction.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (builderMore != null) {
                    builderMore.dismiss();
                }
                // Removing a friend needs a non-empty userID and a confirmation. The removal then
                // runs on its own thread, and a successful removal closes this page.
                if (isMyfriend) {
                    if (userID != null && !"".equals(userID)) {
                        new AlertDialog.Builder(FriendDetailActivity.this).setTitle(
                                getString(R.string.notice)).setMessage(
                                getString(R.string.removefriend_confirm_alert)).setPositiveButton(
                                getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        new Thread() {
                                            public void run() {
                                                removeFriendAction(userID);
                                            }
                                        }.start();
                                    }
                                }).setNeutralButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();
                    }

                } else {
                    // 初始化自定义Dialog的输入框
                    if (userID != null && !"".equals(userID) && !isMyfriend) {
                        // 添加好友的关于提示语的填写
                        LayoutInflater factory = LayoutInflater.from(FriendDetailActivity.this);
                        final View requestWords = factory.inflate(R.layout.profile_edit,
                                null);
                        final EditText wordsEditText = (EditText) requestWords.findViewById(R.id.profile_dialog_id);
                        wordsEditText.setHint("请输入附言");
                        new AlertDialog.Builder(FriendDetailActivity.this).setView(requestWords).setTitle("加好友请求").setPositiveButton(
                                "发送",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        new Thread() {
                                            public void run() {
                                                addFriendAction(userID, wordsEditText.getText().toString());
                                            }
                                        }.start();
                                    }
                                }).setNeutralButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();
                    }

                }
            }
        });

        Button statusAction = (Button) textEntryView.findViewById(R.id.friend_more_b2);

        statusAction.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (builderMore != null) {
                    builderMore.dismiss();
                }
                // mIsHomeShow decides the direction: when posts are shown the dialog offers to
                // hide them, posting show=false, and otherwise it offers to show them, posting
                // show=true.
                if (mIsHomeShow) {
                    // 隐藏动态
                    if (userID != null && !"".equals(userID)) {
                        new AlertDialog.Builder(FriendDetailActivity.this).setTitle(
                                getString(R.string.notice)).setMessage("你确定要隐藏动态吗？").setPositiveButton(
                                getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        new Thread() {
                                            public void run() {
                                                showFriendAction(userID, false);
                                            }
                                        }.start();
                                    }
                                }).setNeutralButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();
                    }
                } else {
                    // 显示动态
                    if (userID != null && !"".equals(userID) && !mIsHomeShow) {
                        new AlertDialog.Builder(FriendDetailActivity.this).setTitle(
                                getString(R.string.notice)).setMessage("你确定要显示动态吗？").setPositiveButton(
                                getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        new Thread() {
                                            public void run() {
                                                showFriendAction(userID, true);
                                            }
                                        }.start();
                                    }
                                }).setNeutralButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();
                    }
                }

            }
        });

        Button backAction = (Button) textEntryView.findViewById(R.id.friend_more_b3);
        backAction.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (builderMore != null) {
                    builderMore.dismiss();
                }
            }
        });

        // The later setTitle call replaces the first one, so the dialog shows the "more options"
        // title. The shown dialog is stored so its buttons can dismiss it.
        builderMore = new AlertDialog.Builder(this).setTitle(
                getString(R.string.get_picture)).setIcon(
                R.drawable.friend_detail_more).setTitle("更多选项").setView(textEntryView).show();
    }

    /**
     * Runs on a worker thread. It asks the server for the user, three tips, the common-friends
     * count and four photos for the given page. Network.getNetwork fills a new UserShow, and the
     * field is swapped in before the checks below, so the UI reads the new object. It returns
     * false only when the response carries an error.
     */
    private boolean getDynamicDataAction(int page) {
        boolean successful = true;
        String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/show.xml?id=" + userID + "&user_concise=false&tips=true&tips_count=3&common_friends_count=true&photo=true&photo_count=4&page=" + page;
        UserShow loadedUserShow = new UserShow();
        Network.getNetwork(this).httpGetUpdate(url, loadedUserShow);
        dynamicUserShow = loadedUserShow;

        if (dynamicUserShow.getError() != null) {
            sendMessage(ERROR_DYNAMIC_REFRESH, dynamicUserShow.getError().getErrorMessage());
            successful = false;
        } else {
            // A response with neither an error nor a user only hides the spinner. beenOk stays
            // false, so the action buttons remain inactive.
            if (dynamicUserShow.getUser() != null) {
                sendMessage(LOADING_SUCCESS, null);
            } else {
                FriendDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        lodingProgress.setVisibility(View.GONE);
                    }
                });
            }
            // Whenever there is no error, a second thread downloads the tip avatars and then
            // rebuilds the tip rows on the UI thread. This second rebuild replaces the rows built
            // by LOADING_SUCCESS.
            new Thread() {
                public void run() {
                    addDianpingIcon();
                    FriendDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            addingDianpingView();
                        }
                    });

                }
            }.start();
        }

        return successful;
    }

    /**
     * Posts the report on its own thread. A server error, or any non-empty server message, is
     * toasted through code -1; only an empty reply counts as success.
     */
    private void reportUserAction(final ArrayList<NameValuePair> nameValuePairs) {
        new Thread() {
            public void run() {
                String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/report.xml";
                userReport = new UserReport();
                Network.getNetwork(FriendDetailActivity.this).httpPostUpdate(url, nameValuePairs, userReport);
                if (userReport.getError() != null) {
                    sendMessage(-1, userReport.getError().getErrorMessage());
                } else if (userReport.getMessage() != null && !"".equals(userReport.getMessage())) {
                    sendMessage(-1, userReport.getMessage());
                } else {
                    sendMessage(MESSAGE_SUCCESS, null);
                }
            }

        }.start();
    }

    /**
     * Called on a worker thread. A successful block toasts success and closes this page; a failure
     * toasts the server's error text and keeps the page open.
     */
    private void blockFriendAction(final String id) {
        String createUrl = "http://api.example:" + INFO.HOST_PORT + "/api/blocks/create.xml";
        blockCreate = new BlockCreate();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", id));
        Network.getNetwork(this).httpPostUpdate(createUrl, nameValuePairs, blockCreate);
        if (blockCreate.getError() != null) {
            sendMessage(-1, blockCreate.getError().getErrorMessage());
        } else {
            sendMessage(MESSAGE_SUCCESS, null);
            finish();
        }

    }

    /**
     * Mirrors blockFriendAction for unblocking: on success it toasts and finishes, on error it
     * toasts the server message.
     */
    private void cancelBlockAction(String id) {
        String destroyUrl = "http://api.example:" + INFO.HOST_PORT + "/api/blocks/destroy.xml";
        blockDestroy = new BlockDestroy();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", id));
        Network.getNetwork(this).httpPostUpdate(destroyUrl, nameValuePairs, blockDestroy);
        if (blockDestroy.getError() != null) {
            sendMessage(-1, blockDestroy.getError().getErrorMessage());
        } else {
            sendMessage(MESSAGE_SUCCESS, null);
            finish();
        }
    }

    /**
     * Removes the friendship; on success this page finishes, because the friend-specific state
     * shown here no longer applies.
     */
    private void removeFriendAction(String id) {
        String createUrl = "http://api.example:" + INFO.HOST_PORT + "/api/friends/remove.xml";
        friendRemove = new FriendRemove();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", id));
        Network.getNetwork(FriendDetailActivity.this).httpPostUpdate(createUrl, nameValuePairs, friendRemove);
        if (friendRemove.getError() != null) {
            sendMessage(-1, friendRemove.getError().getErrorMessage());
        } else {
            sendMessage(MESSAGE_SUCCESS, null);
            finish();
        }

    }

    /**
     * Unlike block and remove, a successful request keeps the page open. The "content" pair is
     * added only for a non-empty note, so an empty note sends just the id.
     */
    private void addFriendAction(String id, String messge) {
        String createUrl = "http://api.example:" + INFO.HOST_PORT + "/api/friends/request.xml";
        friendAdd = new FriendRequest();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", id));
        if (messge != null && !"".equals(messge)) {
            nameValuePairs.add(new BasicNameValuePair(
                    "content", messge));
        }
        Network.getNetwork(FriendDetailActivity.this).httpPostUpdate(createUrl, nameValuePairs, friendAdd);
        if (friendAdd.getError() != null) {
            sendMessage(-1, friendAdd.getError().getErrorMessage());
        } else {
            sendMessage(MESSAGE_SUCCESS, null);
        }

    }

    /**
     * 显示/隐藏动态，参数为foreign-user-id（用户id），show布尔值是否显示.
     * */
    private void showFriendAction(String fuid, boolean show) {
        // Both outcomes go through code -1, so the server's error text or reply message is
        // toasted. mIsHomeShow is not changed here; it is refreshed only by the next load through
        // displayHead.
        MessageBase responseMessage = new MessageBase();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fuid", fuid));
        params.add(new BasicNameValuePair("show", Boolean.toString(show)));
        Network.getNetwork(this).httpPostUpdate(URL, params, responseMessage);

        ProtocolError error = responseMessage.getError();
        if (error != null) {
            sendMessage(-1, error.getErrorMessage());
        } else {
            sendMessage(-1, responseMessage.getMessage());
        }
    }

    /**
     * Fetches square thumbnails for a window three items wider than requested on each side,
     * clamped to the list. For example, first 0, count 4 and size 10 give begin 0 and end 7. Only
     * items without a bitmap and with a URL are downloaded, and getPicture blocks, so this must
     * run off the UI thread.
     */
    private void getPicwallPhoto(Vector<? extends StatusConcise> statusneedAdd,
            int first, int count) {
        int begin = first - 3;
        begin = begin < 0 ? 0 : begin;
        int all = statusneedAdd.size();
        int end = first + count + 3;
        end = end > all ? all : end;
        for (int i = begin; i < end; i++) {
            StatusConcise statusConcise = statusneedAdd.get(i);
            if (statusConcise.getPhoto_square() == null) {
                String imageUrl = statusConcise.getPhoto_square_url();
                if (imageUrl != null) {
                    statusConcise.setPhoto_square(getPicture(imageUrl, 0, null));
                }
            }
        }
    }

    // 用户个人信息详情

    /**
     * 初始化用户的个人信息
     */

    private void displayHead() {
        ((TextView) FriendDetailActivity.this.findViewById(R.id.friend_top_textname)).setText(userScreenName);
        // displayHead runs on the UI thread from LOADING_SUCCESS. It first shows the name passed
        // in the intent, then attaches the portrait and place listeners, and finally overwrites
        // fields and labels from the loaded user.
        portraitImageView = (ImageView) findViewById(R.id.friend_top_pic);
        portraitImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The portrait opens FriendMoreActivity only after displayHead has finished once.
                // Every extra is sent with null replaced by "".
                if (allowDynamicRefresh) {
                    Intent intentToDetail = new Intent(FriendDetailActivity.this,
                            FriendMoreActivity.class);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.screenname",
                            userScreenName == null ? "" : userScreenName);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.gender",
                            genderStr == null ? "" : genderStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.lastcheck",
                            lastCheckined == null ? "" : lastCheckined);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.descript",
                            descriptStr == null ? "" : descriptStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.iconurl",
                            bigIconUrlStr == null ? "" : bigIconUrlStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.birthday",
                            birthdayStr == null ? "" : birthdayStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.lasttime",
                            lastTimeStr == null ? "" : lastTimeStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.karma",
                            karmaStr == null ? "" : karmaStr);
                    startActivity(intentToDetail);
                }
            }
        });


        goPOIDetail = findViewById(R.id.friend_top_address);
        goPOIDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the detail page for the user's last place, passing its id and name and an
                // empty third argument; it does nothing when there is no last place.
                if (dynamicUserShow != null && dynamicUserShow.getUser() != null && dynamicUserShow.getUser().getLast_place() != null) {
                    Intent intent = IntentUtil.newToPlaceDetailActivityIntent(FriendDetailActivity.this,
                            dynamicUserShow.getUser().getLast_place().getId(),
                            dynamicUserShow.getUser().getLast_place().getName(),
                            "");
                    startActivity(intent);
                }
            }

        });

        if (dynamicUserShow != null && dynamicUserShow.getUser() != null) {
            friendName = ((TextView) findViewById(R.id.friend_top_textname));
            // The server's screen name replaces the name that came with the intent. userScreenName
            // itself is left unchanged, so the badge and FriendMoreActivity intents still use the
            // intent's value.
            friendName.setText(dynamicUserShow.getUser().getScreen_name());

            // These copies feed FriendMoreActivity. karmaStr and the rp label below both come from
            // getRp, with a null rp shown as "0".
            genderStr = dynamicUserShow.getUser().getGender();

            if (dynamicUserShow.getUser().getLast_place() != null) {
                lastCheckined = dynamicUserShow.getUser().getLast_place().getName();
            }

            descriptStr = dynamicUserShow.getUser().getDescription();

            bigIconUrlStr = dynamicUserShow.getUser().getAvatar_large();

            birthdayStr = dynamicUserShow.getUser().getBirthday();

            lastTimeStr = dynamicUserShow.getUser().getLast_time();

            karmaStr = dynamicUserShow.getUser().getRp();

            rpTextView = (TextView) findViewById(R.id.friend_top_text7);
            String rpString = dynamicUserShow.getUser().getRp();
            if (rpString != null) {
                rpTextView.setText(rpString);
            } else {
                rpTextView.setText("0");
            }
            // The address label shows "@ " followed by the last place's name, and stays unchanged
            // when there is no last place or its name is null.
            if (dynamicUserShow.getUser().getLast_place() != null) {
                String lastCheckinName = dynamicUserShow.getUser().getLast_place().getName();
                if (lastCheckinName != null) {
                    ((TextView) findViewById(R.id.friend_top_address)).setText(
                            "@ " + lastCheckinName);
                }
            }

            UserConcise userConcise = dynamicUserShow.getUser();
            // For a non-friend the add-friend button is wired and made visible. It opens the same
            // note dialog as the add branch of the more dialog.
            isMyfriend = userConcise.isFriend();
            if (!isMyfriend) {
                addfriendView = findViewById(R.id.friendtop_addfriend);
                addfriendView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // 初始化自定义Dialog的输入框
                        // 添加好友的关于提示语的填写

                        LayoutInflater factory = LayoutInflater.from(FriendDetailActivity.this);
                        final View requestWords = factory.inflate(R.layout.profile_edit,
                                null);
                        final EditText wordsEditText = (EditText) requestWords.findViewById(R.id.profile_dialog_id);
                        wordsEditText.setHint("请输入附言");
                        new AlertDialog.Builder(FriendDetailActivity.this).setView(requestWords).setTitle("加好友请求").setPositiveButton(
                                "发送",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        new Thread() {
                                            public void run() {
                                                addFriendAction(userID, wordsEditText.getText().toString());
                                            }
                                        }.start();
                                    }
                                }).setNeutralButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();

                    }
                });
                addfriendView.setVisibility(View.VISIBLE);
            }

            // A blocked user gets the unblock label on the block button, which matches the branch
            // the block click takes when isblock is true.
            isblock = userConcise.isBlock();
            if (isblock) {
                ((TextView) findViewById(R.id.bottommune_tv_3)).setText(
                        R.string.tempuseractivity_cancelblock);
            }
            mIsHomeShow = userConcise.isHome_show();
        }
        allowDynamicRefresh = true;
    }

    private void addingDianpingView() {
        // Rebuilds the tip rows on the UI thread and is safe to call repeatedly, because it
        // removes every existing child first. With 5 tips it shows 3 rows plus the "more" footer;
        // with 2 tips it shows 2 rows and no footer.
        if (dynamicUserShow.getNiceTips() != null && dynamicUserShow.getNiceTips().getStatuses() != null) {
            tipsAdapter = new StatusListAdapter(this);

            tipsAdapter.setData(dynamicUserShow.getNiceTips().getStatuses());

            int childCount = tipsLayoutView.getChildCount();
            if (childCount > 0) {
                tipsLayoutView.removeViews(0, childCount);
            }
            int count = 3;
            if (dynamicUserShow.getNiceTips().getStatuses().size() < 3) {
                count = dynamicUserShow.getNiceTips().getStatuses().size();
            }

            for (int i = 0; i < count; i++) {
                // Each row is preceded by a divider. Rows come from the shared StatusListAdapter,
                // with its preview image always hidden and its reply block hidden when present.
                tipsLayoutView.addView(getLayoutInflater().inflate(
                        R.layout.divider_no_shadow, null));
                View childView = tipsAdapter.getView(i, null, null);
                // for special requirement, hide some views in the StatusListAdaper
                childView.findViewById(R.id.preview_image).setVisibility(View.GONE);
                View replyView = childView.findViewById(R.id.reply_detail_ll);
                if (replyView != null) {
                    replyView.setVisibility(View.GONE);
                }
                // The listener captures the Status at build time, so a later reload does not
                // change what an existing row opens.
                childView.setOnClickListener(new TipsClickListener((Status) tipsAdapter.getItem(i)));
                tipsLayoutView.addView(childView);
            }
            // count equals 3 only when at least three tips exist, which matches the tips_count=3
            // in the load query, so the footer appears only when more tips may exist.
            if (count == 3) {
                tipsLayoutView.addView(getLayoutInflater().inflate(R.layout.divider_no_shadow, null));
                tipsLayoutView.addView(moreDianping);
            }
        }
    }

    /**
     * Runs on a worker thread before the tips are rebuilt. It downloads the author avatar for up
     * to the first three tips that have an id and no cached bitmap, and stores each on its
     * UserConcise.
     */
    private void addDianpingIcon() {
        int count = 3;
        if (dynamicUserShow.getNiceTips() != null && dynamicUserShow.getNiceTips().getStatuses() != null) {

            if (dynamicUserShow.getNiceTips().getStatuses().size() < 3) {
                count = dynamicUserShow.getNiceTips().getStatuses().size();
            }
            for (int i = 0; i < count; i++) {
                StatusConcise statusConcise = dynamicUserShow.getNiceTips().getStatuses().get(i);
                if (statusConcise.getId() != null) {
                    UserConcise userConcise = statusConcise.getUser_concise();
                    if (userConcise.getProfile_image() == null) {
                        String imageUrl = userConcise.getProfile_image_url();
                        if (imageUrl != null) {
                            userConcise.setProfile_image(getPicture(imageUrl, 0, null));
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen for one tip row, built from the fields of its Status.
     */
    private class TipsClickListener implements View.OnClickListener {
        private Status status;

        public TipsClickListener(Status status) {
            this.status = status;
        }

        public void onClick(View v) {
            if (status != null) {
                // Missing author or place fields stay as "" and a missing source id stays as "".
                // The reply photo URL is set only for replies that carry the replied-to status.
                int category = status.getCategory();
                String screenName = "";
                String porUrl = "";
                String userIdStr = "";
                if (status.getUser_concise() != null) {
                    screenName = status.getUser_concise().getScreen_name();
                    porUrl = status.getUser_concise().getProfile_image_url();
                    userIdStr = status.getUser_concise().getId();
                }
                String addressName = "";
                if (status.getPoi_concise() != null) {
                    addressName = status.getPoi_concise().getName();
                }
                String statusid = status.getId();
                String content = status.getText();
                String timeCreate = status.getCreate_at();
                // The creation time is turned into a relative-time string before being passed on.
                String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
                String photo = status.getPhoto_url();
                String isReplyStr = (status.isReply() ? "true" : "false");

                String thirdPartId = "";
                if (status.getStatusFrom() != null) {
                    thirdPartId = status.getStatusFrom().getId();
                }

                String replyPhotoUrl = null;

                if (status.isReply() && status.getIn_reply() != null) {
                    replyPhotoUrl = status.getIn_reply().getPhoto_url();
                }

                // category 3 is a comment
                String statusType = "";
                if (status.getCategory() == 3) {
                    statusType = "comment";
                }

                // categories 0, 2 and 3 open the status detail, category 1 the tip detail
                if (category == 0 || category == 2
                        || category == 3) {
                    if (statusid != null) {
                        Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(FriendDetailActivity.this, statusid,
                                screenName, addressName, content, porUrl, displayTimeStr, photo, isReplyStr, userIdStr, replyPhotoUrl,
                                thirdPartId, statusType);

                        startActivity(intent);
                    }

                } else if (category == 1) {
                    if (statusid != null) {
                        Intent intent = IntentUtil.newToTipDetailWithCommentActivityIntent(FriendDetailActivity.this, statusid,
                                screenName, addressName, content, porUrl, displayTimeStr, photo, isReplyStr, userIdStr, replyPhotoUrl,
                                thirdPartId);

                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Posts the show/hide flag for a user as a Runnable. The constructor rejects a null context or
     * fuid with IllegalArgumentException, and the boolean is stored as its "true" or "false" text.
     */
    class ConcernFriendTask implements Runnable {
        private Context mContext;
        private String mFuid;
        private String mShow;

        public ConcernFriendTask(Context context, String fuid, boolean show) {
            if (context == null) {
                throw new IllegalArgumentException("context should not be null");
            }
            if (fuid == null) {
                throw new IllegalArgumentException("fuid should not be null");
            }
            mContext = context;
            mFuid = fuid;
            mShow = Boolean.toString(show);
        }

        public void run() {
            MessageBase responseMessage = new MessageBase();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fuid", mFuid));
            params.add(new BasicNameValuePair("show", mShow));
            Network.getNetwork(mContext).httpPostUpdate(URL, params, responseMessage);

            // On success it toasts the reply, flips mIsHomeShow from this worker thread, and
            // refreshes the attention item through handler.post so that the views change on the UI
            // thread.
            ProtocolError error = responseMessage.getError();
            if (error != null) {
                sendMessage(-1, error.getErrorMessage());
            } else {
                sendMessage(-1, responseMessage.getMessage());
                // flips the local flag instead of reloading isHome_show
                mIsHomeShow = !mIsHomeShow;

                handler.post(new Runnable() {
                    public void run() {
                        adjustAttentationItem();
                    }
                });
            }
        }
    }

    /**
     * Posted to the handler by the private-message dialog. It posts the text addressed to userID
     * and reports the outcome through code -1.
     */
    private class SendPrivateMessage implements Runnable {
        String sendStr = "";

        public SendPrivateMessage(String sendText) {
            sendStr = sendText;
        }

        public void run() {
            String url = "http://api.example:" + INFO.HOST_PORT + "/api/notifications/new.xml";
            NotificationNew notificationNew = new NotificationNew();

            // Null or empty text is rejected locally with the cantempty message and no request. A
            // non-empty text is sent, and the server error text or the sendok string is toasted.
            if (sendStr != null && sendStr.length() > 0) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(
                        "user_id", userID));
                nameValuePairs.add(new BasicNameValuePair(
                        "text", sendStr));
                Network.getNetwork(FriendDetailActivity.this).httpPostUpdate(url,
                        nameValuePairs, notificationNew);
                if (notificationNew.getError() != null) {
                    sendMessage(-1, notificationNew.getError().getErrorMessage());
                } else {
                    sendMessage(-1, getString(R.string.sendok));
                }
            } else {
                sendMessage(-1, getString(R.string.cantempty));
            }

        }
    }

}
