/*
 * Holds a friend entry for an @ picker: an icon Bitmap, a user name and a name index string.
 * Entries sort by name index using a Chinese-locale Collator. An entry with a null index compares
 * as equal to any other entry.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * <p>AtFriendBean实体类</p>
 * <p>实体类的3个属性,其中包括:</p>
 * <p>头像(Bitmap),用户名(String),姓名首字母(String)</p>
 * */
public class AtFriendBean implements Comparable<AtFriendBean>, Serializable{

	/**
	 * The icon is transient, so it is not serialised and is null after deserialisation; only the
	 * name and the name index survive.
	 */
	private static final long serialVersionUID = 1L;
	/** 头像  */
	private transient Bitmap icon;
	/** The user name */
	private String name;
	/** The name of the first letter */
	private String nameIndex;	
	
	public AtFriendBean() {
		super();
	}
	
	public AtFriendBean(Bitmap icon, String name, String nameIndex) {
		super();
		this.icon = icon;
		this.name = name;
		this.nameIndex = nameIndex;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameIndex() {
		return nameIndex;
	}
	public void setNameIndex(String nameIndex) {
		this.nameIndex = nameIndex;
	}

	/**
	 * The result is 0 when either index is null. Otherwise the collator orders the two index
	 * strings; for example, "A" against "B" gives a negative result. A new Collator is fetched on
	 * every call.
	 */
	@Override
	public int compareTo(AtFriendBean another) {
		String nameIndexStr1 = this.getNameIndex();
		String nameIndexStr2 = another.getNameIndex();
		
		int compare = 0;
		if(nameIndexStr1 != null && nameIndexStr2 != null) {
			Comparator<Object> cmp = Collator.getInstance(Locale.CHINESE);
	        compare = cmp.compare(nameIndexStr1, nameIndexStr2);
		}
        return compare;

	}

}
