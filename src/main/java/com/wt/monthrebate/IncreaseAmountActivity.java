/*
 * Lets the user pick a recharge amount from a grid filled by the server, choose a payment method
 * in a bottom popup, and pay through the Alipay SDK. Each onResume reloads the user's name,
 * current amount and the amount list, and clears any selection. Tapping an amount marks it, stores
 * its id and price, and toggles the popup. Confirming with payment index 0 chains three
 * asynchronous steps: fetch an order number, fetch a server-made signature for that order, then
 * build the order string and run PayTask on a worker thread whose result returns to mHandler on
 * the main thread. Fields carry the order number, subject, body and price between these callbacks.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.adapter.MyAmountGridAdapter;
import com.wt.alipay.PayResult;
import com.wt.entity.AmountInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.CircleImageView;
import com.wt.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提升额度页面
 */

public class IncreaseAmountActivity extends Activity implements View.OnClickListener {
	private TextView tvName, tvIncreaseAmount, mtvSure;
	private PercentRelativeLayout pRlBack, mpRlCancle,
			mpRlwei, mpRlzhi, mpRlpay;
	private CircleImageView ivHead;
	private MyGridView gdItem;
	private View viewPopwindow, myView;
	private PopupWindow pop;
	private ImageView iv_wei, iv_zhi, iv_pay;
	private String mUsername, mAmount;
	/**
	 * lastSelect holds the amountId of the selected grid entry. The value "0" means nothing is
	 * selected, because the ids given in getLimition start at "1". amountId and amountPrice are
	 * set by the grid listener, orderNum by getOrdernum, and subject and content on confirm.
	 */
	private String lastSelect = "0", amountId, amountPrice, orderNum, subject,
			content;
	boolean isPick = false, isOut, isIn;
	/**
	 * Payment index: 0 is the mpRlzhi row, 1 is mpRlwei and 2 is mpRlpay. Only index 0 starts a
	 * payment in onClick.
	 */
	private int selectPayment = 0;
	private List<AmountInfo> mDatas;
	private MyAmountGridAdapter<AmountInfo> mGridAdapger;
	/**
	 * Value of Message.what that marks a pay result posted from the payment thread.
	 */
	private static final int SDK_PAY_FLAG = 1;
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款帐号
	public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_increase_amount);
		// initUI must run first because getData, initOnClick and the later onResume all use the
		// views and the popup it creates.
		initUI();
		getData();
		initOnClick();
	}

	/**
	 * getData:(加载头像).
	 */
	private void getData() {
		getImageHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one included, so the amount grid is rebuilt each time
		// the page comes back into view.
		getLimition();
		// A popup left open, for example on return from the payment screen, is closed, and myView
		// is hidden with it so the two stay in step.
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		}
	}

	/**
	 * getImageHead:(从服务器获取头像链接并显示).
	 */
	private void getImageHead() {
		AsyncHttpClient clientGetHead = new AsyncHttpClient();
		RequestParams paramsGetHead = new RequestParams();
		paramsGetHead.add("action", "getPerPic");
		paramsGetHead.add("userId",
				PreferenceUtils.getString(getApplicationContext(), "userid"));
		// Only the first two entries of the list from getScret are sent, so it must hold at least
		// two.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetHead.add("secretOne", listCode.get(0));
		paramsGetHead.add("secretTwo", listCode.get(1));
		clientGetHead.post(NetUtils.URL, paramsGetHead,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Any other result value leaves the placeholder head in place with no
							// message.
							if (jsonObject.get("result").equals("true")) {
								// Here data is an array. The first element's picUrl is appended to
								// NetUtils.URLPIC to form the image address.
								JSONObject jsonData = (JSONObject) ((JSONArray) jsonObject
										.get("data")).get(0);
								picUrl = jsonData.getString("picUrl");
								Picasso.with(getApplicationContext())
										.load(NetUtils.URLPIC
												+ picUrl)
										.placeholder(R.drawable.personal_head)
										.error(R.drawable.personal_head)
										.into(ivHead);
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * getLimition:(获得用户个人额度信息).
	 */
	private void getLimition() {
		// A new list and adapter on each call keep entries from an earlier load from being added
		// twice. lastSelect goes back to "0" because every new entry starts unselected.
		mDatas = new ArrayList<AmountInfo>();
		lastSelect = "0";
		mGridAdapger = new MyAmountGridAdapter<AmountInfo>(this, mDatas,
				myOnitemTextcListener);
		gdItem.setAdapter(mGridAdapger);
		AsyncHttpClient clientGetLimition = new AsyncHttpClient();
		RequestParams paramsGetLimition = new RequestParams();
		paramsGetLimition.add("action", "getEDuXiXi");
		paramsGetLimition.add("userId",
				PreferenceUtils.getString(getApplicationContext(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetLimition.add("secretOne", listCode.get(0));
		paramsGetLimition.add("secretTwo", listCode.get(1));
		clientGetLimition.post(NetUtils.URL, paramsGetLimition,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Here data is an object, not an array: userName, nowEDu, and the
							// amount array eDuZu.
							if (jsonObject.get("result").equals("true")) {
								JSONObject jsonData = (JSONObject) jsonObject
										.get("data");
								mUsername = jsonData.getString("userName");
								mAmount = jsonData.getString("nowEDu");

								tvName.setText(mUsername);
								tvIncreaseAmount.setText("当前额度:" + mAmount);

								JSONArray jsonArray = (JSONArray) jsonData
										.get("eDuZu");
								// If one entry fails to parse, the loop stops, and the entries
								// added before it are still shown after the notify below.
								try {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonValue = (JSONObject) jsonArray
												.get(i);
										AmountInfo entity = new AmountInfo();
										// Ids are 1-based positions kept as strings, so the third
										// entry gets "3". This id is later sent as czValueId and
										// can never equal the "0" meaning no selection.
										entity.setAmountId(i + 1 + "");
										entity.setCount(jsonValue
												.getString("eDuValue"));
										entity.setState(false);
										mDatas.add(entity);
									}
								} catch (Exception e) {

								}
								mGridAdapger.notifyDataSetChanged();
							} else if (jsonObject.get("result").equals("false")) {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							} else {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * initOnClick:(设置监听).
	 */
	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		mpRlCancle.setOnClickListener(this);
		mpRlwei.setOnClickListener(this);
		mpRlzhi.setOnClickListener(this);
		mpRlpay.setOnClickListener(this);
		mtvSure.setOnClickListener(this);
	}

	/**
	 * initUI:(界面初始化).
	 */
	private void initUI() {
		tvName = (TextView) findViewById(R.id.tvName);
		tvIncreaseAmount = (TextView) findViewById(R.id.tvIncreaseAmount);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		ivHead = (CircleImageView) findViewById(R.id.ivHead);
		ivHead.setBorderWidth(5);
		ivHead.setBorderColor(getResources().getColor(R.color.navy));
		gdItem = (MyGridView) findViewById(R.id.gdItem);
		myView = findViewById(R.id.myView);
		// The popup content is inflated once, so its rows and icons are looked up inside
		// viewPopwindow, not in the activity layout.
		viewPopwindow = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu_paymentway, null);
		mpRlCancle = (PercentRelativeLayout) viewPopwindow
				.findViewById(R.id.mpRlCancle);
		mpRlwei = (PercentRelativeLayout) viewPopwindow
				.findViewById(R.id.mpRlwei);
		mpRlzhi = (PercentRelativeLayout) viewPopwindow
				.findViewById(R.id.mpRlzhi);
		mpRlpay = (PercentRelativeLayout) viewPopwindow
				.findViewById(R.id.mpRlpay);
		iv_wei = (ImageView) viewPopwindow.findViewById(R.id.iv_wei);
		iv_zhi = (ImageView) viewPopwindow.findViewById(R.id.iv_zhi);
		iv_pay = (ImageView) viewPopwindow.findViewById(R.id.iv_pay);
		mtvSure = (TextView) viewPopwindow.findViewById(R.id.mtvSure);
		viewPopwindow.setFocusableInTouchMode(true);
		// The popup spans the full width and wraps its height. The setFocusable(false) call below
		// replaces the focusable flag passed here.
		pop = new PopupWindow(viewPopwindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.MenuAnimationFade);
		pop.setFocusable(false); // popupwindow背景无法点击
		pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景透明
		pop.setOutsideTouchable(false); // 点击外部不关闭PopupWindow
	}

	/**
	 * 展示或者隐藏pop
	 */
	private void changePopupWindowState() {
		// Toggles the popup, and myView's visibility follows the popup's state.
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		} else {
			// ivHead only supplies the window. The popup sits at the bottom of the screen with no
			// offset.
			pop.showAtLocation(ivHead, Gravity.BOTTOM, 0, 0);
			myView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			Intent intent = new Intent();
			// Returns result code 102 with an empty intent to the caller before closing.
			setResult(102, intent);
			finish();
			break;
		case R.id.mpRlCancle:
			changePopupWindowState();
			break;
		case R.id.mpRlzhi:
			selectPayment(0);
			break;
		case R.id.mpRlwei:
			selectPayment(1);
			break;
		case R.id.mpRlpay:
			selectPayment(2);
			break;
		case R.id.mtvSure:
			// subject and content are stored before the order request because getSign reads them
			// from fields once the order number arrives.
			switch (selectPayment) {
			case 0:
				subject = "月月返额度提升";
				// With amountPrice "500", content becomes "充值500元".
				content = "充值" + amountPrice + "元";
				getOrdernum();
				break;
			case 1:
				break;
			case 2:
				break;
			}
			break;
		}
	}

	/**
	 * selectPayment:(选定支付方式).
	 */
	private void selectPayment(int payment) {
		// All three icons are reset first and then only the chosen one is marked, so exactly one
		// method shows as picked.
		reseatPayment();
		selectPayment = payment;
		switch (payment) {
		case 0:
			Picasso.with(getApplicationContext()).load(R.drawable.address_pick)
					.into(iv_zhi);
			break;
		case 1:
			Picasso.with(getApplicationContext()).load(R.drawable.address_pick)
					.into(iv_wei);
			break;
		case 2:
			Picasso.with(getApplicationContext()).load(R.drawable.address_pick)
					.into(iv_pay);
			break;

		}
	}

	/**
	 * getOrdernum:(获取订单号).
	 */
	private void getOrdernum() {
		AsyncHttpClient clientGetOrderNum = new AsyncHttpClient();
		RequestParams paramsGetOrderNum = new RequestParams();
		paramsGetOrderNum.add("action", "getCZOrderId");
		paramsGetOrderNum.add("userId",
				PreferenceUtils.getString(getApplicationContext(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetOrderNum.add("secretOne", listCode.get(0));
		paramsGetOrderNum.add("secretTwo", listCode.get(1));
		// amountId is the 1-based position string set when an amount was tapped.
		paramsGetOrderNum.add("czValueId", amountId);
		clientGetOrderNum.post(NetUtils.URL, paramsGetOrderNum,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("result").equals("true")) {
								// The order number is trimmed and kept in a field, since getSign
								// and getOrderInfo both read it.
								orderNum = jsonObject.get("data").toString()
										.trim();
								getSign();
							} else if (jsonObject.get("result").equals("false")) {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							} else {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * getSign:(获取签名).
	 */
	private void getSign() {
		AsyncHttpClient clientGetSign = new AsyncHttpClient();
		RequestParams paramsGetSign = new RequestParams();
		// These are the same field values that getOrderInfo joins into the order string, so the
		// signature returned covers what the client then sends to PayTask.
		paramsGetSign.add("action", "signZhiFuB");
		paramsGetSign.add("partner", PARTNER);
		paramsGetSign.add("seller_id", SELLER);
		paramsGetSign.add("out_trade_no", orderNum);
		paramsGetSign.add("subject", subject);
		paramsGetSign.add("body", content);
		paramsGetSign.add("total_fee", amountPrice);
		paramsGetSign.add("notify_url", NetUtils.URLPIC
				+ "sigenReturn.aspx");
		paramsGetSign.add("service", "mobile.securitypay.pay");
		paramsGetSign.add("payment_type", "1");
		paramsGetSign.add("_input_charset", "utf-8");
		paramsGetSign.add("it_b_pay", "30m");
		clientGetSign.post(NetUtils.URL, paramsGetSign,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("result").equals("true")) {
								String sign = jsonObject.get("data").toString();
								// 完整的符合支付宝参数规范的订单信息
								final String payInfo = getOrderInfo(subject, content, amountPrice)
										+ "&sign=\"" + sign
										+ "\"&" + getSignType();

								// PayTask.pay blocks until the payment finishes, so it runs on its
								// own thread. The result goes through mHandler because the toasts
								// and finish() must run on the main thread.
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												IncreaseAmountActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo,
												true);

										// obj carries the raw result string, which handleMessage
										// parses with PayResult.
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();

							} else if (jsonObject.get("result").equals("false")) {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							} else {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * getOrderInfo:(拼接支付宝订单信息).
	 * 
	 * @param subject
	 * @param body
	 * @param price
	 * @return
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NetUtils.URLPIC
				+ "sigenReturn.aspx" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// Each value is wrapped in double quotes and joined with "&", for example
		// partner="P"&seller_id="S"&out_trade_no="<orderNum>"&…. The order number comes from the
		// field, not from a parameter.
		return orderInfo;
	}

	/**
	 * getSignType:(签名方式).
	 * 
	 * @return
	 */
	private String getSignType() {
		// Appended after the sign parameter to finish the payInfo string.
		return "sign_type=" + "\"RSA\"";
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there even
	 * though the payment thread posts to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出的信息进行签名验证，确定交易的真实性。
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getApplicationContext(), "支付成功",
							Toast.LENGTH_SHORT).show();
					// The page closes only on status "9000". Every other status leaves it open so
					// the user can confirm again.
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getApplicationContext(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(getApplicationContext(), "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 选择充值金额的监听.
	 * 
	 */
	private View.OnClickListener myOnitemTextcListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Choosing an amount resets the payment method to index 0 before anything else.
			selectPayment(0);
			// The cast relies on each grid cell's tag being the AmountInfo it displays.
			AmountInfo entity = (AmountInfo) v.getTag();
			// Tapping the entry that is already selected changes no data and only toggles the
			// popup.
			if (!entity.getState()) {
				String pickId = entity.getAmountId();
				String markId = null;
				// One pass sets the tapped entry and clears the previous one. With lastSelect "2"
				// and a tap on "4", entry 4 becomes true, entry 2 false, and lastSelect becomes
				// "4". On the first pick, "0" matches no entry, so nothing is cleared.
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getAmountId().equals(pickId)) {
						AmountInfo entityNow = mDatas.get(i);
						entityNow.setState(true);
						markId = entityNow.getAmountId();
					}
					if (mDatas.get(i).getAmountId().equals(lastSelect)) {
						AmountInfo entityLast = mDatas.get(i);
						entityLast.setState(false);
					}
				}
				lastSelect = markId;
				amountId = entity.getAmountId();
				amountPrice = entity.getCount();
				// Redraws the grid so the new and old selection states show before the popup
				// opens.
				mGridAdapger.notifyDataSetChanged();
				changePopupWindowState();
			} else {
				changePopupWindowState();
			}
		}
	};

	/**
	 * reseatPayment:(重置支付方式).
	 */
	private void reseatPayment() {
		// Shows the unpicked image on all three payment rows, ready for selectPayment to mark one.
		Picasso.with(getApplicationContext())
				.load(R.drawable.address_unpick).into(iv_zhi);
		Picasso.with(getApplicationContext())
				.load(R.drawable.address_unpick).into(iv_wei);
		Picasso.with(getApplicationContext())
				.load(R.drawable.address_unpick).into(iv_pay);
	}

}
