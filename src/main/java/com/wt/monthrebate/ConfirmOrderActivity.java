/*
 * Shows the picked shopping-cart goods with their total, loads the user's default delivery
 * address, and places and pays for the order when the user confirms. The layout views must be
 * bound before the cart list is filtered and summed, and before the address request runs. A
 * confirm tap runs a chain of server posts: a credit check (getEDuValue), then the order
 * (scOrder), then an optional payment (getPayment) chosen in a dialog. The fields sclDatas,
 * allSum, addressID, handCartId and canPaid link these steps. Refusal replies mark cart items in
 * place, and the total is worked out again from those marks.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.ConfirmLAdapter;
import com.wt.entity.AddressInfo;
import com.wt.entity.GoodsErrorInfo;
import com.wt.entity.ShoppingCartInfo;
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

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends Activity implements OnClickListener {

	private PercentRelativeLayout pRlBack;
	private PercentRelativeLayout pRlReseatAddress;
	private TextView tvConfirmSure;
	private TextView tvConfirmPrice;

	/**
	 * The address reply, noAddress and onActivityResult each show one of these two layouts and
	 * hide the other.
	 */
	private PercentLinearLayout pLlnoAddress;
	private PercentLinearLayout pLlAddress;

	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;

	private ListView lvOrderInfo;
	/**
	 * The adapter is built on the same sclDatas list, so clearing or marking items and then
	 * calling notifyDataSetChanged redraws the rows.
	 */
	private ConfirmLAdapter<ShoppingCartInfo> clAdapter;

	/**
	 * Holds only the picked items once getData has run. Each item's errorType is empty for none,
	 * "0" for off sale, "1" for a changed price or "2" for short stock.
	 */
	private List<ShoppingCartInfo> sclDatas;
	/**
	 * Filled from the items in a refused order reply and cleared before each scOrder request.
	 */
	private List<GoodsErrorInfo> errorDatas;

	/**
	 * "none" means there is no address; noAddress writes it, and the confirm tap refuses to order
	 * while it holds.
	 */
	private String addressID = "none";// 地址ID
	/**
	 * Sent as allPrice and compared with the credit value once the order is accepted.
	 */
	private float allSum = 0;// 总和

	/**
	 * Rebuilt on each confirm tap and sent as carIds.
	 */
	private String handCartId;

	/**
	 * Used for both SelectAddressActivity and IncreaseAmountActivity; onActivityResult tells their
	 * results apart by resultCode.
	 */
	int REQUEST_CODE = 10;
	final int RESULT_CODE = 101;
	private final int RESULT_CODE_INCREASE =102;//去加额

	/**
	 * Cleared while an order is on its way and for good once the server accepts it; a reply that
	 * refuses the order sets it back.
	 */
	private boolean canPaid = true;// 是否可以支付
	// 界面销毁后不再弹出付款对话框
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		// initUI must come first, because getData sets the adapter on lvOrderInfo and writes
		// tvConfirmPrice.
		initUI();
		getData();
		initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化监听
	 */
	private void initOnClick() {
		// All three views route to onClick, which switches on the view id.
		pRlBack.setOnClickListener(this);
		pRlReseatAddress.setOnClickListener(this);
		tvConfirmSure.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// If the extra is missing, sclDatas is null and the loop below throws.
		sclDatas = (ArrayList<ShoppingCartInfo>) getIntent().getSerializableExtra("mDatas");

		// 去除没有选中的数据
		for (int count = sclDatas.size() - 1; count >= 0; count--) {
			// Walking from the end lets remove(index) run without shifting items not yet visited.
			// For example [A picked, B not, C not]: count 2 removes C, count 1 removes B, and A is
			// left.
			if (!sclDatas.get(count).getPick()) {
				sclDatas.remove(count);
			}
		}

		clAdapter = new ConfirmLAdapter<ShoppingCartInfo>(this, sclDatas);
		lvOrderInfo.setAdapter(clAdapter);

		// The total is shown at once, before the address reply arrives.
		calculateAllSum();

		// 获取默认收货地址(有，无)
		// 创建异步请求
		AsyncHttpClient clientGetInfo = new AsyncHttpClient();
		RequestParams paramsGetInfo = new RequestParams();// 请求参数

		// 添加参数(接口所规定的参数)
		paramsGetInfo.add("action", "getaddressOne");
		// Like each request here, this one sends the stored user id plus two values that
		// Untils.getScret derives from the stored "keyvalue".
		paramsGetInfo.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));

		// The returned list needs at least two entries, or get(1) throws.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
		paramsGetInfo.add("secretOne", listCode.get(0));
		paramsGetInfo.add("secretTwo", listCode.get(1));

		// 发送请求
		clientGetInfo.post(NetUtils.URL, paramsGetInfo, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String result = new String(bytes);
				try {

					JSONObject jsonObject = new JSONObject(result);
					// "result" is compared as a String, so a JSON boolean true would not equal
					// "true" and would fall through to noAddress.
					if (jsonObject.get("result").equals("true")) {
						pLlAddress.setVisibility(View.VISIBLE);
						pLlnoAddress.setVisibility(View.GONE);

						JSONObject jsonData = (JSONObject) jsonObject.get("data");
						// Keeping the id lets a confirm tap go ahead and tells
						// SelectAddressActivity which address is current.
						addressID = jsonData.getString("addressID");
						tvName.setText(jsonData.getString("addressXM"));
						tvPhone.setText(jsonData.getString("addressDH"));
						tvAddress.setText(jsonData.getString("address"));

					} else if (jsonObject.get("result").equals("false")) {
						// Any other result, and a body that cannot be parsed, leave the screen in
						// the no-address state.
						noAddress();
					} else {
						noAddress();
					}
				} catch (JSONException e) {
					noAddress();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
				// Without an address the confirm tap stops at the "none" check.
				noAddress();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {

		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlReseatAddress = (PercentRelativeLayout) findViewById(R.id.pRlReseatAddress);
		tvConfirmSure = (TextView) findViewById(R.id.tvConfirmSure);
		tvConfirmPrice = (TextView) findViewById(R.id.tvConfirmPrice);
		pLlnoAddress = (PercentLinearLayout) findViewById(R.id.pLlnoAddress);
		pLlAddress = (PercentLinearLayout) findViewById(R.id.pLlAddress);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		lvOrderInfo = (ListView) findViewById(R.id.lvOrderInfo);
		// Created here so the order reply handlers can clear it and add to it.
		errorDatas = new ArrayList<GoodsErrorInfo>();

		lvOrderInfo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String goodsId = clAdapter.getItem(arg2).getGoodsId();
				// The float price becomes text, for example 12.5f gives "12.5".
				String price = clAdapter.getItem(arg2).getPrice() + "";
				// 传入参数goodsId进入商品详情页面
				startActivity(new Intent(getApplicationContext(), GoodsInfoActivity.class).putExtra("goodsId", goodsId)
						.putExtra("price", price));
			}
		});
	}

	/**
	 * 计算总合
	 */
	private void calculateAllSum() {
		// Reset first, because the method runs again after each refusal reply and would otherwise
		// add onto the old total.
		allSum = 0;
		for (int sumNum = 0; sumNum < sclDatas.size(); sumNum++) {
			ShoppingCartInfo entity = sclDatas.get(sumNum);
			// Off-sale items ("0") are left out, while short-stock items ("2") still count their
			// full amount. For example A 2×10.5 with no mark, B 1×5 marked "0" and C 3×4 marked
			// "2" give 21 + 12 = 33.0.
			if (TextUtils.isEmpty(entity.getErrorType())) {
				allSum += entity.getAmount() * entity.getPrice();
			} else {
				if (!entity.getErrorType().equals("0")) {
					allSum += entity.getAmount() * entity.getPrice();
				}
			}
		}

		// The float is concatenated without formatting, so 33 shows as "合计: ￥33.0".
		tvConfirmPrice.setText("合计: ￥" + allSum);
	}

	/**
	 * 无地址信息
	 */
	private void noAddress() {
		// Resetting the id blocks ordering until an address is picked.
		addressID = "none";
		pLlAddress.setVisibility(View.GONE);
		pLlnoAddress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlReseatAddress:
			Intent intent = new Intent(this, SelectAddressActivity.class);
			intent.putExtra("addressID", addressID);// 传个默认地址id
			// The chosen address comes back in onActivityResult with RESULT_CODE.
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.tvConfirmSure:
			// Taps are ignored silently while a request chain is pending and after an order has
			// been accepted.
			if (!canPaid) {
				return;
			}
			if (addressID.equals("none")) {
				ToastUtils.showShort(getApplicationContext(), "未选择收货地址，请点击选择收货地址");
				return;
			}
			// Reset so ids from an earlier tap are not appended again.
			handCartId = null;
			for (int i = 0; i < sclDatas.size(); i++) {
				// Builds a comma-separated list of the cart ids left on the screen, for example
				// "a,b,c". Goods marked off sale ("0") are left out, as they are left out of the
				// total.
				if ("0".equals(sclDatas.get(i).getErrorType())) {
					continue;
				}
				if (TextUtils.isEmpty(handCartId)) {
					handCartId = sclDatas.get(i).getCartId();
				} else {
					handCartId += ("," + sclDatas.get(i).getCartId());
				}
			}
			// With an empty list, or only goods off sale, handCartId stays null.
			if (TextUtils.isEmpty(handCartId)) {
				ToastUtils.showShort(getApplicationContext(), "未选择任何商品");
				return;
			}
			// A second tap waits until the replies to this one have come.
			canPaid = false;
			// 获取额度，判断是否足够
			// 创建异步请求
			AsyncHttpClient clientGetAmount = new AsyncHttpClient();
			RequestParams paramsGetAmount = new RequestParams();// 请求参数

			// 添加参数(接口所规定的参数)
			paramsGetAmount.add("action", "getEDuValue");
			paramsGetAmount.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));

			List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
			paramsGetAmount.add("secretOne", listCode.get(0));
			paramsGetAmount.add("secretTwo", listCode.get(1));

			// 发送请求
			clientGetAmount.post(NetUtils.URL, paramsGetAmount, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					String result = new String(bytes);
					// Confirming is allowed again, unless the order request goes out below.
					canPaid = true;
					try {

						JSONObject jsonObjectAmount = new JSONObject(result);
						if (jsonObjectAmount.get("result").equals("true")) {
							// The credit value is kept for the comparison with allSum after the
							// order is accepted.
							float myAccount = Float.parseFloat((String) jsonObjectAmount.get("data"));

							// 确定订单
							canPaid = false;
							// Clearing here means marks from an earlier refusal are not matched
							// again; marks already set on sclDatas items remain.
							errorDatas.clear();
							// 创建异步请求
							AsyncHttpClient clientHandOrder = new AsyncHttpClient();
							RequestParams paramsHandOrder = new RequestParams();// 请求参数

							// 添加参数(接口所规定的参数)
							paramsHandOrder.add("action", "scOrder");
							paramsHandOrder.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));

							List<String> listCode = Untils
									.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
							paramsHandOrder.add("secretOne", listCode.get(0));
							paramsHandOrder.add("secretTwo", listCode.get(1));
							paramsHandOrder.add("addressId", addressID);

							paramsHandOrder.add("carIds", handCartId);
							DecimalFormat fnum = new DecimalFormat("##0.00");
							// "##0.00" always gives two decimals, for example 33.0 gives "33.00"
							// and 0.5 gives "0.50", using DecimalFormat's default half-even
							// rounding.
							paramsHandOrder.add("allPrice", fnum.format(allSum));

							// 发送请求
							clientHandOrder.post(NetUtils.URL, paramsHandOrder, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int i, Header[] headers, byte[] bytes) {
									String result = new String(bytes);
									// A refused order may be confirmed again; an accepted one
									// clears canPaid below.
									canPaid = true;
									try {
										JSONObject jsonObject = new JSONObject(result);
										// The order now exists on the server. The button is
										// greyed, the total text and list are cleared, and canPaid
										// stays false so this screen cannot send it twice. allSum
										// keeps its value for the checks below.
										if (jsonObject.get("result").equals("true")) {
											canPaid = false;
											tvConfirmSure.setBackgroundColor(Color.parseColor("#c5c0c1"));
											tvConfirmPrice.setText("");

											sclDatas.clear();
											clAdapter.notifyDataSetChanged();

											// The order id from "data" is what the payment request
											// sends as orderYueId.
											final String orderId = jsonObject.getString("data");
											// With credit below the total, for example 30 against
											// 33, the user is sent to raise it. The order stays
											// unpaid, and a RESULT_CODE_INCREASE result later
											// prompts payment from the orders screen.
											if (myAccount < allSum) {

												ToastUtils.showShort(getApplicationContext(), "额度不足，请提升额度!");
												startActivityForResult(
														new Intent(getApplicationContext(), IncreaseAmountActivity.class),
														REQUEST_CODE);
											} else if (!isFinishing() && !destroyed) {
												// The dialog needs this activity's window, which is
												// why the check on isFinishing and destroyed comes
												// first; when it fails, no payment prompt appears.
												final Dialog dialogConfirm = new Dialog(ConfirmOrderActivity.this,
														R.style.MyDialog);
												dialogConfirm.setContentView(R.layout.dialog_confirm);
												Button btnDailogNSave = (Button) dialogConfirm
														.findViewById(R.id.btnDailogSave);
												Button btnDialogNCancle = (Button) dialogConfirm
														.findViewById(R.id.btnDialogCancle);
												// Confirming in the dialog pays the order just
												// created, using its order id.
												btnDailogNSave.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														// 支付
														AsyncHttpClient clientPayment = new AsyncHttpClient();
														RequestParams paramsPayment = new RequestParams();// 请求参数

														// 添加参数(接口所规定的参数)
														paramsPayment.add("action", "getPayment");
														paramsPayment.add("userId",
																PreferenceUtils.getString(getApplicationContext(), "userid"));

														List<String> listCode = Untils
																.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
														paramsPayment.add("secretOne", listCode.get(0));
														paramsPayment.add("secretTwo", listCode.get(1));
														paramsPayment.add("orderYueId", orderId);

														// 发送请求
														clientPayment.post(NetUtils.URL, paramsPayment,
																new AsyncHttpResponseHandler() {

																	@Override
																	public void onSuccess(int i, Header[] headers,
																			byte[] bytes) {
																		String result = new String(bytes);
																		try {
																			JSONObject jsonObjectPay = new JSONObject(
																					result);
																			if (jsonObjectPay.get("result")
																					.equals("true")) {
																				// On payment success the formatted total is passed
																				// on and this screen closes.
																				startActivity(new Intent(
																						getApplicationContext(),
																						PayforAchieveActivity.class)
																						.putExtra("allSum",
																								fnum.format(allSum)));
																				finish();
																			} else if (jsonObjectPay.get("result")
																					.equals("false")) {
																				// A "false" reply shows the server's "data" text;
																				// any other result shows nothing.
																				ToastUtils.showShort(
																						getApplicationContext(),
																						"支付失败"
																								+ jsonObjectPay.get("data")
																										.toString());
																			}

																		} catch (JSONException e) {
																			ToastUtils.showShort(getApplicationContext(),
																					R.string.Server_exception);
																			e.printStackTrace();
																		}
																	}

																	@Override
																	public void onFailure(int i, Header[] headers,
																			byte[] bytes, Throwable throwable) {
																		Toast.makeText(getApplicationContext(),
																				"load Fail!", Toast.LENGTH_LONG)
																				.show();
																	}
																});
														// The dialog closes as soon as the request is sent;
														// the reply handlers still run afterwards.
														dialogConfirm.dismiss();
													}
												});
												btnDialogNCancle.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														// 提示去我的订单中付款
														ToastUtils.showShort(getApplicationContext(), "请去我的订单中付款！");
														// Cancelling leaves the created order unpaid.
														dialogConfirm.dismiss();
													}
												});

												dialogConfirm.show();
											}

										} else if (jsonObject.get("result").equals("falseXiaJia")) {
											// Off-sale reply: each entry's "carId" is collected,
											// and an entry that cannot be read is skipped.
											JSONArray jsonArray = (JSONArray) jsonObject.get("data");
											for (int count = 0; count < jsonArray.length(); count++) {

												try {
													JSONObject jsonData = (JSONObject) jsonArray.get(count);
													GoodsErrorInfo entity = new GoodsErrorInfo();
													entity.setCartId(jsonData.getString("carId"));
													errorDatas.add(entity);
												} catch (Exception e) {
												}
											}

											// Each cart item takes the mark of the first entry
											// with the same cart id. A marked "0" item is dropped
											// from the total and from the next carIds.
											for (int pickI = 0; pickI < sclDatas.size(); pickI++) {
												for (int pickJ = 0; pickJ < errorDatas.size(); pickJ++) {
													if (sclDatas.get(pickI).getCartId()
															.equals(errorDatas.get(pickJ).getCartId())) {
														sclDatas.get(pickI).setErrorType("0");
														break;
													}
												}
											}

											// canPaid was set back to true above, so the user can
											// confirm again with the reduced list.
											clAdapter.notifyDataSetChanged();
											calculateAllSum();
										} else if (jsonObject.get("result").equals("falseChange")) {
											// Items whose price changed are marked "1" and take the
											// new "carPirce" value, so the total and the resubmitted
											// allPrice use the new price.
											JSONArray jsonArray = (JSONArray) jsonObject.get("data");
											for (int count = 0; count < jsonArray.length(); count++) {

												try {
													JSONObject jsonData = (JSONObject) jsonArray.get(count);
													GoodsErrorInfo entity = new GoodsErrorInfo();
													entity.setCartId(jsonData.getString("carId"));
													// The new price comes as a string and is parsed to
													// float; if it is not numeric, the whole entry is
													// skipped.
													entity.setPrice(Float.parseFloat(jsonData.getString("carPirce")));
													errorDatas.add(entity);
												} catch (Exception e) {
												}
											}

											for (int pickI = 0; pickI < sclDatas.size(); pickI++) {
												for (int pickJ = 0; pickJ < errorDatas.size(); pickJ++) {
													if (sclDatas.get(pickI).getCartId()
															.equals(errorDatas.get(pickJ).getCartId())) {
														sclDatas.get(pickI).setErrorType("1");
														sclDatas.get(pickI).setPrice(errorDatas.get(pickJ).getPrice());
														break;
													}
												}
											}

											clAdapter.notifyDataSetChanged();
											calculateAllSum();
										} else if (jsonObject.get("result").equals("falseKuCun")) {
											// Short-stock reply: "carNum" is stored as the number
											// left for each cart id.
											JSONArray jsonArray = (JSONArray) jsonObject.get("data");
											for (int count = 0; count < jsonArray.length(); count++) {

												try {
													JSONObject jsonData = (JSONObject) jsonArray.get(count);
													GoodsErrorInfo entity = new GoodsErrorInfo();
													entity.setCartId(jsonData.getString("carId"));
													entity.setLeftNum(jsonData.getInt("carNum"));
													errorDatas.add(entity);
												} catch (Exception e) {
												}
											}

											for (int pickI = 0; pickI < sclDatas.size(); pickI++) {
												for (int pickJ = 0; pickJ < errorDatas.size(); pickJ++) {
													if (sclDatas.get(pickI).getCartId()
															.equals(errorDatas.get(pickJ).getCartId())) {
														ShoppingCartInfo entity = sclDatas.get(pickI);
														entity.setErrorType("2");
														// The item keeps its amount; only errorNum carries
														// the number left, so the total is unchanged by this
														// mark.
														entity.setErrorNum(errorDatas.get(pickJ).getLeftNum());
														break;
													}
												}
											}

											clAdapter.notifyDataSetChanged();
											calculateAllSum();
										}
									} catch (JSONException e) {
										// canPaid was already set back to true, so a parse failure
										// lets the user retry.
										ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
									// A failed order request allows confirming again.
									canPaid = true;
									Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
								}
							});
							// 确定订单结束
						} else if (jsonObjectAmount.get("result").equals("falseWU")) {
							// canPaid is true again from the top of this handler.
							ToastUtils.showShort(getApplicationContext(), "本月已付款，暂时无法购买");
						} else if (jsonObjectAmount.get("result").equals("false")) {
						}

					} catch (JSONException e) {
						ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					// A failed credit request allows confirming again.
					canPaid = true;
					Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SelectAddressActivity and IncreaseAmountActivity return here under REQUEST_CODE.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CODE) {
				pLlAddress.setVisibility(View.VISIBLE);
				pLlnoAddress.setVisibility(View.GONE);

				// The picked address replaces the shown one and its id is used for the next order.
				// It is shown as province, city and area on one line, with the street address in
				// parentheses below.
				AddressInfo entity = (AddressInfo) data.getSerializableExtra("addressInfo");
				addressID = entity.getId();
				tvName.setText(entity.getName());
				tvPhone.setText(entity.getPhone());
				tvAddress.setText(entity.getProvince() + entity.getCity() + entity.getArea() + "\n" + "("
						+ entity.getAddress() + ")");
			}else if(resultCode==RESULT_CODE_INCREASE){
				ToastUtils.showShort(getApplicationContext(), "请去我的订单完成付款！");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is checked before the payment dialog is built, since a reply may arrive after
		// the screen is gone.
		destroyed = true;
	}
}
