/*
 * Builds an XML document of all contacts through the legacy People provider: one user element per
 * person holding id, name, an optional mobile contact taken from the person's primary number, and
 * one email contact per non-empty email found by a second, per-person query. The tag names are
 * protected constants so the subclass emits the same schema from the newer provider. The document
 * is built in memory by an XmlSerializer writing into a StringWriter.
 */
package com.quarivio.client.kaikai.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ContactDaoV1 implements ContactDao {

	private static final String TAG = "***** ContactDaoV1";
	protected static final String USERS_TAG = "users";
	protected static final String USER_TAG = "user";
	protected static final String ID_TAG = "id";
	protected static final String CONTENT_TAG = "content";
	protected static final String NAME_TAG = "name";
	protected static final String CATEGORY_TAG = "category";
	protected static final String CATEGORY_MOBILE = "mobile";
	protected static final String CATEGORY_EMAIL = "email";
	protected static final String CONTACT_TAG = "contact";

	/**
	 * Selection for the email query; the person id is bound as its single argument.
	 */
	private static final String PERSON_SELECT = "person=?";

	private static final String[] PROJECTION_PEOPLE = new String[] { People._ID,
			People.NAME, People.NUMBER, };

	private static final String[] PROJECTION_EMAIL = new String[] { ContactMethods.DATA, };
	/**
	 * Source of the ContentResolver; set once by the constructor and reused by the subclass.
	 */
	protected Context mContext;

	public ContactDaoV1(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when the provider yields no cursor or no rows, or when a SQLException or
	 * IOException is caught; otherwise returns the complete document, with the users element
	 * opened only after the first row is confirmed.
	 */
	public String toXmlString() {
		String str = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null, cursor2 = null;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			cursor = contentResolver.query(People.CONTENT_URI, PROJECTION_PEOPLE,
					null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				serializer.startTag("", USERS_TAG);
				do {
					serializer.startTag("", USER_TAG);

					String pid = cursor.getString(cursor.getColumnIndex(People._ID));
					serializer.startTag("", ID_TAG);
					serializer.text(pid);
					serializer.endTag("", ID_TAG);

					String pname = cursor.getString(cursor.getColumnIndex(People.NAME));
					serializer.startTag("", NAME_TAG);
					// A missing name still produces an empty name element, so every user has the
					// same shape.
					serializer.text(pname != null ? pname : "");
					serializer.endTag("", NAME_TAG);

					// both phone number and email may be null
					String pNumberTypeLabel = cursor.getString(cursor
							.getColumnIndex(People.NUMBER));
					// If phone number = null do not create contact tag.
					if (pNumberTypeLabel != null && pNumberTypeLabel.length() > 0) {
						serializer.startTag("", CONTACT_TAG);

						serializer.startTag("", CATEGORY_TAG);
						serializer.text(CATEGORY_MOBILE);
						serializer.endTag("", CATEGORY_TAG);

						serializer.startTag("", CONTENT_TAG);
						serializer.text(pNumberTypeLabel);
						serializer.endTag("", CONTENT_TAG);

						serializer.endTag("", CONTACT_TAG);
					}

					// One email query runs per person, so N contacts cost N+1 queries; this cursor
					// is closed before the next person is processed.
					cursor2 = contentResolver.query(ContactMethods.CONTENT_EMAIL_URI,
							PROJECTION_EMAIL, PERSON_SELECT, new String[] { pid },
							null);

					if (cursor2 != null && cursor2.moveToFirst()) {
						do {
							String pEmailTypeLabel = cursor2
									.getString(cursor2
											.getColumnIndex(ContactMethods.DATA));
							if (pEmailTypeLabel != null && pEmailTypeLabel.length() != 0) {
								serializer.startTag("", CONTACT_TAG);

								serializer.startTag("", CATEGORY_TAG);
								serializer.text(CATEGORY_EMAIL);
								serializer.endTag("", CATEGORY_TAG);

								serializer.startTag("", CONTENT_TAG);
								serializer.text(pEmailTypeLabel);
								serializer.endTag("", CONTENT_TAG);

								serializer.endTag("", CONTACT_TAG);
							}
						} while (cursor2.moveToNext());
					}
					// Nulling after close keeps the finally block from closing it a second time;
					// the same holds for the outer cursor below.
					if (cursor2 != null) {
						cursor2.close();
						cursor2 = null;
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
			// Reached with a non-null cursor only when an exception interrupted the loop before
			// its normal close.
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}

		return str;
	}

}
