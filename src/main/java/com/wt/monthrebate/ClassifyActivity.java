/*
 * Shows a two-level category picker: a one-row grid of first-level types handed in by the
 * launching intent, and a grid of second-level types fetched from the server for the picked
 * first-level type. onCreate binds the views, reads the intent, sizes the first-level row and
 * requests the second level for the id given as "lastPick". Clicking a different first-level type
 * moves the pick flag, updates the header and reloads the second level. Clicking a second-level
 * item opens GoodsListActivity for it. The two lists behind the adapters and lastFirstTypeSelect,
 * the currently picked id, are the shared state.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.FirstTypeCGridAdapter;
import com.wt.adapter.SecondTypeGridAdapter;
import com.wt.entity.FirstTypeInfo;
import com.wt.entity.SecondTypeInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.ToastUtils;
import com.wt.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyActivity extends Activity {

    private GridView gridViewF;
    private MyGridView gridViewS;
    private FirstTypeCGridAdapter<FirstTypeInfo> mftgAdapter;
    private SecondTypeGridAdapter<SecondTypeInfo> mstgAdapter;
    private TextView tvClassify;
    private List<FirstTypeInfo> FirstTypeList;
    private List<SecondTypeInfo> SecondTypeList;
    /**
     * Id of the picked first-level type; the "0" default is overwritten in getData by the
     * "lastPick" extra and later by each new pick.
     */
    private String lastFirstTypeSelect = "0";
    private PercentRelativeLayout pRlBack;
    private PercentRelativeLayout pRlEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before getData, because getData and the request it starts write to
        // tvClassify, gridViewF, mstgAdapter and pRlEmpty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        initUI();
        getData();
        initOnClick();
    }

    private void initOnClick() {
        pRlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getData() {
        Intent intent = this.getIntent();
        // The intent must carry "ClassifyList", since the loop below reads FirstTypeList's size
        // right away; the ArrayList made in initUI is replaced here.
        lastFirstTypeSelect = intent.getStringExtra("lastPick");
        FirstTypeList = (List<FirstTypeInfo>) intent
                .getSerializableExtra("ClassifyList");
        for (int i = 0; i < FirstTypeList.size(); i++) {
            // Only the header text is set from the match; if no id matches, the header keeps its
            // layout text.
            if (FirstTypeList.get(i).getTypeId().equals(lastFirstTypeSelect)) {
                tvClassify.setText(FirstTypeList.get(i).getTypeName());
                break;
            }
        }
        int size = FirstTypeList.size();
        // each first-level column is a quarter of 90% of the screen width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float width = (float) dm.widthPixels;
        // Worked example: a 1080 px screen gives 972 px, so each column is 243 px; with 5 types
        // the grid is 1215 px wide and as tall as its strip.
        width = width * 9 / 10 ;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((width/4)*size),
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridViewF.setLayoutParams(params);
        // NO_STRETCH keeps each column at the quarter width, and numColumns equal to the type
        // count puts every type in a single row, so four columns span the 90% width.
        gridViewF.setColumnWidth((int)(width/4));
        gridViewF.setStretchMode(GridView.NO_STRETCH);
        gridViewF.setNumColumns(size);
        // myFirstTabListener is an instance field initializer, so it already exists when onCreate
        // passes it here.
        mftgAdapter = new FirstTypeCGridAdapter<FirstTypeInfo>(getApplicationContext(),
                FirstTypeList, myFirstTabListener);
        gridViewF.setAdapter(mftgAdapter);
        // Loads the second level for the initial pick.
        setSecondTab(lastFirstTypeSelect);

    }

    private void initUI() {
        gridViewF = (GridView) findViewById(R.id.gridf);
        tvClassify = (TextView) findViewById(R.id.tvClassify);
        gridViewS = (MyGridView) findViewById(R.id.gdItem);
        pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
        pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
        // SecondTypeList is cleared and refilled in place rather than replaced, so the list handed
        // to mstgAdapter below stays the one that changes.
        FirstTypeList = new ArrayList<FirstTypeInfo>();
        SecondTypeList = new ArrayList<SecondTypeInfo>();
        mstgAdapter = new SecondTypeGridAdapter<SecondTypeInfo>(getApplicationContext(),
                SecondTypeList, mySecondTabListener);
        gridViewS.setAdapter(mstgAdapter);

    }

    // 第二层级
    private void setSecondTab(String typeId) {
        // Every call posts action=getSecondType with the chosen firstTypeId to NetUtils.URL
        // through a new client.
        AsyncHttpClient clientGetSecondType = new AsyncHttpClient();
        RequestParams paramsGetSecondType = new RequestParams();
        paramsGetSecondType.add("action", "getSecondType");
        paramsGetSecondType.add("firstTypeId", typeId);
        clientGetSecondType.post(NetUtils.URL, paramsGetSecondType,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The body is decoded with the platform default charset.
                        String result = new String(responseBody);
                        try {
                            // If the body is not valid JSON, this throws before the clear below,
                            // so the previous entries stay and only the server-error toast
                            // appears.
                            JSONObject jsonObject = new JSONObject(result);
                            // "result" has three cases. On "true" the list is rebuilt. On "false"
                            // it stays empty. Any other value shows "data" as a message. The list
                            // is cleared first, so no entries of the previous category stay.
                            SecondTypeList.clear();
                            // The comparison is against the string "true"; a JSON boolean true is
                            // a Boolean object and lands in the message branch instead.
                            if (jsonObject.get("result").equals("true")) {
                                JSONArray jsonArray = (JSONArray) jsonObject
                                        .get("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // The catch around each item skips an entry that is not an
                                        // object or lacks typeId, typeName or typePicture, while
                                        // the other entries still load.
                                        JSONObject jsonData = (JSONObject) jsonArray
                                                .get(i);
                                        SecondTypeInfo entity = new SecondTypeInfo();
                                        entity.setTypeId(jsonData
                                                .getString("typeId"));
                                        entity.setTypeName(jsonData
                                                .getString("typeName"));
                                        entity.setPic(jsonData
                                                .getString("typePicture"));
                                        SecondTypeList.add(entity);
                                    } catch (Exception e) {
                                    }
                                }

                            } else if (jsonObject.get("result").equals("false")) {
                            } else {
                                ToastUtils.showShort(
                                        getApplicationContext(),
                                        jsonObject.get("data")
                                                .toString());
                            }
                        } catch (JSONException e) {
                            // A missing "result" or "data" key also ends here, after the list has
                            // been cleared.
                            ToastUtils.showShort(getApplicationContext(),
                                    R.string.Server_exception);
                            e.printStackTrace();
                        }
                        // The empty view follows whatever the list holds after parsing.
                        if(SecondTypeList.size()==0){
                            pRlEmpty.setVisibility(View.VISIBLE);
                        }else{
                            pRlEmpty.setVisibility(View.GONE);
                        }
                        mstgAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On a failed request the list, the empty view and the grid are left as
                        // they were.
                        Toast.makeText(getApplicationContext(), "load Fail!",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private View.OnClickListener mySecondTabListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The clicked view must carry its SecondTypeInfo as its tag; that entity goes to
            // GoodsListActivity as "stInfo" with type "secondType".
            SecondTypeInfo entity = (SecondTypeInfo) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("stInfo", entity);
            startActivity(new Intent(getApplicationContext(),
                    GoodsListActivity.class).putExtras(bundle).putExtra("type", "secondType"));
        }
    };
    // 第一层级点击
    private View.OnClickListener myFirstTabListener = new View.OnClickListener() {
        public void onClick(View v) {
            final FirstTypeInfo entity = (FirstTypeInfo) v.getTag();
            // Clicking the type that is already picked does nothing, so no repeat request is sent.
            if (!entity.getIsPick()) {
                tvClassify.setText(entity.getTypeName());
                String pickId = entity.getTypeId();
                String markId = null;
                // The loop has no break. For example, with "3" picked and "5" clicked, entry 5
                // gets the pick flag, entry 3 loses it, and "5" becomes lastFirstTypeSelect; if
                // ids repeat, every matching entry is updated and markId takes the last match.
                for (int i = 0; i < FirstTypeList.size(); i++) {
                    if (FirstTypeList.get(i).getTypeId().equals(pickId)) {
                        FirstTypeInfo entityNow = FirstTypeList.get(i);
                        entityNow.setIsPick(true);
                        markId = entityNow.getTypeId();
                    }
                    if (FirstTypeList.get(i).getTypeId().equals(lastFirstTypeSelect))
                        FirstTypeList.get(i).setIsPick(false);
                }
                // markId stays null only if the clicked typeId is not in FirstTypeList.
                lastFirstTypeSelect = markId;
                // Redraws the row so the new pick flag shows, then reloads the second level for
                // the clicked id.
                mftgAdapter.notifyDataSetChanged();
                setSecondTab(entity.getTypeId());
            }
        }
    };

}
