/*
 * Builds the find-friend screen: two fixed rows on top (phone book and name search), then sections
 * of partner services loaded from the server. onCreate lays out the fixed rows and starts a worker
 * thread that runs getPartners; getPartners fills categoriesVector, fetches each item's icon, then
 * posts VisibelDate to the UI thread to draw the partner rows. Tapping a partner row either opens
 * FindFriendResult directly with the stored user name or shows an account dialog, whose confirm
 * button validates input on a worker thread before opening FindFriendResult. The shared needPswNow
 * flag is set by the row click before a dialog opens, and is then read by the dialog and the
 * action methods.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.FindFriendByIm;
import com.quarivio.client.kaikai.biz.FindFriendByPhone;
import com.quarivio.client.kaikai.biz.FindPartners;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Categories;
import com.quarivio.client.kaikai.vo.Category;
import com.quarivio.client.kaikai.vo.Im;
import com.quarivio.client.kaikai.vo.Item;
import com.quarivio.client.kaikai.vo.Items;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * handler, sendMessage and getPicture are not declared in this top-level class, so they come from
 * BaseActivity or its ancestors.
 */
public class FindFriend extends BaseActivity {

	/**
	 * Id passed to showDialog by the phone-book row and matched in onCreateDialog.
	 */
	private static final int DIALOG_FIND_CBOOK = 1;

	/**
	 * Starts as the top list from R.id.find_friends; VisibelDate points it at whichever section
	 * container it is filling, so each later addView lands in the section chosen last.
	 */
	private LinearLayout findFriend_content;
	/**
	 * Holds Category objects written by the worker thread in getPartners before VisibelDate is
	 * posted, then read on the UI thread; it stays null when the request fails or returns no
	 * categories.
	 */
	private Vector categoriesVector;

	private LayoutInflater inflater;

	/**
	 * Decides whether the account dialogs and action methods require and clear a password field; a
	 * row click sets it just before the matching dialog opens.
	 */
	private boolean needPswNow = true;
	
