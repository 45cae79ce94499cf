/*
 * Lets the user create a new shipping address or edit an existing one, then posts it to the
 * server. onCreate binds the views and builds a three-level province, city and district wheel
 * picker inside a popup. It then fills the form from the intent when editing, and only after that
 * wires the click and focus listeners. Region labels are set through the popup: onChanged cascades
 * a change from province to city to district, and the confirm button copies the name for the level
 * being edited into its label. Submitting validates the fields, posts add or edit parameters with
 * the stored user credentials, and closes the screen when the server answers result "true".
 */
package com.wt.monthrebate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mrwujay.cascade.activity.BaseActivity;
import com.squareup.picasso.Picasso;
import com.wt.entity.AddressInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Layout inflated in initUI that holds the three wheels and the confirm button; it is the
     * content view of pop.
     */
    private View viewPopwindow;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private PopupWindow pop;
    private TextView btnSure;
    private PercentRelativeLayout pRlBack, pRlGuestProvince, pRlGuestCity, pRlGuestArea, pRlSwitch, pRlGuestAddress;
    private ImageView ivSwitch;
    private EditText etGuestName, etGuestTel, etGuestPostcode, etGuestAddress;
    private TextView tvProvince, tvCity, tvArea, tvTitle, tvAdd;
    /**
     * Default-address switch state; restored from the edited item, toggled by the pRlSwitch row
     * and sent on submit as isMoRen "1" or "0".
     */
    private boolean isPick = false;
    /**
     * Overlay view that is visible while the popup is open and hidden again when it closes.
     */
    private View myView;
    /**
     * Which level the open popup edits: 1 province, 2 city, 3 district; btnSure reads it to decide
     * which label to fill.
     */
    private int pickChoice = 0;
    /**
     * False while the popup is showing; the back row only finishes the activity when this is true.
     */
    private boolean canClick = true;
    /**
     * Last field that gained focus: 1 name, 2 phone, 3 postcode, 4 street address, 0 if none yet;
     * clearEditTextFocus clears only that field.
     */
    private int editFocusMark = 0;
    /**
     * Server id of the address being edited; sent as addreID only when AddOrEdit is true.
     */
    private String addreID;
    /**
     * True in edit mode and false when adding; chooses the action parameter on submit.
     */
    private boolean AddOrEdit;

    /**
     * initUI runs first because getData writes into its views and positions the wheels it creates;
     * the listeners are attached only after the form has been filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initUI();
        getData();
        initOnClick();
    }

    /**
     * 页面数据处理
     */
    private void getData() {
        // The "type" extra decides the mode: "edit" fills every field from the serialized
        // AddressInfo and moves each wheel to the saved value, and any other value leaves the
        // blank add form.
        Intent intent = getIntent();
        String pageTYpe = intent.getStringExtra("type");
        if (pageTYpe.equals("edit")) {
            tvTitle.setText("编辑收货地址");
            AddOrEdit = true;
            AddressInfo item = (AddressInfo) intent.getSerializableExtra("addressInfo");
            addreID = item.getId();
            etGuestName.setText(item.getName());
            etGuestTel.setText(item.getPhone());
            etGuestPostcode.setText(item.getPostcode());
            etGuestAddress.setText(item.getAddress());
            tvProvince.setText(item.getProvince());
            tvCity.setText(item.getCity());
            tvArea.setText(item.getArea());
            // Searches the wheel data for the saved province's index; if no entry matches, the
            // province wheel keeps its current item.
            for (int i = 0; i < mProvinceDatas.length; i++) {
                if (mProvinceDatas[i].equals(item.getProvince())) {
                    mViewProvince.setCurrentItem(i);
                    break;
                }
            }
            // The city list is rebuilt from the saved province name, not from the wheel index, so
            // the city wheel lists that province's cities before it is positioned.
            mCurrentProviceName = item.getProvince();
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            // A province with no city entry gets a one-item list holding an empty string, so the
            // adapter still has data to show.
            if (cities == null) {
                cities = new String[]{""};
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            for (int j = 0; j < cities.length; j++) {
                if (cities[j].equals(item.getCity())) {
                    mViewCity.setCurrentItem(j);
                    break;
                }
            }
            mCurrentCityName = item.getCity();
            // Same rebuild for the districts of the saved city, with the same empty-string
            // fallback.
            String[] streats = mDistrictDatasMap.get(mCurrentCityName);
            if (streats == null) {
                streats = new String[]{""};
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, streats));
            for (int k = 0; k < streats.length; k++) {
                if (streats[k].equals(item.getArea())) {
                    mViewDistrict.setCurrentItem(k);
                    break;
                }
            }
            // Restores the default flag and shows the switch image that matches it.
            isPick = item.getPick();
            if (isPick) {
                Picasso.with(getApplication()).load(R.drawable.address_switch_on).into(ivSwitch);
            } else {
                Picasso.with(getApplication()).load(R.drawable.address_switch_off).into(ivSwitch);
            }

        } else {
            tvTitle.setText("添加收货地址");
            AddOrEdit = false;
        }
    }

    /**
     * 绑定点击及焦点事件
     */
    private void initOnClick() {
        // The focus listeners below only react to gaining focus; losing focus leaves editFocusMark
        // unchanged, so it names the last field focused.
        pRlBack.setOnClickListener(this);
        pRlGuestProvince.setOnClickListener(this);
        pRlGuestCity.setOnClickListener(this);
        pRlGuestArea.setOnClickListener(this);
        pRlSwitch.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        etGuestName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    editFocusMark = 1;
                }
            }
        });
        etGuestTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    editFocusMark = 2;
                }
            }
        });
        etGuestPostcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    editFocusMark = 3;
                }
            }
        });
        etGuestAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    editFocusMark = 4;
                }
            }
        });
    }

    /**
     * UI控件实例化
     */
    private void initUI() {
        // The picker popup is built here once and reused; only changePopupWindowState shows or
        // hides it.
        pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
        pRlGuestProvince = (PercentRelativeLayout) findViewById(R.id.pRlGuestProvince);
        pRlGuestCity = (PercentRelativeLayout) findViewById(R.id.pRlGuestCity);
        pRlGuestArea = (PercentRelativeLayout) findViewById(R.id.pRlGuestArea);
        pRlSwitch = (PercentRelativeLayout) findViewById(R.id.pRlSwitch);
        pRlGuestAddress = (PercentRelativeLayout) findViewById(R.id.pRlGuestAddress);
        ivSwitch = (ImageView) findViewById(R.id.ivSwitch);
        etGuestName = (EditText) findViewById(R.id.etGuestName);
        etGuestTel = (EditText) findViewById(R.id.etGuestTel);
        etGuestPostcode = (EditText) findViewById(R.id.etGuestPostcode);
        etGuestAddress = (EditText) findViewById(R.id.etGuestAddress);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvArea = (TextView) findViewById(R.id.tvArea);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        myView = findViewById(R.id.myView);
        // The picker layout is inflated without a parent because it becomes the popup's content
        // rather than part of the activity layout.
        viewPopwindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_address, null);
        mViewProvince = (WheelView) viewPopwindow.findViewById(R.id.id_province);
        mViewCity = (WheelView) viewPopwindow.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) viewPopwindow.findViewById(R.id.id_district);
        btnSure = (TextView) viewPopwindow.findViewById(R.id.btnSure);
        viewPopwindow.setFocusableInTouchMode(true);
        pop = new PopupWindow(viewPopwindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(R.style.MenuAnimationFade);
        // The popup is made non-focusable after construction, so it does not take input focus from
        // the activity window.
        pop.setFocusable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);//不可触发外部消失，只能通过代码消失
        // All three wheels report to the one onChanged callback, which tells them apart by
        // reference.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        // The province data must be loaded here, before the province adapter is built from
        // mProvinceDatas.
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), mProvinceDatas));
        mViewProvince.setVisibleItems(5);
        mViewCity.setVisibleItems(5);
        mViewDistrict.setVisibleItems(5);
        // With the province wheel on its first item, this cascade fills the city and district
        // wheels and sets the current names, so btnSure has values even if the user confirms
        // without scrolling.
        updateCities();
        updateAreas();
    }

    /**
     * One handler serves the form rows, the switch, the submit text and the popup's confirm
     * button, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pRlBack:
                if (canClick) {
                    finish();
                }
                break;
            case R.id.pRlGuestProvince:
                // initui hides all three wheels and the keyboard first, so only the wheel made
                // visible next appears in the popup.
                initui();
                pickChoice = 1;
                mViewProvince.setVisibility(View.VISIBLE);
                changePopupWindowState();
                break;
            case R.id.pRlGuestCity:
                // The city picker opens only once a province has been confirmed; "请选择" is the
                // placeholder text the labels hold until a value is confirmed.
                if (tvProvince.getText().equals("请选择")) {
                    ToastUtils.showShort(getApplicationContext(), "请先选择省");
                } else {
                    initui();
                    pickChoice = 2;
                    mViewCity.setVisibility(View.VISIBLE);
                    changePopupWindowState();
                }
                break;
            case R.id.pRlGuestArea:
                // The district picker opens whenever the city label holds a value; the province
                // check only chooses which prompt is shown while the city is still the
                // placeholder.
                if (tvProvince.getText().equals("请选择")) {
                    if (tvCity.getText().equals("请选择")) {
                        ToastUtils.showShort(getApplicationContext(), "请先选择省市");
                    } else {
                        initui();
                        pickChoice = 3;
                        mViewDistrict.setVisibility(View.VISIBLE);
                        changePopupWindowState();
                    }

                } else {
                    if (tvCity.getText().equals("请选择")) {
                        ToastUtils.showShort(getApplicationContext(), "请先选择市");
                    } else {
                        initui();
                        pickChoice = 3;
                        mViewDistrict.setVisibility(View.VISIBLE);
                        changePopupWindowState();
                    }
                }

                break;
            case R.id.pRlSwitch:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                //清除editText焦点
                clearEditTextFocus();


                // Each tap flips isPick and loads the matching on or off image into ivSwitch.
                if (isPick) {
                    Picasso.with(getApplication()).load(R.drawable.address_switch_off).into(ivSwitch);
                    isPick = false;
                } else {
                    Picasso.with(getApplication()).load(R.drawable.address_switch_on).into(ivSwitch);
                    isPick = true;
                }
                break;
            case R.id.tvAdd:
                /**
                 * 校验并提交收货地址
                 */

                String name = etGuestName.getText().toString().trim();
                // Checks run in order: network available; name, phone and postcode not empty;
                // phone at least 11 characters (a 10-character entry such as 1380013800 is
                // rejected); no region label still "请选择"; street address not empty. The first
                // failed check shows its toast and no request is sent.
                String tel = etGuestTel.getText().toString().trim();
                String postCode = etGuestPostcode.getText().toString().trim();
                String address = etGuestAddress.getText().toString().trim();
                if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(postCode)) {
                        ToastUtils.showShort(getApplicationContext(), "收货人姓名/联系电话/邮编不能为空");
                    } else {
                        if (tel.length() < 11) {
                            ToastUtils.showShort(getApplicationContext(), "联系电话填写错误");
                        } else {
                            if (tvProvince.getText().toString().trim().equals("请选择") || tvCity.getText().toString().trim().equals("请选择") || tvArea.getText().toString().trim().equals("请选择")) {
                                ToastUtils.showShort(getApplicationContext(), "请完整填写省市区");
                            } else {
                                if (TextUtils.isEmpty(address)) {
                                    ToastUtils.showShort(getApplicationContext(), "请填写详细地址");
                                } else {
                                    AsyncHttpClient clientAddAddress = new AsyncHttpClient();
                                    RequestParams paramsAddAddress = new RequestParams();
                                    // Edit requests use the edit action and carry addreID; add
                                    // requests use the add action and leave it out.
                                    if (AddOrEdit) {
                                        paramsAddAddress.add("action", "editGoodsAddress");
                                        paramsAddAddress.add("addreID", addreID);
                                    } else {
                                        paramsAddAddress.add("action", "addGoodsAddress");
                                    }
                                    paramsAddAddress.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
                                    // The two secret parameters are the first two entries of the
                                    // list that Untils.getScret returns for the stored "keyvalue"
                                    // preference.
                                    List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
                                    paramsAddAddress.add("secretOne", listCode.get(0));
                                    paramsAddAddress.add("secretTwo", listCode.get(1));
                                    paramsAddAddress.add("addreName", etGuestName.getText().toString().trim());
                                    paramsAddAddress.add("addrePhone", etGuestTel.getText().toString().trim());
                                    paramsAddAddress.add("addStreet", etGuestAddress.getText().toString().trim());
                                    paramsAddAddress.add("addreProvince", tvProvince.getText().toString().trim());
                                    // The city label is sent as addreArea and the district label
                                    // as addreRegion.
                                    paramsAddAddress.add("addreArea", tvCity.getText().toString().trim());
                                    paramsAddAddress.add("addreRegion", tvArea.getText().toString().trim());
                                    paramsAddAddress.add("addCode", etGuestPostcode.getText().toString().trim());
                                    if (isPick) {
                                        paramsAddAddress.add("isMoRen", "1");
                                    } else {
                                        paramsAddAddress.add("isMoRen", "0");
                                    }
                                    clientAddAddress.post(NetUtils.URL, paramsAddAddress, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            String result = new String(responseBody);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // Only result "true" closes the screen; any other
                                                // result shows the server's data text and keeps the
                                                // form open for correction.
                                                if (jsonObject.get("result").equals("true")) {
                                                    ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                                                    AddAddressActivity.this.finish();
                                                } else if (jsonObject.get("result").equals("false")) {
                                                    ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                                                } else {
                                                    ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
                                                }
                                            } catch (JSONException e) {
                                                // A body that does not parse as JSON, or lacks the
                                                // expected keys, shows the server-exception message
                                                // and leaves the form as it is.
                                                ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // A transport failure only shows a toast; the form and
                                            // the entered values stay unchanged.
                                            Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
                }

                break;
            case R.id.btnSure:
                // Confirm writes the current wheel name into the level being edited, resets every
                // lower-level label to "请选择" and clears the street address. Example: confirming a
                // new province with pickChoice 1 puts city and area back to the placeholder, so
                // submit is blocked until both are picked again.
                switch (pickChoice) {
                    case 1:
                        tvProvince.setText(mCurrentProviceName);
                        tvCity.setText("请选择");
                        tvArea.setText("请选择");
                        etGuestAddress.setText("");
                        break;
                    case 2:
                        tvCity.setText(mCurrentCityName);
                        tvArea.setText("请选择");
                        etGuestAddress.setText("");
                        break;
                    case 3:
                        tvArea.setText(mCurrentDistrictName);
                        etGuestAddress.setText("");
                        break;
                    default:
                        break;
                }
                // The popup is showing when its confirm button is tapped, so this call closes it
                // and re-enables the form.
                changePopupWindowState();
                break;
            default:
                break;
        }
    }

    /**
     * 弹窗状态改变 及状态值切换
     */
    private void changePopupWindowState() {
        // Toggles the popup. While it is open, canClick is false so the back row does nothing, the
        // myView overlay is visible and the name, postcode and phone fields are disabled; closing
        // reverses all three.
        if (pop.isShowing()) {
            pop.dismiss();
            canClick = true;
            myView.setVisibility(View.GONE);
            etGuestName.setEnabled(true);
            etGuestPostcode.setEnabled(true);
            etGuestTel.setEnabled(true);
        } else {
            // tvTitle only supplies the window to attach to; Gravity.BOTTOM with zero offsets
            // places the popup at the bottom of that window.
            pop.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
            myView.setVisibility(View.VISIBLE);
            canClick = false;
            etGuestName.setEnabled(false);
            etGuestPostcode.setEnabled(false);
            etGuestTel.setEnabled(false);
        }
    }

    /**
     * A change cascades downward. Example: scrolling the province wheel from index 0 to 2 calls
     * updateCities, which resets the city wheel to the first city of province 2; that calls
     * updateAreas, which resets the district wheel to that city's first district; and updateStreat
     * then records that district's name.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            updateStreat();
        }
    }

    /**
     * Takes the district name at the wheel's index in the current city's list, then looks up the
     * zip code stored for that district name.
     */
    private void updateStreat() {
        int pCurrent = mViewDistrict.getCurrentItem();
        mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[pCurrent];
        mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
    }

    /**
     * Sets the current city from the current province's list at the wheel index, rebuilds the
     * district wheel with the empty-string fallback, then refreshes the district name.
     */
    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Resetting to the first item keeps the index inside the new list, which may be shorter
        // than the previous city's list.
        mViewDistrict.setCurrentItem(0);
        updateStreat();
    }

    /**
     * Sets the current province from the wheel index, rebuilds the city wheel with the same
     * empty-string fallback, then continues the cascade through updateAreas.
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Same reset as for districts: the new city list may be shorter than the old one, so the
        // wheel goes back to its first item.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    /**
     * Closes the picker popup if it is still showing and hides the keyboard as the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭仍在显示的地区选择窗口
        if (pop.isShowing()) {
            pop.dismiss();
        }
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    /**
     * 页面控件可见状态初始化
     */
    private void initui() {
        // Runs before each popup opening: hides all wheels, closes the keyboard and clears the
        // focused field; it is separate from initUI, which builds the views once.
        mViewProvince.setVisibility(View.GONE);
        mViewCity.setVisibility(View.GONE);
        mViewDistrict.setVisibility(View.GONE);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        //清除editText焦点
        clearEditTextFocus();
    }

    /**
     * 清除editText焦点
     */
    private void clearEditTextFocus() {
        // Clears focus only from the field recorded in editFocusMark; with 0, when no field has
        // been focused yet, it does nothing.
        switch (editFocusMark) {
            case 1:
                etGuestName.clearFocus();
                break;
            case 2:
                etGuestTel.clearFocus();
                break;
            case 3:
                etGuestPostcode.clearFocus();
                break;
            case 4:
                etGuestAddress.clearFocus();
                break;
            default:
                break;
        }
    }
}
