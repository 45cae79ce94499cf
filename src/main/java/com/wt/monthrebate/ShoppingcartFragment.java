/*
 * Shows the cart of the user whose id is stored under userid: rows can be picked, edited or
 * deleted, and the price of the picked rows is summed. getData posts a getAllCar request and fills
 * the shared sclDatas list that ShoppingCartLAdapter displays. The per-row pick, edit and delete
 * listeners are handed to that adapter and find rows by cart id. Handlers that change sclDatas
 * then call notifyDataSetChanged and calculateAllSum, so the list and the total follow the data.
 * Each request carries userId plus the first two values that Untils.getScret returns for the
 * stored keyvalue preference. Replies are JSON objects whose result field is "true", "false" or
 * something else, and whose data field holds the payload or a message.
 */
package com.wt.monthrebate;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.adapter.ShoppingCartLAdapter;
import com.wt.entity.ShoppingCartInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.PullToRefreshView;
import com.wt.widget.PullToRefreshView.OnFooterRefreshListener;
import com.wt.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车fragment
 * 
 */
public class ShoppingcartFragment extends Fragment implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private View view;
	private ListView lvShoppingcart;
	/**
	 * Rows shown by the adapter and read by every handler. getData swaps in a new list, so
	 * handlers always work on the list from the latest load.
	 */
	private List<ShoppingCartInfo> sclDatas;
	private ShoppingCartLAdapter<ShoppingCartInfo> sclAdapter;
	private PercentRelativeLayout pRlAllPick;
	/**
	 * Select-all state. Only the select-all button and getData assign it, so picking single rows
	 * leaves it and its icon as they were.
	 */
	private boolean isAllPick = false;
	private ImageView ivAllPick;
	private PercentRelativeLayout pRlStatement;
	private PercentRelativeLayout pRlEmpty;
	private TextView tvAllSum;
	private TextView tvDelete;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Comma-joined cart ids of the picked rows, rebuilt each time the statement or delete button
	 * is pressed.
	 */
	private String handPick = null;
	/**
	 * Page counter: set to 1 by onResume and header refresh, raised by one on each footer refresh.
	 */
	private int goodNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_cart_fragment, container,
				false);
		// initUI must run before initOnClick and before onResume's getData, because both use the
		// views that initUI looks up.
		initUI(view);
		initOnClick(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment returns to the screen, the page counter is reset and the cart is
		// reloaded; getData resets the select-all state and its icon.
		goodNum = 1;
		getData(goodNum);
	}

	/**
	 * Each call builds a new list and adapter, and each reply replaces the rows, so the rows
	 * always come from the latest response alone. The num argument is not sent with the request.
	 */
	private void getData(int num) {
		// Reloaded rows start unpicked, so select-all starts off with them.
		isAllPick = false;
		Picasso.with(getActivity()).load(R.drawable.address_unpick)
				.into(ivAllPick);
		// A fresh list and adapter mean the reply handler below fills an empty list, not rows from
		// an earlier load.
		sclDatas = new ArrayList<ShoppingCartInfo>();
		sclAdapter = new ShoppingCartLAdapter<ShoppingCartInfo>(getActivity(),
				sclDatas, myOnitemPickcListener, myOnitemEditcListener,
				myOnitemDeletecListener);
		lvShoppingcart.setAdapter(sclAdapter);

		AsyncHttpClient clientGetCart = new AsyncHttpClient();
		RequestParams paramsGetCart = new RequestParams();
		paramsGetCart.add("action", "getAllCar");
		paramsGetCart.add("userId",
				PreferenceUtils.getString(getActivity(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getActivity(), "keyvalue"));
		// Both entries are read by index, so getScret must return at least two items.
		paramsGetCart.add("secretOne", listCode.get(0));
		paramsGetCart.add("secretTwo", listCode.get(1));

		// The handler runs later, when the reply arrives; it reads the sclDatas and sclAdapter
		// fields at that moment, not the objects created above.
		clientGetCart.post(NetUtils.URL, paramsGetCart,
				new AsyncHttpResponseHandler() {
					// 返回成功
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String result = new String(bytes);

						try {
							// If the body is not JSON, the parse throws before the clear, so the
							// old rows stay; the empty view and the total are still refreshed
							// below.
							JSONObject jsonObject = new JSONObject(result);
							// An overlapping earlier load may have filled the list already.
							sclDatas.clear();
							// Only "true" fills rows. With "false" the list stays cleared, so the
							// empty view shows; any other value shows data as a toast.
							if (jsonObject.get("result").equals("true")) {
								JSONArray jsonArray = (JSONArray) jsonObject
										.get("data");
								for (int count = 0; count < jsonArray.length(); count++) {
									// Each row is parsed on its own, so a row with a missing field
									// or a bad number is skipped and the rest still load.
									try {
										JSONObject jsonData = (JSONObject) jsonArray
												.get(count);
										ShoppingCartInfo entity = new ShoppingCartInfo();

										entity.setGoodsId(jsonData.getString("goodsId"));
										entity.setCartId(jsonData
												.getString("CarId"));
										// The price arrives as a string and is parsed; for example
										// "12.50" becomes 12.5f. A non-numeric value throws, and
										// the row is skipped.
										entity.setPrice(Float
												.parseFloat(jsonData
														.getString("CarPrice")));
										entity.setAmount(jsonData
												.getInt("CarNum"));
										entity.setPic(jsonData
												.getString("picture"));
										entity.setLeftNum(jsonData
												.getInt("SKUKC"));
										entity.setContent(jsonData
												.getString("goodsName"));
										entity.setType(jsonData
												.getString("CarFeature"));
										entity.setPick(false);
										sclDatas.add(entity);
									} catch (Exception e) {
										// 解析出错时跳过该条
									}
								}
							} else if (jsonObject.get("result").equals("false")) {

							} else {
								ToastUtils.showShort(getActivity(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {

							ToastUtils.showShort(getActivity(),
									R.string.Server_exception);
							e.printStackTrace();
						}
						// Runs after every parsed reply, whatever the result, so the empty view
						// always matches the list size.
						if (sclDatas.size() == 0) {
							pRlEmpty.setVisibility(View.VISIBLE);
						} else {
							pRlEmpty.setVisibility(View.GONE);
						}
						sclAdapter.notifyDataSetChanged();
						calculateAllSum();
					}

					// 返回失败
					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						ToastUtils.showShort(getActivity(), "load Fail!");
					}
				});
	}

	/** 计算总金额 */
	private void calculateAllSum() {
		float allSum = 0;
		// Sums amount times price over picked rows only. For example, a picked row with amount 2
		// and price 9.5 plus an unpicked row gives 19.0, shown as "合计: ￥19.0".
		for (int sumNum = 0; sumNum < sclDatas.size(); sumNum++) {
			if (sclDatas.get(sumNum).getPick()) {
				ShoppingCartInfo entity = sclDatas.get(sumNum);
				allSum = allSum + entity.getAmount() * entity.getPrice();
			}
		}
		tvAllSum.setText("合计: ￥" + allSum);
	}

	/** 加载监听时间 */
	private void initOnClick(View view) {
		pRlAllPick.setOnClickListener(this);
		pRlStatement.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		// Tapping a row opens the goods page; the adapter position is used directly as the index
		// into its items.
		lvShoppingcart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/** ListView点击事件 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String goodsId = sclAdapter.getItem(arg2).getGoodsId();
				// The float price is passed as text, for example 9.5f becomes "9.5".
				String price = sclAdapter.getItem(arg2).getPrice() + "";
				startActivity(new Intent(getActivity(), GoodsInfoActivity.class)
						.putExtra("goodsId", goodsId).putExtra("price", price));
			}
		});
	}

	/** 加载控件 */
	private void initUI(View view) {
		pRlAllPick = (PercentRelativeLayout) view.findViewById(R.id.pRlAllPick);
		pRlEmpty = (PercentRelativeLayout) view.findViewById(R.id.pRlEmpty);
		pRlStatement = (PercentRelativeLayout) view
				.findViewById(R.id.pRlStatement);
		tvDelete = (TextView) view.findViewById(R.id.tvDelete);
		tvAllSum = (TextView) view.findViewById(R.id.tvAllSum);
		ivAllPick = (ImageView) view.findViewById(R.id.ivAllPick1);
		lvShoppingcart = (ListView) view.findViewById(R.id.lvShoppingcart);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullTofresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Both pull directions end in getData, which replaces the whole list.
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/** 单个选择监听事件 */
	private OnClickListener myOnitemPickcListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The pick button's tag holds the row's cart id as a String.
			String pickId = (String) v.getTag();
			for (int count = 0; count < sclDatas.size(); count++) {
				// Every row whose cart id matches is toggled, so duplicate ids flip together.
				if (sclDatas.get(count).getCartId().equals(pickId)) {
					ShoppingCartInfo entityNow = sclDatas.get(count);
					if (entityNow.getPick()) {
						entityNow.setPick(false);
					} else {
						entityNow.setPick(true);
					}
				}
			}
			sclAdapter.notifyDataSetChanged();
			calculateAllSum();
		}
	};
	/** 单个编辑监听事件 */
	private OnClickListener myOnitemEditcListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The edit button's tag holds the whole ShoppingCartInfo. The values below are
			// captured when the dialog opens and are used by its buttons.
			final ShoppingCartInfo entity = (ShoppingCartInfo) v.getTag();
			final String pickId = entity.getCartId();
			final int amount = entity.getAmount();
			final int leftNum = entity.getLeftNum();
			final Dialog dialog_amount = new Dialog(getActivity(),
					R.style.MyDialog);
			dialog_amount.setContentView(R.layout.dialog_reseatamount);
			final EditText etDialogAmount = (EditText) dialog_amount
					.findViewById(R.id.etAmount);
			TextView tvLeftnum = (TextView) dialog_amount
					.findViewById(R.id.tvLeftnum);
			Button btnDailogNSave = (Button) dialog_amount
					.findViewById(R.id.btnDailogSave);
			PercentRelativeLayout pRlMinus = (PercentRelativeLayout) dialog_amount
					.findViewById(R.id.pRlMinus);
			PercentRelativeLayout pRlPlus = (PercentRelativeLayout) dialog_amount
					.findViewById(R.id.pRlPlus);
			Button btnDialogNCancle = (Button) dialog_amount
					.findViewById(R.id.btnDialogCancle);
			// 设置数据
			etDialogAmount.setText(String.valueOf(amount));
			tvLeftnum.setText("(剩余量:" + leftNum + ")");
			// 设置保存数量点击事件
			btnDailogNSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field sends nothing and just closes the dialog. Save compares the
					// typed number only against leftNum.
					if (!TextUtils.isEmpty(etDialogAmount.getText().toString())) {
						// For example, with leftNum 5, typing 7 shows the stock toast and puts the
						// original amount back.
						if (Integer.parseInt(etDialogAmount.getText()
								.toString()) > leftNum) {
							ToastUtils.showShort(getActivity(), "库存不足。");
							etDialogAmount.setText(String.valueOf(amount));
							// Returning here skips the dismiss below, so the dialog stays open for
							// another try.
							return;
						} else {
							// 添加变更联网
							AsyncHttpClient clientEditCart = new AsyncHttpClient();
							RequestParams paramsEditCart = new RequestParams();
							// 方法
							paramsEditCart.add("action", "EditCar");
							// 用户id
							paramsEditCart
									.add("userId", PreferenceUtils.getString(
											getActivity(), "userid"));
							// 密匙
							List<String> listCode = Untils.getScret(PreferenceUtils
									.getString(getActivity(), "keyvalue"));
							paramsEditCart.add("secretOne", listCode.get(0));
							paramsEditCart.add("secretTwo", listCode.get(1));
							// 购物车id
							paramsEditCart.add("CarId", pickId);
							// 修改个数
							paramsEditCart.add("num", etDialogAmount.getText()
									.toString());
							// The dialog is dismissed as soon as the request is sent; the reply
							// updates the list later.
							clientEditCart.post(NetUtils.URL, paramsEditCart,
									new AsyncHttpResponseHandler() {
										// 返回成功
										@Override
										public void onSuccess(int i,
												Header[] headers, byte[] bytes) {
											String result = new String(bytes);
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												// The local row changes only after the server
												// reports "true", so a refused change leaves the
												// shown amount as it was.
												if (jsonObject.get("result")
														.equals("true")) {
													for (int count = 0; count < sclDatas
															.size(); count++) {
														if (sclDatas.get(count)
																.getCartId()
																.equals(pickId)) {
															ShoppingCartInfo entityReasat = sclDatas
																	.get(count);
															// The new amount is read from the dialog's EditText
															// when the reply arrives, not when Save was pressed.
															entityReasat
																	.setAmount(Integer
																			.parseInt(etDialogAmount
																					.getText()
																					.toString()));
														}
													}
													sclAdapter
															.notifyDataSetChanged();
													calculateAllSum();
												} else if (jsonObject.get(
														"result").equals(
														"false")) {

												} else {
													ToastUtils.showShort(
															getActivity(),
															jsonObject.get(
																	"data")
																	.toString());
												}
											} catch (JSONException e) {

												ToastUtils.showShort(
														getActivity(),
														R.string.Server_exception);
												e.printStackTrace();
											}
										}

										// 返回失败
										@Override
										public void onFailure(int i,
												Header[] headers,
												byte[] bytes, Throwable throwable) {
											ToastUtils.showShort(getActivity(),
													"load Fail!");
										}
									});
						}
					}
					// Reached on an empty field or after the request is posted, never after the
					// stock toast.
					dialog_amount.dismiss();
				}
			});
			btnDialogNCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_amount.dismiss();
				}
			});
			pRlMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minus button never lowers the quantity below 1; an empty field counts as 0.
					if (!TextUtils.isEmpty(etDialogAmount.getText())
							&& Integer.parseInt(etDialogAmount.getText().toString()) > 1) {
						etDialogAmount.setText(String.valueOf(Integer.parseInt(etDialogAmount
								.getText().toString()) - 1));
					} else {
						Toast.makeText(getActivity(), "个数应大于0",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			pRlPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The plus button stops at leftNum, the same limit that Save checks; an empty
					// field goes to 1.
					if (TextUtils.isEmpty(etDialogAmount.getText())) {
						etDialogAmount.setText("1");
					} else if (Integer.parseInt(etDialogAmount.getText().toString()) < leftNum) {
						etDialogAmount.setText(String.valueOf(Integer.parseInt(etDialogAmount
								.getText().toString()) + 1));
					} else {
						Toast.makeText(getActivity(), "库存不足",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog_amount.show();
		}
	};

	/** 单个删除监听事件 */
	private OnClickListener myOnitemDeletecListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button's tag holds the row's cart id as a String, like the pick button.
			final String pickId = (String) v.getTag();
			final Dialog dialog_delete = new Dialog(getActivity(),
					R.style.MyDialog);
			dialog_delete.setContentView(R.layout.dialog_delete);
			Button btnDailogNSave = (Button) dialog_delete
					.findViewById(R.id.btnDailogSave);
			Button btnDialogNCancle = (Button) dialog_delete
					.findViewById(R.id.btnDialogCancle);
			// 保存点击
			btnDailogNSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 添加变更联网
					AsyncHttpClient clientDeleteCart = new AsyncHttpClient();
					RequestParams paramsDeleteCart = new RequestParams();
					paramsDeleteCart.add("action", "DeltCar");
					paramsDeleteCart.add("userId",
							PreferenceUtils.getString(getActivity(), "userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils
							.getString(getActivity(), "keyvalue"));
					paramsDeleteCart.add("secretOne", listCode.get(0));
					paramsDeleteCart.add("secretTwo", listCode.get(1));
					paramsDeleteCart.add("CarId", pickId);

					clientDeleteCart.post(NetUtils.URL, paramsDeleteCart,
							new AsyncHttpResponseHandler() {
								// 返回成功
								@Override
								public void onSuccess(int i, Header[] headers,
										byte[] bytes) {
									String result = new String(bytes);
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("result").equals(
												"true")) {

											// Rows are removed only after the server confirms, and
											// the total and the list are refreshed inside the
											// loop.
											for (int count = 0; count < sclDatas
													.size(); count++) {
												if (sclDatas.get(count)
														.getCartId()
														.equals(pickId)) {
													sclDatas.remove(count);
												}
												calculateAllSum();
												sclAdapter
														.notifyDataSetChanged();
											}
											// The empty view is only shown here, never hidden,
											// since a delete cannot make the list non-empty.
											if (sclDatas.size() == 0) {
												pRlEmpty.setVisibility(View.VISIBLE);
											}
											// On success the server's data text is shown with
											// "true" appended.
											ToastUtils
													.showShort(
															getActivity(),
															jsonObject.get("data").toString() + "true");
										} else if (jsonObject.get("result")
												.equals("false")) {

											// A "false" reply leaves the row in place and shows
											// the server's message.
											ToastUtils.showShort(getActivity(),
													jsonObject.get("data")
															.toString());
										} else {
											ToastUtils.showShort(getActivity(),
													jsonObject.get("data")
															.toString());
										}
									} catch (JSONException e) {

										ToastUtils
												.showShort(getActivity(),
														R.string.Server_exception);
										e.printStackTrace();
									}

								}

								// 返回失败
								@Override
								public void onFailure(int i, Header[] headers,
										byte[] bytes, Throwable throwable) {
									ToastUtils.showShort(getActivity(), "load Fail!");
								}
							});

					// The dialog closes right after the request is sent, before any reply.
					dialog_delete.dismiss();
				}
			});
			// 取消点击
			btnDialogNCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_delete.dismiss();
				}
			});
			dialog_delete.show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlAllPick:
			// Toggles every row's pick flag together and swaps the icon to match; with an empty
			// list only the state and icon change.
			if (isAllPick) {
				for (int count = 0; count < sclDatas.size(); count++) {
					ShoppingCartInfo entityNow = sclDatas.get(count);
					entityNow.setPick(false);
				}
				isAllPick = false;
				sclAdapter.notifyDataSetChanged();
				Picasso.with(getActivity()).load(R.drawable.address_unpick)
						.into(ivAllPick);
			} else {

				for (int count = 0; count < sclDatas.size(); count++) {
					ShoppingCartInfo entityNow = sclDatas.get(count);
					entityNow.setPick(true);
				}
				isAllPick = true;
				sclAdapter.notifyDataSetChanged();
				Picasso.with(getActivity()).load(R.drawable.address_pick)
						.into(ivAllPick);
			}
			// The total is recomputed after either branch, so it drops to 0.0 after unpicking all.
			calculateAllSum();
			break;
		case R.id.pRlStatement:
			handPick = null;
			// Walks from the end, so ids come out in reverse order: picked rows with ids A at
			// index 0 and B at index 2 give "B,A". Here the string only decides whether anything
			// is picked.
			for (int count = sclDatas.size() - 1; count >= 0; count--) {
				if (sclDatas.get(count).getPick()) {
					if (TextUtils.isEmpty(handPick)) {
						handPick =sclDatas.get(count).getCartId();
					}else {
						handPick = handPick + "," + sclDatas.get(count).getCartId();
					}
				}
			}
			if (TextUtils.isEmpty(handPick)) {
				ToastUtils.showShort(getActivity(), "请至少选择一项");
			} else {
				Bundle bundle = new Bundle();
				// The whole list goes to the order screen, unpicked rows included; which rows were
				// chosen travels in each entry's pick flag.
				bundle.putSerializable("mDatas", (Serializable) sclDatas);
				startActivity(new Intent(getActivity(),
						ConfirmOrderActivity.class).putExtras(bundle));
			}
			break;
		case R.id.tvDelete:
			handPick = null;
			// Builds the same reverse-ordered, comma-joined id string, which is sent to the server
			// as CarId.
			for (int count = sclDatas.size() - 1; count >= 0; count--) {
				if (sclDatas.get(count).getPick()) {
					if (TextUtils.isEmpty(handPick)) {
						handPick =sclDatas.get(count).getCartId();
					}else {
						handPick = handPick + "," + sclDatas.get(count).getCartId();
					}
				}
			}
			if (TextUtils.isEmpty(handPick)) {
				ToastUtils.showShort(getActivity(), "请至少选择一项");
			} else {
				final Dialog dialog_delete = new Dialog(getActivity(),
						R.style.MyDialog);
				dialog_delete.setContentView(R.layout.dialog_delete);
				Button btnDailogNSave = (Button) dialog_delete
						.findViewById(R.id.btnDailogSave);
				Button btnDialogNCancle = (Button) dialog_delete
						.findViewById(R.id.btnDialogCancle);
				// 保存点击
				btnDailogNSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加变更联网
						AsyncHttpClient clientDeleteCart = new AsyncHttpClient();
						RequestParams paramsDeleteCart = new RequestParams();
						paramsDeleteCart.add("action", "DeltCar");
						paramsDeleteCart.add("userId",
								PreferenceUtils.getString(getActivity(),
										"userid"));
						List<String> listCode = Untils.getScret(PreferenceUtils
								.getString(getActivity(), "keyvalue"));
						paramsDeleteCart.add("secretOne", listCode.get(0));
						paramsDeleteCart.add("secretTwo", listCode.get(1));
						// handPick is the field, read when Save is pressed, so it holds the ids
						// built by the last statement or delete press.
						paramsDeleteCart.add("CarId", handPick);

						clientDeleteCart.post(NetUtils.URL,
								paramsDeleteCart,
								new AsyncHttpResponseHandler() {
									// 返回成功
									@Override
									public void onSuccess(int i,
											Header[] headers, byte[] bytes) {
										String result = new String(bytes);
										try {
											JSONObject jsonObject = new JSONObject(
													result);
											if (jsonObject.get("result").equals(
													"true")) {

												// On success every row still picked is removed,
												// walking backward so each removal does not shift
												// rows not yet visited.
												for (int count = sclDatas
														.size() - 1; count >= 0; count--) {
													ShoppingCartInfo entityNew = sclDatas.get(
															count);
													if (entityNew.getPick()) {
														sclDatas.remove(count);
													}
												}
												sclAdapter
														.notifyDataSetChanged();
												// Unlike the single delete, this sets the empty view
												// both ways, since rows may remain.
												if (sclDatas.size() == 0) {
													pRlEmpty.setVisibility(View.VISIBLE);
												} else {
													pRlEmpty.setVisibility(View.GONE);
												}
												calculateAllSum();
											} else if (jsonObject.get("result")
													.equals("false")) {

												ToastUtils.showShort(
														getActivity(),
														jsonObject.get("data")
																.toString());
											} else {
												ToastUtils.showShort(
														getActivity(),
														jsonObject.get("data")
																.toString());
											}
										} catch (JSONException e) {

											ToastUtils
													.showShort(getActivity(),
															R.string.Server_exception);
											e.printStackTrace();
										}

									}

									// 返回失败
									@Override
									public void onFailure(int i,
											Header[] headers, byte[] bytes,
											Throwable throwable) {
										ToastUtils.showShort(getActivity(),
												"load Fail!");
									}
								});

						dialog_delete.dismiss();
					}
				});
				// 取消点击
				btnDialogNCancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_delete.dismiss();
					}
				});
				dialog_delete.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Raises the page counter and reloads; getData replaces the rows rather than adding to
		// them.
		goodNum++;
		getData(goodNum);
		// Completion is reported as soon as the request is started, before the reply arrives.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing here is followed by getData, which swaps in a new empty list anyway.
		sclDatas.clear();
		goodNum = 1;
		getData(goodNum);
		mPullToRefreshView.onHeaderRefreshComplete();
	}
}
