/*
 * Holds a list of Account objects built by an event-driven XML parser that walks an account list
 * element. The inner parser has two states. In the list state it waits for a start tag equal to
 * accountAlias and creates a fresh Account. From then on it forwards start, character and end
 * events to that Account's own parser. When the matching end tag arrives, the Account is appended
 * to the vector and the state returns to the list.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>包含Account vector类</p>
 * <p>三方授权账号信息列表</p>
 * <p>此类封装了account_list</p>
 * */
public class Accounts {
	private Vector<Account> accounts;
	private XmlParser accountsParser;
	private String accountAlias = "account";//account标签别名

	/**
	 * A null alias keeps the default "account"; the vector and parser are created here, so a new
	 * instance starts with an empty, non-null list.
	 */
	public Accounts(String alias) {
		super();
		if (null != alias)
			this.accountAlias = alias;//设置account别名
		this.accounts = new Vector<Account>();
		accountsParser = new XmlParser();
	}

	public Vector<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(Vector<Account> accounts) {
		this.accounts = accounts;
	}
	
	public String getAccountAlias() {
		return accountAlias;
	}

	public void setAccountAlias(String accountAlias) {
		this.accountAlias = accountAlias;
	}

	public XmlParser getAccountsParser() {
		return accountsParser;
	}

	/**
	 * <p>SAX解析类</p>
	 * <p>account_list的解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {
		private Account tempAccount = null;

		/** list */
		private static final int LIST = 1;
		/** item */
		private static final int ITEM = 2;

		/**
		 * LIST means no account is open; ITEM means tempAccount is collecting the events of one
		 * account element.
		 */
		private int state = LIST;

		/**
		 * 开始xml节点
		 * */
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
				case LIST:
					// accountAlias is read on every event, so changing it through the setter
					// during a parse changes which tags open and close an item.
					if (accountAlias.equals(localName)) {
						tempAccount = new Account();
						state = ITEM;
					}
					break;
				case ITEM:
					if (tempAccount != null)
						tempAccount.getAccountParser().StartElement(uri, localName,
								name, attributes);
					break;
			}
		}

		/**
		 * 解析的xml内容
		 * */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			// Text is forwarded whenever an Account is open, whatever the state; text between
			// items is dropped because tempAccount is null there.
			if (tempAccount != null)
				tempAccount.getAccountParser().characters(ch, start, length);

		}

		/**
		 * 结束xml节点
		 * */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// The closing alias tag is not forwarded, because tempAccount is cleared before
				// the null check below; the Account parser sees only its children's end tags.
				if (accountAlias.equals(localName)) {
					getAccounts().add(tempAccount);
					tempAccount = null;
					state = LIST;
				}

				if (tempAccount != null)
					tempAccount.getAccountParser().endElement(uri, localName, name);
			}

		}
	}

}
