/*
 * Shows one product's detail page in a WebView and lets the user pick a spec and add it to the
 * cart. Tapping buy fetches the product's features into gfList, then initWindow builds a bottom
 * popup with one row of value buttons per feature. Once one value is picked in every row, the
 * joined pairs are posted to get the SKU's id, price and stock, which fill the value fields and
 * set isSelect. The quantity controls and the add-to-cart request read those fields, so they only
 * act after a SKU lookup succeeded. Requests go through AsyncHttpClient to NetUtils.URL and report
 * results with toasts.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.entity.FeatureValue;
import com.wt.entity.GoodFeatrueInfo;
import com.wt.persentlayout.PercentLinearLayout;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商品详情界面
public class GoodsInfoActivity extends Activity implements OnClickListener {

	private PercentRelativeLayout pRlBack;
	/**
	 * Comes from the "goodsId" intent extra; used in the page URL and sent with every request.
	 */
	private String goodsId;
	private WebView webView;
	private PercentRelativeLayout pRlBuy;
	private View viewPopwindow;// 选择构件窗口
	private PercentRelativeLayout mpRlPlus, mpRlMinus, mpRlCancle, mpRlItem;
	private TextView mpTvAmount, mpTvPrice, mpTvLeft;
	private PercentLinearLayout mpLlItem;// 动态加载文字
	private TextView tvAddToCart;// 加入购物车
	private View myView;// 蒙层
	/**
	 * Replaced with a fresh list on each buy tap and filled before initWindow reads it; one entry
	 * per feature that parsed, and its index is also the row index used by the selection list.
	 */
	private List<GoodFeatrueInfo> gfList;
	/**
	 * SKU fields set by the "getSKUdata" reply: valueId is sent as skuID, valuePrice is parsed as
	 * a float for the total, and valueLeft caps the quantity.
	 */
	private String valueId;
	/**
	 * Quantity to add; reset to 1 whenever the popup is rebuilt, and the plus, minus and dialog
	 * controls move it only within 1 to valueLeft.
	 */
	private int valueAmount;
	private String valuePrice;
	private int valueLeft;
	/**
	 * Set when the popup is first shown and never cleared, so onKeyDown can rely on it to know pop
	 * is non-null.
	 */
	private boolean isPopIn = false;// 判断选择构件窗口是否弹出
	/**
	 * Fallback price from the "price" extra, shown whenever no SKU price is known.
	 */
	private String noPrice;
	/**
	 * True only after a "getSKUdata" reply with result "true"; every failed or other reply sets it
	 * back to false.
	 */
	private boolean isSelect = false;// 判断是否有确定的库存

	/**
	 * Created in initWindow, so it stays null until the first successful feature request.
	 */
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		// initUI must run first because getData loads the page into the WebView it finds.
		initUI();
		getData();
		initOnClick();
	}

	private void getData() {
		Intent intent = getIntent();
		goodsId = intent.getStringExtra("goodsId");
		noPrice = intent.getStringExtra("price");
		// The URL needs goodsId, so the page loads only after the extras are read.
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		pRlBuy.setOnClickListener(this);

	}

	private void initUI() {
		pRlBuy = (PercentRelativeLayout) findViewById(R.id.pRlBuy);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		webView = (WebView) findViewById(R.id.webView1);
		myView = findViewById(R.id.myView);
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);

		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);

		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);

		// 加载需要显示的网页
		webView.loadUrl("http://www.mall.example/Goods.aspx?goodsid=" + goodsId);

		// 设置Web视图
		webView.setWebViewClient(new webViewClient());
	}

	// Web视图
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading each link in the same WebView and returning true keeps navigation inside
			// this page instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Builds the spec popup from gfList; it must be called after gfList is filled and before
	 * changePopupWindowState, which uses pop.
	 */
	@SuppressWarnings("deprecation")
	private void initWindow() {
		// 加载popwindow布局文件
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		viewPopwindow = inflater.inflate(R.layout.menu_addtocart, null);
		viewPopwindow.setFocusableInTouchMode(true);

		// 加载popwindow控件
		mpLlItem = viewPopwindow.findViewById(R.id.mpLlItem);
		mpTvPrice = viewPopwindow.findViewById(R.id.mpTvPrice);
		mpTvAmount = viewPopwindow.findViewById(R.id.mpTvAmount);
		tvAddToCart = viewPopwindow.findViewById(R.id.tvAddToCart);
		mpRlPlus = viewPopwindow.findViewById(R.id.mpRlPlus);
		mpRlMinus = viewPopwindow.findViewById(R.id.mpRlMinus);
		mpRlCancle = viewPopwindow.findViewById(R.id.mpRlCancle);
		mpRlItem = viewPopwindow.findViewById(R.id.mpRlItem);
		mpTvLeft = viewPopwindow.findViewById(R.id.mpTvLeft);

		// A new popup starts at quantity 1 with the product's fallback price until a full spec is
		// picked.
		valueAmount = 1;
		mpTvPrice.setText("¥ " + noPrice);

		mpRlCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePopupWindowState();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; every size and margin below is a fraction of it.
		int width = dm.widthPixels;

		// One slot per feature row, with "0" meaning nothing is picked yet; a pick stores that
		// button's encoded id in its row's slot.
		List<String> strItem = new ArrayList<String>();

		for (int i = 0; i < gfList.size(); i++) {
			strItem.add("0");
		}

		for (int counti = 0; counti < gfList.size(); counti++) {
			GoodFeatrueInfo entity = gfList.get(counti);
			int itemCount = 0;
			int textNum = 0;
			ArrayList<FeatureValue> values = entity.getValue();

			// view is a one-pixel, full-width grey divider and view1 a blank spacer width/40 tall,
			// both placed after each row.
			View view = new View(this);
			view.setMinimumWidth(width);
			view.setMinimumHeight(1);
			view.setBackgroundColor(getResources().getColor(R.color.viewlineGray));
			View view1 = new View(this);
			view1.setMinimumWidth(1);
			view1.setMinimumHeight(width / 40);

			TextView tv = new TextView(this);
			tv.setText("   " + entity.getName());
			tv.setWidth(width * 15 / 32);
			tv.setHeight(width / 14);
			tv.setTextColor(Color.parseColor("#2c2c2c"));
			tv.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
			tv.setTextSize(14.0f);

			RelativeLayout layout = new RelativeLayout(this);
			// Holds only this feature's buttons; the click handlers capture it, so a pick clears
			// highlights in its own row alone.
			final Button[] Btn = new Button[values.size()];
			FeatureValue info;
			int j = 0;
			for (int countj = 0; countj < values.size(); countj++) {

				info = values.get(countj);
				Btn[countj] = new Button(this);
				// ID = 特性ID * 100000 + 值ID * 10 + 特性序号，值ID 可到 9999
				Btn[countj].setId((Integer.parseInt(entity.getId()) * 100000) + Integer.parseInt(info.getValueId() + "" + counti));// 设置ID
				Btn[countj].setText("  " + info.getValueName() + "  ");// 设置Text
				Btn[countj].setTextColor(Color.parseColor("#737172"));// 设置字颜色
				Btn[countj].setBackgroundResource(R.drawable.shoppingcart_frame_unpick);// 设置背景
				Btn[countj].setTextSize(12.0f);// 设置字号
				Btn[countj].setGravity(Gravity.CENTER);
				// Buttons wrap their text and are 3/30 of the screen width tall, e.g. 108 px on a
				// 1080 px screen.
				LayoutParams btParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (width * 3) / 30);

				// Each button counts at least 6 text units, or its name length if longer; textNum
				// sums the units of the current line.
				if (info.getValueName().length() <= 6) {
					textNum = textNum + 6;
				} else if (info.getValueName().length() > 6) {
					textNum = textNum + info.getValueName().length();
				}

				itemCount = itemCount + 1;// 一列文字个数

				// Past 20 units the button starts a new line j, and the line's count restarts with
				// just this button; e.g. units 6, 6, 6 fit (18), but a fourth 6 makes 24 and
				// wraps.
				if (textNum > 20) {
					j = j + 1;
					itemCount = 1;
					textNum = 0;
					if (info.getValueName().length() <= 6) {
						textNum = textNum + 6;
					} else if (info.getValueName().length() > 6) {
						textNum = info.getValueName().length();
					}
				}

				// Later buttons are offset by width/20 per button plus width/30 per unit of the
				// buttons before them; on a 1080 px screen the second of two short names gets 54 *
				// 2 + 36 * (12 - 6) = 324.
				if (itemCount == 1) {
					btParams.leftMargin = width / 20;
				} else {
					if (info.getValueName().length() <= 6) {
						btParams.leftMargin = width / 20 * itemCount + (width / 30) * (textNum - 6);
					} else {
						btParams.leftMargin = (width / 20) * itemCount + (width / 30) * (textNum - info.getValueName().length());
					}

				}

				btParams.topMargin = ((width * 3) / 30 + 20) * (j) + 20;
				layout.addView(Btn[countj], btParams);

			}

			mpLlItem.addView(tv);
			mpLlItem.addView(layout);
			// Every row gets the spacer, and all but the last also get a divider under it.
			if (counti == (gfList.size() - 1)) {
				mpLlItem.addView(view1);
			} else {
				mpLlItem.addView(view1);
				mpLlItem.addView(view);
			}

			for (int k = 0; k <= Btn.length - 1; k++) {

				Btn[k].setTag(Btn[k]);
				Btn[k].setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// Unhighlights every button of this row before highlighting the tapped
						// one, so only one value per row looks picked.
						for (int q = 0; q < Btn.length; q++) {
							Btn[q].setBackgroundResource(R.drawable.shoppingcart_frame_unpick);
							Btn[q].setTextColor(Color.parseColor("#737172"));
						}

						Button btn = (Button) v.getTag();
						int temporyNum = btn.getId();
						// The id's last digit is the row: 1200341 gives 1200341 - 120034 * 10 = 1,
						// then 1 % 9 = 1, so slot 1 holds "1200341".
						strItem.set((temporyNum - (temporyNum / 10) * 10) % 9, temporyNum + "");

						btn.setBackgroundResource(R.drawable.shoppingcart_frame_pick);
						btn.setTextColor(Color.parseColor("#e92567"));

						int sum = 0;

						// Counts rows that have a pick; the SKU lookup runs only when this equals
						// the number of rows.
						for (int count = 0; count < strItem.size(); count++) {
							if (!strItem.get(count).equals("0")) {
								sum++;
							}
						}

						String strHand = "";

						if (sum == strItem.size()) {
							for (int count = 0; count < strItem.size(); count++) {
								int tempory = Integer.parseInt(strItem.get(count));
								if (count != 0) {
									strHand = strHand + ";";
								}

								// Decodes each slot back to featureId,valueId and joins rows with
								// ";"; e.g. 1200341 becomes "12,34", and two rows give
								// "12,34;15,7".
								strHand = strHand + tempory / 100000 + "," + (tempory - (tempory / 100000) * 100000) / 10;

							}
							mpRlItem.setVisibility(View.VISIBLE);

							AsyncHttpClient clientGetAmount = new AsyncHttpClient();
							RequestParams paramsGetAmount = new RequestParams();
							paramsGetAmount.add("action", "getSKUdata");
							paramsGetAmount.add("goodsId", goodsId);
							paramsGetAmount.add("skuString", strHand);

							clientGetAmount.post(NetUtils.URL, paramsGetAmount, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

									String result = new String(responseBody);
									try {
										JSONObject jsonObject = new JSONObject(result);
										// A result of "true" carries the SKU data, "false" means
										// no stock for this combination, and anything else carries
										// a message in data.
										if (jsonObject.get("result").equals("true")) {
											JSONObject jsonData = (JSONObject) jsonObject.get("data");
											try {
												// A missing field is ignored here, leaving the
												// earlier value in place, but isSelect still becomes
												// true below.
												valueId = jsonData.getString("skuID");
												valuePrice = jsonData.getString("skuPric");
												valueLeft = jsonData.getInt("skuNum");

											} catch (Exception e) {
											}

											isSelect = true;
											mpTvPrice.setText("¥ " + valuePrice);
											mpTvAmount.setText(valueAmount + "");
											mpTvLeft.setText(valueLeft + "件");
										} else if (jsonObject.get("result").equals("false")) {
											isSelect = false;
											// Without a SKU the popup falls back to the product
											// price and shows zero stock.
											mpTvPrice.setText("¥ " + noPrice);
											mpTvLeft.setText("0件");
										} else {
											isSelect = false;
											mpTvPrice.setText("¥ " + noPrice);
											mpTvLeft.setText("0件");

											ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
										}

									} catch (JSONException e) {
										// An unreadable reply is treated like no stock, so the
										// quantity and cart controls stay inactive.
										isSelect = false;
										mpTvPrice.setText("¥ " + noPrice);
										mpTvLeft.setText("0件");
										ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									isSelect = false;
									mpTvPrice.setText("¥ " + noPrice);
									mpTvLeft.setText("0件");
									Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
								}
							});

						} else {
							return;
						}

					}
				});
			}

			// 加入购物车按钮
			tvAddToCart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users who are not logged in go to the login screen. This listener and the
					// three after it are set again on every feature pass with the same behaviour,
					// so the last one stays.
					if (!PreferenceUtils.getBoolean(getApplicationContext(), "loginState")) {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					} else {
						if (isSelect) {
							int sum = 0;

							for (int count = 0; count < strItem.size(); count++) {
								if (!strItem.get(count).equals("0")) {
									sum++;
								}
							}
							// Rechecks that every row still has a pick before sending.
							if (sum == strItem.size()) {
								AsyncHttpClient clientAddCart = new AsyncHttpClient();
								RequestParams paramsAddCart = new RequestParams();
								paramsAddCart.add("action", "addCar");
								paramsAddCart.add("goodsId", goodsId);
								paramsAddCart.add("skuID", valueId);
								paramsAddCart.add("num", valueAmount + "");
								DecimalFormat fnum = new DecimalFormat("##0.00");
								// The total is quantity times the SKU price with two decimals;
								// e.g. 3 * 12.5 gives "37.50".
								paramsAddCart.add("allPrice", fnum.format(valueAmount * Float.parseFloat(valuePrice)));
								paramsAddCart.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
								// Untils.getScret turns the stored "keyvalue" into a list whose
								// first two entries are sent, so it must return at least two.
								List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
								paramsAddCart.add("secretOne", listCode.get(0));
								paramsAddCart.add("secretTwo", listCode.get(1));

								clientAddCart.post(NetUtils.URL, paramsAddCart, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

										String result = new String(responseBody);
										try {
											JSONObject jsonObject = new JSONObject(result);
											if (jsonObject.get("result").equals("true")) {
												// On success the popup is closed through
												// changePopupWindowState, which also hides the mask.
												changePopupWindowState();
												ToastUtils.showShort(getApplicationContext(), "添加成功，请去购物车确认付款");
											} else if (jsonObject.get("result").equals("false")) {

												ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
											} else {

												ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
											}

										} catch (JSONException e) {
											ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
									}
								});

							} else {
								ToastUtils.showShort(getApplicationContext(), "请选择完整");
							}
						} else {
							ToastUtils.showShort(getApplicationContext(), "该商品无库存");
						}
					}

				}
			});

			mpRlPlus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Plus works only with a known SKU and stops at the stock count.
					if (valueAmount < valueLeft && isSelect) {
						valueAmount++;
						mpTvAmount.setText(valueAmount + "");
					}
				}
			});
			mpRlMinus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Minus stops at 1, so the quantity never drops to zero.
					if (valueAmount > 1 && isSelect) {
						valueAmount--;
						mpTvAmount.setText(valueAmount + "");
					}
				}
			});

			mpTvAmount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The amount dialog opens only after a SKU lookup succeeded.
					if (!isSelect) {
						ToastUtils.showShort(getApplicationContext(), "此规格无库存,请重新选择");
					} else {
						final Dialog dialog_amount = new Dialog(GoodsInfoActivity.this, R.style.MyDialog);
						dialog_amount.setContentView(R.layout.dialog_reseatamount);
						final EditText etDialogAmount = (EditText) dialog_amount.findViewById(R.id.etAmount);
						final TextView tvLeftnum = (TextView) dialog_amount.findViewById(R.id.tvLeftnum);
						Button btnDailogNSave = (Button) dialog_amount.findViewById(R.id.btnDailogSave);
						PercentRelativeLayout pRlMinus = (PercentRelativeLayout) dialog_amount.findViewById(R.id.pRlMinus);
						PercentRelativeLayout pRlPlus = (PercentRelativeLayout) dialog_amount.findViewById(R.id.pRlPlus);
						Button btnDialogNCancle = (Button) dialog_amount.findViewById(R.id.btnDialogCancle);

						// The dialog edits a copy of the amount; valueAmount changes only when
						// Save accepts it.
						etDialogAmount.setText(valueAmount + "");
						tvLeftnum.setText("(剩余量:" + valueLeft + ")");

						btnDailogNSave.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								// 关闭键盘事件; 空白按 0 算，窗口不关
								String text = etDialogAmount.getText().toString().trim();
								int amount = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
								// Amounts above stock are refused with a toast, and the dialog
								// stays open.
								if (amount > valueLeft) {
									ToastUtils.showShort(getApplicationContext(), "超出库存");
								} else if (amount >= 1) {
									valueAmount = amount;
									mpTvAmount.setText(valueAmount + "");
									Untils.closeKeybord(etDialogAmount, getApplicationContext());
									dialog_amount.dismiss();
								}

							}
						});

						btnDialogNCancle.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Untils.closeKeybord(etDialogAmount, getApplicationContext());
								dialog_amount.dismiss();
							}
						});

						pRlMinus.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// In the dialog, minus acts only on a value above 1; a blank field
								// or 1 shows a toast instead.
								if (!TextUtils.isEmpty(etDialogAmount.getText())
										&& Integer.parseInt(etDialogAmount.getText().toString()) > 1) {
									etDialogAmount.setText((Integer.parseInt(etDialogAmount.getText().toString()) - 1) + "");
								} else {
									Toast.makeText(getApplicationContext(), "个数应大于0", Toast.LENGTH_LONG).show();
								}
							}
						});
						pRlPlus.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Plus fills a blank field with 1 and otherwise counts up to the
								// stock count.
								if (TextUtils.isEmpty(etDialogAmount.getText())) {
									etDialogAmount.setText("1");
								} else if (Integer.parseInt(etDialogAmount.getText().toString()) < valueLeft) {
									etDialogAmount.setText((Integer.parseInt(etDialogAmount.getText().toString()) + 1) + "");
								} else {
									Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_LONG).show();
								}
							}
						});

						dialog_amount.show();// 显示自定义对话框
					}
				}

			});

		}

		// 设置参数
		pop = new PopupWindow(viewPopwindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.MenuAnimationFade);
		// The constructor asked for a focusable window; turning focus off again lets key events
		// such as Back reach this activity's onKeyDown.
		pop.setFocusable(false);
		// A background drawable together with outside touch lets a tap outside dismiss the popup,
		// which then runs the dismiss listener below.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// 点击外边关闭窗口时，遮罩一起隐藏
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				myView.setVisibility(View.GONE);
			}
		});
	}

	// 切换选择构件窗口的显示状态
	private void changePopupWindowState() {
		// Toggles the popup and keeps the mask view in step: dismissing hides the mask, and
		// showing the popup at the bottom of the screen reveals it.
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		} else {
			pop.showAtLocation(pRlBack, Gravity.BOTTOM, 0, 0);
			myView.setVisibility(View.VISIBLE);
			isPopIn = true;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlBuy:
			// Each buy tap starts a fresh feature list and, on success, builds a fresh popup, so
			// selections from an earlier popup are not kept.
			gfList = new ArrayList<GoodFeatrueInfo>();
			// 获取商品参数
			AsyncHttpClient clientGetFeature = new AsyncHttpClient();
			RequestParams paramsGetFeature = new RequestParams();
			paramsGetFeature.add("action", "getGoodsFeature");
			paramsGetFeature.add("goodsId", goodsId);
			clientGetFeature.post(NetUtils.URL, paramsGetFeature, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					String result = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("result").equals("true")) {
							JSONArray jsonArray = (JSONArray) jsonObject.get("data");
							for (int count = 0; count < jsonArray.length(); count++) {

								// A feature entry that fails to parse is skipped, and the others
								// still get a row.
								try {
									JSONObject jsonData = (JSONObject) jsonArray.get(count);
									GoodFeatrueInfo entity = new GoodFeatrueInfo();

									entity.setId(jsonData.getString("featureID"));
									entity.setName(jsonData.getString("featureName"));

									JSONArray jsonDataValue = (JSONArray) jsonData.get("featureValue");
									ArrayList<FeatureValue> dataValue = new ArrayList<FeatureValue>();

									for (int countV = 0; countV < jsonDataValue.length(); countV++) {
										JSONObject jsonDataValue1 = (JSONObject) jsonDataValue.get(countV);
										FeatureValue entityValue = new FeatureValue();
										entityValue.setValueId(jsonDataValue1.getString("featureValueID"));
										entityValue.setValueName(jsonDataValue1.getString("featureValueName"));
										dataValue.add(entityValue);
									}
									entity.setValue(dataValue);

									gfList.add(entity);

								} catch (Exception e) {
								}

							}
							// The popup is built first, then shown, because changePopupWindowState
							// needs the pop created by initWindow.
							initWindow();
							changePopupWindowState();

						} else if (jsonObject.get("result").equals("false")) {
							// A "false" result means the product can't be bought right now, so no
							// popup is built.
							ToastUtils.showShort(getApplicationContext(), "缺货中，请耐心等待");
						} else {
							ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
						}

					} catch (JSONException e) {
						ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
				}
			});

			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back closes a showing popup first and finishes the activity otherwise; isPopIn is
		// checked before pop, so pop is never read while still null.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isPopIn) {
				if (pop.isShowing()) {
					pop.dismiss();
					myView.setVisibility(View.GONE);
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			// Other keys keep the default handling.
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
