/*
 * Builds the home screen: a custom action bar with a search entry and a city picker, a list header
 * with auto-scrolling slides, a category grid and ad slots, and a pull-to-refresh product list
 * paged from the server. onCreate starts the category, ad and city requests and a location lookup.
 * The first product load starts when a location fix is accepted or, failing that, after a 5-second
 * fallback that uses zero coordinates. Every HTTP reply comes back through onExecuteResult, which
 * dispatches on the task's event id. The loadingState field gates product requests: a refresh
 * replaces the list with page 1, load-more appends the next page, and revertState returns to idle
 * whichever indicator was showing.
 */
package com.brivavan.xinyutuan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.Html5Activity;
import com.brivavan.xinyutuan.activity.ProductActivity;
import com.brivavan.xinyutuan.activity.PublicActivity;
import com.brivavan.xinyutuan.activity.SearchActivity;
import com.brivavan.xinyutuan.activity.SelectCategoryActivity;
import com.brivavan.xinyutuan.activity.SubjectActivity;
import com.brivavan.xinyutuan.adapter.ProductsAdapter;
import com.brivavan.xinyutuan.adapter.SlidesAdapter;
import com.brivavan.xinyutuan.bean.AdInfo;
import com.brivavan.xinyutuan.bean.AdInfoResponse;
import com.brivavan.xinyutuan.bean.AdInfoWrapper;
import com.brivavan.xinyutuan.bean.CategoryInfo;
import com.brivavan.xinyutuan.bean.CategoryListWrapper;
import com.brivavan.xinyutuan.bean.CityItem;
import com.brivavan.xinyutuan.bean.CityListWrapper;
import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.bean.PageEntity;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductListWrapper;
import com.brivavan.xinyutuan.bean.SecondKill;
import com.brivavan.xinyutuan.bean.SecondTeam;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.LocationServer;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.PopupWindowUtil;
import com.brivavan.xinyutuan.util.UIKit;
import com.brivavan.xinyutuan.util.UserCenter;
import com.brivavan.xinyutuan.views.AutoScrollViewPager;
import com.brivavan.xinyutuan.views.CountdownView;
import com.brivavan.xinyutuan.views.LoadingLabel;
import com.brivavan.xinyutuan.views.LoadingView;
import com.brivavan.xinyutuan.views.PageIndicator;
import com.brivavan.xinyutuan.views.SelectCityLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, location, list-item and Handler callback, so all of these events meet
 * the same loadingState and request fields.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		LocationServer.LocationChangedListener, AdapterView.OnItemClickListener, Handler.Callback {

	/**
	 * Event ids are set on each HTTP task, and onExecuteResult switches on them to route a reply
	 * to its handler.
	 */
	private static final int WHAT_CATEGORY_LIST = 1;
	private static final int WHAT_AD_INFO = 2;
	private static final int WHAT_PRODUCTS_LIST = 3;
	private static final int WHAT_CITY_LIST = 4;
	private static final int WHAT_USER_LOGIN = 5;
	/**
	 * Slides banner height as a fraction of screen width: a 1080-pixel-wide screen gets 1080 *
	 * 0.3125 = 337.5, truncated to a 337-pixel banner.
	 */
	private static final float ADS_HW_RATE = 0.3125f;

	private View customView;
	private SelectCityLayout selectCityLayout;
	private AutoScrollViewPager viewPager;
	private PageIndicator indicator;
	private LoadingLabel footerView;
	private FrameLayout slidesLayout;
	private ProductsAdapter adapter;
	private PageEntity pageEntity;
	private AdInfoWrapper adInfoWrapper;
	private LinearLayout categoryLayout;
	private LinearLayout adLayout;
	private LoadingView loadingView;
	private PullToRefreshListView listView;

	/**
	 * Its id is sent as city_id with every product request; it starts from the saved choice and
	 * later changes only through onChangedCity.
	 */
	private CityItem currentCityItem;
	private TextView selectCity;
	private Handler handler;
	/**
	 * Only the product-list request is kept here, so a new page request can cancel the previous
	 * one; the other requests are not tracked.
	 */
	private HttpAsyncTask asyncTask;
	/**
	 * Stays null until onLocationChanged accepts a fix. While it is null, products are requested
	 * at coordinates 0,0 and onResume restarts the lookup.
	 */
	private BDLocation currentLocation;
	/**
	 * Number of fixes without an address that are tolerated before one is used anyway; see
	 * onLocationChanged.
	 */
	private int retryCount = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// custom action bar
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(0, 0);
		params.width = ActionBar.LayoutParams.MATCH_PARENT;
		params.height = ActionBar.LayoutParams.MATCH_PARENT;
		customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_action_bar, null);
		customView.setLayoutParams(params);
		// Only the search area gets the fragment as its listener; onClick tells it apart from
		// category cells by its id.
		customView.findViewById(R.id.search_layout).setOnClickListener(this);
		ActionBar actionBar = supportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customView);

		// The picker content is built once and reused for every popup; its city list is filled
		// later by onReceiveCityList.
		selectCityLayout = new SelectCityLayout(getActivity());
		selectCityLayout
				.setSelectedCityListener(new SelectCityLayout.OnSelectedCityListener() {

					@Override
					public void onSelectCity(CityItem cityItem) {
						onChangedCity(cityItem);
					}
				});
		this.selectCity = (TextView) customView
				.findViewById(R.id.select_city);
		selectCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the city label toggles the popup: it closes an open window, otherwise it
				// opens the picker.
				if (isPopupWindow()) {
					hideSelectCityWindow();
				} else {
					popupSelectCityWindow();
				}
			}
		});

		// Runs after selectCity is found, because it writes the saved name into that label, and
		// before any product request reads currentCityItem.
		readSavedCity();
		autoLoginIfNeed();

		// request category list data
		HttpService.executeHttpGet(this, WHAT_CATEGORY_LIST,
				HttpInterface.INSTANCE.typeList());
		// request ad info data
		HttpService.executeHttpGet(this, WHAT_AD_INFO,
				HttpInterface.INSTANCE.adInfo());
		// request city list data
		HttpService.executeHttpGet(this, WHAT_CITY_LIST,
				HttpInterface.INSTANCE.cityList());

		// Marks products as loading before any request exists, so pull-to-refresh and load-more do
		// nothing until a location or the fallback starts the first load. If the fallback starts
		// it, the first page arrives in this state and is appended to the empty adapter.
		loadingState = LoadingState.LoadingStateLoadingMore;

		LocationServer.INSTANCE.setLocationChangedListener(this);
		// Starts a lookup whose result arrives in onLocationChanged.
		LocationServer.INSTANCE.relocation();

		// load products without location if none arrives within 5 seconds
		handler = new Handler(this);
		// What 1 is the only message sent; handleMessage does not check it, and onLocationChanged
		// and onDestroy remove it to cancel the fallback.
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/**
	 * Falls back to id "0" and the all-city label when nothing is saved; id "0" matches the
	 * all-city entry that onReceiveCityList puts first.
	 */
	public void readSavedCity() {
		CityItem cityItem = new CityItem();
		SharedPreferences sp = getActivity()
				.getSharedPreferences(
						CacheManager.INSTANCE.getSharedPreferencesName(),
						Context.MODE_PRIVATE);
		String cityId = sp.getString(
				"com.example.groupbuy.selected_city_id", "0");
		String cityName = sp.getString(
				"com.example.groupbuy.selected_city_name",
				getActivity().getString(R.string.all_city));
		cityItem.setId(cityId);
		cityItem.setName(cityName);
		selectCity.setText(cityName);
		currentCityItem = cityItem;
	}

	/**
	 * Logs in with the stored name and password only when both are non-empty. The form fields are
	 * put in CacheManager before the POST starts, because executeHttpPost is given only the URL
	 * here. The event id set on the returned task routes the reply to onReceiveLoginResult.
	 */
	private void autoLoginIfNeed() {
		String[] loginInfo = UserCenter.readUserConfig(getActivity());
		if (!TextUtils.isEmpty(loginInfo[0])
				&& !TextUtils.isEmpty(loginInfo[1])) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", loginInfo[0]));
			params.add(new BasicNameValuePair("pwd", loginInfo[1]));
			CacheManager.INSTANCE.setPostParams(params);
			HttpService.executeHttpPost(this, HttpInterface.INSTANCE.login())
					.setEventId(WHAT_USER_LOGIN);
		}
	}

	/**
	 * Any state other than idle counts, so either a refresh or a load-more blocks new product
	 * requests.
	 */
	private boolean isLoading() {
		return loadingState != LoadingState.LoadingStateIdle;
	}

	/**
	 * Requests one product page for the current city and location, sending 0.0 for both
	 * coordinates until a location is known. An earlier product request is cancelled first, so
	 * only the latest page request is left running. Callers set loadingState beforehand;
	 * handleMessage is the only caller that does not.
	 */
	private void loadPageData(int page) {
		double lng = 0.0d;
		double lat = 0.0d;
		if (currentLocation != null) {
			lng = currentLocation.getLongitude();
			lat = currentLocation.getLatitude();
		}

		HttpUtil.safeCancelTask(asyncTask);
		asyncTask = HttpService.executeHttpGet(this, WHAT_PRODUCTS_LIST,
				HttpInterface.INSTANCE.productList(), "lng",
				String.valueOf(lng), "lat", String.valueOf(lat),
				"source", "1", "city_id", currentCityItem.getId(), "page",
				String.valueOf(page));
	}

	private void hideSelectCityWindow() {
		PopupWindowUtil.hidePopupWindow();
	}

	private boolean isPopupWindow() {
		return PopupWindowUtil.isPopupWindow();
	}

	/**
	 * Any open popup is closed first. The picker then opens below the action bar view at half the
	 * screen height. The arrow points up while it is open, and the dismiss listener turns it back
	 * down however the window closes.
	 */
	private void popupSelectCityWindow() {
		hideSelectCityWindow();
		int height = UIKit.INSTANCE.getHeight() / 2;
		PopupWindowUtil.showPopupWindow(customView, selectCityLayout, height);
		
		PopupWindowUtil.setDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				selectCity.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_arrow_white_down, 0);		
			}
		});
		
		selectCity.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_arrow_white_up, 0);
	}

	/**
	 * Ignores null and any city that isSameCity reports as the current one. A different city
	 * reloads the product list from page 1 with the full loading view shown.
	 */
	private void onChangedCity(CityItem cityItem) {
		if (null == cityItem) {
			return;
		}

		if (!cityItem.isSameCity(currentCityItem)) {
			currentCityItem = cityItem;
			selectCity.setText(cityItem.getName());
			showToast(R.string.city_changed_hint, Toast.LENGTH_SHORT);
			PopupWindowUtil.hidePopupWindow();
			// A load still running is for the old city: it is ended, and refreshData cancels it.
			revertState();
			refreshData();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showStatus(true, R.string.loading_hint);
		}
	}

	@Override
	protected View onCreateRootView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_result_activity, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.search_refresh);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions. The footer is only inflated here; loadMoreData attaches it.
		inflateHeader(inflater);
		inflateFooter(inflater);
		this.adapter = new ProductsAdapter(getActivity());
		listView.setAdapter(this.adapter);
		listView.getRefreshableView().setCacheColorHint(Color.WHITE);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadMoreData();
			}
		});

		listView.setOnItemClickListener(this);
		loadingView = (LoadingView) rootView.findViewById(R.id.search_loading_view);
		return rootView;
	}

	/**
	 * While another load runs, only the pull indicator is stopped. Otherwise page 1 is requested;
	 * pageEntity is kept until it answers, so a failed refresh loads on from the last page.
	 */
	private void refreshData() {
		if (isLoading()) {
			listView.onRefreshComplete();
		} else {
			loadingState = LoadingState.LoadingStateRefreshing;
			loadPageData(1);
		}
	}

	private boolean isLastPage() {
		return (pageEntity != null) && pageEntity.isLastPage();
	}

	/**
	 * Does nothing while any load runs or once the last page is reached. The next page number
	 * comes from the last reply: with currentPage 2 it requests page 3, and with no reply yet or a
	 * count of 0 it requests page 1. The footer added here is removed by revertState.
	 */
	private void loadMoreData() {
		if (!isLoading() && !isLastPage()) {
			loadingState = LoadingState.LoadingStateLoadingMore;
			this.listView.getRefreshableView().addFooterView(footerView);
			footerView.startLoading();
			int page = 1;
			if (pageEntity != null && pageEntity.getCount() != 0) {
				page = pageEntity.getCurrentPage() + 1;
			}
			loadPageData(page);
		}
	}

	private void inflateFooter(LayoutInflater inflater) {
		this.footerView = (LoadingLabel) inflater.inflate(
				R.layout.loading_footer, null);
		this.footerView.setText(R.string.loading_footer);
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		int eventId = task.getEventId();
		loadingView.setVisibility(View.GONE);
		if (result == null || result.length() == 0) {
			if (eventId == WHAT_PRODUCTS_LIST) {
				revertState();
			}
			onReceiveDataError();
			return;
		}

		switch (eventId) {
		case WHAT_CATEGORY_LIST:
			onReceiveCategoryList(result);
			break;
		case WHAT_PRODUCTS_LIST:
			onReceiveProductsList(result);
			break;
		case WHAT_AD_INFO:
			onReceiveAdInfo(result);
			break;
		case WHAT_CITY_LIST:
			onReceiveCityList(result);
			break;
		case WHAT_USER_LOGIN:
			onReceiveLoginResult(result);
			break;
		default:
			break;
		}
		HttpUtil.safeCancelTask(task);
	}

	/**
	 * Marks the user as logged in only when the reply parses and carries no errorInfo; any failure
	 * leaves the login status as it was.
	 */
	private void onReceiveLoginResult(String result) {
		LoginResult loginResult = HttpUtil.fromJson(result,
				LoginResult.class);
		if (loginResult != null && loginResult.errorInfo == null) {
			UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.UserLogin);
			UserCenter.INSTANCE.setUserInfo(loginResult.userInfo);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentLocation == null) {
			LocationServer.INSTANCE.setLocationChangedListener(this);
			LocationServer.INSTANCE.relocation();
		}
	}

	@Override
	public void onPause() {
		LocationServer.INSTANCE.stop();
		super.onPause();
	}

	private void onReceiveProductsList(String result) {

		// Read before revertState resets loadingState to idle; this saved value decides between
		// replacing and appending.
		LoadingState state = loadingState;

		revertState();
		if (TextUtils.isEmpty(result)) {
			onReceiveDataError();
			return;
		}

		ProductListWrapper wrapper = HttpUtil.fromJson(result,
				ProductListWrapper.class);
		if (wrapper == null || wrapper.getResult() == null) {
			onReceiveDataError();
			return;
		}

		// Kept from every parsed reply, so the next loadMoreData continues after this page; a
		// count of 0 clears the list.
		pageEntity = wrapper.getResult().getPageEntity();
		if (pageEntity.getCount() == 0) {
			onReceiveDataEmpty();
			return;
		}

		List<ProductInfo> productInfoList = wrapper.getResult()
				.getProductList();

		if (productInfoList != null && !productInfoList.isEmpty()) {
			// A refresh replaces the list and a load-more appends to it; an idle state leaves the
			// adapter untouched.
			switch (state) {
			case LoadingStateRefreshing:
				adapter.setAdapterData(productInfoList);
				break;
			case LoadingStateLoadingMore:
				adapter.addAdapterData(productInfoList);
				break;
			default:
				break;
			}
		} else if (state == LoadingState.LoadingStateLoadingMore) {
			// An empty next page keeps the pages already shown.
			super.onReceiveDataEmpty();
		} else {
			// A refresh that returned no items clears the list.
			onReceiveDataEmpty();
		}
	}

	@Override
	protected void onReceiveDataEmpty() {
		super.onReceiveDataEmpty();
		adapter.clearAdapterData();
	}

	/**
	 * Inserts an all-city entry with id "0" at the front of the parsed list, then caches that list
	 * and hands it to the city picker.
	 */
	private void onReceiveCityList(String result) {
		CityListWrapper wrapper = HttpUtil.fromJson(result,
				CityListWrapper.class);
		if (wrapper != null && wrapper.cityItemList != null) {
			List<CityItem> cityItemList = wrapper.cityItemList;
			CityItem allCity = new CityItem();
			allCity.setName(getString(R.string.all_city));
			allCity.setId("0");
			cityItemList.add(0, allCity);
			CacheManager.INSTANCE.setCityList(cityItemList);
			selectCityLayout.setCityList(cityItemList);
		}
	}

	/**
	 * Only status 1 counts as success; any other status, or a reply that does not parse, goes to
	 * onReceiveDataError.
	 */
	private void onReceiveAdInfo(String result) {
		AdInfoResponse response = HttpUtil.fromJson(result,
				AdInfoResponse.class);
		if (response == null || response.getStatus() != 1) {
			onReceiveDataError();
		} else {
			adInfoWrapper = response.getAdInfoWrapper();
			updateAdInfoUI();
		}
	}

	/**
	 * 更新广告信息
	 */
	private void updateAdInfoUI() {
		if (adInfoWrapper == null) {
			return;
		}
		// Slides are refreshed whatever follows. The ad block is shown only when the ad list is
		// non-empty and a second-kill object with a team list exists; otherwise adLayout keeps its
		// current visibility.
		updateSlidesViews();

		List<AdInfo> adInfoList = adInfoWrapper.getAdInfoList();
		if (adInfoList == null || adInfoList.isEmpty()) {
			return;
		}

		final SecondKill secondKill = adInfoWrapper.getSecondKill();

		if ((secondKill == null) || (secondKill.getSecondTeams() == null)) {
			return;
		}

		adLayout.setVisibility(View.VISIBLE);

		DisplayImageOptions options = UIKit
				.displayImageOptions(R.drawable.list_default);

		// 秒杀信息更新
		View view = adLayout.findViewById(R.id.second_kill_item);
		if (secondKill.isValid()) {
			// Only the first team of the list is displayed.
			final SecondTeam team = secondKill.getSecondTeams().get(0);

			// A click stores the whole second-kill object, not only this team, before opening the
			// subject screen in second-kill mode.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CacheManager.INSTANCE.setSelectSecondKill(secondKill);
					Intent intent = new Intent(getActivity(),
							SubjectActivity.class);
					intent.putExtra(SubjectActivity.KEY_TYPE, SubjectActivity.TYPE_VALUE_SECOND_KILL);
					startActivity(intent);
				}
			});

			TextView title = (TextView) view
					.findViewById(R.id.second_title);
			title.setText(getString(R.string.second_kill_format,
					team.getTeam_price()));

			CountdownView countdownView = (CountdownView) view
					.findViewById(R.id.countdown_view);
			// The countdown starts from the team's remaining time as given by the server.
			countdownView.setRemainTime(team.getEnd_remain_time());
			countdownView.start();

			ImageView imageView = (ImageView) view
					.findViewById(R.id.second_thumbnail);
			ImageLoader.getInstance().displayImage(team.getThumb(), imageView,
					options);

			TextView textView = (TextView) view.findViewById(R.id.second_name);
			textView.setText(team.getTitle());
		} else {
			// An invalid second kill hides only its own view; the ad slots below are still filled.
			view.setVisibility(View.GONE);
		}

		// 桌面广告更新
		List<ImageView> adItems = new ArrayList<ImageView>();
		adItems.add((ImageView) adLayout.findViewById(R.id.slot1));
		adItems.add((ImageView) adLayout.findViewById(R.id.slot2));
		adItems.add((ImageView) adLayout.findViewById(R.id.slot3));
		adItems.add((ImageView) adLayout.findViewById(R.id.slot4));
		List<AdInfo> infoList = adInfoWrapper.getAdInfoList();
		// Fills at most four slots. With 6 ads only the first 4 are shown; with 2 ads, slots 3 and
		// 4 keep whatever they showed before.
		for (int idx = 0; idx < infoList.size() && idx < adItems.size(); idx++) {
			ImageView adView = adItems.get(idx);
			AdInfo info = infoList.get(idx);
			// The ad is stored on the view and read back from the tag on click, so each slot opens
			// its own ad.
			adView.setTag(info);
			adView.setScaleType(ImageView.ScaleType.FIT_XY);
			MyLog.i("HomeFragment", "info.getImage() == " + info.getImage());
			ImageLoader.getInstance()
					.displayImage(info.getImage(), adView, options);
			adView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdInfo adInfo = (AdInfo) v.getTag();
					if (adInfo != null) {
						CacheManager.INSTANCE.setSelectAdInfo(adInfo);
						Intent intent = new Intent(getActivity(),
								SubjectActivity.class);
						intent.putExtra(SubjectActivity.KEY_TYPE, SubjectActivity.TYPE_VALUE_SUBJECT);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Shows the banner only when slides exist, with its height set to the screen width times
	 * ADS_HW_RATE. Each call builds a fresh SlidesAdapter, and auto-scrolling starts only after
	 * the adapter and its slide list are set. This local adapter is separate from the product
	 * adapter field.
	 */
	private void updateSlidesViews() {
		List<AdInfo> slidesList = adInfoWrapper.getSlidesList();
		if (slidesList == null || slidesList.isEmpty()) {
			return;
		}
		this.slidesLayout.setVisibility(View.VISIBLE);

		int screenWidth = UIKit.INSTANCE.getWidth();
		this.slidesLayout.getLayoutParams().height = (int) (screenWidth * ADS_HW_RATE);
		this.slidesLayout.requestLayout();

		// The page count matches the slide count, and the indicator listens to page changes so its
		// dot follows the pager.
		indicator.setPageCount(slidesList.size());
		viewPager.setOnPageChangeListener(indicator);
		final SlidesAdapter adapter = new SlidesAdapter(getActivity());
		viewPager.setAdapter(adapter);
		adapter.setSlidesList(slidesList);
		adapter.setOnSlideItemClickedListener(new SlidesAdapter.OnSlideItemClickedListener() {

			@Override
			public void onSlideItemClicked(AdInfo adInfo) {
				if (adInfo != null) {
					CacheManager.INSTANCE.setSelectAdInfo(adInfo);
					Intent intent = new Intent(getActivity(),
							SubjectActivity.class);
					intent.putExtra(SubjectActivity.KEY_TYPE, SubjectActivity.TYPE_VALUE_SUBJECT);
					startActivity(intent);
				}
			}
		});
		viewPager.startScroll();
	}

	private void onReceiveCategoryList(String result) {
		// Removes every exact occurrence of the empty subClasss pair. The cleaned string, not the
		// raw reply, is what gets cached and parsed.
		String categoryJson = result.replace("\"subClasss\":\"\",", "");
		CacheManager.INSTANCE.setCategory(categoryJson);
		CategoryListWrapper listInfo = HttpUtil
				.fromJson(categoryJson, CategoryListWrapper.class);
		if (listInfo == null || !listInfo.isValid()) {
			onReceiveDataError();
		} else {
			listInfo.formatCategoryList();
			listInfo.initSubCategories();
			updateCategoryUI(listInfo.result);
		}
	}

	/**
	 * Lays out at most eight categories as a 2-by-4 grid of square cells, each a quarter of the
	 * screen width. With 10 categories the loop stops at index 8, and rows start at indexes 0 and
	 * 4. Local icons are used in turn and wrap around: with 5 icons, index 6 gets icon 1. A
	 * non-empty image URL then loads a remote image over the local icon.
	 */
	private void updateCategoryUI(List<CategoryInfo> result) {
		if ((result != null) && !result.isEmpty()) {
			categoryLayout.setVisibility(View.VISIBLE);
			TypedArray array = getResources().obtainTypedArray(
					R.array.category_icons);
			List<Integer> icons = new ArrayList<Integer>();
			for (int idx = 0; idx < array.length(); idx++) {
				icons.add(array.getResourceId(idx, 0));
			}
			// The typed array is released once its resource ids are copied into the list.
			array.recycle();

			int row = 2;
			int column = 4;
			int iconIndex = 0;
			int itemSize = UIKit.INSTANCE.getWidth() / 4;
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			// Clearing first means a repeated reply rebuilds the grid instead of adding rows
			// twice.
			categoryLayout.removeAllViews();
			LinearLayout parentLayout = null;
			for (int idx = 0; idx < result.size(); idx++) {
				iconIndex %= icons.size();
				CategoryInfo categoryInfo = result.get(idx);
				int columnIndex = idx % column;

				if (idx == row * column) {
					break;
				}

				// start a new row
				if (columnIndex == 0) {
					parentLayout = new LinearLayout(getActivity());
					parentLayout.setOrientation(LinearLayout.HORIZONTAL);
					parentLayout.setGravity(Gravity.LEFT);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemSize);
					categoryLayout.addView(parentLayout, params);
				}

				View item = inflater.inflate(R.layout.home_category_item, null);
				// The fragment's onClick reads this tag to tell category cells apart and to pick
				// the next screen.
				item.setTag(categoryInfo);
				item.setOnClickListener(this);

				ImageView imageView = (ImageView) item
						.findViewById(R.id.home_category_item_icon);
				TextView textView = (TextView) item
						.findViewById(R.id.home_category_item_label);
				imageView.setImageResource(icons.get(iconIndex));
				String imageUrl = categoryInfo.getImage();
				MyLog.i("updateCategoryUI", "imageUrl == " + imageUrl);
				if (!TextUtils.isEmpty(imageUrl)) {
					ImageLoader.getInstance().displayImage(imageUrl, imageView);
				}
				textView.setText(categoryInfo.name);

				if (parentLayout != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							itemSize, itemSize);
					parentLayout.addView(item, params);
				}
				iconIndex++;
			}
		}
	}

	private void inflateHeader(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.home_fragment_header, null);
		this.slidesLayout = (FrameLayout) header
				.findViewById(R.id.home_slides_layout);
		this.viewPager = (AutoScrollViewPager) header
				.findViewById(R.id.home_view_pager);
		// Looping lets the auto-scroll wrap from the last slide back to the first.
		this.viewPager.setLoop(true);
		this.indicator = (PageIndicator) header
				.findViewById(R.id.home_page_indicator);
		this.categoryLayout = (LinearLayout) header
				.findViewById(R.id.home_category_layout);
		this.adLayout = (LinearLayout) header.findViewById(R.id.home_ad_layout);
		// List-view layout params are used because the header becomes a child of the list.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(layoutParams);
		this.listView.getRefreshableView().addHeaderView(header);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu and repeats the action bar setup from onCreate whenever the options menu
		// is built.
		menu.clear();
		ActionBar actionBar = supportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customView);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending product request so its result is not delivered after destruction, and
		// the location listener and the fallback load.
		HttpUtil.safeCancelTask(asyncTask);
		handler.removeMessages(1);
		LocationServer.INSTANCE.removeLocationChangedListener();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The search area opens search. Any other view tagged with a CategoryInfo stores that
		// category and picks the screen by id: "0" opens SelectCategoryActivity, "999" opens
		// Html5Activity, and any other id opens PublicActivity.
		if (v.getId() == R.id.search_layout) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		} else {
			Object object = v.getTag();
			if (object != null && object instanceof CategoryInfo) {
				CategoryInfo categoryInfo = (CategoryInfo) object;
				CacheManager.INSTANCE.setSelectCategory(categoryInfo);
				if (categoryInfo.id.equalsIgnoreCase("0")) {
					Intent intent = new Intent(getActivity(),
							SelectCategoryActivity.class);
					startActivity(intent);
				} else if ("999".equalsIgnoreCase(categoryInfo.id)) {
					Intent intent = new Intent(getActivity(),
							Html5Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							PublicActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if (isPopupWindow()) {
			hideSelectCityWindow();
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	/**
	 * Idle, Refreshing (pull indicator running) or LoadingMore (footer attached); onCreate sets it
	 * to LoadingMore before the first load.
	 */
	private LoadingState loadingState = LoadingState.LoadingStateIdle;

	/**
	 * Undoes the UI of whichever load was running and always returns to idle. Product replies and
	 * city or location changes pass through here, so a finished load does not leave isLoading
	 * true.
	 */
	private void revertState() {
		switch (loadingState) {
		case LoadingStateRefreshing:
			listView.onRefreshComplete();
			break;
		case LoadingStateLoadingMore:
			footerView.stopLoading();
			this.listView.getRefreshableView().removeFooterView(footerView);
			break;
		default:
			break;
		}
		loadingState = LoadingState.LoadingStateIdle;
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		if (location == null || !location.hasAddr()) {
			retryCount--;
			if (retryCount != 0) {
				return;
			}
		}

		handler.removeMessages(1);
		LocationServer.INSTANCE.removeLocationChangedListener();
		this.currentLocation = location;
		revertState();
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the list's own adapter rather than the field, because positions count the header
		// rows and the wrapping adapter maps them to products.
		Adapter adapter = parent.getAdapter();
		ProductInfo productInfo = (ProductInfo) adapter.getItem(position);
		CacheManager.INSTANCE.setSelectProductInfo(productInfo);
		Intent intent = new Intent(getActivity(), ProductActivity.class);
		startActivity(intent);
	}

	enum LoadingState {
		LoadingStateIdle, LoadingStateRefreshing, LoadingStateLoadingMore
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (currentLocation == null) {
			LocationServer.INSTANCE.removeLocationChangedListener();
			LocationServer.INSTANCE.stop();
			loadPageData(1);
		}
		return true;
	}

}
