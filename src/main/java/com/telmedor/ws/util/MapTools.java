/*
 * Offers two map helpers: a haversine great-circle distance in metres on a sphere with the
 * equatorial radius, and a geocoding request to the Baidu map service whose access key is read
 * from the config table. The mapper lives in a static field that Spring fills through the instance
 * setter, so geocoder works only after this bean has been created.
 */
package com.telmedor.ws.util;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;

/**
 * 地图工具：两点间距离、地址解析为经纬度（百度地图地理编码接口，key 取设置 63：百度地图key）
 */
@Component
public class MapTools {

	private static WConfigMapper wConfigMapper;

	@Autowired
	public void setwConfigMapper(WConfigMapper mapper) {
		wConfigMapper = mapper;
	}

	private static final double EARTH_RADIUS = 6378137;

	/**
	 * 两个经纬度之间的球面距离，单位米
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// This is the haversine formula, and s is the central angle in radians. For example, two
		// points one degree of latitude apart give s ≈ 0.017453, which is about 111319 m after the
		// multiply below.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 地址解析：返回接口的应答（result.location 含 lng、lat）；请求失败或应答 status 不为 0 时为 null
	 */
	public static JSONObject geocoder(String address, String city) {
		try {
			WConfigExample example = new WConfigExample();
			example.createCriteria().andKindEqualTo("63").andConfignoEqualTo("1");
			List<WConfig> key = wConfigMapper.selectByExample(example);
			// If no config row is found, or its value is null, the key becomes an empty string and
			// the request is still sent.
			String ak = key.isEmpty() || key.get(0).getItemvalue() == null ? "" : key.get(0).getItemvalue();
			URL u = new URL("http://api.map.baidu.com/geocoder/v2/?ak=" + URLEncoder.encode(ak, "UTF-8") + "&output=json&address="
					+ URLEncoder.encode(address, "UTF-8") + "&city=" + URLEncoder.encode(city, "UTF-8"));
			JSONObject answer = JSONObject.parseObject(CommonUtil.readText(u.openStream()));
			// An unparsable body or any non-"0" status gives the same null as a network failure,
			// so callers cannot tell these cases apart.
			return answer != null && "0".equals(answer.getString("status")) ? answer : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
