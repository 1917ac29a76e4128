/*
 * Fetches a user's badge album on a worker thread, downloads each badge's image there, and hands
 * the filled album to the UI handler as message -1. That message swaps in a new adapter and shows
 * either the family list or the empty-state text. Errors arrive as BADGES_ERROR and are toasted.
 * Each row shows a family's label, unlocked count and up to five badge images, and tapping a row
 * opens BadgesActivity for that family. isLoading is set before every load and keeps the refresh
 * menu from starting a second one.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Badge_Album;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Badge;
import com.quarivio.client.kaikai.vo.BadgeFamily;
import com.quarivio.client.kaikai.vo.Badges;

import java.util.Vector;

/**
 * 
 * 勋章相册界面
 *
 */
public class BadgeAlbumActivity extends BaseActivity {

	
	private View back;
	private String userID;
	private String userName;
	private TextView show_SomeMessageView;
	
	private ListView badgeListView;
	private BadgeAdapter badgeAdapter;
	private LayoutInflater badLayoutInflater;	
	private static final int MENU_REFRESH = Menu.FIRST;
	
	private static final int BADGES_ERROR = 2;
	/**
	 * ImageView ids for the five image slots of a row, in display order; the array's length caps
	 * how many badges a row shows.
	 */
	private int[] badgeId = null;
	/**
	 * Album read by the adapter and the click listener; it is assigned only in the handler's -1
	 * case.
	 */
	private Badge_Album badge_Album;
	/**
	 * Guards the refresh menu. It is cleared on the UI thread once the load result has been
	 * delivered.
	 */
	private boolean isLoading = false;;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		userID = bundle.getString("com.quarivio.client.kaikai.userId");
		userName = bundle.getString("com.quarivio.client.kaikai.userName");
		setContentView(R.layout.badge_album);
		badLayoutInflater = LayoutInflater.from(this);
		((TextView) this.findViewById(R.id.title_name)).setText("勋章");
		show_SomeMessageView = (TextView) findViewById(R.id.show_somemessage);	
			
