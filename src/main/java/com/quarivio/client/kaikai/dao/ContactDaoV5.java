/*
 * Produces the same users/user/contact XML as the parent but reads the ContactsContract provider:
 * it lists contacts, then for each one runs a Data query for phone rows (only when the contact
 * reports having a number) and another for email rows, both filtered by contact id and MIME type.
 * Phone numbers are reduced to their digits before being written. Three cursors are tracked so
 * that the finally block can close whichever one an exception left open.
 */
package com.quarivio.client.kaikai.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ContactDaoV5 extends ContactDaoV1 {

	private static final String TAG = "***** ContactDaoV5";

	private static final String[] PROJECTION_CONTACTS = new String[] {
		ContactsContract.Contacts._ID,
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.Contacts.HAS_PHONE_NUMBER,
	};
	
	/** 
	 * DATA1		: Phone, Email
	 * DATA3		: label of Phone, Email
	 *
	 * */
	private static final String[] PROJECTION_PHONE = new String[] {
		Phone._ID, 
		Phone.DATA1, 
		Phone.DATA3,
	};
	/**
	 * Shadows the parent's private email projection; only DATA1 is read from it.
	 */
	private static final String[] PROJECTION_EMAIL = new String[] {
		Email._ID, 
		Email.DATA1, 
		Email.DATA3,
	};

	/**
	 * The contact id is bound as the only selection argument while the MIME type is fixed in the
	 * literal, restricting Data rows to phone entries; EMAIL_SELECT below does the same for
	 * emails.
	 */
	private static final String PHONE_SELECT = Data.CONTACT_ID +"=? AND "
	+Data.MIMETYPE+"='"+Phone.CONTENT_ITEM_TYPE+"'";
	
	private static final String EMAIL_SELECT = Data.CONTACT_ID +"=? AND "
	+Data.MIMETYPE+"='"+Email.CONTENT_ITEM_TYPE+"'";


	public ContactDaoV5(Context context) {
		super(context);
	}

	/**
	 * Returns null in the same cases as the parent: no cursor, no contacts, or a caught
	 * SQLException or IOException.
	 */
	@Override
	public String toXmlString() {
		String str = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null, 
			   cursor2 = null, 
			   cursor3 = null;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			cursor = contentResolver.query(Contacts.CONTENT_URI,
					PROJECTION_CONTACTS, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				serializer.startTag("", USERS_TAG);
				do {
					serializer.startTag("", USER_TAG);

					String contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					serializer.startTag("", ID_TAG);
					serializer.text(contactId);
					serializer.endTag("", ID_TAG);

					String name = cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME));
					// Unlike the parent, a null display name omits the name element entirely.
					if (name != null) {
						serializer.startTag("", NAME_TAG);
						serializer.text(name);
						serializer.endTag("", NAME_TAG);
					}

					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER is read as a string and compared with "1"; any other value
					// skips the phone query and leaves cursor2 null.
					if (hasPhone.equals("1")) {
						cursor2 = contentResolver.query(
								Data.CONTENT_URI, 
								PROJECTION_PHONE,
								PHONE_SELECT, 
								new String[] {contactId},
								null);

						if (cursor2 != null && cursor2.moveToFirst()) {
							do {
								String phoneNumber = cursor2
										.getString(cursor2.getColumnIndex(Phone.DATA1));
								// If phone number = null do not create
								// contact tag.
								if (phoneNumber != null && phoneNumber.length() != 0) {
									serializer.startTag("", CONTACT_TAG);
									serializer.startTag("", CATEGORY_TAG);
									serializer.text(CATEGORY_MOBILE);
									serializer.endTag("", CATEGORY_TAG);
									
									// Only digits survive, so "+1 (555) 010-2000" is written as
									// "15550102000".
									String parseNumber = parsePhoneNumber(phoneNumber);
									serializer.startTag("", CONTENT_TAG);
									serializer.text(parseNumber);
									serializer.endTag("", CONTENT_TAG);
									serializer.endTag("", CONTACT_TAG);
								}

							} while (cursor2.moveToNext());
						}
						if (cursor2 != null) {
							cursor2.close();
							cursor2 = null;
						}
					}

					// Emails are queried for every contact regardless of the phone flag.
					cursor3 = contentResolver.query(Data.CONTENT_URI,
							PROJECTION_EMAIL,
							EMAIL_SELECT,
							new String[] {contactId},
							null);

					if (cursor3 != null && cursor3.moveToFirst()) {
						do {
							String pEmailLabel = cursor3
									.getString(cursor3.getColumnIndex(Email.DATA1));
							if (pEmailLabel != null
									&& pEmailLabel.length() != 0) {
								serializer.startTag("", CONTACT_TAG);
								serializer.startTag("", CATEGORY_TAG);
								serializer.text(CATEGORY_EMAIL);
								serializer.endTag("", CATEGORY_TAG);
								serializer.startTag("", CONTENT_TAG);
								serializer.text(pEmailLabel);
								serializer.endTag("", CONTENT_TAG);
								serializer.endTag("", CONTACT_TAG);
							}
						} while (cursor3.moveToNext());
					}
					if (cursor3 != null) {
						cursor3.close();
						cursor3 = null;
					}

					serializer.endTag("", USER_TAG);
				} while (cursor.moveToNext());

				serializer.endTag("", USERS_TAG);
				serializer.endDocument();
				str = writer.toString();
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (SQLException e) {

		} catch (IOException e) {

		}
		finally {
			// Only cursors not already closed and nulled inside the loop reach these closes.
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			if (cursor3 != null) {
				cursor3.close();
			}
		}

		return str;
	}

	/**
	 * Write System log to local log file
	 * @param strToWrite
	 */
	private void writeSysLog(String strToWrite){
		// Writes the given text to a fixed file in external storage, replacing any previous
		// content; null or empty input writes nothing and any exception is discarded.
		String logPath = Environment.getExternalStorageDirectory() + "/contracts_log.txt";
		if (strToWrite == null || strToWrite.length() == 0) {
			return;
		}
		byte[] bytesWrite = strToWrite.getBytes();
		try{
			File CKFile = new File(logPath);
			FileOutputStream CKFileFOS = new FileOutputStream(CKFile);
			CKFileFOS.write(bytesWrite);
			CKFileFOS.flush();
		}catch(Exception ex){
		}
	}

	/**
	 * Parse String and only keep number char.
	 * @param str
	 * @return
	 */
	private String parsePhoneNumber(String str)
	{
		// Keeps only ASCII 0-9, checked one character at a time; null or empty input returns an
		// empty string, and input with no digits also yields an empty string.
		if (str == null || "".equals(str)) {
			return "";
		}
		else {
			StringBuffer temBuffer = new StringBuffer();
			String numberAndStr = "0123456789";
			for (int i = 0; i < str.length(); i++)
			{
				String iOChar = str.substring(i, i+1);
				if (numberAndStr.indexOf(iOChar) != -1) {
					temBuffer.append(iOChar);
				}
			}
			return temBuffer.toString();
		}
	}

	/**
	 * Remove "<" and ">" which might break the xml format.
	 * @param str
	 * @return
	 */
	private String parseStringToFitXML(String str)
	{
		// Drops every '<' and '>' and keeps all other characters in order, so "a<b>c" becomes
		// "abc"; null or empty input returns an empty string.
		if (str == null || "".equals(str)) {
			return "";
		}
		else {
			StringBuffer temBuffer = new StringBuffer();
			String exceptionStr = "<>";
			for (int i = 0; i < str.length(); i++)
			{
				String iOChar = str.substring(i, i+1);
				if (exceptionStr.indexOf(iOChar) == -1) {
					temBuffer.append(iOChar);
				}
			}
			return temBuffer.toString();
		}
	}

}
