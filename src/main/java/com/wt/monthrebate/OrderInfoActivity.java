/*
 * Shows one order's details and lets the user act on it. getData fills the header from the
 * OrderInfo in the launching Intent, sets the action button and logistics row by delivery state,
 * and posts getOrderXiang to load the goods list. Tapping the button in state 0 opens the shared
 * confirm Dialog, which checks credit with getEDuValue, then posts getPayment and switches the
 * screen to state 1. In state 2 the dialog posts ShouHuo and closes the screen on success.
 * handType, orderId and sumPrice are set in getData and read later by the click handlers.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.OrderInfoLAdapter;
import com.wt.entity.OrderInfo;
import com.wt.entity.OrderMonthInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:订单详情
 */
public class OrderInfoActivity extends Activity implements  View.OnClickListener {
	//按钮
	private PercentRelativeLayout pRlBack;
	//列表
	private ListView lvOrderInfo;
	//数据源
	private List<OrderMonthInfo> mDatas;
	//适配器
	private OrderInfoLAdapter<OrderMonthInfo> mAdapter;

	//订单编号
	private TextView tvOrderNum;
	//下单日期
	private TextView tvDate;
	//订单状态
	private TextView tvState;
	//合计
	private TextView tvSumPrice;
	//确定
	private TextView tvSure;
	//订单总价
	private float sumPrice;
	//物流
	private PercentRelativeLayout pRlLogic;

	//dialog
	private Dialog dialogConfirm;
	//dailog取消/保存
	private Button btnDailogSave, btnDialogCancle;
	//dialog标题
	private TextView tvDialogTitle;

