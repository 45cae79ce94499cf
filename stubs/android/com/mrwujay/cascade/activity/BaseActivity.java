// Stand-in for the cascade demo's BaseActivity: loads assets/province_data.xml for the address wheels.
package com.mrwujay.cascade.activity;

import android.app.Activity;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 省市区数据：省 → 市 → 区 → 邮编，读自 assets/province_data.xml。 */
public class BaseActivity extends Activity {
	protected String[] mProvinceDatas;
	/** Cities by province name. */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** Districts by city name. */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** Zip codes by district name. */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName;
	protected String mCurrentZipCode;

	/** Fills the data and sets the current names to the first province, city and district. */
	protected void initProvinceDatas() {
		List<String> provinces = new ArrayList<String>();
		List<String> cities = null;
		List<String> districts = null;
		try (InputStream in = getAssets().open("province_data.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				String tag = parser.getName();
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getAttributeValue(null, "name");
					if ("province".equals(tag)) {
						provinces.add(name);
						cities = new ArrayList<String>();
					} else if ("city".equals(tag)) {
						cities.add(name);
						districts = new ArrayList<String>();
					} else if ("district".equals(tag)) {
						districts.add(name);
						mZipcodeDatasMap.put(name, parser.getAttributeValue(null, "zipcode"));
					}
				} else if (type == XmlPullParser.END_TAG) {
					if ("province".equals(tag)) {
						mCitisDatasMap.put(provinces.get(provinces.size() - 1), cities.toArray(new String[0]));
					} else if ("city".equals(tag)) {
						mDistrictDatasMap.put(cities.get(cities.size() - 1), districts.toArray(new String[0]));
					}
				}
			}
		} catch (IOException | XmlPullParserException e) {
			throw new IllegalStateException("cannot read province_data.xml", e);
		}
		mProvinceDatas = provinces.toArray(new String[0]);
		mCurrentProviceName = mProvinceDatas[0];
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
	}
}
