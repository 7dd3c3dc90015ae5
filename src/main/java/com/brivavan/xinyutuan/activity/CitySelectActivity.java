/*
 * Fetches the city list once in onCreate and hands it, with an added all-cities row at the top, to
 * SelectCityLayout. The layout reports a tap back through onSelectCity. When the screen was opened
 * with KEY_SELECT_CITY_MODE true, the home page starts before this screen finishes; otherwise the
 * screen simply closes. The pending request is cancelled in onDestroy.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.CityItem;
import com.brivavan.xinyutuan.bean.CityListWrapper;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.views.SelectCityLayout;

/**
 * City picker page. SelectCityLayout saves the choice; in select mode the home page follows.
 */
public class CitySelectActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener,
		SelectCityLayout.OnSelectedCityListener {
	/**
	 * Boolean intent extra; when it is absent it reads as false, so the screen only closes after a
	 * pick.
	 */
	public static final String KEY_SELECT_CITY_MODE = "com.john.groupbuy.select_city_mode";
	private SelectCityLayout selectCityLayout;
	private HttpAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectCityLayout = new SelectCityLayout(this);
		selectCityLayout.setSelectedCityListener(this);
		setContentView(selectCityLayout);
		setTitle(R.string.select_city_title);
		// The task is kept so that onDestroy can cancel it.
		asyncTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.cityList());
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		CityListWrapper wrapper = HttpUtil.fromJson(result, CityListWrapper.class);
		// A failed parse and a missing list both count as a data error, and setCityList is not
		// called.
		if (wrapper == null || wrapper.cityItemList == null) {
			onReceiveDataError();
			return;
		}
		// "All cities" (id "0") heads the list, as in the home page's city picker.
		CityItem allCity = new CityItem();
		allCity.setName(getString(R.string.all_city));
		allCity.setId("0");
		// Inserting at index 0 shifts the server's cities down by one, so the layout gets one more
		// row than was received.
		wrapper.cityItemList.add(0, allCity);
		selectCityLayout.setCityList(wrapper.cityItemList);
	}

	@Override
	public void onSelectCity(CityItem cityItem) {
		if (getIntent().getBooleanExtra(KEY_SELECT_CITY_MODE, false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(asyncTask);
		super.onDestroy();
	}
}
