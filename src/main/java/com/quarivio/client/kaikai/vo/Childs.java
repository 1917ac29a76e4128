/*
 * Parses a list of city elements into City objects, relaying the events inside each city to that
 * City's own parser. When the city closes, the object is added to allCitys.
 */
package com.quarivio.client.kaikai.vo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Childs {

	private ArrayList<City> allCitys = new ArrayList<City>();
	public class XmlParser implements XmlParserInterface{
		private static final int CHILDS = 1;
		private static final int CITY = 2;
		private int state = CHILDS;
		private StringBuffer buffer = new StringBuffer();
		private City tempCity = null;
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state){
			case CHILDS :	
				// Only city open tags start an item; the open tag itself is not forwarded to the
				// City parser.
				if("city".equals(localName)){
				    tempCity = new City();
					state = CITY;
				};break;
			case CITY :if(tempCity != null) tempCity.getCityParser().StartElement(uri, localName, name, attributes);break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case CITY: 
				if("city".equals(localName)){
					// tempCity is left set here, so the city close tag is still forwarded to the
					// City parser below; the next city open tag replaces it.
					getAllCitys().add(tempCity);
					state = CHILDS;
				}
				if(tempCity != null)tempCity.getCityParser().endElement(uri, localName, name);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text outside a city element is ignored.
			switch(state){
			case CITY : if(tempCity != null)tempCity.getCityParser().characters(ch, start, length);break;
			}
			
		}

	}
	private XmlParser childsParser = new XmlParser();
	public XmlParser getChildsParser() {
		return childsParser;
	}
	public ArrayList<City> getAllCitys(){
		return allCitys;
	}

}
