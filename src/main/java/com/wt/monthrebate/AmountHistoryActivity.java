/*
 * Shows the user's history of quota changes as a list. onCreate binds the views, then getData
 * attaches an adapter over an empty list and posts an action "getXELS" request with the stored
 * user id and secret pair. The success callback fills that same list from the response array and
 * switches an empty-state view, and the back row finishes the activity.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.AmountHisListAdapter;
import com.wt.entity.AmountHisInfo;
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

public class AmountHistoryActivity extends Activity {
    private PercentRelativeLayout pRlBack, pRlEmpty;
    private ListView lvAmountHis;
    /**
     * Backing list shared with mListAdapter; the response callback appends to it, so the adapter
     * has to be notified afterward.
     */
    private List<AmountHisInfo> mDatas;
    private AmountHisListAdapter<AmountHisInfo> mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_history);
        initUI();
        getData();
        initOnClick();
    }

    /**
     * 绑定事件
     */
    private void initOnClick() {
        pRlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AmountHistoryActivity.this.finish();
            }
        });
    }

    /**
     * 加载数据
     */

    private void getData() {
        // The adapter is attached over the empty list before the request, so the ListView has an
        // adapter at once and the records arrive later in the callback.
        mDatas = new ArrayList<AmountHisInfo>();
        mListAdapter = new AmountHisListAdapter<AmountHisInfo>(getApplicationContext(), mDatas);
        lvAmountHis.setAdapter(mListAdapter);
        /**
         * 额度记录获取
         */
        AsyncHttpClient clientGetAmount = new AsyncHttpClient();
        RequestParams paramsGetAmount = new RequestParams();
        paramsGetAmount.add("action", "getXELS");
        paramsGetAmount.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
        // The two secret parameters are the first two entries of the list Untils.getScret returns
        // for the stored "keyvalue" preference.
        List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
        paramsGetAmount.add("secretOne", listCode.get(0));
        paramsGetAmount.add("secretTwo", listCode.get(1));
        clientGetAmount.post(NetUtils.URL, paramsGetAmount, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("result").equals("true")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        // Each array element becomes one AmountHisInfo, with the server's "price"
                        // stored as its money. An element that is not an object or lacks a field
                        // is skipped by the inner catch, and the remaining elements still load.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonData = (JSONObject) jsonArray.get(i);
                                AmountHisInfo entity = new AmountHisInfo();
                                entity.setTime(jsonData.getString("time"));
                                entity.setType(jsonData.getString("type"));
                                entity.setMoney(jsonData.getString("price"));
                                mDatas.add(entity);
                            } catch (Exception e) {
                            }
                        }
                    } else if (jsonObject.get("result").equals("false")) {
                        // Result "false" means there are no records; any other value shows the
                        // server's data text instead.
                        ToastUtils.showShort(getApplicationContext(), "暂无数据！");
                    } else {
                        ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
                    e.printStackTrace();
                }
                // Runs after every success response, parsed or not, so the empty-state view
                // appears whenever no record was added, including on a server error or malformed
                // JSON.
                mListAdapter.notifyDataSetChanged();
                if (mDatas.size() == 0) {
                    pRlEmpty.setVisibility(View.VISIBLE);
                } else {
                    pRlEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a transport failure only a toast is shown; the list and the empty-state view
                // are not changed.
                Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 控件实例化
     */
    private void initUI() {
        pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
        pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
        lvAmountHis = (ListView) findViewById(R.id.lvAmountHis);
    }

}
