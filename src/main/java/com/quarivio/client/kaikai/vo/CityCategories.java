/*
 * Parses XML of city elements into CityCategory objects. The city's name and code come straight
 * from the open tag's attributes. The events inside the element are relayed to that CityCategory's
 * own parser. When city closes, the object is appended to cityCategoryList.
 */
package com.quarivio.client.kaikai.vo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityCategories {
	
	private ArrayList<CityCategory> cityCategoryList = new ArrayList<CityCategory>();
	public ArrayList<CityCategory> getCityCategoryList() {
		return cityCategoryList;
	}
	public void setCityCategoryList(ArrayList<CityCategory> cityCategoryList) {
		this.cityCategoryList = cityCategoryList;
	}
	
	// 城市名和代码取自 city 元素的 name、code 属性
	public class CityCategoriesXmlParser implements XmlParserInterface{
		private static final int STATE_ROOT = 0;
		private static final int STATE_CITY = 1;
		
		private CityCategory tempCityCategory;
		/**
		 * STATE_CITY and tempCityCategoryXmlParser are always set together, so the delegating
		 * branches can call the parser without a null check.
		 */
		private int state = STATE_ROOT;
		private CityCategory.CityCategoryXmlParser tempCityCategoryXmlParser;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state){
				case STATE_ROOT:    
						if("city".equals(localName)){
							tempCityCategory = new CityCategory();
							// SAX getValue returns null for a missing attribute, so a city without
							// a name or code gets a null field.
							tempCityCategory.setCityName(attributes.getValue("name"));
							tempCityCategory.setCityCode(attributes.getValue("code"));
                            // Cached once per city, so every later event for this city goes to the
                            // same parser instance.
                            this.tempCityCategoryXmlParser = tempCityCategory.getCityCategoryXmlParser();
							state = STATE_CITY;
						}
	                    break;
				case STATE_CITY:
						tempCityCategoryXmlParser.StartElement(uri, localName, name, attributes);
		                break;
			}			
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state){
				case STATE_CITY:
						// 递归调用
						tempCityCategoryXmlParser.characters(ch, start, length);
						break;
			}
			
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			    case STATE_CITY:
			    		// 递归调用
			    		tempCityCategoryXmlParser.endElement(uri, localName, name);
			    		// 收尾
			    		if("city".equals(localName)){
			    			getCityCategoryList().add(tempCityCategory);
			    			tempCityCategory = null;
			    			tempCityCategoryXmlParser = null;
			    			state = STATE_ROOT;
			    		}
			    		break;
			}			
		}

	}
	public CityCategoriesXmlParser getCityCategoriesXmlParser(){
		// Each call returns an independent parser in STATE_ROOT, so the caller must keep one
		// instance for the whole document; every instance adds to this object's list.
		return new CityCategoriesXmlParser();
	}
}
