/*
 * Shows a paged grid of goods, either those of one second-level category or those that match a
 * text search, chosen by the "type" extra. onCreate builds the views and hands one list, stgList,
 * to the adapter. getData then reads the extras and loads page 1, and getGoodsList posts to
 * NetUtils.URL and appends the parsed GoodsInfo items to stgList. searchType, stInfo and mContent
 * decide what is asked for, and goodNum holds the current page. Pulling down or pressing search
 * resets to page 1 and clears the list, pulling up asks for the next page, and tapping a cell
 * opens GoodsInfoActivity with that item's id and price.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.GoodsGradAdapter;
import com.wt.entity.GoodsInfo;
import com.wt.entity.SecondTypeInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 *
 */
public class GoodsListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PercentRelativeLayout pRlBack,pRlSearch,pRlEmpty;
    private EditText etSearch;
    /**
     * The adapter wraps stgList itself, so changing stgList and then calling notifyDataSetChanged
     * is what refreshes the grid.
     */
    private  GoodsGradAdapter<GoodsInfo> mGradgAdapter;
    private GridView gradGoods;
    private SecondTypeInfo stInfo;
    /**
     * searchType is expected to be "secondType" or "searchInfo", and any other value sends a
     * request with no action.
     */
    private String mContent,searchType;
	private List<GoodsInfo> stgList;
    /**
     * 1-based page number, sent as "goodsNum" on every request.
     */
    private int goodNum = 1;
  
    private PullToRefreshView mPullToRefreshView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        
        initUI();
        
        // getData has to run after initUI, because it touches etSearch and pRlSearch and its load
        // fills stgList.
        getData();
        
        initOnClick();
    }

    /**
	 * 点击事件监听
	 */
	private void initOnClick() {

		pRlBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pRlSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取文本框中的内容
				mContent = etSearch.getText().toString().trim();
				// 重置页码
				goodNum = 1;
				// The list is cleared before the request so the new search replaces the old
				// results instead of being appended to them.
				stgList.clear();
				// 隐藏软键盘
				Untils.closeKeybord(etSearch, getApplicationContext());
				// 再次加载商品列表
				getGoodsList(goodNum);
			}
		});

		gradGoods.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 获取到点击的当前商品的ID
				String goodsId = mGradgAdapter.getItem(position).getId();
				// 获取当前商品的价格
				String price = mGradgAdapter.getItem(position).getPrice();
				startActivity(new Intent(getApplicationContext(),GoodsInfoActivity.class)
						.putExtra("goodsId", goodsId).putExtra("price", price));
			}
		});
	}
    
    /**
     *  获取数据
     */
    private void getData() {
    	// 获取由上个界面传过来的数据
    	Intent intent = getIntent();
    	// 搜索类型
    	searchType = intent.getStringExtra("type");
    	// The caller must pass a "type" extra, because equals is called on the value that
    	// getStringExtra returns.
    	if(searchType.equals("secondType")){
    		// In category mode the search box is disabled and the search button hidden, so the box
    		// only shows the category label and mContent stays unused.
    		etSearch.setEnabled(false);
    		pRlSearch.setVisibility(View.GONE);
    		stInfo = (SecondTypeInfo) intent.getSerializableExtra("stInfo");
    		etSearch.setText("类别:" + stInfo.getTypeName());
    	}else if(searchType.equals("searchInfo")){
    		mContent = intent.getStringExtra("content");
    		etSearch.setText(mContent);
    	}
    	getGoodsList(goodNum);
    }
    /**
     * 获取商品数据集合
     * @param goodNum 页码
     */
	private void getGoodsList(int goodNum) {

        AsyncHttpClient clientGetGoods = new AsyncHttpClient();
        RequestParams paramsGetGoods = new RequestParams();
        // If neither branch matches, only "goodsNum" is sent.
        if(searchType.equals("secondType")){
	        paramsGetGoods.add("action", "getGoodsByType");  
	        paramsGetGoods.add("typeSecondId", stInfo.getTypeId());
        }else if(searchType.equals("searchInfo")){
        	 paramsGetGoods.add("action", "Search");  
 	        paramsGetGoods.add("content", mContent);
        }
        
        // The page goes out as text, so page 3 is sent as "3".
        paramsGetGoods.add("goodsNum", goodNum + "");
        
        // 发送请求
        clientGetGoods.post(NetUtils.URL, paramsGetGoods, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.get("result").equals("true")){
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            try {
                                // Each item is parsed on its own, so a malformed item is skipped
                                // and the rest are still added.
                                JSONObject jsonData = (JSONObject) jsonArray.get(count);
                                GoodsInfo entity = new GoodsInfo();
                                entity.setId(jsonData.getString("goodsId"));
                                entity.setIntroduce(jsonData.getString("content"));
                                entity.setUrl(jsonData.getString("pic"));
                                entity.setPrice(jsonData.getString("price"));
                                stgList.add(entity);
                            } catch (Exception e) {
                            }
                        }
                    }else if(!jsonObject.get("result").equals("false")){
                    	// 显示服务器给提示信息
                        ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
                    }
                } catch (JSONException e) {
                	ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
                    e.printStackTrace();
                }
                
                // This runs after every response, even a parse error; a "false" result adds
                // nothing and shows no message.
                mGradgAdapter.notifyDataSetChanged();
                
                // The placeholder depends on the whole list: if page 2 comes back empty while page
                // 1 gave 20 items, the placeholder stays hidden.
                if(stgList.size() == 0){
                	pRlEmpty.setVisibility(View.VISIBLE);
                }
                else{
                	pRlEmpty.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the list, the grid and the placeholder are left unchanged.
                Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
            }
        });
	}

    /**
     * 初始化控件
     */
	private void initUI() {
		pRlSearch = (PercentRelativeLayout) findViewById(R.id.pRlSearch);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
		gradGoods = (GridView) findViewById(R.id.gradGoods);
		etSearch = (EditText) findViewById(R.id.etSearch);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// This one list instance is shared with the adapter and is only cleared, never replaced.
		stgList = new ArrayList<GoodsInfo>();

		mGradgAdapter = new GoodsGradAdapter<GoodsInfo>(getApplicationContext(),stgList);
		gradGoods.setAdapter(mGradgAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number is raised before the response arrives and is never lowered, so an empty
		// page still moves the next pull on to the page after it.
		goodNum += 1;
		// 加载数据
        getGoodsList(goodNum);
		// The footer spinner is stopped right away, without waiting for the asynchronous response.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		goodNum = 1;
		
		// Clearing before reloading page 1 keeps the refresh from duplicating items.
		stgList.clear();
		// 加载数据
        getGoodsList(goodNum);
		mPullToRefreshView.onHeaderRefreshComplete();
	}
    
}