	/**
	 * Delivery state copied from the order (0 to 3); onClick reads it at tap time to pick the
	 * action, and a successful payment sets it to 1.
	 */
	private int handType;
	/**
	 * Set once in getData; sent as orderId to getOrderXiang, ShouHuo and the logistics screen, and
	 * as orderYueId to getPayment.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		// initUI must run first: getData writes into the views and into the mDatas/mAdapter that
		// initUI creates, and initOnClick binds listeners to those same views.
		initUI();
		getData();
		initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The caller must put a Serializable "orderInfo" extra, because its fields are read directly
	 * below.
	 */
	private void getData() {
		Intent intent = getIntent();
		OrderInfo orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		orderId = orderInfo.getId();
		tvOrderNum.setText("订单编号:" + orderInfo.getOrderNum());
		tvDate.setText("订单日期:" + orderInfo.getOrderTime());

		handType = orderInfo.getDeliveryType();
		// The order total arrives as a string, e.g. "199.5" parses to 199.5f; a non-numeric string
		// throws NumberFormatException here. This value is later compared with the credit limit.
		sumPrice = Float.parseFloat(orderInfo.getSumPrice());
//		0:未付款，1：待发货，2待收货，3完成
		switch (handType) {
		// Unpaid: the button reads 付款, and this is the only state that hides the logistics row.
		case 0:
			tvState.setText("未付款");
			tvSure.setText("付款");
			tvSure.setBackgroundColor(getResources().getColor(R.color.colorPink));
			tvSure.setTextColor(getResources().getColor(R.color.white));
			pRlLogic.setVisibility(View.GONE);
			break;
		// Paid, awaiting shipment: the button is greyed out, and onClick has no case for 1, so
		// tapping it does nothing.
		case 1:
			tvState.setText("待发货");
			tvSure.setText("待发货");
			tvSure.setBackgroundColor(Color.parseColor("#c5c0c1"));
			tvSure.setTextColor(getResources().getColor(R.color.white));
			pRlLogic.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvState.setText("待收货");
			tvSure.setText("确认收货");
			tvSure.setBackgroundColor(getResources().getColor(R.color.colorPink));
			tvSure.setTextColor(getResources().getColor(R.color.white));
			pRlLogic.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvState.setText("完成");
			tvSure.setText("完成");
			tvSure.setBackgroundColor(getResources().getColor(R.color.colorPink));
			tvSure.setTextColor(getResources().getColor(R.color.white));
			pRlLogic.setVisibility(View.VISIBLE);
			break;
		// Any other value leaves the labels and button as the layout defines them; onClick ignores
		// such values too.
		default:
			break;
		}

		// Float concatenation uses Java's float text form, so a total of 200 shows as "200.0".
		tvSumPrice.setText("合计  :￥"+ sumPrice);

		// post is asynchronous; the handler runs after getData has returned and fills the list
		// once the reply arrives.
		AsyncHttpClient clientGetOrderInfo = new AsyncHttpClient();
		RequestParams paramsGetOrderInfo = new RequestParams();
		paramsGetOrderInfo.add("action", "getOrderXiang");
		paramsGetOrderInfo.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
		//密钥
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
		// The list from Untils.getScret must hold at least two entries; the first goes as
		// secretOne and the second as secretTwo.
		paramsGetOrderInfo.add("secretOne", listCode.get(0));
		paramsGetOrderInfo.add("secretTwo", listCode.get(1));

		paramsGetOrderInfo.add("orderId", orderId);

		clientGetOrderInfo.post(NetUtils.URL, paramsGetOrderInfo, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// new String(byte[]) decodes the body with the platform default charset.
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// get returns an Object, so only a JSON string "true" matches here; any other
					// result value falls to the branches below.
					if (jsonObject.get("result").equals("true")) {
						//返回的data数据
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each item has its own try, so a malformed entry is dropped and the
							// remaining entries still load.
							try {
								JSONObject jsonData = (JSONObject)  jsonArray.get(i);
								// 对象
								OrderMonthInfo entity = new OrderMonthInfo();
								// The row's goods id is taken from the item's orderId field, and
								// that value is what the list click later passes on as goodsId.
								entity.setGoodsId(jsonData.getString("orderId"));
								entity.setPrice(Float.parseFloat(jsonData.getString("goodsPrice")));
								entity.setAmount(jsonData.getInt("goodsNum"));
								entity.setPic(jsonData.getString("picUrl"));
								entity.setContent(jsonData.getString("goodsContent"));
								entity.setType(jsonData.getString("guige"));
								//添加到数据源
								mDatas.add(entity);
							} catch (Exception e) {

							}
						}
						// The list refreshes once after the whole batch, and this still happens
						// when the array is empty.
						mAdapter.notifyDataSetChanged();
					}  else if(jsonObject.get("result").equals("false")) {
						// The server's data text is shown as the message for both a "false" result
						// and any other result.
						ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
					} else {
						ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					// Reached when the body is not valid JSON or lacks a "result" or "data" key.
					ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Network or HTTP failure: a fixed toast is shown and the list stays empty.
				Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
			}
		});
		
	}


	/**
	 * 设置监听
	 */
	private void initOnClick() {
		// Only these three views react here; list rows have their own item listener set in initUI.
		pRlBack.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		pRlLogic.setOnClickListener(this);
	}

	private void initUI() {
		pRlBack  = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		lvOrderInfo  = (ListView) findViewById(R.id.lvOrderInfo);

		tvOrderNum  = (TextView) findViewById(R.id.tvOrderNum);
		tvDate  = (TextView) findViewById(R.id.tvDate);
		tvState  = (TextView) findViewById(R.id.tvState);
		tvSumPrice  = (TextView) findViewById(R.id.tvSumPrice);
		tvSure  = (TextView) findViewById(R.id.tvSure);
		pRlLogic  = (PercentRelativeLayout) findViewById(R.id.pRlLogic);
		//适配器
		mDatas = new ArrayList<OrderMonthInfo>();
		mAdapter = new OrderInfoLAdapter<OrderMonthInfo>(getApplicationContext(), mDatas);
		lvOrderInfo.setAdapter(mAdapter);

		// The dialog is built once and reused; onClick sets its title and both button listeners
		// for each action.
		dialogConfirm = new Dialog(this, R.style.MyDialog);
		dialogConfirm.setContentView(R.layout.dialog_ordertype);

		btnDailogSave  = (Button) dialogConfirm.findViewById(R.id.btnDailogSave);
		btnDialogCancle  = (Button) dialogConfirm.findViewById(R.id.btnDialogCancle);
		tvDialogTitle  = (TextView) dialogConfirm.findViewById(R.id.tvDialogTitle);
		lvOrderInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position in the adapter data. The price is sent as a
				// string, e.g. 12.5f becomes "12.5".
				String goodsId = mAdapter.getItem(arg2).getGoodsId();
				String price = mAdapter.getItem(arg2).getPrice() + "";

				startActivity(new Intent(getApplicationContext(), GoodsInfoActivity.class)
				.putExtra("goodsId", goodsId).putExtra("price", price));

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack://返回
			this.finish();
			break;
		case R.id.pRlLogic://物流信息
			//跳转物流
			startActivity(new Intent(getApplicationContext(), LogisticsActivity.class).putExtra("orderId", orderId));
			break;
		case R.id.tvSure:
			// handType is read at tap time, so after a successful payment (handType 1) the button
			// no longer opens a dialog.
			switch (handType) {
			case 0://未付款付款
				tvDialogTitle.setText("确认付款？");
				dialogConfirm.show();
				//保存，参数设置
				btnDailogSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//判断额度
						AsyncHttpClient clientGetAmount = new AsyncHttpClient();
						RequestParams paramsGetAmount = new RequestParams();
						paramsGetAmount.add("action", "getEDuValue");
						paramsGetAmount.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
						//密钥
						List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
						paramsGetAmount.add("secretOne", listCode.get(0));
						paramsGetAmount.add("secretTwo", listCode.get(1));

						clientGetAmount.post(NetUtils.URL, paramsGetAmount, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								String result = new String(arg2);
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.get("result").equals("true")) {
										//获取额度
										if(Float.parseFloat((String)jsonObject.get("data")) < sumPrice) {
											ToastUtils.showShort(getApplicationContext(), "额度不足，请提升额度!");
										} else {
											// Credit that exactly equals the total is enough to go
											// ahead with payment.
											//支付
											AsyncHttpClient clientPayment = new AsyncHttpClient();
											RequestParams paramsPayment = new RequestParams();
											paramsPayment.add("action", "getPayment");
											paramsPayment.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
											//密钥
											List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
											paramsPayment.add("secretOne", listCode.get(0));
											paramsPayment.add("secretTwo", listCode.get(1));
											// Payment names the order under orderYueId, not
											// orderId as the other requests do.
											paramsPayment.add("orderYueId", orderId);

											clientPayment.post(NetUtils.URL, paramsPayment, new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
													String result = new String(arg2);
													try {
														JSONObject jsonObject = new JSONObject(result);
														if (jsonObject.get("result").equals("true")) {
															// On success the screen shows the paid order as state 1
															// does when it opens: labels, handType and the 物流 row.
															handType = 1;
															pRlLogic.setVisibility(View.VISIBLE);
															tvState.setText("待发货");
															tvSure.setText("待发货");
															tvSure.setBackgroundColor(Color.parseColor("#c5c0c1"));
															tvSure.setTextColor(Color.parseColor("#ffffff"));
															ToastUtils.showShort(getApplicationContext(), "支付成功");
														} else if(jsonObject.get("result").equals("false")) {
															// A "false" result shows a fixed failure message,
															// not the server's data text.
															ToastUtils.showShort(getApplicationContext(), "支付失败");
														} else {
															ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
														}
													} catch (JSONException e) {
														ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(int arg0, Header[] arg1, byte[] arg2,
														Throwable arg3) {
													// Failure of the payment request itself; the screen
													// stays in the unpaid state.
													Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
												}
											});
										}
									}  else if(jsonObject.get("result").equals("false")) {
										ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
									}  else if(jsonObject.get("result").equals("falseWU")) {
										ToastUtils.showShort(getApplicationContext(), "本月已付款");
									} else {
										ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
									}
								} catch (JSONException e) {
									ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									Throwable arg3) {
								Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
							}
						});

						// The dialog closes as soon as the request is queued, before any reply, so
						// replies show only as toasts.
						dialogConfirm.dismiss();
					}
				});
				//取消
				btnDialogCancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfirm.dismiss();
					}
				});


				break;
			case 2://确认收货
				tvDialogTitle.setText("确认收货？");
				dialogConfirm.show();
				//保存，参数设置
				btnDailogSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//确认收货
						AsyncHttpClient clientSure = new AsyncHttpClient();
						RequestParams paramsSure = new RequestParams();
						paramsSure.add("action", "ShouHuo");
						paramsSure.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
						//密钥
						List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
						paramsSure.add("secretOne", listCode.get(0));
						paramsSure.add("secretTwo", listCode.get(1));
						paramsSure.add("orderId", orderId);

						clientSure.post(NetUtils.URL, paramsSure, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								String result = new String(arg2);
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.get("result").equals("true")) {
										// Receipt confirmed: the screen closes with no message.
										OrderInfoActivity.this.finish();

									} else if (jsonObject.get("result").equals("false")) {
										// On failure the screen stays in state 2, so the user can
										// try again.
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
							public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									Throwable arg3) {
								Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
							}
						});

						// The dialog is dismissed right away here as well, independent of the
						// ShouHuo reply.
						dialogConfirm.dismiss();
					}
				});
				//取消
				btnDialogCancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfirm.dismiss();

					}
				});
				// Only states 0 and 2 open the dialog; any other handType falls to default and
				// does nothing.
				break;
			default:
				break;
			}


			break;

		default:
			break;
		}

	}

}
