/*
 * Lets the user pick a province, then a city, then a kindergarten from one shared drop-down list,
 * and save the three choices. Each level's list is fetched by an HTTP POST and loaded into its own
 * adapter. currSelListType records which level the list is showing, and the single item-click
 * handler uses it to decide which adapter and which field a tap updates. Opening a higher level
 * clears the picks below it. When a lower level is opened with no higher pick made here, the
 * higher pick is filled from the cached user values. Save requires all three picks and hands their
 * ids and names to updateUserKindergarten.
 */
package com.talnonia.anyframe.ui.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserKindergartenActivity extends BaseUserInfoActivity implements
		View.OnClickListener {

	/**
	 * Values for currSelListType, naming which level the shared list holds; its initial value of
	 * -1 means no level has been opened yet.
	 */
	private final static int ListSelType_province = 1;
	private final static int ListSelType_city = 2;
	private final static int ListSelType_kindergarden = 3;

	private TextView txtv_cancel, txtv_save, txtv_loadinfo;

	private TextView txtv_province, txtv_city, txtv_kindergarten_name;
	private LinearLayout layout_province, layout_city;
	private RelativeLayout layout_kindergarten_name;
	private ImageView imgv_arrow_province, imgv_arrow_city,
			imgv_arrow_kindergarten_name, imgv_list_spinner;

	private ListView listv_spinner;
	/**
	 * Both adapters hold ProvinceCityBean items; each is created on the first open of its level
	 * and cleared on every later open.
	 */
	private ProvinceCityAdapter adapterProvince, adapterCity;
	private KindergartenAdapter adapterKindergarten;

	/**
	 * These stay null until a row is tapped in the list or they are filled from userBeanCache when
	 * a lower level opens; save refuses to run while any of them is null.
	 */
	private ProvinceCityBean currSelProvince, currSelCity;
	private KindergartenBean currSelKindergarten;

	private LinearLayout layout_list_spinner;

	private int currSelListType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = "ChangeUserKindergartenActivity";
		setContentView(R.layout.activity_changeuserkindergarten);
		initView();

		// The screen starts out showing the cached names, while the currSel fields stay null until
		// the user acts.
		txtv_province.setText(userBeanCache.getProvince_name());
		txtv_city.setText(userBeanCache.getCity_name());
		txtv_kindergarten_name.setText(userBeanCache.getKindergarten_name());
	}

	@Override
	protected void initView() {
		txtv_cancel = (TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_save = (TextView) findViewById(R.id.txtv_save);
		txtv_save.setOnClickListener(this);

		layout_province = (LinearLayout) findViewById(R.id.layout_province);
		layout_province.setOnClickListener(this);
		txtv_province = (TextView) findViewById(R.id.txtv_province);
		imgv_arrow_province = (ImageView) findViewById(R.id.imgv_arrow_province);
		layout_city = (LinearLayout) findViewById(R.id.layout_city);
		layout_city.setOnClickListener(this);
		txtv_city = (TextView) findViewById(R.id.txtv_city);
		imgv_arrow_city = (ImageView) findViewById(R.id.imgv_arrow_city);
		layout_kindergarten_name = (RelativeLayout) findViewById(R.id.layout_kindergarten_name);
		layout_kindergarten_name.setOnClickListener(this);
		txtv_kindergarten_name = (TextView) findViewById(R.id.txtv_kindergarten_name);
		imgv_arrow_kindergarten_name = (ImageView) findViewById(R.id.imgv_arrow_kindergarten_name);

		imgv_list_spinner = (ImageView) findViewById(R.id.imgv_list_spinner);
		imgv_list_spinner.setOnClickListener(this);
		layout_list_spinner = (LinearLayout) findViewById(R.id.layout_list_spinner);
		txtv_loadinfo = (TextView) findViewById(R.id.txtv_loadinfo);
		listv_spinner = (ListView) findViewById(R.id.listv_spinner);

		// One handler serves every level: currSelListType picks the adapter that the tapped
		// position indexes into. In the default case (no level opened), the handler only closes
		// the list.
		listv_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (currSelListType) {
				case ListSelType_province:
					currSelProvince = adapterProvince.getItem(position);
					txtv_province.setText(currSelProvince.getName());
					imgv_arrow_province
							.setImageResource(R.drawable.icon_downarrow);
					break;
				case ListSelType_city:
					currSelCity = adapterCity.getItem(position);
					if (currSelCity != null) {
						txtv_city.setText(currSelCity.getName());
					}
					imgv_arrow_city.setImageResource(R.drawable.icon_downarrow);
					break;
				case ListSelType_kindergarden:
					currSelKindergarten = adapterKindergarten.getItem(position);
					if (currSelKindergarten != null) {
						txtv_kindergarten_name.setText(currSelKindergarten
								.getName());
					}
					imgv_arrow_kindergarten_name
							.setImageResource(R.drawable.icon_downarrow);
					break;

				default:
					break;
				}
				// Any tap on a row closes the list and its overlay image, whatever level it
				// belongs to.
				imgv_list_spinner.setVisibility(View.GONE);
				layout_list_spinner.setVisibility(View.GONE);
			}

		});

	}

	public void onClick(View v) {
		// While the list is open, a click on any listened view only closes it and resets all
		// arrows. A tap on save or on another row therefore takes effect only on a second tap.
		if (imgv_list_spinner.isShown()) {
			layout_list_spinner.setVisibility(View.GONE);
			imgv_list_spinner.setVisibility(View.GONE);

			imgv_arrow_province.setImageResource(R.drawable.icon_downarrow);
			imgv_arrow_city.setImageResource(R.drawable.icon_downarrow);
			imgv_arrow_kindergarten_name
					.setImageResource(R.drawable.icon_downarrow);
		} else {
			switch (v.getId()) {
			case R.id.txtv_cancel:
				finish();
				hiddenKeyboard();
				break;
			case R.id.txtv_save:
				// The checks run in the order province, city, kindergarten. The first missing one
				// shows a toast and returns before any request is sent.
				if (currSelProvince == null) {

					ToastInfoShort("请您选择省份！");
					return;
				}
				String provinceId = currSelProvince.getId();
				String provinceName = currSelProvince.getName();

				if (currSelCity == null) {
					ToastInfoShort("请您选择城市！");
					return;
				}
				String cityId = currSelCity.getId();
				String cityName = currSelCity.getName();

				if (currSelKindergarten == null) {
					ToastInfoShort("请您选择幼儿园！");
					return;
				}
				String kindergartenId = currSelKindergarten.getId();
				String kindergartenName = currSelKindergarten.getName();

				updateUserKindergarten(this, cityId, kindergartenId, provinceId, cityName, kindergartenName, provinceName);

				break;
			case R.id.layout_province:
				// Reopening the province level drops all three picks and empties the kindergarten
				// list, because both lower levels depend on the province.
				currSelProvince = null;
				currSelCity = null;
				currSelKindergarten = null;

				currSelListType = ListSelType_province;
				if (adapterKindergarten != null) {
					adapterKindergarten.clearALl();// 清空幼儿园列表
				}
				imgv_arrow_province.setImageResource(R.drawable.icon_uparrow);
				if (adapterProvince == null) {
					adapterProvince = new ProvinceCityAdapter(this);
				} else {
					adapterProvince.clearALl();
				}
				layout_list_spinner.setVisibility(View.VISIBLE);
				imgv_list_spinner.setVisibility(View.VISIBLE);
				txtv_loadinfo.setText("省份数据获取中……");
				// A pro_id of "0" asks for the province list; getProvinceCity applies the same "0"
				// test to route the reply into adapterProvince.
				getProvinceCity("0");

				txtv_province.setText("");
				txtv_city.setText("");
				txtv_kindergarten_name.setText("");

				break;
			case R.id.layout_city:
				// The city pick itself is kept until a new row is tapped. If no province was
				// picked here, the cached province id is used, so a user who opens the city level
				// first gets the cities of their saved province.
				currSelKindergarten = null;

				if (currSelProvince == null) {
					currSelProvince = new ProvinceCityBean();
					currSelProvince.setId(userBeanCache
							.getProvince_Id(ChangeUserKindergartenActivity.this));
					currSelProvince.setName(userBeanCache.getProvince_name());
				}
				txtv_kindergarten_name.setText("");

				currSelListType = ListSelType_city;
				imgv_arrow_city.setImageResource(R.drawable.icon_uparrow);
				if (adapterCity == null) {
					adapterCity = new ProvinceCityAdapter(this);
				} else {
					adapterCity.clearALl();
				}
				layout_list_spinner.setVisibility(View.VISIBLE);
				imgv_list_spinner.setVisibility(View.VISIBLE);
				txtv_loadinfo.setText("城市数据获取中……");
				getProvinceCity(currSelProvince.getId());
				break;
			case R.id.layout_kindergarten_name:
				// A province other than the cached one, picked on this screen, has no matching
				// cached city, so a city must be picked first.
				if (currSelProvince != null && currSelCity == null && !currSelProvince.getId()
						.equals(userBeanCache.getProvince_Id(ChangeUserKindergartenActivity.this))) {
					ToastInfoShort("请您选择城市！");
					return;
				}
				currSelListType = ListSelType_kindergarden;

				// Missing picks are filled from the cache so that save can pass. For example, if
				// only a kindergarten is tapped, save sends the cached province and city ids along
				// with the new kindergarten.
				if (currSelProvince == null) {
					currSelProvince = new ProvinceCityBean();
					currSelProvince.setId(userBeanCache
							.getProvince_Id(ChangeUserKindergartenActivity.this));
					currSelProvince.setName(userBeanCache.getProvince_name());
				}

				if (currSelCity == null) {
					currSelCity = new ProvinceCityBean();
					currSelCity.setId(userBeanCache
							.getCity(ChangeUserKindergartenActivity.this));
					currSelCity.setName(userBeanCache.getCity_name());
				}

				imgv_arrow_kindergarten_name
						.setImageResource(R.drawable.icon_uparrow);
				if (adapterKindergarten == null) {
					adapterKindergarten = new KindergartenAdapter(this);
				} else {
					adapterKindergarten.clearALl();
				}
				layout_list_spinner.setVisibility(View.VISIBLE);
				imgv_list_spinner.setVisibility(View.VISIBLE);
				txtv_loadinfo.setText("幼儿园数据获取中……");
				// Kindergartens are fetched by city id alone; the province id is not sent.
				getKindergarten(currSelCity.getId());

				break;

			default:
				break;
			}
		}
	}

	private void getProvinceCity(final String pro_id) {
		// The adapter is detached while the request runs, so the list is empty behind the loading
		// text; onSuccess attaches the matching adapter again.
		listv_spinner.setAdapter(null);

		AsynRequestParam param = new AsynRequestParam(this);// 请求参数
		param.add("pro_id", pro_id);

		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			public void onToastInfo(String info) {
				ToastInfoShort(info);
			}

			public void onSuccess(String jsono) {
				// A reply for a level that is no longer open is dropped.
				if (currSelListType != (pro_id.equals("0") ? ListSelType_province
						: ListSelType_city)) {
					return;
				}
				// A JSONException ends the loop early. Items added before it stay in the adapter,
				// and the list is still shown by the code below.
				try {
					JSONArray jsona = new JSONArray(jsono);

					int n = jsona.length();
					for (int i = 0; i < n; i++) {
						JSONObject jsoni = jsona.getJSONObject(i);
						ProvinceCityBean bean = new ProvinceCityBean();
						bean.setId(jsoni.getString("id"));
						bean.setProId(jsoni.getString("proId"));
						bean.setName(jsoni.getString("name"));

						// Entries whose id is "-1" never reach the adapter, so they never appear
						// as choices.
						if (!bean.getId().equals("-1")) {
							if (pro_id.equals("0")) {
								adapterProvince.addItem(bean);
							} else {
								adapterCity.addItem(bean);
							}
						}
					}
				} catch (JSONException e) {
				}

				// The adapter is chosen again from pro_id rather than from currSelListType, so
				// this code relies on the stale-reply check above to have matched the two.
				if (pro_id.equals("0")) {
					txtv_loadinfo.setText("请选择省份");
					listv_spinner.setAdapter(adapterProvince);
				} else {
					txtv_loadinfo.setText("请选择城市");
					listv_spinner.setAdapter(adapterCity);
				}
				((ProvinceCityAdapter) listv_spinner.getAdapter())
						.notifyDataSetChanged();
			}

			// On failure the list stays detached and the loading text remains until the user
			// closes the list.
			public void onFailure(String data) {
				ToastInfoShort(data);
			}
		}, "http://admin.kidsapp.example/api/get_pc", param.params, this);
	}

	/**
	 * Follows the same request, parse and attach steps as getProvinceCity, for one city's
	 * kindergartens. Each entry carries only an id and a name, and none is filtered out.
	 */
	private void getKindergarten(final String city_id) {
		listv_spinner.setAdapter(null);

		AsynRequestParam param = new AsynRequestParam(this);// 请求参数
		param.add("city_id", city_id);

		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			public void onToastInfo(String info) {
				ToastInfoShort(info);
			}

			public void onSuccess(String jsono) {
				try {
					JSONArray jsona = new JSONArray(jsono);

					int n = jsona.length();
					for (int i = 0; i < n; i++) {
						JSONObject jsoni = jsona.getJSONObject(i);
						KindergartenBean bean = new KindergartenBean();
						bean.setId(jsoni.getString("id"));
						bean.setName(jsoni.getString("name"));

						// adapterKindergarten is already set here, because opening the
						// kindergarten level creates it before calling this method.
						adapterKindergarten.addItem(bean);
					}
				} catch (JSONException e) {
				}
				txtv_loadinfo.setText("请选择幼儿园");
				listv_spinner.setAdapter(adapterKindergarten);
				adapterKindergarten.notifyDataSetChanged();
			}

			public void onFailure(String data) {
				ToastInfoShort(data);
			}
		}, "http://admin.kidsapp.example/api/get_nurseries", param.params, this);
	}

	/**
	 * The page-start and resume calls here pair with the page-end and pause calls in onPause,
	 * under the same mPageName.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
