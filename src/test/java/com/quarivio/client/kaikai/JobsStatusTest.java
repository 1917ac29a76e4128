/*
 * Robolectric tests of statuses and tips against the stub store: posting from a shared photo
 * through the crop screen, refusing an empty status, paging and refreshing the friends' feed,
 * liking, commenting on, forwarding and reporting a status, opening a forward of a placeless
 * status, managing a tip's comments, a user's statuses and mentions, photo walls, and inserting
 * picked @names once. Before each test, logIn makes two new accounts that are friends of each
 * other, logs the app in as the first through its preferences and the Network credentials, and
 * mounts external storage. Tests drive the screens, then check the store's own records (statuses,
 * notes, reports, images) directly.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static com.quarivio.client.kaikai.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Post a status or tip, a status with its comments, friends' feed, a user's statuses and mentions, photo wall. */
@RunWith(RobolectricTestRunner.class)
public class JobsStatusTest {
	/**
	 * The stub store, the logged-in account and its friend, all set afresh by logIn before each
	 * test.
	 */
	private Store store;
	private Store.Account me, friend;

	@Before
	public void logIn() {
		store = TestServer.store();
		// The email and nicknames are built from store.newId() values, giving each test its own
		// accounts.
		String email = "status" + store.newId() + "@example.cn";
		me = store.create(email, "我" + store.newId(), "pw1234");
		friend = store.create("f" + store.newId() + "@example.cn", "友" + store.newId(), "pw1234");
		// The friendship is added on both sides, so the feed and mentions work from either
		// account.
		me.friends.add(friend);
		friend.friends.add(me);
		// These are the same preference keys JobsPlacesTest.logIn writes, so the app starts logged
		// in as me.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().clear()
				.putBoolean("LOGINED", true).putString("NAME", email).putString("PASSWORD", "pw1234")
				.putString("MEID", me.id).commit();
		Network.setUsername(email);
		Network.setPassword("pw1234");
		// Storage starts mounted. shareAPhotoWithTextAndMention unmounts it for one step, then
		// mounts it again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A photo and text shared from another app, through the crop screen, posted with an @friend at my last place, private. */
	@Test
	public void shareAPhotoWithTextAndMention() throws Exception {
		// A check-in at place 1006 gives the share screen a last place, which shows as 东方明珠广播电视塔
		// below.
		store.checkin(me, store.place("1006"), "到了", null);
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		// A 40×30 JPEG is written to the cache directory and shared through a file Uri.
		Files.write(jpeg.toPath(), jpeg(40, 30));
		Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShoutAcivity.class)
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg)).putExtra(Intent.EXTRA_TEXT, "看这个 @" + friend.nickname + " ");
		ActivityController<ShoutAcivity> shout = Robolectric.buildActivity(ShoutAcivity.class, share).setup();
		// A shared image goes to CropActivity first.
		Intent crop = next(shout.get());
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		Activity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		// Choosing the original crop hands the image back. The share screen sees it only after
		// pause and resume.
		cropper.findViewById(R.id.crop_original).performClick();
		shout.pause().resume();
		await(() -> "东方明珠广播电视塔".equals(((TextView) shout.get().findViewById(R.id.checkin_poi_name)).getText().toString()));
		// a gallery picture that can't be cached (no storage) is refused with a toast
		shout.get().findViewById(R.id.shout_poto_imageview).performClick();
		// shout_b6 in the photo dialog picks from the gallery. Its result is fed back with
		// receiveResult while storage is unmounted.
		ShadowDialog.getLatestDialog().findViewById(R.id.shout_b6).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(shout.get()).receiveResult(next(shout.get()), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		await(() -> "originalBmpData保存到cache失败".equals(ShadowToast.getTextOfLatestToast()));
		// Storage is mounted again before posting, so the post itself can go through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Turning 公开 off makes the post private, as the priv check below confirms.
		shout.get().findViewById(R.id.public_or_not).performClick(); // 公开 off
		shout.get().findViewById(R.id.share_topbar_right_btn).performClick();
		// Waits for a NORMAL status from me. Only one is posted, so get(0) below is that status.
		await(() -> !store.list(s -> s.author == me && Store.NORMAL.equals(s.kind)).isEmpty());
		Store.Status posted = store.list(s -> s.author == me).get(0);
		assertEquals("看这个 @" + friend.nickname + " ", posted.text);
		assertEquals("1006", posted.place.id);
		assertNotNull(store.images.get(posted.photo));
		assertTrue(posted.priv);
		// The @mention gives the friend a note of category "nr" that points at the posted status.
		assertTrue(store.notes(friend).stream().anyMatch(n -> "nr".equals(n.category) && n.status == posted));
	}

	/** An empty status is refused before any request. */
	@Test
	public void emptyStatusIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoutAcivity.class)
				.putExtra("com.quarivio.client.kaikai.type", "shout").putExtra("com.quarivio.client.kaikai.poiName", "");
		ShoutAcivity shout = Robolectric.buildActivity(ShoutAcivity.class, intent).setup().get();
		((EditText) shout.findViewById(R.id.shout_et)).setText("");
		await(() -> shout.findViewById(R.id.checkin_poi_layout).getVisibility() == View.GONE); // no last place: loaded
		shout.findViewById(R.id.share_topbar_right_btn).performClick();
		// The refusal is shown only as a toast, and no status reaches the store.
		await(() -> shout.getString(R.string.cantempty).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.list(s -> s.author == me).isEmpty());
	}

	/** Friends' feed, 20 a page: the next page, then a refresh that shows a new status on top. */
	@Test
	public void friendsFeedPagesAndRefreshes() throws Exception {
		// 21 statuses with a page of 20 leave one for the second page.
		for (int i = 1; i <= 21; i++)
			store.post(friend, Store.NORMAL, "动态" + i, null, null, null);
		FriendHomeActivity home = Robolectric.buildActivity(FriendHomeActivity.class, new Intent()).setup().get();
		ListView list = home.findViewById(R.id.friendListView);
		// statuses() counts only Status items, so header and footer rows are left out of the 20.
		await(() -> statuses(list) == 20);
		// Newest first: 动态21 is the first item after the headers.
		assertEquals("动态21", ((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getText());
		// The position just after the 20 statuses is the footer row, and clicking it loads the
		// next page.
		list.performItemClick(null, 20 + list.getHeaderViewsCount(), 0);
		await(() -> statuses(list) == 21);
		store.post(friend, Store.NORMAL, "刚刚", null, null, null);
		// topbar_b_1 refreshes the feed, and the new status shows at the top.
		home.findViewById(R.id.topbar_b_1).performClick();
		await(() -> "刚刚".equals(((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getText()));
		list.performItemClick(null, 0, 0); // the (empty) event header
		home.findViewById(R.id.topbar_b_2).performClick(); // merged: the latest of each author
		ListView merged = home.findViewById(R.id.friendListViewMerge);
		// The one friend has statuses, so the merged view holds one status. The child check waits
		// for it to be laid out.
		await(() -> statuses(merged) == 1 && merged.getChildCount() > 0);

		// a plain status, written from the feed's menu
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// The menu item titled 发动态 opens the share screen for a plain status.
		home.onOptionsItemSelected(menu.findMenuItem("发动态"));
		ShoutAcivity shout = Robolectric.buildActivity(ShoutAcivity.class, next(home)).setup().get();
		((EditText) shout.findViewById(R.id.shout_et)).setText("随便说说");
		await(() -> shout.findViewById(R.id.checkin_poi_layout).getVisibility() == View.GONE); // no last place: loaded
		shout.findViewById(R.id.share_topbar_right_btn).performClick();
		await(() -> store.list(s -> s.author == me && Store.NORMAL.equals(s.kind) && "随便说说".equals(s.text)).size() == 1);
	}

	/** A friend's status: like it, comment on it and read the comment in all comments, forward it, report it. */
	@Test
	public void likeCommentForwardAndReportAStatus() throws Exception {
		Store.Status st = store.post(friend, Store.NORMAL, "今天天气好", store.place("1102"), null, null);
		Intent open = IntentUtil.newToStatusDetailWithCommentActivityIntent(RuntimeEnvironment.getApplication(), st.id,
				friend.nickname, "", st.text, null, "", null, "false", friend.id, null, "", "");
		StatusDetailWithCommentActivity detail = Robolectric.buildActivity(StatusDetailWithCommentActivity.class, open).setup().get();
		// Waits until the detail is loaded and no request is running before clicking.
		await(() -> detail.statusDetail != null && !detail.isProcessing);
		detail.findViewById(R.id.status_like_count_bg).performClick();
		// The like count text reads "1" once the store has my like.
		await(() -> st.up.contains(me) && "1".equals(((TextView) detail.findViewById(R.id.status_updown_text)).getText().toString()));

		detail.findViewById(R.id.bottommune_fb_1).performClick();
		Activity comment = Robolectric.buildActivity(StatusCommentActivity.class, next(detail)).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("同意");
		// topbar_b_2 sends the comment, and the screen finishes on success.
		comment.findViewById(R.id.topbar_b_2).performClick();
		await(comment::isFinishing);
		assertEquals("同意", st.comments.get(0).text);
		CommentListActivity all = Robolectric.buildActivity(CommentListActivity.class,
				IntentUtil.newToCommentListActivityIntent(detail, st.id, null, null, "", null)).setup().get();
		ListView comments = all.findViewById(R.id.comment_list);
		// The comment list shows the one comment just sent.
		await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

		detail.findViewById(R.id.bottommune_fb_2).performClick();
		Intent forward = next(detail);
		assertEquals(ShoutAcivity.class.getName(), forward.getComponent().getClassName());
		ShoutAcivity shout = Robolectric.buildActivity(ShoutAcivity.class, forward).setup().get();
		((EditText) shout.findViewById(R.id.shout_et)).setText("转一下");
		await(() -> shout.findViewById(R.id.checkin_poi_layout).getVisibility() == View.GONE);
		shout.findViewById(R.id.share_topbar_right_btn).performClick();
		await(() -> !store.list(s -> s.author == me).isEmpty());
		// The forward is stored as my status, with replyTo set to the friend's status.
		assertEquals(st, store.list(s -> s.author == me).get(0).replyTo);

		detail.findViewById(R.id.bottommune_fb_3).performClick();
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 is the first report reason. It gives the toast's 色情 and the "porn" reason in the
		// stored report.
		shadowOf(report).clickOnItem(0);
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ("已收到你对" + friend.nickname + "这条消息的举报（色情），我们会尽快处理").equals(ShadowToast.getTextOfLatestToast()));
		// A report is stored as: kind "status", the status id, the reason, null, then the
		// reporter's id. It is the last one in the list.
		assertArrayEquals(new String[] { "status", st.id, "porn", null, me.id }, store.reports.get(store.reports.size() - 1));
	}

	/** A status forwarding one without a place: the forwarded one shows no place and opens. */
	@Test
	public void forwardOfAStatusWithoutPlaceOpens() throws Exception {
		Store.Status st = store.post(friend, Store.NORMAL, "在家", null, null, null);
		// The forwarding status has a place (1102), but the forwarded one has none.
		Store.Status fw = store.post(me, Store.NORMAL, "转一下", store.place("1102"), null, st);
		StatusDetailWithCommentActivity detail = Robolectric.buildActivity(StatusDetailWithCommentActivity.class,
				IntentUtil.newToStatusDetailWithCommentActivityIntent(RuntimeEnvironment.getApplication(), fw.id, me.nickname, "",
						fw.text, null, "", null, "false", me.id, null, "", "")).setup().get();
		await(() -> detail.statusDetail != null && !detail.isProcessing);
		// The forwarded status's place line is not visible.
		assertTrue(detail.findViewById(R.id.reply_address_name).getVisibility() != View.VISIBLE);
		detail.findViewById(R.id.status_reply).performClick();
		// Clicking the forwarded status opens its own detail by id.
		assertEquals(st.id, next(detail).getStringExtra(StatusDetailWithCommentActivity.EXTRA_STR_STATUS_ID));
	}

	/** Write a tip at a place; its "给力" and who gave it; reply to a comment, delete mine, delete the tip. */
	@Test
	public void writeATipThenManageItsComments() throws Exception {
		Intent write = new Intent(RuntimeEnvironment.getApplication(), ShoutAcivity.class)
				.putExtra("com.quarivio.client.kaikai.poiName", "护国寺小吃").putExtra("com.quarivio.client.kaikai.statusID", "")
				.putExtra("com.quarivio.client.kaikai.poiID", "1102").putExtra("com.quarivio.client.kaikai.tipID", "")
				.putExtra("com.quarivio.client.kaikai.type", "tip");
		ShoutAcivity shout = Robolectric.buildActivity(ShoutAcivity.class, write).setup().get();
		((EditText) shout.findViewById(R.id.shout_et)).setText("推荐 100% 的生煎");
		shout.findViewById(R.id.share_topbar_right_btn).performClick();
		await(shout::isFinishing);
		Store.Status tip = store.list(s -> s.author == me).get(0);
		// Kind, place and text are joined with '|' and compared in one assertion.
		assertEquals(Store.TIP + "|1102|推荐 100% 的生煎", tip.kind + "|" + tip.place.id + "|" + tip.text);
		store.like(friend, tip);
		// Comments are added in order, the friend's then mine. The list below shows them in that
		// order.
		store.comment(friend, tip, "真的吗");
		store.comment(me, tip, "真的");

		TipDetailWithCommentActivity detail = Robolectric.buildActivity(TipDetailWithCommentActivity.class,
				IntentUtil.newToTipDetailWithCommentActivityIntent(RuntimeEnvironment.getApplication(), tip.id, me.nickname, "",
						tip.text, null, "", null, "false", me.id, null, "")).setup().get();
		ListView list = detail.findViewById(R.id.status_detail_and_comments);
		// The list holds its headers and the two comment rows.
		await(() -> !detail.isProcessing && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		detail.findViewById(R.id.status_like_count_bg).performClick();
		await(() -> tip.up.contains(me));
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		// The MENU_COLLECT item adds me to the tip's favBy.
		detail.onOptionsItemSelected(menu.findItem(StatusDetailWithCommentActivity.MENU_COLLECT));
		await(() -> tip.favBy.contains(me));
		detail.findViewById(R.id.status_suppoter_ly).performClick();
		Activity supporters = Robolectric.buildActivity(StatusSupporterListActivity.class, next(detail)).setup().get();
		ListView people = supporters.findViewById(R.id.coupon_listview);
		// At least two supporters are listed: the friend, and me after my like.
		await(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 2);

		int first = list.getHeaderViewsCount();
		// My comment's dialog offers @, reply and delete, so item 2 deletes it. The list then
		// shrinks by one row.
		list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, 0); // mine: @, reply, delete
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await(() -> tip.comments.size() == 1 && list.getAdapter().getCount() == first + 1);
		// The friend's comment's dialog offers @ and reply, so item 1 opens a reply.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0); // the friend's: @, reply
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity reply = Robolectric.buildActivity(StatusCommentActivity.class, next(detail)).setup().get();
		// The reply opens prefilled with "回复@" and the friend's nickname, then " :".
		assertEquals("回复@" + friend.nickname + " :", ((EditText) reply.findViewById(R.id.comment_content)).getText().toString());
		reply.findViewById(R.id.topbar_b_2).performClick();
		await(() -> tip.comments.size() == 2);

		// MENU_REMOVE deletes the tip from the store and finishes the screen.
		shadowOf(detail).clickMenuItem(StatusDetailWithCommentActivity.MENU_REMOVE);
		await(() -> !store.statuses.containsKey(tip.id) && detail.isFinishing());
	}

	/** My statuses, only my tips, and the statuses that mention me (which reads the mention). */
	@Test
	public void myStatusesTipsAndMentions() throws Exception {
		store.post(me, Store.NORMAL, "出门了", null, null, null);
		store.post(me, Store.TIP, "这里的咖啡好", store.place("1103"), null, null);
		store.post(friend, Store.NORMAL, "和 @" + me.nickname + " 吃饭", null, null, null);
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class)
				.putExtra("com.quarivio.client.kaikai.userID", me.id);
		// With only a userID, the list shows both my normal status and my tip.
		ListView all = Robolectric.buildActivity(StatusListActivity.class, mine).setup().get().findViewById(R.id.tempuserlist_listview1);
		await(() -> statuses(all) == 2);
		// The same intent gets a "tips" filter, which leaves only my tip.
		ListView tips = Robolectric.buildActivity(StatusListActivity.class, mine.putExtra("com.quarivio.client.kaikai.statusFilter", "tips"))
				.setup().get().findViewById(R.id.tempuserlist_listview1);
		await(() -> statuses(tips) == 1);
		assertEquals("这里的咖啡好", ((Status) tips.getItemAtPosition(0)).getText());
		// The mentions screen lists the friend's status that @mentions me.
		ListView mentions = Robolectric.buildActivity(StatusMentionActivity.class, new Intent()).setup().get()
				.findViewById(R.id.tempuserlist_listview1);
		await(() -> statuses(mentions) == 1);
		// Opening the mentions marks all my notes as read.
		assertTrue(store.notes(me).stream().allMatch(n -> n.read));
	}

	/** My photo wall, a photo's status, the photo full-size; the explore wall around a place. */
	@Test
	public void photoWallAndFullSizePhoto() throws Exception {
		// The photo is stored under the name the status refers to.
		store.images.put("wall.jpg", jpeg(64, 48));
		Store.Status st = store.post(me, Store.NORMAL, "风景", store.place("1006"), "wall.jpg", null);
		Intent wall = new Intent(RuntimeEnvironment.getApplication(), PictureWallActivity.class)
				.putExtra("com.quarivio.client.kaikai.userId", me.id).putExtra("com.quarivio.client.kaikai.from", "meDetail");
		PictureWallActivity pictures = Robolectric.buildActivity(PictureWallActivity.class, wall).setup().get();
		GridView grid = pictures.findViewById(R.id.pic_wall_gv);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Clicking a photo on the wall opens its status in TipDetailWithCommentActivity.
		grid.performItemClick(null, 0, 0);
		TipDetailWithCommentActivity detail = Robolectric.buildActivity(TipDetailWithCommentActivity.class, next(pictures)).setup().get();
		await(() -> detail.statusDetail != null && detail.statusDetail.getPhoto() != null);
		detail.findViewById(R.id.status_image).performClick();
		Intent big = next(detail);
		String url = big.getStringExtra("com.quarivio.client.kaikai.imageUrl");
		// The full-size intent carries the image URL, which ends in the stored name's path.
		assertTrue(url, url.endsWith("/images/wall.jpg"));
		ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, big).setup().get();
		ImageView image = view.findViewById(R.id.image);
		await(() -> image.getDrawable() != null);

		// The explore wall searches within 3000 around ExploreHomeActivity.lbsLocationData. That
		// static is set to "lat,lon" of place 1006 before the wall is built.
		wall = new Intent(RuntimeEnvironment.getApplication(), PictureWallActivity.class).putExtra("com.quarivio.client.kaikai.from", "explore")
				.putExtra("com.quarivio.client.kaikai.range", "3000");
		ExploreHomeActivity.lbsLocationData = st.place.lat + "," + st.place.lon;
		GridView around = Robolectric.buildActivity(PictureWallActivity.class, wall).setup().get().findViewById(R.id.pic_wall_gv);
		await(() -> around.getAdapter() != null && around.getAdapter().getCount() >= 1);
	}

	/** @names chosen on the friend picker are put in once, not again each time the screen comes back. */
	@Test
	public void chosenNamesAreInsertedOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoutAcivity.class)
				.putExtra("com.quarivio.client.kaikai.type", "shout").putExtra("com.quarivio.client.kaikai.poiName", "");
		ActivityController<ShoutAcivity> shout = Robolectric.buildActivity(ShoutAcivity.class, intent).setup();
		// The picked names are set through the static field after setup, before the screen comes
		// back.
		ShoutAcivity.at = "@" + friend.nickname + " "; // as CheckinAtFriendActivity hands them back
		// Two full restart cycles. The name must still appear only once in the text.
		shout.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
		assertEquals("@" + friend.nickname + " ", ((EditText) shout.get().findViewById(R.id.shout_et)).getText().toString());
		ActivityController<StatusCommentActivity> comment = Robolectric.buildActivity(StatusCommentActivity.class,
				IntentUtil.newToStatusCommentActivityIntent(RuntimeEnvironment.getApplication(), "1")).setup();
		// The comment screen takes its picked name from StatusCommentActivity.selectAtUser and
		// must insert it once as well.
		StatusCommentActivity.selectAtUser = "@" + friend.nickname + " ";
		comment.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
		assertEquals("@" + friend.nickname + " ", ((EditText) comment.get().findViewById(R.id.comment_content)).getText().toString());
	}

	/**
	 * Counts only the items that are Status objects. A missing adapter counts as 0.
	 */
	static int statuses(ListView l) {
		int n = 0;
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (l.getItemAtPosition(i) instanceof Status)
				n++;
		return n;
	}

	static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black. It is encoded with ImageIO's "jpg" writer.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}


}
