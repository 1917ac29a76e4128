/*
 * Picks the string arrays that fill the category menu and the business-district menus, based on
 * the user's channel and current city. Each public static method compares its arguments with fixed
 * channel names and with city names or four-digit city ids. It then loads the matching array from
 * the app's resources through the given Context. A city counts as matched when either its name or
 * its id equals the listed value. Both district methods also open the "SETTING_Infos" preferences
 * and read "change_city", but only getWheelDistrictArray lets that value change its result. The
 * class keeps no state, so its methods can be called in any order and from any caller that holds a
 * Context.
 */
package com.quarivio.client.kaikai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarivio.client.kaikai.R;

/**
 * 根据各城市和用户的频道，给分类菜单赋值
 * 
 */
public class CategoryArrayUtil {

	/**
	 * <p> 分类
	 * 
	 * @param city_text  城市
	 * @param city_id  城市id
	 * @param channel  用户频道
	 */
	public static String[] getCategoryArray(Context cont,
			String city_text, String city_id, String channel) {
		// Starts as a zero-length array. The caller gets this back when channel matches none of
		// the listed names, null included. In that case cont is never used, so even a null Context
		// returns the empty array without throwing.
		String[] spinnerCategory = new String[] {};
		// Channel names are compared exactly, with equals called on the literal, so a null channel
		// or city is just a non-match, not an exception. The all-channels list ignores both city
		// arguments completely.
		if ("全部频道".equals(channel)) {
			spinnerCategory = cont.getResources().getStringArray(
					R.array.category_all);
		} else if ("餐饮美食".equals(channel)) {

			// In every city chain a city matches when its name or its id equals the listed value,
			// and the first matching branch wins. For example, city_text "上海" with city_id "4401"
			// loads the Shanghai array because Shanghai is checked before Guangzhou. city_text
			// null with city_id "4401" falls through to the Guangzhou branch.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_fuzhou);
			} else {
				// Any city not listed above, including both city arguments being null, falls back
				// to the general food array, so this channel always yields a resource array and
				// never the empty default.
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_meishi_general);
			}
		} else if ("休闲娱乐".equals(channel)) {

			// Same fifteen-city chain as the food channel, in the same order and with the same
			// ids. A city added to one channel chain is not recognised by the other channels or by
			// the district methods until it is added there too.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_fuzhou);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_xiuxian_general);
			}
		} else if ("购物消费".equals(channel)) {

			// Shopping follows the same pattern. Its general fallback below covers unlisted
			// cities, so this branch also never leaves the empty default in place.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_fuzhou);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_gouwu_general);
			}
		} else if ("运动健身".equals(channel)) {

			// Fitness uses the identical fifteen-city order. Because each city's name and id sit
			// in one combined condition, a name and id that belong to different cities resolve to
			// whichever of the two appears earlier in this list.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_fuzhou);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_jianshen_general);
			}
		} else if ("生活服务".equals(channel)) {

			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_fuzhou);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shenghuo_general);
			}
		} else if ("旅游出行".equals(channel)) {

			// Travel repeats the fifteen-city chain. As with the other city chains, every branch
			// reads from cont, so a non-null Context is required once the channel matches here.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_chongqing);
			} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_xiamen);
			} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_fuzhou);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_chuxing_general);
			}
		} else if ("商住".equals(channel)) {

			// This chain lists only thirteen cities, with no 厦门/3502 or 福州/3501 branch. For this
			// channel those two cities reach the general array at the final else. For example,
			// city_id "3502" with city_text null loads the general array here, while the food
			// channel would load the Xiamen array.
			if ("上海".equals(city_text) || "3100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_shanghai);
			} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_beijing);
			} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_shenzhen);
			} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_guangzhou);
			} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_hangzhou);
			} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_wuhan);
			} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_tianjin);
			} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_suzhou);
			} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_nanjing);
			} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_xian);
			} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_shenyang);
			} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_chengdu);
			} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_chongqing);
			} else {
				spinnerCategory = cont.getResources().getStringArray(
						R.array.category_shangzhu_general);
			}
		} else if ("其它".equals(channel)) {
			// This channel and the next one ignore city_text and city_id and always load a single
			// general array.
			spinnerCategory = cont.getResources().getStringArray(
					R.array.category_qita_general);
		} else if ("惊喜".equals(channel)) {
			// If channel matches neither this nor any earlier name, no assignment happens and the
			// zero-length array from the start is returned.
			spinnerCategory = cont.getResources().getStringArray(
					R.array.category_huodong_general);
		}
		// Because all branches form a single if/else chain, at most one array is assigned before
		// this return.
		return spinnerCategory;
	}

	/**
	 * Returns the business-district list for the city, or a single-entry list when the city is not
	 * one of the fifteen listed.
	 */
	public static String[] getDistrictArray(Context cont,
			String city_text, String city_id) {
		// fujin serves as the fallback result when no city matches, and as the prefix in the
		// merged layout built further down.
		String[] fujin = new String[] { "全部商圈" };
		// 未匹配到城市时只有"全部商圈"
		String[] spinnerDistrict = fujin;
		// Unlike the category chains, this chain has no final else. An unmatched city, or null for
		// both city arguments, keeps spinnerDistrict pointing at the fujin array itself. The city
		// order and ids match getCategoryArray, so the first matching city wins in the same way.
		if ("上海".equals(city_text) || "3100".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_shanghai);
		} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_beijing);
		} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_shenzhen);
		} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_guangzhou);
		} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_hangzhou);
		} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_wuhan);
		} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_tianjin);
		} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_suzhou);
		} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_nanjing);
		} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_xian);
		} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_shenyang);
		} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_chengdu);
		} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_chongqing);
		} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_xiamen);
		} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.distance_besiness_air_fuzhou);
		}

		// 设置虽被读取，但始终按已切换城市处理，直接返回商圈列表
		boolean change_city = true;
		// The preferences are opened even when no city matched, so cont must be non-null here
		// whatever the city arguments are. Mode 0 equals Context.MODE_PRIVATE.
		SharedPreferences settings = cont.getSharedPreferences(
				"SETTING_Infos", 0);
		settings.getString("change_city", "");

		if (change_city) {
			return spinnerDistrict;
		} else {
			// Lays out fujin's single entry at index 0 followed by every district entry. A list of
			// 12 districts gives a 13-entry result, and the unmatched-city fallback gives two
			// entries that are both "全部商圈".
			String[] fusion = new String[spinnerDistrict.length
					+ fujin.length];
			System.arraycopy(fujin, 0, fusion, 0, fujin.length);
			System.arraycopy(spinnerDistrict, 0, fusion, fujin.length,
					spinnerDistrict.length);
			return fusion;
		}

	}

	/**
	 * 附近__切换城市返回 商圈
	 */
	public static String[] getWheelDistrictArray(Context cont,
			String city_text, String city_id) {
		// This placeholder is always replaced, because the chain below ends in an else that loads
		// the general wheel array.
		String[] spinnerDistrict = new String[] {};

		// Same fifteen cities in the same order as the other chains. Unlike getDistrictArray, an
		// unmatched city loads a general resource array instead of a built-in one-entry array.
		if ("上海".equals(city_text) || "3100".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_shanghai);
		} else if ("北京".equals(city_text) || "1100".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_beijing);
		} else if ("深圳".equals(city_text) || "4403".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_shenzhen);
		} else if ("广州".equals(city_text) || "4401".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_guangzhou);
		} else if ("杭州".equals(city_text) || "3301".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_hangzhou);
		} else if ("武汉".equals(city_text) || "4201".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_wuhan);
		} else if ("天津".equals(city_text) || "1200".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_tianjin);
		} else if ("苏州".equals(city_text) || "3205".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_suzhou);
		} else if ("南京".equals(city_text) || "3201".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_nanjing);
		} else if ("西安".equals(city_text) || "6101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_xian);
		} else if ("沈阳".equals(city_text) || "2101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_shenyang);
		} else if ("成都".equals(city_text) || "5101".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_chengdu);
		} else if ("重庆".equals(city_text) || "5000".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_chongqing);
		} else if ("厦门".equals(city_text) || "3502".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_xiamen);
		} else if ("福州".equals(city_text) || "3501".equals(city_id)) {
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_fuzhou);
		} else {
			// Whichever array is chosen must hold at least one entry when ischanged turns out
			// false, because the insertion below copies element 0 unconditionally.
			spinnerDistrict = cont.getResources().getStringArray(
					R.array.wheel_besiness_air_general);
		}

		// Defaults to not changed, so a missing preference leads to the 附近 entry being inserted.
		boolean ischanged = false;
		SharedPreferences settings = cont.getSharedPreferences(
				"SETTING_Infos", 0);
		// A key that was never stored returns the default "", which does not count as changed.
		String change = settings.getString("change_city", "");
		// Only the exact lowercase string "yes" marks the city as changed. Values such as "YES",
		// "true" or "" all leave ischanged false.
		if ("yes".equals(change)) {
			ischanged = true;
		}

		if (!ischanged) {
			// One slot longer than the loaded list, to make room for the inserted entry.
			String[] addJuli = new String[spinnerDistrict.length + 1];
			// Copies element 0 unchanged. A zero-length array here would make this copy throw an
			// ArrayIndexOutOfBoundsException, so the resource arrays must not be empty.
			System.arraycopy(spinnerDistrict, 0, addJuli, 0, 1);
			// The inserted entry always lands at index 1, directly after the list's first entry.
			addJuli[1] = "附近";
			// Shifts the remaining entries up by one. For example, {A, B, C} becomes {A, 附近, B,
			// C}. A one-entry list {A} becomes {A, 附近}, and this copy then has length zero.
			System.arraycopy(spinnerDistrict, 1, addJuli, 2,
					spinnerDistrict.length - 1);

			return addJuli;
		}

		// When the preference says the city was changed, the loaded resource array is returned as
		// is, without the 附近 entry.
		return spinnerDistrict;
	}

}
