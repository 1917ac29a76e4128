/*
 * Loads the city-to-category table from the city_category.xml asset, using a SAX parser driven by
 * CityCategoryBiz's handler. It also looks up one city's sub-categories in that table.
 * getCityCategory calls getAllCityCategory, so every lookup re-reads and re-parses the asset.
 * Parse and I/O failures are printed and yield an empty list instead of an exception.
 */
package com.quarivio.client.kaikai.util;

import android.content.Context;

import com.quarivio.client.kaikai.biz.CityCategoryBiz;
import com.quarivio.client.kaikai.vo.CityCategory;
import com.quarivio.client.kaikai.vo.CityCategorySub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * ClassName: CityCategoryArrayUtil <br/>
 */
public class CityCategoryArrayUtil {

	/**
	 * 取出所有城市的 分类..
	 */
	public static ArrayList<CityCategory> getAllCityCategory(Context context){
		ArrayList<CityCategory> cityCategoryArray = new ArrayList<CityCategory>();
		
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("city_category.xml");
			CityCategoryBiz citycatyBiz = new CityCategoryBiz();
			XMLReader xmlReader=SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// One handler object receives both content and error events. The parsed result is read
			// back from citycatyBiz after parse returns.
			xmlReader.setContentHandler(citycatyBiz.getDefaultHandler());
			xmlReader.setErrorHandler(citycatyBiz.getDefaultHandler());
			xmlReader.parse(new InputSource(inputStream));
			cityCategoryArray = citycatyBiz.getCityCategories().getCityCategoryList();
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException ie){
			ie.printStackTrace();
		} finally {
			// The asset stream is closed in finally whether parsing succeeded or threw.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cityCategoryArray;
	}
	
	/**
	 * 根据城市名字 或者 城市code  返回当前城市的分类列表.
	 */
	public static ArrayList<CityCategorySub> getCityCategory(Context context, String cityname, String citycode){
		// Returns the category list of the first city whose name equals cityname or whose code
		// equals citycode. Either argument can match on its own, since equals with a null argument
		// is simply false. With no match, the result is an empty list.
		ArrayList<CityCategorySub> categories = new ArrayList<CityCategorySub>();
		ArrayList<CityCategory> cityCategoryArray = getAllCityCategory(context);
		
		for (int i = 0; i < cityCategoryArray.size(); i++) {
			CityCategory cityCaty = cityCategoryArray.get(i);
			String cityName = cityCaty.getCityName();
			String cityCode = cityCaty.getCityCode();
			if(cityName.equals(cityname) || cityCode.equals(citycode)){
				categories = cityCaty.getCategoryList();
				break;
			}
		}
		return categories;
	}
}