	private String fromUI = "";
	private Im im = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend);

		((TextView) findViewById(R.id.title_name)).setText("\u5bfb\u627e\u597d\u53cb");
		
		Bundle mBundle = this.getIntent().getExtras();
		fromUI = mBundle.getString("com.quarivio.client.kaikai.fromUI");

		// The same inflater builds the fixed rows here and the partner rows that VisibelDate adds
		// later.
		inflater = LayoutInflater.from(FindFriend.this);
		
		// hide the second top-bar button and wire the back button
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		View backView = findViewById(R.id.topbar_b_1);
		backView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
       			finish();
            }
		});
		
		// Handles messages by hiding the top-bar spinner and toasting msg.obj, which is cast to
		// String, so only String payloads can be shown here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				// pop up the toast message 
				Toast.makeText(FindFriend.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			}
		};
		

		findFriend_content = (LinearLayout) findViewById(R.id.find_friends);
		// First fixed row: phone-book icon and label, followed by a grey separator.
		View listItem = inflater.inflate(R.layout.findfriendlisttitle, null);
		((ImageView) listItem.findViewById(R.id.listitem_invitefriend_icon))
				.setImageResource(R.drawable.phonebook);
		((TextView) listItem.findViewById(R.id.listitem_invitefriend_name))
				.setText(R.string.findfriend_from_cbook);
		// Opens the managed dialog; Android calls onCreateDialog only the first time and reuses
		// the dialog afterwards.
		listItem.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
       			showDialog(DIALOG_FIND_CBOOK);
            }
		});
		findFriend_content.addView(listItem);
		findFriend_content
				.addView(inflater.inflate(R.layout.grey_line, null));

		// Second fixed row, reusing the listItem variable; no separator follows because
		// VisibelDate adds one before each partner row it creates.
		listItem = inflater.inflate(R.layout.findfriendlisttitle, null);
		((ImageView) listItem.findViewById(R.id.listitem_invitefriend_icon))
				.setImageResource(R.drawable.ic_search);
		((TextView) listItem.findViewById(R.id.listitem_invitefriend_name))
				.setText(R.string.findfriend_from_kaikai);
		listItem.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	Intent intentToDetail = new Intent(FindFriend.this,
						SearchByName.class);
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
				// activity when SearchByName starts.
				intentToDetail.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToDetail);
            }
		});
		findFriend_content.addView(listItem);
		
		// The partner request and the icon downloads block, so they run here instead of on the UI
		// thread; the results reach the UI through handler.
		Thread t = new Thread() {
			@Override
			public void run() {
				getPartners();
			}
		};
		t.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Called each time this screen is destroyed, after the base class has done its own
		// teardown.
		FindFriendResult.recycleContact();
	}
	
	/**
	 * Runs on the worker thread. The result object is read right after httpGetUpdate, so that call
	 * must finish before returning. On error only a message is sent, and VisibelDate is never
	 * posted, so the partner sections stay hidden.
	 */
	private void getPartners() {
		
		// send the get request
		String url = "http://api.example:" + INFO.HOST_PORT + "/api/findfriends/partners.xml?ver=2";
		FindPartners findFriendPartners = new FindPartners();
		Network.getNetwork(this).httpGetUpdate(url, findFriendPartners);
		
		if (findFriendPartners.getError() != null) {
			sendMessage(-1, findFriendPartners.getError().getErrorMessage());
		} else {
			// seems ok
			Categories categories = findFriendPartners.getCategories();
			if (categories != null) {
				// Stored in the field so VisibelDate, posted below, can read the same vector on
				// the UI thread.
				categoriesVector = categories.getCategories();
				
				// Skips null categories and null Items, but assumes getItems returns a vector;
				// icons are loaded here so VisibelDate only has to assign ready bitmaps.
				for (int i = 0; i < categoriesVector.size(); i++) {
					Category category = (Category) categoriesVector.get(i);
					if (category != null) {
						Items items = category.getItems();
						if (items != null) {
							Vector tempVector = items.getItems();
							for (int j = 0; j < tempVector.size(); j++) {
								Item tempItem = (Item) tempVector.get(j);
								// Each item's downloaded picture replaces its image in place; a
								// null result later leaves that row's default icon.
								tempItem.setImage(getPicture(tempItem.getImage_url(), 1, null));
								
							}
						}
					}
				} // end for (i)
			} // end if

			// visible the data
			handler.post(new VisibelDate());
			
		} // end of 'if GetError() == null'

	}

	/**
	 * Any id other than DIALOG_FIND_CBOOK returns null, which Android treats as no dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FIND_CBOOK:
			dialog = buildDialogFindCbookFriend(this);
			break;
		}
		return dialog;
	}

	/**
	 * Confirmation before uploading the phone book. Confirm opens FindFriendResult with empty
	 * partner, loid and password extras.
	 */
	private Dialog buildDialogFindCbookFriend(Context context) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.findcbookfriend,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.add);
		builder.setTitle(R.string.findfriend);
		builder.setMessage(getString(R.string.sendCbook));
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intentToDetail = new Intent(FindFriend.this, FindFriendResult.class);
            			intentToDetail.putExtra("com.quarivio.client.kaikai.partner", "");
						intentToDetail.putExtra("com.quarivio.client.kaikai.loid", "");
						intentToDetail.putExtra("com.quarivio.client.kaikai.lopassword", "");
						startActivity(intentToDetail);
					}
				});
		// The empty listener is enough because AlertDialog buttons dismiss the dialog by default.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		return builder.create();
	}

	/**
	 * Serialises the address book as
	 * <users><user><id/><name/><contact><category>mobile</category><content/></contact></user>...</users>,
	 * zero-pads it to a 16-byte multiple, encrypts it with AESEncrypt and posts it to the byphone
	 * endpoint. Every outcome is reported through sendMessage with id -1.
	 */
	private void getContact() {

		StringBuffer contractStringBuffer = new StringBuffer();
		contractStringBuffer.append("<users>");
		// get the contact information

		if (Build.VERSION.RELEASE != null && "1.5".equals(Build.VERSION.RELEASE)) {

			// Android 1.5 path: the legacy People table gives the id, the name and the "number"
			// column on one row per contact, so no second query is needed.
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(Contacts.People.CONTENT_URI, 
					null, null, null, null);
			while (cursor.moveToNext()) {
				contractStringBuffer.append("<user>");
				contractStringBuffer.append("<id>");
				long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
				contractStringBuffer.append(Long.toString(contactId));
				contractStringBuffer.append("</id>");
				contractStringBuffer.append("<name>");
				String name = cursor.getString(cursor.getColumnIndex(Contacts.People.NAME));
				contractStringBuffer.append(name);
				contractStringBuffer.append("</name>");
				contractStringBuffer.append("<contact>");
				contractStringBuffer.append("<category>mobile</category>");
				contractStringBuffer.append("<content>");

				String strPhoneNumber = cursor.getString(cursor.getColumnIndex("number"));
				
				contractStringBuffer.append(strPhoneNumber);
				contractStringBuffer.append("</content>");
				contractStringBuffer.append("</contact>");
				contractStringBuffer.append("</user>");
			}
			contractStringBuffer.append("</users>");
		} else {
			// use the reflect for using the later-version api
			try {
                // On later releases ContactsContract is reached by reflection, so the class still
                // compiles against an SDK that lacks it; each constant read below is a column name
                // or content URI.
                Class<?> contactsClass = Class.forName("android.provider.ContactsContract$Contacts");

                Field CONTENT_URI = contactsClass.getField("CONTENT_URI");
                Uri uri = (Uri) CONTENT_URI.get(null);

                Class<?> phoneClass = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");

                Field CONTENT_URI2 = phoneClass.getField("CONTENT_URI");
                Uri uri2 = (Uri) CONTENT_URI2.get(null);
                
                // The display-name column name is taken from PhoneLookup and used to read the
                // Contacts cursor.
                Field DISPLAY_NAME = Class.forName("android.provider.ContactsContract$PhoneLookup").getField("DISPLAY_NAME");
                String strDisplayName = (String) DISPLAY_NAME.get(null);
                Field _ID = contactsClass.getField("_ID");
                String strContactId = (String) _ID.get(null);

                Field CONTACT_ID = phoneClass.getField("CONTACT_ID");
                String strPhoneContactId = (String) CONTACT_ID.get(null);

                Field NUMBER = phoneClass.getField("NUMBER");
                String strNumber = (String) NUMBER.get(null);

                Field TYPE = phoneClass.getField("TYPE");
                String typeConstant = (String)TYPE.get(null);
                // we do only support the mobile information for finding the friend

                ContentResolver resolver = getContentResolver();
                // One row per contact; for each one a second cursor over the Phone table is opened
                // with the selection CONTACT_ID = <that contact's id>.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                while (cursor.moveToNext()) {
                    
                	// this read the content of people
                	
                	contractStringBuffer.append("<user>");
                	// note the difference of ID
					contractStringBuffer.append("<id>");
                	
                    int _idFieldColumnIndex = cursor
                            .getColumnIndex(strContactId);
                    String strContactIdd = cursor
                            .getString(_idFieldColumnIndex);
                    
                    contractStringBuffer.append(strContactIdd);
					contractStringBuffer.append("</id>");
                    
                    // get the specified person's phone numbers as the cursor
                    Cursor phone = resolver
                            .query(
                                    uri2,
                                    null,
                                    strPhoneContactId
                                            + " = "
                                            + strContactIdd,
                                    null, null);					

					// The name is appended after the phone query is opened; the phone rows are
					// read further below, once the contact element has been started.
					contractStringBuffer.append("<name>");
                    int nameFieldColumnIndex = cursor
                            .getColumnIndex(strDisplayName);
                    String strPersonName = cursor
                            .getString(nameFieldColumnIndex);

                    contractStringBuffer.append(strPersonName);
                    contractStringBuffer.append("</name>");                    
                    
                    contractStringBuffer.append("<contact>");
                    contractStringBuffer.append("<category>mobile</category>");
                    contractStringBuffer.append("<content>");
                    	                    
                    // The loop scans that contact's phone rows until it meets one whose TYPE is
                    // mobile.
                    while (phone.moveToNext()) {
                        int phoneFieldColumnIndex = phone.getColumnIndex(strNumber);
                        String strPhoneNumber = phone.getString(phoneFieldColumnIndex);	                   
                        
                        int phoneFieldColumnIndexType = phone.getColumnIndex(typeConstant);
                        String strPhoneType = phone.getString(phoneFieldColumnIndexType);
                        // take only the first mobile number
                        String mobile = "2";
                        // In ContactsContract, TYPE is stored as text and mobile is type 2. Only
                        // the first mobile number is appended; a contact with no mobile number
                        // gets an empty <content></content>.
                        if (mobile.equals(strPhoneType)) {
                        	contractStringBuffer.append(strPhoneNumber);
                        	break;
                        }

                    }
                    
                    contractStringBuffer.append("</content>");
                    contractStringBuffer.append("</contact>");	                    
                    contractStringBuffer.append("</user>");
                    // Each per-contact phone cursor is closed before moving to the next contact.
                    phone.close();
                }
                cursor.close();
            } catch (Exception e ) {
            }

			// The closing tag is appended even if an exception stopped the loop partway, because
			// the empty catch falls through to here.
			contractStringBuffer.append("</users>");

		}
		
		// "<users></users>" is exactly 15 characters, so a length of 15 or less means no <user>
		// element was written.
		String content = contractStringBuffer.toString();
		// encrypt the contact information and send it to the sever
		if (content.length() <= 15) {
			// empty contact
			sendMessage(-1, getString(R.string.findfriend_empty_cbook));
		} else {
			try {
				// first : encrypt
				byte[] sContent = content.getBytes();
				// The length is in the platform default encoding's bytes. For example, 100 bytes
				// gives 100 % 16 = 4, so 12 zero bytes are added and the buffer is 112 bytes.
				int cipherLength = sContent.length;
				byte[] plainBytes = null;
				// If the length is already a multiple of 16, the bytes are encrypted as they are,
				// with an output array of the same length.
				if ( cipherLength % 16 == 0) {
					plainBytes = new byte[cipherLength];
					new AESEncrypt().Encrypt(sContent, plainBytes, "KEY_PLACEHOLDER_".getBytes());
				} else {
					// zero-pad to the AES block size
					byte[] tempString = new byte[cipherLength + (16 - cipherLength % 16)];
					// The copy fills the front of the larger array, and Java leaves the tail
					// zeroed, which forms the padding.
					System.arraycopy(sContent, 0, tempString, 0, sContent.length);

					byte[] tempCipher = new byte[tempString.length];
					new AESEncrypt().Encrypt(tempString, tempCipher, "KEY_PLACEHOLDER_".getBytes());			
					plainBytes = tempCipher;
				}
				// second : send the encrypted byte[] to the server by the multi part entity
				String url = "http://api.example:" + INFO.HOST_PORT + "/api/findfriends/byphone.xml";
				FindFriendByPhone findFriendByPhone = new FindFriendByPhone();
				// plainBytes holds the AESEncrypt output, and that output is what gets uploaded;
				// the result object is checked right after the call returns.
				Network.getNetwork(this).httpPostMultiPhone(url, plainBytes, findFriendByPhone);
				 
				// check the result
				if (findFriendByPhone.getError() == null) {
					// find the friends
					sendMessage(-1, getString(R.string.sendok));
				} else {
					// failed
					sendMessage(-1, findFriendByPhone.getError().getErrorMessage());
				}
				
			} catch (Exception e) {
				// Any exception from encryption or the upload shows the same send-error text.
				sendMessage(-1, getString(R.string.findfriend_sendererror_cbook));
			}

		}
	}
	
	/**
	 * Account dialog for the email-style partners. Its confirm button hands the entered values to
	 * findFrindByEmailAction on a new thread, always with isBind false.
	 */
	private void findEmailAlert(final String partner){
		LayoutInflater factory = LayoutInflater.from(this);
		final View modifyPassView = factory.inflate(R.layout.findfriend_dialog, null);
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.add)
		.setTitle(R.string.addfriend)
		.setView(modifyPassView)
		.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				// Validation and the activity start run off the UI thread; findFrindByEmailAction
				// sends its view updates back through runOnUiThread.
				new Thread(){
            		public void run(){
            			findFrindByEmailAction(modifyPassView, partner, false);
					}
            	}.start();
			}
		}).setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel clears the id field, and also the password field when needPswNow
						// says it is in use.
						if ( needPswNow) {
							EditText editTextLoid = (EditText) modifyPassView
									.findViewById(R.id.findfriend_dialog_id);
							EditText editTextPsw = (EditText) modifyPassView
									.findViewById(R.id.findfriend_dialog_psw);
							editTextLoid.setText("");
							editTextPsw.setText("");
						} else {
							EditText editTextLoid = (EditText) modifyPassView
									.findViewById(R.id.findfriend_dialog_id);
							editTextLoid.setText("");
						}	
					}
				}).show();
	}	
	
	/**
	 * Account dialog for category-1 partners: it shows the bind checkbox and sets hints on the id
	 * and password fields, then passes the checkbox state as isBind.
	 */
	private void findIMAlert(final String partner) {
		LayoutInflater factory = LayoutInflater.from(this);
		View modifyPassView = factory.inflate(R.layout.findfriend_dialog, null);
		final CheckBox tempCheckBox = (CheckBox) modifyPassView.findViewById(R.id.open_bind);
		tempCheckBox.setVisibility(View.VISIBLE);
		EditText editTextLoid = (EditText) modifyPassView
				.findViewById(R.id.findfriend_dialog_id);
		editTextLoid.setHint("\u8bf7\u8f93\u5165\u8d26\u53f7\uff01");
		
		EditText editTextPsw = (EditText) modifyPassView	
				.findViewById(R.id.findfriend_dialog_psw);
		editTextPsw.setHint("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
		// When no password is needed, a different layout replaces the one prepared above;
		// tempCheckBox still refers to the checkbox in the first layout.
		if (!needPswNow) {
			modifyPassView = factory.inflate(R.layout.findfriend_dialog_un, null);
		}
		final View textEntryView = modifyPassView;
		new AlertDialog.Builder(this).setIcon(R.drawable.add).setTitle(
				R.string.addfriend).setView(modifyPassView).setPositiveButton(
				getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(){
		            		public void run(){
		            			// The checkbox is read when confirm is pressed, not when the
		            			// dialog is built.
		            			boolean is_bind = tempCheckBox.isChecked();
		            			findFrindByEmailAction(textEntryView, partner, is_bind);
							}
		            	}.start();
					}
				}).setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if ( needPswNow) {
							EditText editTextLoid = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_id);
							EditText editTextPsw = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_psw);
							editTextLoid.setText("");
							editTextPsw.setText("");
						} else {
							EditText editTextLoid = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_id);
							editTextLoid.setText("");
						}	
					}
				}).show();
	}
	
	/**
	 * Posts partner, id and (when needPswNow) password to the byim endpoint, then reports how many
	 * users were found. It sends no message when the list is null or empty.
	 */
	private void findFriendByIMAction(final View textEntryView, final String curPartner) {
		EditText editTextLoid = (EditText) textEntryView.findViewById(R.id.findfriend_dialog_id);
		final String partner = curPartner;

		String loid = editTextLoid.getText().toString();
		String lopassword = "";
		// An empty id is rejected before the password check, so only the id error shows when both
		// fields are empty.
		if ( loid != null && loid.length() > 0) {
			if (needPswNow) {
				EditText editTextPsw = (EditText) textEntryView.findViewById(R.id.findfriend_dialog_psw);
				lopassword = editTextPsw.getText().toString();
				if (lopassword == null || lopassword.length() <= 0) {
					// password cannot be empty
					sendMessage(-1, getString(R.string.pswcantempty));
					return;
				}
			}
			
				// here for checking whether the id vs password could find your friend
				FindFriendByIm findFriendByIm = new FindFriendByIm();
				String url = "http://api.example:" + INFO.HOST_PORT + "/api/findfriends/byim.xml";
				// here post the name-value data
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Form fields sent to the server; the password pair is left out entirely when
				// needPswNow is false.
				nameValuePairs.add(new BasicNameValuePair("partner", partner));
				nameValuePairs.add(new BasicNameValuePair("id", loid));
				if (needPswNow)
					nameValuePairs.add(new BasicNameValuePair("password",lopassword));
				Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, findFriendByIm);
			
				// check whether the result
				if (findFriendByIm.getError() != null) {
					// result error
					sendMessage(-1, findFriendByIm.getError().getErrorMessage());
				} else {
					// seems ok		
					if (findFriendByIm.getUsers() != null
							&& findFriendByIm.getUsers().getUserConcisees() != null
							&& findFriendByIm.getUsers().getUserConcisees()
							.size() > 0) {
						// find the friends
						sendMessage(-1, getString(R.string.findfriend_alert1)
											+ findFriendByIm.getUsers()
											.getUserConcisees().size()
											+ getString(R.string.findfriend_alert2));
					}
	
					// recovery the dialog
					editTextLoid.setText("");
					// After a successful request the dialog fields are cleared so the dialog can
					// be reused.
					if (needPswNow) {
						EditText editTextPsw = (EditText) textEntryView
								.findViewById(R.id.findfriend_dialog_psw);
						editTextPsw.setText("");
					}
				} 
		} else {
			// id cannot be empty
			sendMessage(-1, getString(R.string.idcantempty));
		}		
	}
	
	/**
	 * Runs on a worker thread. It validates the id (and the password when needPswNow), then starts
	 * FindFriendResult with the partner, id, password and bind flag. Errors go through sendMessage
	 * instead of touching views.
	 */
	private void findFrindByEmailAction(final View textEntryView, final String curPartner, final boolean isBind) {

		EditText editTextLoid = (EditText) textEntryView
				.findViewById(R.id.findfriend_dialog_id);
		EditText editTextPsw = (EditText) textEntryView
				.findViewById(R.id.findfriend_dialog_psw);
		final String partner = curPartner;

		String loid = editTextLoid.getText().toString();
		String lopassword = "";
		if ( loid != null && loid.length() > 0) {
			if (needPswNow) {
				lopassword = editTextPsw.getText().toString();
				if (lopassword == null || lopassword.length() <= 0) {
					// password cannot be empty
					sendMessage(-1, getString(R.string.pswcantempty));
					return;
				}
			}
			Intent intentToDetail = new Intent(FindFriend.this, FindFriendResult.class);
			intentToDetail.putExtra("com.quarivio.client.kaikai.partner", partner);
			intentToDetail.putExtra("com.quarivio.client.kaikai.loid", loid);
			intentToDetail.putExtra("com.quarivio.client.kaikai.lopassword", lopassword);
			// The bind flag travels as the string "true" or "false", not as a boolean extra.
			intentToDetail.putExtra("com.quarivio.client.kaikai.is_bind", Boolean.toString(isBind));
			// Clearing the fields changes views, so it is posted to the UI thread; startActivity
			// below is called directly from this thread.
			runOnUiThread(new Runnable(){
	            public void run(){
	            	EditText tempEditTextLoid = (EditText) textEntryView
							.findViewById(R.id.findfriend_dialog_id);
	            	EditText tempEditTextPsw = (EditText) textEntryView
							.findViewById(R.id.findfriend_dialog_psw);
	            	tempEditTextLoid.setText("");
	            	tempEditTextPsw.setText("");
			 	}
	    	});
			
			startActivity(intentToDetail);
		} else {
			// id cannot be empty
			sendMessage(-1, getString(R.string.idcantempty));
		}		
	}

	/**
	 * Posted by getPartners and run on the UI thread. It draws every category's items into one of
	 * two sections, then hides the spinner. Category id "1" fills the sns section, and any other
	 * non-null id fills the email section.
	 */
	private class VisibelDate implements Runnable {
		public void run() {
			if (categoriesVector != null) {
				for (int i = 0; i < categoriesVector.size(); i++) {
					Category category = (Category) categoriesVector.get(i);
					if (category != null) {
						Items items = category.getItems();
						if (items != null) {
							// The title shows the category name, and the section container becomes
							// the target of the following addView calls.
							if (category.getId() != null && category.getId().equals("1")) {
								TextView tempTextView = (TextView)findViewById(R.id.find_friendsby_sns_title);
								tempTextView.setText(category.getName());
								tempTextView.setVisibility(View.VISIBLE);
								findFriend_content = (LinearLayout) findViewById(R.id.find_friendsby_sns);
								findFriend_content.setVisibility(View.VISIBLE);
							} else if ( category.getId() != null) {
								// Every non-null id other than "1" shares this section, so two
								// such categories both add their rows here.
								TextView tempTextView = (TextView)findViewById(R.id.find_friendsby_email_title);
								tempTextView.setText(category.getName());
								tempTextView.setVisibility(View.VISIBLE);
								findFriend_content = (LinearLayout) findViewById(R.id.find_friendsby_email);
								findFriend_content.setVisibility(View.VISIBLE);
							}
							// Every item gets a row with its icon and name. Only ids "1", "2" and
							// "3" attach a click handler, so rows in other categories do nothing
							// when tapped.
							Vector tempVector = items.getItems();
							for (int j = 0; j < tempVector.size(); j++) {
								final Item tempItem = (Item) tempVector.get(j);
								View listItem = inflater.inflate(R.layout.findfriendlisttitle,
										null);
								ImageView partnersIcon = (ImageView) listItem
										.findViewById(R.id.listitem_invitefriend_icon);
								TextView partnersName = (TextView) listItem
										.findViewById(R.id.listitem_invitefriend_name);
								// The domain is captured per row and later passed as the partner
								// extra or the dialog's partner.
								final String curPartner = tempItem.getDomain();
								if (category.getId() != null 
										&& category.getId().equals("1")) {
									listItem.setOnClickListener(new View.OnClickListener(){
							            public void onClick(View v) {
							            	// A stored user name skips the dialog and opens
							            	// FindFriendResult with an empty password; otherwise
							            	// the account dialog opens with the password required.
							            	if ( tempItem.getUserName() != null
							            			&& !"".equals(tempItem.getUserName())){
												Intent intentToDetail = new Intent(FindFriend.this, FindFriendResult.class);
							            		intentToDetail.putExtra("com.quarivio.client.kaikai.partner", curPartner);
												intentToDetail.putExtra("com.quarivio.client.kaikai.loid", tempItem.getUserName());
												intentToDetail.putExtra("com.quarivio.client.kaikai.lopassword", "");
												startActivity(intentToDetail);
							            	} else {
							            		// ask for the account and password
							            		needPswNow = true;
							            		findIMAlert(curPartner);
							            	}
							            }
									});
								} else if( category.getId() != null 
										&& (category.getId()
										.equals("2") || category.getId()
										.equals("3"))) {
									listItem.setOnClickListener(new View.OnClickListener(){
							            public void onClick(View v) {
							            	// Same shortcut as above; without a user name, the
							            	// item's isNeedPassword value sets needPswNow before
							            	// the email dialog opens.
							            	if ( tempItem.getUserName() != null
							            			&& !"".equals(tempItem.getUserName())){
							            		Intent intentToDetail = new Intent(FindFriend.this, FindFriendResult.class);
							            		intentToDetail.putExtra("com.quarivio.client.kaikai.partner", curPartner);
												intentToDetail.putExtra("com.quarivio.client.kaikai.loid", tempItem.getUserName());
												intentToDetail.putExtra("com.quarivio.client.kaikai.lopassword", "");
												startActivity(intentToDetail);
							            	} else {
							            		// the partner decides whether a password is needed
							            		needPswNow = tempItem.isNeedPassword();
							            		findEmailAlert(curPartner);
							            	}
			       			
							            }
									});
								}
								// The bitmap is applied only when getPartners loaded one and the
								// layout has the icon view.
								if (tempItem.getImage() != null
										&& partnersIcon != null) {
									partnersIcon.setImageBitmap(tempItem.getImage());
								}
								if (partnersName != null) {
									String frindString = tempItem.getName();
									// The row text is built as the friend_find text, a space, the
									// item name, a space, and the friend_friend text.
									partnersName.setText(getString(R.string.friend_find)
											+ " "
											+ frindString
											+ " "
											+ getString(R.string.friend_friend));
								}
								// A separator is added before each row, so a section starts with a
								// grey line.
								findFriend_content.addView(inflater.inflate(
										R.layout.grey_line, null));
								findFriend_content.addView(listItem);
							}
						}
					}
				} // end for (i = 0)	

			}
			// Reached even when categoriesVector is null, so the spinner always stops once this
			// task runs.
			findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs every time the screen becomes visible, including after onCreate.
	 */
	public void onStart() {
		super.onStart();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"SETTING_Infos", 0);
		boolean isLogin = sharedPreferences.getBoolean("LOGINED",false);
		// A false or missing LOGINED flag in SETTING_Infos closes the screen.
		if (isLogin == false) {
			FindFriend.this.finish();
		}
	}
}
