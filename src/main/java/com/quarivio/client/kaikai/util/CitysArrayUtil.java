/*
 * Supplies city lists in two ways. getHotCitys builds a fixed, hand-written list. getAllMainCitys
 * flattens the provinces parsed from the citys.xml asset into one list. A province marked as
 * having no children becomes a City carrying its code, name and first character, while other
 * provinces contribute their child cities in parsed order. Both methods build a new list on each
 * call, and a parse or I/O failure is printed and leaves the list empty.
 */
package com.quarivio.client.kaikai.util;

import android.content.Context;

import com.quarivio.client.kaikai.biz.ParseCity;
import com.quarivio.client.kaikai.vo.City;
import com.quarivio.client.kaikai.vo.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * ClassName: CitysArrayUtil <br/>
 */
public class CitysArrayUtil {
	
	/**
	 * Fifteen cities in the order added, each with a name and a four-digit code. The list is
	 * rebuilt on every call, so changes to a returned list do not affect later calls.
	 */
	public static ArrayList<City> getHotCitys(){
		ArrayList<City> citys = new ArrayList<City>();
		City shanghaiCity = new City();
		shanghaiCity.setName("上海");
		shanghaiCity.setCode("3100");
		citys.add(shanghaiCity);
		
		City beijingCity = new City();
		beijingCity.setName("北京");
		beijingCity.setCode("1100");
		citys.add(beijingCity);
		
		City shenzhengCity = new City();
		shenzhengCity.setName("深圳");
		shenzhengCity.setCode("4403");
		citys.add(shenzhengCity);
		
		City guangzhouCity = new City();
		guangzhouCity.setName("广州");
		guangzhouCity.setCode("4401");
		citys.add(guangzhouCity);
		
		City hangzhouCity = new City();
		hangzhouCity.setName("杭州");
		hangzhouCity.setCode("3301");
		citys.add(hangzhouCity);
		
		City wuhanCity = new City();
		wuhanCity.setName("武汉");
		wuhanCity.setCode("4201");
		citys.add(wuhanCity);
		
		City tianjinCity = new City();
		tianjinCity.setName("天津");
		tianjinCity.setCode("1200");
		citys.add(tianjinCity);
		
		City suzhouCity = new City();
		suzhouCity.setName("苏州");
		suzhouCity.setCode("3205");
		citys.add(suzhouCity);
		
		City najingCity = new City();
		najingCity.setName("南京");
		najingCity.setCode("3201");
		citys.add(najingCity);
		
		City xianCity = new City();
		xianCity.setName("西安");
		xianCity.setCode("6101");
		citys.add(xianCity);
		
		City shenyangCity = new City();
		shenyangCity.setName("沈阳");
		shenyangCity.setCode("2101");
		citys.add(shenyangCity);
		
		City chengduCity = new City();
		chengduCity.setName("成都");
		chengduCity.setCode("5101");
		citys.add(chengduCity);
		
		City chongqingCity = new City();
		chongqingCity.setName("重庆");
		chongqingCity.setCode("5000");
		citys.add(chongqingCity);
		
		City xiamenCity = new City();
		xiamenCity.setName("厦门");
		xiamenCity.setCode("3502");
		citys.add(xiamenCity);
		
		City fuzhouCity = new City();
		fuzhouCity.setName("福州");
		fuzhouCity.setCode("3501");
		citys.add(fuzhouCity);
		
		return citys;
	}
	
	public static ArrayList<City> getAllMainCitys(Context cont){
		ArrayList<City> citys = new ArrayList<City>();
		
		InputStream inputStream = null;
		try {
			inputStream = cont.getAssets().open("citys.xml");
			ParseCity lb = new ParseCity();
			XMLReader xmlReader=SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xmlReader.setContentHandler(lb.getDefaultHandler());
			xmlReader.setErrorHandler(lb.getDefaultHandler());
			xmlReader.parse(new InputSource(inputStream));
			ArrayList<Province> allProvinces = lb.getAllProvinces();
			// A null province list from the parser leaves the result empty.
			if(allProvinces != null){
				for(int i = 0;i < allProvinces.size();i++){
					Province tempPro = allProvinces.get(i);
					// Only the exact string "false" counts as childless. Null or any other value
					// takes the child branch, which adds nothing for a province whose child list
					// is missing or empty.
					if("false".equals(tempPro.getProvincehavechlid())){
						City provinceCity = new City();
						provinceCity.setCode(tempPro.getProvincecode());
						provinceCity.setName(tempPro.getProvincename());
						provinceCity.setFirstCaracter(tempPro.getProvinceFistCaracter());
						citys.add(provinceCity);
					}else{
						if(tempPro.getChilds() != null){
							// Child City objects are added by reference, as returned by the
							// parser.
							ArrayList<City> childCitys = tempPro.getChilds().getAllCitys();
							if((childCitys != null) && (childCitys.size() > 0)){
								for(int j = 0; j < childCitys.size();j++){
									citys.add(childCitys.get(j));
								}
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException ie){
			ie.printStackTrace();
		} finally {
			// The asset stream is closed in finally whether parsing succeeded or threw.
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException ce){
					ce.printStackTrace();
				}
			}
		}
		
		return citys;
	}
}
