/*
 * Parses a city list reply into a list of provinces. The handler moves from state 0 to CITYS when
 * citys opens, and to PROVINCE for each province inside it. In PROVINCE every event goes to that
 * province's own parser. The province's closing tag appends it to allProvinces and returns to
 * CITYS.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Province;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseCity extends Base{
	/**
	 * Filled in document order and only ever appended to, so parsing twice with one instance adds
	 * the second reply's provinces after the first's; the getter returns this same list.
	 */
	private ArrayList<Province> allProvinces = new ArrayList<Province>();
	
	@Override
	public DefaultHandler getDefaultHandler(){
		return new MyDefaultHandler();
	}
	
	public ArrayList<Province> getAllProvinces(){
		return allProvinces;
	}


	protected class MyDefaultHandler extends ProtocolErrorHandler{
		
		private final static int CITYS = 1;
		private final static int PROVINCE = 2;
		
		Province province = null;
		private StringBuffer buffer = null;
		protected MyDefaultHandler(){
			super();
		}


		
		@Override
		public void startElement(String uri, String localName,
				String name, Attributes attributes) throws SAXException {
			super.startElement(uri,localName,name,attributes);
			switch(state){
			case 0:
		        if("citys".equals(localName)){
		         	state=CITYS;
		         }
		        break;
			case CITYS:
				// A province tag is recognised only directly under citys; any other child of citys
				// is ignored.
				if("province".equals(localName)){
					province = new Province();
					state = PROVINCE;
				}
				break;
			case PROVINCE:
				if(province!=null){
					province.getProvinceParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch(state){
			case CITYS:
				if(buffer != null){
					buffer.append(ch,start,length);
			        }
				break;
			case PROVINCE:
				if(province!=null){
					province.getProvinceParser().characters(ch, start, length);
				}
				break;
			}
		}
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch(state){
			case CITYS:
				if("citys".equals(localName)){
					state=0;
				}
				break;
			case PROVINCE:
				if("province".equals(localName)){
					// Appended and cleared before the relay check below, so the province parser
					// does not receive the closing province tag.
					allProvinces.add(province);
					province = null;
					state = CITYS;
				}
				if(province!=null){
					province.getProvinceParser().endElement(uri, localName, name);
				}
				break;
			}
		}

		
	}
}