		badgeId = new int[]{R.id.badge_image1,R.id.badge_image2,R.id.badge_image3,R.id.badge_image4,R.id.badge_image5};
		badgeListView = (ListView) findViewById(R.id.list_badges);
		badgeListView.setAdapter(badgeAdapter);

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.topbar_b_2).setVisibility(View.INVISIBLE);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Success: the album arrives as msg.obj. A null album, null families or zero
				// families all show the message view instead of the list.
				case -1:
					// 勋章数据读取成功
					findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					badge_Album = (Badge_Album) msg.obj;
					isLoading = false;
					// A new adapter is made for each result so the list reads the new badge_Album.
					badgeAdapter = new BadgeAdapter();
					badgeListView.setAdapter(badgeAdapter);
					if(badge_Album != null){
						if(badge_Album.getFamilies() != null){
							if(badge_Album.getFamilies().size() > 0){
								badgeAdapter.notifyDataSetChanged();
								show_SomeMessageView.setVisibility(View.GONE);
								badgeListView.setVisibility(View.VISIBLE);
							}else{
								show_SomeMessageView.setVisibility(View.VISIBLE);
								badgeListView.setVisibility(View.GONE);
							}
						}else{
							show_SomeMessageView.setVisibility(View.VISIBLE);
							badgeListView.setVisibility(View.GONE);
						}
					}else{
						show_SomeMessageView.setVisibility(View.VISIBLE);
						badgeListView.setVisibility(View.GONE);
					}
					
					break;
				case BADGES_ERROR:
					findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					isLoading = false;
					Toast.makeText(BadgeAlbumActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		badgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes the families directly, and a family with a null or
				// empty id opens nothing.
				BadgeFamily tempBadgeFamily = badge_Album.getFamilies().get(position);
				if(tempBadgeFamily != null){
					String tempFaId = tempBadgeFamily.getId();
					if(tempFaId != null && !"".equals(tempFaId)){
						Intent intentTomBadges = new Intent(BadgeAlbumActivity.this, BadgesActivity.class);
						intentTomBadges.putExtra("com.quarivio.client.kaikai.userId", userID);
						intentTomBadges.putExtra("com.quarivio.client.kaikai.from", "album");
						intentTomBadges.putExtra("com.quarivio.client.kaikai.badgeFamily", tempBadgeFamily.getId());
						intentTomBadges.putExtra("com.quarivio.client.kaikai.badgeLable", tempBadgeFamily.getLabel());												
						startActivity(intentTomBadges);
					}
				}
							
			}
		});		
		// Set before the thread starts so a refresh tapped at once is ignored.
		isLoading = true;
		new Thread(){
			public void run() {				
				getBadge_album(10);
			}
		}.start();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);	
		return super.onPrepareOptionsMenu(menu);
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case MENU_REFRESH:
	    	// Refresh is ignored while a load runs; the handler clears the flag on both success
	    	// and error.
	    	if(!isLoading){
	    		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
	    		isLoading = true;
	    		new Thread(){
					public void run() {					
						getBadge_album(10);
					}
				}.start();	    		
	    	}
	         break;		
	    }
	     return super.onOptionsItemSelected(item);
	}  
	/**
	 * Runs on a worker thread and downloads every badge image synchronously before posting. -1 is
	 * sent whenever there is no error.
	 */
	public void getBadge_album(int preview) {
		isLoading = true;
		// The user id and preview count go in the query string; both callers pass 10.
		String url = "http://api.checkin.example:" + INFO.HOST_PORT + "/api/badge/album.xml?id=" + userID+"&preview="+preview;
		Badge_Album album = new Badge_Album();
		Network.getNetwork(this).httpGetUpdate(url, album);
		if (album.getError() != null) {
			sendMessage(BADGES_ERROR, album.getError().getErrorMessage());
		} else {
			Vector<BadgeFamily> tempVector = album.getFamilies();
			if (tempVector != null) {				
				Badge tepBadge;
				BadgeFamily tempBadgeFamily;
				Badges tempBadges;
				Vector<Badge> tempBadgeVec;
				// Null families, badge holders or badge vectors are skipped. Images are fetched
				// only for badges with a non-empty URL, blocking this thread once per image, so
				// the UI receives bitmaps ready to draw.
				for (int i = 0; i < tempVector.size(); i++) {
					tempBadgeFamily = tempVector.get(i);
					if (tempBadgeFamily == null) {
						continue;
					}
					tempBadges = tempBadgeFamily.getBadges();
					if (tempBadges == null) {
						continue;
					}
					tempBadgeVec = tempBadges.getBadges();
					if (tempBadgeVec == null) {
						continue;
					}
					for (int p = 0; p < tempBadgeVec.size(); p++) {
						tepBadge = tempBadgeVec.get(p);
					    if(tepBadge.getImage_url()!=null && !"".equals(tepBadge.getImage_url())){
						tepBadge.setImage(getPicture(tepBadge.getImage_url(),2,null));
					   }
					}
				}
			}
			// The album goes to the handler even when it has no families; the handler decides what
			// to show.
			handler.obtainMessage(-1, album).sendToTarget();
		}
	}
	public class BadgeAdapter extends BaseAdapter {							
		@Override
		public int getCount() {
			// Zero rows until an album with families has arrived.
			return badge_Album != null && badge_Album.getFamilies() != null ? badge_Album.getFamilies().size() : 0 ;
		}
		@Override
		public BadgeFamily getItem(int position) {
			return badge_Album.getFamilies().get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView ==null){
				
				convertView = badLayoutInflater.inflate(R.layout.badge_album_item, null);				
			}
			BadgeFamily tempBadgeFamily = getItem(position);
			// Rows are recycled, so every slot is cleared first to drop images left by the family
			// shown before.
			for(int p = 0; p < badgeId.length; p++){
				((ImageView) convertView.findViewById(badgeId[p])).setImageDrawable(null);
			}
			if(tempBadgeFamily !=null){
				((TextView) convertView.findViewById(R.id.badge_title)).setText(tempBadgeFamily.getLabel());
				((TextView) convertView.findViewById(R.id.badge_count)).setText(""+tempBadgeFamily.getUnlocked());	
				if(tempBadgeFamily.getBadges() != null && tempBadgeFamily.getBadges().getBadges() != null){
					int size = tempBadgeFamily.getBadges().getBadges().size();
					if(size>0){
						Badge tepBadge;
						// Shows at most min(5, badge count) images; a family with 3 badges fills
						// slots 1 to 3 and leaves 4 and 5 empty, and a badge without a downloaded
						// bitmap leaves its slot empty.
						for(int p = 0 ;p < Math.min(badgeId.length, size); p++){
							tepBadge = tempBadgeFamily.getBadges().getBadges().get(p);
							if(tepBadge != null && tepBadge.getImage() != null){
								
								ImageView tempImageView =  ((ImageView) convertView.findViewById(badgeId[p]));
								tempImageView.setImageBitmap(tepBadge.getImage());
								tempImageView.setVisibility(View.VISIBLE);								
							}
						}
					}				
				}
			}			
			return convertView;
		}
		
	}
}
