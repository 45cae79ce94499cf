/*
 * Builds a shopping app's home screen from several asynchronous POST requests to NetUtils.URL,
 * each named by an "action" parameter: newest goods fill a gallery, ad image paths feed an
 * auto-advancing ViewPager with indicator dots, and first-level categories fill a one-row
 * horizontal grid. When categories arrive, the goods of the first category are requested, and
 * later requests come from category taps or from lifting the finger at the bottom of the scroll
 * view. goodsNum is the page counter, canLoad gates further pages, and lastFirstTypeSelect and
 * nowFirstTypeSelect hold the selection shared by these paths. initViews must run before the
 * requests, because every callback writes into views and lists it sets up. Scrolling down shows
 * the top bar and scrolling up hides it, each with a slide animation.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.adapter.FirstTypeGoodsGradAdapter;
import com.wt.adapter.FirstTypeGridAdapter;
import com.wt.adapter.GalleryAdapter;
import com.wt.entity.FirstTypeGoodsInfo;
import com.wt.entity.FirstTypeInfo;
import com.wt.entity.LastGoodsInfo;
import com.wt.myinterface.ObservableScrollViewListener;
import com.wt.persentlayout.PercentLinearLayout;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.ToastUtils;
import com.wt.widget.MyGallery;
import com.wt.widget.MyGridView;
import com.wt.widget.ObservableScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself with the custom scroll view in initViews, so the view calls back
 * into onScrollChanged.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class HomepageFragment extends Fragment implements ObservableScrollViewListener {

	// Root of the inflated layout; initViews looks up every child view from it.
	private View view;
	private PercentLinearLayout ll; // ScrollView的内容容器
	private ImageView ivShoppingcart;
	private GridView gridView;
	private List<ImageView> imageViews = new ArrayList<ImageView>();// 存放ImageView的集合
	// Holds the raw ViewPager position, not a dot index, and is reduced modulo the image count
	// whenever a dot is looked up.
	private int lastPointPosition;// 上一个页面的下标
	private LinearLayout ll_points;// 点容器
	private ViewPager viewPager;// 轮播器
	// Created in initViews and filled by getFirstTab. The same instance backs the category adapter
	// and is sent whole to ClassifyActivity.
	private List<FirstTypeInfo> FirstTypeList;
	private FirstTypeGridAdapter<FirstTypeInfo> mFirstTypeAdapter;// 第一层分类适配器
	private FirstTypeGoodsGradAdapter<FirstTypeGoodsInfo> mGradftgAdapter;// 第一层分类商品适配器
	// Same instance the goods adapter was built on, so setFirstTabGoods changes it in place and
	// notifyDataSetChanged redraws it.
	private List<FirstTypeGoodsInfo> firstTypeGoodsList;
	// Gallery entries; gallery clicks index into it modulo its size.
	private List<LastGoodsInfo> list;// 最新上架
	private GalleryAdapter galleryAdapter;
	private MyGallery gallery; // 最新上架轮播图
	private ObservableScrollView scrollView = null;// 重写的ScrollView
	// Page number sent as "goodsNum". It starts at 1, goes back to 1 on each category change and
	// grows by one per load-more.
	private int goodsNum = 1;
	// Set to false when a goods request answers "false", which stops further load-more requests
	// until a category tap sets it back to true.
	private boolean canLoad = true;// 是否可以加载更多（商品）
	private MyAdapter adapter;
	private MyGridView lv;
	private int wHeight;
	private int wWidth;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private WindowManager wm;
	private List<String> listAdd; // 轮播页图片集合
	private PercentRelativeLayout pLlnoData;
	private TextView tv_des;
	// Read by the carousel handler to decide whether to post the next advance; onResume sets it
	// and onPause and onDestroy clear it.
	private boolean isRunning = false;
	// 记录上次选中的item
	private String lastFirstTypeSelect = "0";
	// 保存当前选中的item
	private String nowFirstTypeSelect = "0";

	// Top bar that onScrollChanged slides in and out.
	private PercentRelativeLayout pRlTopView;
	private Context mContext;

	private BitmapFactory.Options options;

	private Object[] objs;

	private OnClickListener myOnitemcListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Integer) v.getTag()).intValue();
		}
	};

	// Builds the two bar animations and wires the gallery before anything else. It then fires
	// three requests whose callbacks fill the views in any order.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.homepage_fragment, container, false);

		// 导航栏动画
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// mShowAction above slides the bar from one own height above its place down into it.
		mShowAction.setDuration(500);
		// Reverse of mShowAction: it moves the bar from its place up by its full own height, also
		// over 500 ms.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);

		// Created before getLastGoods so its success callback can append to it.
		list = new ArrayList<LastGoodsInfo>();

		gallery = (MyGallery) view.findViewById(R.id.gallery);

		// 点击事件
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The raw position is reduced modulo the entry count, so positions past the count
				// map back onto entries; for example, with 5 entries, position 12 opens entry 2.
				String goodsId = ((LastGoodsInfo) galleryAdapter.getItem(position % list.size())).getId();
				String price = ((LastGoodsInfo) galleryAdapter.getItem(position % list.size())).getPrice();
				startActivity(new Intent(getActivity(), GoodsInfoActivity.class).putExtra("goodsId", goodsId)
						.putExtra("price", price));
			}
		});

		// 滚动事件
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Hands every raw selected position to the adapter as soon as the selection
				// changes.
				galleryAdapter.setSelectItem(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// initViews runs first because initOnClick and all three request callbacks use the views
		// and lists it creates.
		initViews();
		initWindowParams(view);
		initLruCache();
		options = new Options();
		// 最新上架
		getLastGoods(view);

		// 轮播图片
		getViewAdd(view);
		// 分类列表
		getFirstTab(view);

		// Needs pRlTopClassify and pRlTopSearch, which initViews looked up.
		initOnClick();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		// Starts auto-advance of the carousel two seconds after the fragment is shown. Each
		// message posts the next while isRunning is true; onPause only clears isRunning, so a
		// message of the old chain may still be pending and is dropped first, or two chains run.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	// Wires the two top-bar buttons. The classify button does nothing until at least one category
	// has been loaded.
	private void initOnClick() {
		pRlTopClassify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FirstTypeList.size() != 0) {
					Bundle bundle = new Bundle();
					// The list goes into the Bundle as a Serializable ArrayList, so its
					// FirstTypeInfo entries must be serializable too; lastPick tells the next
					// screen which id is marked.
					bundle.putSerializable("ClassifyList", (Serializable) FirstTypeList);
					startActivity(new Intent(getActivity(), ClassifyActivity.class).putExtras(bundle).putExtra(
							"lastPick", lastFirstTypeSelect));
				}
			}
		});
		pRlTopSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchGoodsActivity.class));
			}
		});
	}

	// 获取最新上架商品图
	private void getLastGoods(View view) {
		// Posts action=getGoodsNews; the reply is JSON with a "result" string and a "data"
		// payload.
		AsyncHttpClient clientGetNews = new AsyncHttpClient();
		RequestParams paramsGetNews = new RequestParams();
		paramsGetNews.add("action", "getGoodsNews");
		clientGetNews.post(NetUtils.URL, paramsGetNews, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// 页面已离开时不再处理
				if (getActivity() == null) {
					return;
				}
				// Decodes the body with the platform default charset.
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// JSONObject.get returns the raw value, so only a string "true" matches here;
					// a JSON boolean true falls through to the last branch.
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							// Each entry has its own try, so an entry missing a key is skipped and
							// the rest are still added.
							try {
								JSONObject jsonData = (JSONObject) jsonArray.get(j);
								LastGoodsInfo entity = new LastGoodsInfo();
								entity.setId(jsonData.getString("goodsId"));
								entity.setName(jsonData.getString("content"));
								entity.setPic(jsonData.getString("pic"));
								entity.setPrice(jsonData.getString("price"));
								list.add(entity);
							} catch (Exception e) {
							}
						}

						// The screen metrics are handed to GalleryAdapter together with the filled
						// list.
						DisplayMetrics dm1 = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
						galleryAdapter = new GalleryAdapter(getActivity(), list, dm1);
						gallery.setAdapter(galleryAdapter);
						// The gallery starts on position 1, not 0.
						gallery.setSelection(1);
					} else if (jsonObject.get("result").equals("false")) {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					} else {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					// A body that is not valid JSON ends here and shows the server-exception
					// string.
					ToastUtils.showShort(getActivity(), R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showShort(getActivity(), "load Fail!");
			}
		});

	}

	// 获取广告图片
	private void getViewAdd(View view) {
		// Reset before the request, so onPause and onDestroy see an empty list, and touch no dots,
		// until the reply arrives.
		listAdd = new ArrayList<String>();
		AsyncHttpClient clientGetAdd = new AsyncHttpClient();
		RequestParams paramsGetAdd = new RequestParams();
		paramsGetAdd.add("action", "getAdURL");
		clientGetAdd.post(NetUtils.URL, paramsGetAdd, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// 页面已离开时不再处理
				if (getActivity() == null) {
					return;
				}
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							try {
								JSONObject jsonData = (JSONObject) jsonArray.get(j);
								String picUrl = jsonData.getString("picUrl");
								// Holds paths only; MyAdapter prefixes NetUtils.URLPIC when
								// loading.
								listAdd.add(picUrl);
							} catch (Exception e) {
							}
						}
						// Dots, pooled views and the page listener are all sized from listAdd, so
						// they are built only after the list is filled.
						initPointGroup();// 初始化点容器
						initImageViews();
						// Attached before the adapter and the jump below, so the jump is reported
						// to it and lastPointPosition becomes the start page.
						setViewPagerOnageChangeListener();
						// 轮播适配器
						adapter = new MyAdapter();
						viewPager.setAdapter(adapter);
						// Start near the middle of the effectively infinite page range, aligned so
						// position % size is 0 and the first image and point match; swiping left
						// works at once. Set after the adapter, as ViewPager ignores it before. E.g.
						// with 4 images, Integer.MAX_VALUE / 2 (1073741823) % 4 = 3, so the start is
						// 1073741820, index 0.
						viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % listAdd.size());
					} else if (jsonObject.get("result").equals("false")) {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					} else {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					ToastUtils.showShort(getActivity(), R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showShort(getActivity(), "load Fail!");
			}
		});
	}

	// 商品一层分类列表
	private void getFirstTab(View view) {
		// Posts action=getFirstType; the same result and data format as the other requests.
		AsyncHttpClient clientGetFirstType = new AsyncHttpClient();
		RequestParams paramsGetFirstType = new RequestParams();
		paramsGetFirstType.add("action", "getFirstType");
		clientGetFirstType.post(NetUtils.URL, paramsGetFirstType, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// 页面已离开时不再处理
				if (getActivity() == null) {
					return;
				}
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							try {
								JSONObject jsonData = (JSONObject) jsonArray.get(j);
								FirstTypeInfo entity = new FirstTypeInfo();
								entity.setTypeId(jsonData.getString("typeId"));
								entity.setTypeName(jsonData.getString("typeName"));
								// "pic" is read as an int, unlike the string picture fields of the
								// goods requests.
								entity.setTypePicId(jsonData.getInt("pic"));
								// The first category starts as selected, and its id becomes the
								// one whose goods load first and whose next pages load-more asks.
								if (j == 0) {
									entity.setIsPick(true);
									lastFirstTypeSelect = jsonData.getString("typeId");
									nowFirstTypeSelect = lastFirstTypeSelect;
								} else {
									entity.setIsPick(false);
								}
								// Appended to the list that the classify screen and the grid
								// adapter share.
								FirstTypeList.add(entity);
							} catch (Exception e) {
							}
						}

						int size = FirstTypeList.size(); 
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
						float w = dm.widthPixels;
						// The grid is sized to one quarter of the screen width per category, with
						// one column each, so it lays out as a single horizontal row as high as its
						// strip. E.g. 1080 px wide and 6 categories gives columns of 270 px and a
						// grid 1620 px wide.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (w / 4 * size), 
								LinearLayout.LayoutParams.MATCH_PARENT); 
						gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键 
						gridView.setColumnWidth((int) (w / 4));
				        gridView.setStretchMode(GridView.NO_STRETCH);  
				        gridView.setNumColumns(size); 
						// myFirstTabListener reads the FirstTypeInfo from the clicked view's tag,
						// so each grid cell needs its entry as its tag.
						mFirstTypeAdapter = new FirstTypeGridAdapter<FirstTypeInfo>(getActivity(), FirstTypeList, myFirstTabListener);
						gridView.setAdapter(mFirstTypeAdapter);

						// Requests page 1 of the first category and replaces the goods list. If no
						// entry parsed, lastFirstTypeSelect is still "0" and that id is sent.
						setFirstTabGoods(lastFirstTypeSelect, goodsNum, false);
					} else if (jsonObject.get("result").equals("false")) {
						ToastUtils.showShort(getActivity(), "暂无数据！");
					} else {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					ToastUtils.showShort(getActivity(), R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showShort(getActivity(), "load Fail!");
			}
		});
	}

	// 选中商品一层标签时，商品的展示设置
	private void setFirstTabGoods(final String typeFirstId, int goodsNum, final boolean isLoadMore) {
		AsyncHttpClient clientGetGoods = new AsyncHttpClient();
		RequestParams paramsGetGoods = new RequestParams();
		paramsGetGoods.add("action", "getGoodsByTypeTuiJ");
		paramsGetGoods.add("typeFirstId", typeFirstId + "");
		paramsGetGoods.add("goodsNum", goodsNum + "");
		clientGetGoods.post(NetUtils.URL, paramsGetGoods, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Called both from the category callback and from user actions, with no check that
				// the fragment is still attached.
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The list is cleared only after the body parses and before the result is
					// checked, so a "false" reply for a new category leaves it empty and the
					// no-data panel appears.
					if (!isLoadMore) {
						firstTypeGoodsList.clear();
					}
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							try {
								JSONObject jsonData = (JSONObject) jsonArray.get(j);
								FirstTypeGoodsInfo entity = new FirstTypeGoodsInfo();
								entity.setId(jsonData.getString("goodsId"));
								entity.setIntroduce(jsonData.getString("content"));
								entity.setPrice(jsonData.getString("price"));
								entity.setUrl(jsonData.getString("pic"));
								firstTypeGoodsList.add(entity);
							} catch (Exception e) {
							}
						}
					} else if (jsonObject.get("result").equals("false")) {
						// "false" is taken as the end of the pages; the list keeps what it had.
						canLoad = false;
					} else {
						ToastUtils.showShort(getActivity(), jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					ToastUtils.showShort(getActivity(), R.string.Server_exception);
					e.printStackTrace();
				}
				// Panel choice by item count: 0 items shows pRlEmpty and hides pRlAddItem, 1 or 2
				// items show pRlAddItem, and 3 or more hide both.
				if (firstTypeGoodsList.size() == 0) {
					pLlnoData.setVisibility(View.VISIBLE);
					pRlAddItem.setVisibility(View.GONE);
				}else {
					pLlnoData.setVisibility(View.GONE);
					if (firstTypeGoodsList.size() > 2) {
						pRlAddItem.setVisibility(View.GONE);
					}else {
						pRlAddItem.setVisibility(View.VISIBLE);	
					}
				}
				// Runs on every success path, even after a parse error, so the grid always matches
				// the list.
				mGradftgAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showShort(getActivity(), "load Fail!");
			}
		});
	}
	
	// 第一分类标签的点击事件
	private OnClickListener myFirstTabListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			FirstTypeInfo entity = (FirstTypeInfo) arg0.getTag();
			// Set even when the tapped entry is already picked; the reload below then does not
			// run.
			nowFirstTypeSelect = entity.getTypeId();
			// A tap on the category already marked as picked does nothing more.
			if (!entity.getIsPick()) {
				String pickId = entity.getTypeId();
				String markId = null;
				// One pass marks the tapped id and unmarks the previous one; with duplicate ids,
				// every matching entry is changed.
				for (int i = 0; i < FirstTypeList.size(); i++) {
					// 记录当前选中项,变状态显示
					if (FirstTypeList.get(i).getTypeId().equals(pickId)) {
						FirstTypeInfo entityNow = FirstTypeList.get(i);
						entityNow.setIsPick(true);
						markId = entityNow.getTypeId();
					}
					// 将前一个选中状态转为false
					if (FirstTypeList.get(i).getTypeId().equals(lastFirstTypeSelect)) {
						FirstTypeInfo entityLast = FirstTypeList.get(i);
						entityLast.setIsPick(false);
					}
				}
				// markId is the id of the tapped entry, so the next tap clears this one.
				lastFirstTypeSelect = markId;// 更新上次选中
				mFirstTypeAdapter.notifyDataSetChanged(); // 更新一层分类选项
				// Paging restarts for the new category, so the next bottom reach asks for page 2
				// of that category.
				canLoad = true;
				goodsNum = 1;
				setFirstTabGoods(nowFirstTypeSelect, goodsNum, false);
			}
		}
	};

	// 设置轮播页面点位切换事件
	private void setViewPagerOnageChangeListener() {

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// For example, with 4 images, moving from 1073741820 to 1073741821 turns dot 0 off
				// and dot 1 on.
				ll_points.getChildAt(lastPointPosition % listAdd.size()).setEnabled(false);
				ll_points.getChildAt(arg0 % listAdd.size()).setEnabled(true);
				lastPointPosition = arg0;
			}

		});
	}

	// 轮播页底部点容器
	private void initPointGroup() {
		// A single 15 by 15 pixel LayoutParams instance, margins included, is shared by every dot.
		LayoutParams layoutParams = new LayoutParams(15, 15);
		layoutParams.setMargins(15, 2, 15, 5);
		for (int i = 0; i < listAdd.size(); i++) {
			ImageView point = new ImageView(getActivity());
			point.setBackgroundResource(R.drawable.point_bg);
			point.setLayoutParams(layoutParams);
			// Only dot 0 starts enabled, matching the start page whose index modulo the count is
			// 0.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			ll_points.addView(point);
		}
	}

	// 轮播图自动切换，以及按tag设置图片
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				if (isRunning) {
					handler.sendEmptyMessageDelayed(1, 2000);
				}
				break;
			case 0:
				// obj[0] goes through String.valueOf and parseInt, so it may be an Integer or a
				// numeric String; findViewWithTag compares with equals, so the child's tag must be
				// an Integer.
				int tag = Integer.parseInt(String.valueOf(((Object[]) msg.obj)[0]));
				ImageView iv = (ImageView) viewPager.findViewWithTag(tag);
				iv.setImageBitmap((Bitmap) ((Object[]) msg.obj)[1]);
				break;
			}
		}
	};

	private LruCache<String, Bitmap> mMemoryCache;

	// Worked size: a 256 MB heap limit gives 262144 KB, and a quarter of that is a 65536 KB cache.
	private void initLruCache() {

		// 获取到可用内存的最大值，使用内存超出这个值会引起OutOfMemory异常。
		// LruCache通过构造函数传入缓存值，以KB为单位。
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 使用最大可用内存值的1/4作为缓存的大小。
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;// 返回图片的KB数
			}

		};

	}

	// Reads the display width and height in pixels through the deprecated Display getters.
	private void initWindowParams(View view) {
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wWidth = wm.getDefaultDisplay().getWidth();
		wHeight = wm.getDefaultDisplay().getHeight();
	}

	private PercentRelativeLayout pRlTopClassify;
	private PercentRelativeLayout pRlTopSearch;
	private PercentRelativeLayout pRlAddItem;

	// 初始化视图
	private void initViews() {
		pRlTopView = (PercentRelativeLayout) view.findViewById(R.id.pRlTopView);
		pRlAddItem = (PercentRelativeLayout) view.findViewById(R.id.pRlAddItem);
		pRlTopClassify = (PercentRelativeLayout) view.findViewById(R.id.pRlTopClassify);
		pRlTopSearch = (PercentRelativeLayout) view.findViewById(R.id.pRlTopSearch);
		ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
		ll = (PercentLinearLayout) view.findViewById(R.id.ll);
		pLlnoData = (PercentRelativeLayout) view.findViewById(R.id.pRlEmpty);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);

		// 处理scrollView滚动到底部监听
		scrollView.setOnTouchListener(new OnTouchListener() {
			private int lastY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Checked only when the finger lifts, so the position at that moment decides;
				// reaching the bottom by a fling after release counts only when the next touch
				// ends.
				if (event.getAction() == MotionEvent.ACTION_UP) // 手指离开屏幕
				{
					lastY = scrollView.getScrollY();

					// Bottom means the scroll offset equals the content height minus the viewport
					// height; for example, 3000 and 1800 give 1200.
					if (lastY == (ll.getHeight() - scrollView.getHeight()) && canLoad) {
						goodsNum++;
						setFirstTabGoods(nowFirstTypeSelect, goodsNum, true);
					}
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}

		});

		gridView = (GridView) view.findViewById(R.id.grid);
		FirstTypeList = new ArrayList<FirstTypeInfo>();
		lv = (MyGridView) view.findViewById(R.id.gdItem);
		// 点击事件，进入商品详细信息页面
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes the goods adapter directly.
				String goodsId = mGradftgAdapter.getItem(arg2).getId();
				String price = mGradftgAdapter.getItem(arg2).getPrice();
				startActivity(new Intent(getActivity(), GoodsInfoActivity.class).putExtra("goodsId", goodsId)
						.putExtra("price", price));
			}
		});
		// setFirstTabGoods always changes this instance, never a new list.
		firstTypeGoodsList = new ArrayList<FirstTypeGoodsInfo>();
		mGradftgAdapter = new FirstTypeGoodsGradAdapter<FirstTypeGoodsInfo>(getActivity(), firstTypeGoodsList);
		lv.setAdapter(mGradftgAdapter);

	}

	// ScrollView的滚动监听回调
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// A down scroll of 20 px or more in one callback shows the bar; an up scroll needs more
		// than 20 px to hide it. For example, 100 to 125 shows it. Every qualifying callback
		// restarts the animation, even when the bar is already in that state.
		if (y > oldy && (y - oldy) >= 20) {
			pRlTopView.startAnimation(mShowAction);
			pRlTopView.setVisibility(View.VISIBLE);
		} else if (y < oldy && (oldy - y) > 20) {
			pRlTopView.startAnimation(mHiddenAction);
			pRlTopView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		ivShoppingcart = (ImageView) activity.findViewById(R.id.ivShooppingcart);
	}

	// 初始化轮播图片
	private void initImageViews() {
		// Creates three views per image; for example, 4 images give 12 pooled views.
		for (int i = 0; i < listAdd.size() * 3; i++) {
			imageViews.add(new ImageView(getActivity()));
		}
	}

	// 轮播图片ViewPage适配器
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With a count of Integer.MAX_VALUE and a start near the middle, the carousel can
			// scroll either way for practical purposes.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, the value instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pool holds three times as many views as images, at least the three pages the
			// pager keeps (the current one and both neighbours), so no two of them share one
			// ImageView. E.g. with 1 image, pages 5, 6 and 7 use views 2, 0 and 1. Only the jump
			// to the start page keeps pages 0 and 1 as well until it ends; a page whose pooled view
			// is still held then gets one of its own.
			ImageView imageView = imageViews.get(position % (listAdd.size() * 3));
			if (imageView.getParent() != null) {
				imageView = new ImageView(getActivity());
			}
			imageView.setScaleType(ScaleType.FIT_XY);
			container.addView(imageView);
			// The page index is reduced modulo the image count to pick the path, so pages cycle
			// through the images.
			Picasso.with(mContext).load(NetUtils.URLPIC + listAdd.get(position % listAdd.size())).into(imageView);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view clears its parent, which lets instantiateItem reuse it from the
			// pool.
			container.removeView((View) object);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		// 轮播图片未加载时没有点位
		if (listAdd.size() > 0) {
			ll_points.getChildAt(lastPointPosition % listAdd.size()).setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Does the same cleanup as onPause, guarded the same way against a list with no dots yet.
		isRunning = false;
		if (listAdd.size() > 0) {
			ll_points.getChildAt(lastPointPosition % listAdd.size()).setEnabled(false);
		}
	}

	// 添加一个Bitmap对象到LruCache。
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Inserts only when the key is absent, so an existing bitmap for that key is kept; the
		// lookup also marks it as recently used.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	// 从LruCache从获取一个Bitmap对象。
	public Bitmap getBitmapFromMemCache(String key) {
		// Returns null for a missing key; a hit moves the entry to most recently used.
		return mMemoryCache.get(key);
	}

	/** 通知轮播图更新 **/
	private void notifyAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter();
			viewPager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
