/*
 * Shows the user's orders in an expandable list split into two tabs, loads them page by page from
 * the server, and lets the user pay for an order or confirm its receipt through one shared confirm
 * dialog. onResume, every tab switch and every header pull go through setSelect, which clears the
 * shared list, bumps loadCount and requests page 1; a footer pull requests the next page and
 * appends it. getData fills mDatas, which the adapter reads, then expands every group. Row buttons
 * carry a dash-separated tag that myOnitemPickcListener splits to choose an action. Each action
 * posts to NetUtils.URL with the stored user id and two secret values, then edits mDatas in place.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.MyExAdapter;
import com.wt.entity.OrderInfo;
import com.wt.entity.OrderInfoValue;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PercentRelativeLayout pRlBack, pRlEmpty, pRlItemPick, pRlItemunPick;
    private TextView tvItemunPick, tvItemPick,tvDialogTitle;
    private View viewItemPick, viewItemunPick;
    /**
     * Tab currently shown, 1 or 0, sent as "type" with every order request. It is kept across
     * onResume, so coming back to this screen reloads the same tab.
     */
    private int selectType = 1;
    /**
     * Page number sent as "goodsNum". It is reset to 1 on every reload of the list and raised by
     * one for each footer pull.
     */
    private int goodNum = 1;
    /**
     * Counts the reloads of page 1; a reply to a request sent before the latest reload is dropped.
     */
    private int loadCount = 0;
    // 界面销毁后不再弹出付款对话框
    private boolean destroyed = false;
    private Button btnDailogSave, btnDialogCancle;
    /**
     * One dialog is reused for both payment and receipt confirmation. Its save listener is
     * replaced each time it is shown, so it acts on the order whose button was tapped last.
     */
    private Dialog dialogConfirm;
    private ExpandableListView listView;
    /**
     * Backing list of mAdapter. getData appends to it, setSelect clears it, and the payment and
     * receipt replies change or remove entries. onResume swaps in a new list together with a new
     * adapter.
     */
    private List<OrderInfo> mDatas;
    private MyExAdapter mAdapter;
    private PullToRefreshView mPullToRefreshView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // initUI must run before the listener below, because it is what assigns listView and
        // mAdapter.
        initUI();
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The details screen gets the whole order of the tapped group, whichever child row
                // was hit; returning true marks the click as handled.
                OrderInfo entity = (OrderInfo) mAdapter.getGroup(groupPosition);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", entity);
                startActivity(new Intent(getApplicationContext(), OrderInfoActivity.class).putExtras(bundle));
                return true;
            }
        });
        initOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts from an empty list and a new adapter, so coming back from the details
        // or amount screens never shows stale rows. setSelect then reloads page 1 of the tab that
        // was open.
        goodNum = 1;
        mDatas = new ArrayList<>();
        mAdapter = new MyExAdapter(getApplicationContext(), mDatas, myOnitemPickcListener);
        listView.setAdapter(mAdapter);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        setSelect(selectType);
    }

    /**
     * Posts a "getOeders" request for one page of the current tab. Each order in the reply becomes
     * an OrderInfo whose "orders" entries become OrderInfoValue children, and all of them are
     * appended to mDatas.
     */
    private void getData(int goodNum){
        final AsyncHttpClient clientGetOrder = new AsyncHttpClient();
        RequestParams paramsGetOrder = new RequestParams();
        paramsGetOrder.add("action", "getOeders");
        paramsGetOrder.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
        // getScret must return at least two entries, since List.get(0) and get(1) throw otherwise.
        List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
        paramsGetOrder.add("secretOne", listCode.get(0));
        paramsGetOrder.add("secretTwo", listCode.get(1));
        paramsGetOrder.add("type", selectType + "");
        paramsGetOrder.add("goodsNum", goodNum + "");
        // Snapshot of the reload counter at send time; the reply handler compares it with the live
        // value.
        final int load = loadCount;
        clientGetOrder.post(NetUtils.URL, paramsGetOrder, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Example: a tab switch makes loadCount 3, so this request carries load 3. A
                // second switch makes it 4 before the reply arrives, and 3 != 4 drops the reply,
                // keeping old-tab rows out of the cleared list. Footer pages do not change
                // loadCount, so their replies are kept unless a reload came in between.
                if (load != loadCount) {
                    return;
                }
                // The body is decoded with the platform default charset.
                String result = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the string value "true" counts as success. Any other value leaves the
                    // list unchanged, but the empty-view check and the adapter refresh below still
                    // run.
                    if (jsonObject.get("result").equals("true")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            // An order with a missing key or a wrong type is skipped on its own,
                            // and the remaining orders still load.
                            try {
                                JSONObject jsonData = (JSONObject) jsonArray.get(count);
                                OrderInfo entity = new OrderInfo();
                                entity.setId(jsonData.getString("orderId"));
                                entity.setOrderNum(jsonData.getString("orderNumber"));
                                entity.setMonth(jsonData.getString("orderMonthTap"));
                                entity.setDeliveryTime(jsonData.getString("fHTime"));
                                entity.setOrderTime(jsonData.getString("orderTime"));
                                entity.setSumPrice(jsonData.getString("sumPrice"));
                                entity.setDeliveryType(jsonData.getInt("orderState"));
                                entity.setLogisticsType(jsonData.getString("wlBM"));
                                entity.setLogisticsId(jsonData.getString("wlOrder"));
                                JSONArray jsonDataValue = (JSONArray) jsonData.get("orders");
                                ArrayList<OrderInfoValue> dataValue = new ArrayList<>();
                                for (int countV = 0; countV < jsonDataValue.length(); countV++) {
                                    JSONObject jsonDataValue1 = (JSONObject) jsonDataValue.get(countV);
                                    OrderInfoValue info = new OrderInfoValue();
                                    // Child ids are 1-based positions within the order, so three
                                    // items get "1", "2" and "3".
                                    info.setValueId(countV + 1 + "");
                                    info.setValueAmount(jsonDataValue1.getString("orNum"));
                                    info.setValueName(jsonDataValue1.getString("orContent"));
                                    dataValue.add(info);
                                }
                                entity.setValue(dataValue);
                                mDatas.add(entity);
                            } catch (Exception e) {

                            }
                        }
                        // Every group is expanded so that all items of each order show without a
                        // tap.
                        for (int listId = 0; listId < mAdapter.getGroupCount(); listId++) {
                            listView.expandGroup(listId);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
                    e.printStackTrace();
                }
                // The placeholder depends on the whole accumulated list, not on this page, so an
                // empty later page keeps the rows already shown.
                if (mDatas.size() == 0) {
                    pRlEmpty.setVisibility(View.VISIBLE);
                } else {
                    pRlEmpty.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only shows a toast; the list and the empty view stay as they
                // were.
                Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initUI() {
        pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
        pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
        pRlItemPick = (PercentRelativeLayout) findViewById(R.id.pRlItemPick);
        pRlItemunPick = (PercentRelativeLayout) findViewById(R.id.pRlItemunPick);
        tvItemunPick = (TextView) findViewById(R.id.tvItemunPick);
        tvItemPick = (TextView) findViewById(R.id.tvItemPick);
        viewItemPick = findViewById(R.id.viewItemPick);
        viewItemunPick = findViewById(R.id.viewItemunPick);
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The dialog and its buttons are built and looked up once. The pay and receipt branches
        // attach their listeners each time they show it.
        dialogConfirm = new Dialog(this,R.style.MyDialog);
        dialogConfirm.setContentView(R.layout.dialog_ordertype);
        btnDailogSave = (Button) dialogConfirm.findViewById(R.id.btnDailogSave);
        btnDialogCancle = (Button) dialogConfirm.findViewById(R.id.btnDialogCancle);
        tvDialogTitle = (TextView) dialogConfirm.findViewById(R.id.tvDialogTitle);
        // Initial list and adapter, so listView has an adapter before the first onResume replaces
        // it.
        mDatas = new ArrayList<>();
        mAdapter = new MyExAdapter(this, mDatas, myOnitemPickcListener);
        listView.setAdapter(mAdapter);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
    }

    private void initOnClick() {
        pRlBack.setOnClickListener(this);
        pRlItemPick.setOnClickListener(this);
        pRlItemunPick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pRlBack:
                finish();
                break;

            case R.id.pRlItemPick:
                // The pRlItemPick tab maps to type 1 and pRlItemunPick to type 0, matching the
                // branches of setSelect.
                setSelect(1);
                break;

            case R.id.pRlItemunPick:
                setSelect(0);
                break;
        }
    }


    private void setSelect(final int i) {
        // Both tabs are greyed first so that only the chosen one ends up pink. A value other than
        // 0 or 1 leaves selectType as it was but still reloads.
        reseatView();
        switch (i) {
            case 0:
                tvItemunPick.setTextColor(getResources().getColor(R.color.colorPink));
                viewItemunPick.setBackgroundColor(getResources().getColor(R.color.colorPink));
                selectType=0;
                break;
            case 1:
                tvItemPick.setTextColor(getResources().getColor(R.color.colorPink));
                viewItemPick.setBackgroundColor(getResources().getColor(R.color.colorPink));
                selectType=1;
                break;
            default:
                break;
        }
        goodNum = 1;
        // The list is cleared before the request, so the new tab's results replace the old ones
        // instead of being appended; replies to earlier requests are dropped.
        mDatas.clear();
        // The counter is raised before getData, so the new request captures the new value and
        // every older reply still in flight is ignored.
        loadCount++;
        getData(goodNum);
    }

    /**
     * Puts both tab labels and underlines back to their unselected colours.
     */
    private void reseatView() {
        tvItemPick.setTextColor(getResources().getColor(R.color.textContentGray));
        tvItemunPick.setTextColor(getResources().getColor(R.color.textContentGray));
        viewItemPick.setBackgroundColor(getResources().getColor(R.color.white));
        viewItemunPick.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Shared by every row button through the adapter. The tag has the form
     * "flag-orderId-sumPrice", so "0-17-99.5" gives flag 0, order id "17" and price "99.5". A tag
     * with fewer than three parts or a non-numeric flag throws here. Flag 0 pays and flag 2
     * confirms receipt; other flags do nothing.
     */
    private View.OnClickListener myOnitemPickcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] temp = ((String) v.getTag()).split("-");
            int buttonFlag = Integer.parseInt(temp[0]);
            final String orderId = temp[1];
            final String sumPrice = temp[2];
            switch (buttonFlag) {
                case 0://去支付
                    // Before paying, the user's available amount is fetched with "getEDuValue",
                    // and the confirm dialog is offered only if it covers the order price.
                    AsyncHttpClient clientGetAmount = new AsyncHttpClient();
                    RequestParams paramsGetAmount = new RequestParams();
                    paramsGetAmount.add("action", "getEDuValue");
                    paramsGetAmount.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
                    List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
                    paramsGetAmount.add("secretOne", listCode.get(0));
                    paramsGetAmount.add("secretTwo", listCode.get(1));
                    clientGetAmount.post(NetUtils.URL, paramsGetAmount, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            String result = new String(bytes);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.get("result").equals("true")) {
                                    // The amount and the price are compared as floats. With data
                                    // "80" and price "99.5", 80 < 99.5 sends the user to
                                    // IncreaseAmountActivity and no dialog is shown. An amount
                                    // equal to the price may pay.
                                    if (Float.parseFloat((String) jsonObject.get("data")) < Float.parseFloat(sumPrice)) {
                                        startActivity(new Intent(getApplicationContext(), IncreaseAmountActivity.class));
                                        dialogConfirm.dismiss();
                                        ToastUtils.showShort(getApplicationContext(), "额度不足，请提升额度!");
                                    } else if (!isFinishing() && !destroyed) {
                                        tvDialogTitle.setText("确认付款？");
                                        dialogConfirm.show();
                                        // The new listener captures this tap's orderId and
                                        // replaces any listener left by an earlier tap.
                                        btnDailogSave.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                    AsyncHttpClient clientPayment = new AsyncHttpClient();
                                                    RequestParams paramsPayment = new RequestParams();
                                                    paramsPayment.add("action", "getPayment");
                                                    paramsPayment.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
                                                    List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
                                                    paramsPayment.add("secretOne", listCode.get(0));
                                                    paramsPayment.add("secretTwo", listCode.get(1));
                                                    // The payment request identifies the order by its id
                                                    // under the key "orderYueId".
                                                    paramsPayment.add("orderYueId", orderId);
                                                    clientPayment.post(NetUtils.URL, paramsPayment, new AsyncHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                            String result = new String(bytes);
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(result);
                                                                if (jsonObject.get("result").equals("true")) {
                                                                    ToastUtils.showShort(getApplicationContext(), "支付成功");
                                                                    // On success, the paid order's delivery state is set
                                                                    // to 1 locally instead of reloading the page. Only
                                                                    // the first order with a matching id is changed.
                                                                    for (int count = 0;count<mDatas.size();count++){
                                                                        if ( mDatas.get(count).getId().equals(orderId)){
                                                                            mDatas.get(count).setDeliveryType(1);
                                                                            break;
                                                                        }
                                                                    }
                                                                    mAdapter.notifyDataSetChanged();
                                                                } else if (jsonObject.get("result").equals("false")) {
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
                                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                            Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                // The dialog closes as soon as the request is sent,
                                                // without waiting for the reply.
                                                dialogConfirm.dismiss();
                                            }
                                        });
                                        btnDialogCancle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogConfirm.dismiss();
                                            }
                                        });
                                    }
                                } else if (jsonObject.get("result").equals("false")) {
                                    ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                                } else if (jsonObject.get("result").equals("falseWU")) {
                                    ToastUtils.showShort(getApplicationContext(), "本月已付款，暂时无法购买");
                                } else {
                                    ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                                }
                            } catch (JSONException e) {
                                ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;

                case 2://确认收货
                    // Confirming receipt has no amount check, so the dialog is shown at once with
                    // this order's listener.
                    tvDialogTitle.setText("确认收货？");
                    dialogConfirm.show();
                    btnDailogSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                AsyncHttpClient clientSure = new AsyncHttpClient();
                                RequestParams paramsSure = new RequestParams();
                                paramsSure.add("action", "ShouHuo");
                                paramsSure.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
                                List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
                                paramsSure.add("secretOne", listCode.get(0));
                                paramsSure.add("secretTwo", listCode.get(1));
                                paramsSure.add("orderId", orderId);
                                clientSure.post(NetUtils.URL, paramsSure, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        String result = new String(bytes);
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.get("result").equals("true")) {
                                                ToastUtils.showShort(getApplicationContext(), "确认收货，详情查看已完成订单");
                                                // A confirmed order is removed from this list, since
                                                // the toast points the user to the completed orders
                                                // instead.
                                                for (int count = 0;count<mDatas.size();count++){
                                                    if (mDatas.get(count).getId().equals(orderId)){
                                                        mDatas.remove(count);
                                                    }
                                                }
                                                mAdapter.notifyDataSetChanged();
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
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            // As with payment, the dialog closes right after the request is sent.
                            dialogConfirm.dismiss();
                        }
                    });
                    btnDialogCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogConfirm.dismiss();
                        }
                    });
                default:
                    break;
            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the next page and appends its orders to the current list. The footer animation
        // ends at once, before the reply arrives.
        goodNum++;
        getData(goodNum);
        mPullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * A header pull reloads page 1 of the current tab (the emptied list is shown at once, so the
     * pull's relayout does not read the old rows), then ends the refresh animation and shows a
     * toast after 3000 ms.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        setSelect(selectType);
        mAdapter.notifyDataSetChanged();
        // The header animation ends on a fixed timer, independent of when the reload reply
        // arrives.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                Toast.makeText(getApplicationContext(), "顶部数据刷新完成!", Toast.LENGTH_SHORT).show();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the amount reply handler so that the payment dialog is never shown on a
        // destroyed window.
        destroyed = true;
    }
}
