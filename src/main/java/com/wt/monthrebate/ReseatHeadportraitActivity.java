/*
 * Lets the user view and replace their profile picture. On creation it asks the server for the
 * current picture path and loads it into ivHead with Picasso. A bottom popup offers camera or
 * gallery. Either image is decoded at reduced size, JPEG-compressed and handed as bytes to
 * CropPicActivity. The cropped bytes come back under the same "bitmap" extra; they are shown,
 * stored as Base64 in pictureHand, and isPick is set so the submit button posts them. strImgPath
 * carries the camera file path from launch to result and is kept across activity recreation.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.ImageTools;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.RoundConnerImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReseatHeadportraitActivity extends Activity implements View.OnClickListener{

    /**
     * pRlempty is the placeholder area; it is hidden whenever ivHead is made visible, either from
     * the server picture or from a cropped one.
     */
    private PercentRelativeLayout pRlBack, pRlempty;
    private RoundConnerImageView ivHead;
    private PercentRelativeLayout pRlAdd;
    private TextView tvCamera, tvGallery,tvCancle;
    /**
     * Inflated once in initUI; holds the camera, gallery and cancel entries, whose clicks all go
     * to onClick.
     */
    private View viewPopwindow;
    //弹出popupWindow
    private PopupWindow pop;
    private TextView tvHandIn;
    /**
     * Relative picture path from the server, appended to NetUtils.URLPIC when loading.
     */
    private String picUrl;
    
    /**
     * Overlay shown while the popup is open and hidden when it closes; changePopupWindowState and
     * onResume keep the two in step.
     */
    private View myView;

	/**
	 * Base64 of the last cropped bitmap; set only in the CROP_PICTURE branch and sent as picData
	 * on submit.
	 */
	private String pictureHand;

	/**
	 * Request codes that onActivityResult switches on; CROP_PICTURE is used after both the camera
	 * and the gallery path.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int CHOOSE_PICTURE = 2;
	private static final int CROP_PICTURE = 3;
	private static final int SCALE = 5;//照片缩小比例  

	boolean isPick=false; //标记位，是否选择头像图片

	/**
	 * Holds the folder, then the full file path, while the camera is launched; read back in
	 * TAKE_PICTURE and getZoomScale.
	 */
	private String strImgPath = "";//构造图片保存路径
	private File imageFile = null;//保存图片
	/**
	 * Upper bounds that getZoomScale shrinks camera photos to fit within.
	 */
	private final int IMAGE_MAX_WIDTH = 540;
	private final int IMAGE_MAX_HEIGHT = 960;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path if the activity was destroyed while the camera was open;
        // without it TAKE_PICTURE would decode from an empty path.
        if (savedInstanceState != null) {
        	strImgPath = savedInstanceState.getString("strImgPath", "");
        }
        setContentView(R.layout.activity_reseat_headportrait);
        // initUI must run first because the other two calls use the views and the popup it
        // creates.
        initUI();
        getImageHead();
        initOnClick();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Closes the popup when the user comes back, for example from the camera or gallery, so
    	// the overlay does not stay up.
    	if (pop.isShowing()) {
            pop.dismiss();
            myView.setVisibility(View.GONE);
        }
	}

    private void getImageHead() {
    	// Without a network no request is made and the placeholder stays.
    	if(!NetUtils.isNetworkAvailable(getApplicationContext())){
    		ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
    	}else{
        	AsyncHttpClient clientGetHead=new AsyncHttpClient();
            RequestParams paramsGetHead=new RequestParams();
            paramsGetHead.add("action", "getPerPic");
            paramsGetHead.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
            // The first two entries of the returned list are sent as secretOne and secretTwo; the
            // upload and password requests build them the same way.
            List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
            paramsGetHead.add("secretOne", listCode.get(0));
			paramsGetHead.add("secretTwo", listCode.get(1));
            clientGetHead.post(NetUtils.URL, paramsGetHead, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					String result=new String(bytes);
					try {
						JSONObject jsonObject=new JSONObject(result);
						// Only a "true" result shows the picture; any other value shows the data
						// field as a toast.
						if(jsonObject.get("result").equals("true")){
							JSONArray jsonData=(JSONArray)jsonObject.get("data");
							// Only the first element of the data array is read.
							JSONObject jsonStr=(JSONObject) jsonData.get(0);
							picUrl = jsonStr.getString("picUrl");
							ivHead.setVisibility(View.VISIBLE);
					        pRlempty.setVisibility(View.GONE);
							//显示头像
							Picasso.with(getApplicationContext())
					  		.load(NetUtils.URLPIC+picUrl)
					  		.placeholder(R.drawable.ic_launcher)
					  		.error(R.drawable.ic_launcher)
					  		.into(ivHead);

						}
						else if(jsonObject.get("result").equals("false")){
							ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
						}
						else{
							ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
						}
					} catch (JSONException e) {
						// Also reached when "result", "data" or "picUrl" is missing, since
						// JSONObject.get and getString throw JSONException.
						ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					// Called on transport or HTTP error status; the placeholder stays.
					Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
				}
			});
    	}
	}
    
    //给所有点击事件设置监听器
    private void initOnClick() {
    	tvCamera.setOnClickListener(this);
    	tvGallery.setOnClickListener(this);
    	tvCancle.setOnClickListener(this);
    	pRlBack.setOnClickListener(this);
    	pRlAdd.setOnClickListener(this);
    	tvHandIn.setOnClickListener(this);
    }

    //控件初始化
	private void initUI() {
		pRlBack=(PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlempty=(PercentRelativeLayout) findViewById(R.id.pRlempty);
		myView=findViewById(R.id.myView);
		ivHead=(RoundConnerImageView) findViewById(R.id.ivHead);
		pRlAdd=(PercentRelativeLayout) findViewById(R.id.pRlAdd);
		tvHandIn=(TextView) findViewById(R.id.tvHandIn);
		// Inflated without a parent, so its size comes from the PopupWindow constructor below:
		// full width, content height.
		viewPopwindow=LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_picture, null);
		tvCamera=(TextView) viewPopwindow.findViewById(R.id.tvCamera);
		tvGallery=(TextView) viewPopwindow.findViewById(R.id.tvGallery);
		tvCancle=(TextView) viewPopwindow.findViewById(R.id.tvCancle);
		viewPopwindow.setFocusableInTouchMode(true);
        pop = new PopupWindow(viewPopwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(R.style.MenuAnimationFade);
        pop.setFocusable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        // The submit button starts grey and turns dark only once a cropped picture is set; taps
        // are still checked against isPick.
        tvHandIn.setBackgroundColor(getResources().getColor(R.color.viewlineGray));
	}

	//监听器的控制(点击事件)
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlAdd:
			//展开/隐藏动画
            changePopupWindowState();
			break;
		case R.id.tvHandIn:
			// Upload needs both a network and a picked picture; otherwise only a toast is shown.
			if(!NetUtils.isNetworkAvailable(getApplicationContext())){
	    		ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
	    	}else{
	    		if(isPick){
	    			AsyncHttpClient clientSendPic=new AsyncHttpClient();
					RequestParams paramsSendPic=new RequestParams();
					paramsSendPic.add("action", "edittPerPic");
					paramsSendPic.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
					paramsSendPic.add("secretOne", listCode.get(0));
					paramsSendPic.add("secretTwo", listCode.get(1));
					// Sends the Base64 string produced in the CROP_PICTURE branch.
					paramsSendPic.add("picData", pictureHand);
					clientSendPic.post(NetUtils.URL, paramsSendPic, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							String result=new String(bytes);
							try {
								JSONObject jsonObject=new JSONObject(result);
								// Every result value only shows the server's data message; nothing
								// on the page changes after upload.
								if(jsonObject.get("result").equals("true")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}
								else if(jsonObject.get("result").equals("false")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}
								else{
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
	    		}
	    		else{
	    			ToastUtils.showShort(getApplicationContext(), "请选择需要上传的头像");
	    		}
	    	}
			break;
		case R.id.tvCamera:
			Intent openCameraIntent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo always goes to MonthRebate/image.jpg under external storage, so each
			// capture overwrites the previous one.
			strImgPath = Environment.getExternalStorageDirectory().toString() +"/MonthRebate/";// 存放照片的文件夹
			String fileName = "image.jpg";// 照片命名
			File out = new File(strImgPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			out = new File(strImgPath, fileName);
			// From here strImgPath is the full file path, e.g. "<storage>/MonthRebate/image.jpg",
			// which TAKE_PICTURE decodes.
			strImgPath = strImgPath + fileName;// 该照片的绝对路径
			// Passing a file Uri as EXTRA_OUTPUT makes the camera write the full image to that
			// file rather than return a thumbnail in the Intent.
			Uri uri = Uri.fromFile(out);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;
		case R.id.tvGallery:
			// The picked image comes back as a content Uri in data.getData().
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);			
			break;
		case R.id.tvCancle:
			changePopupWindowState();
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);    
  
        // Cancelled or failed results are ignored; the popup is closed by onResume.
        if (resultCode == RESULT_OK) {  
            switch (requestCode) {  
            // 如果是直接从相册获取  
            case CHOOSE_PICTURE:
			    ContentResolver resolver = this.getContentResolver();
				Uri uriChoose = data.getData();
			    BitmapFactory.Options opts = new BitmapFactory.Options();
			    // A sample size of 2 halves each side, e.g. a 3000x4000 image decodes as
			    // 1500x2000, a quarter of the memory.
			    opts.inSampleSize = 2;
			    try {
			        InputStream in = resolver.openInputStream(uriChoose);
			        Bitmap bitmapChoose = BitmapFactory.decodeStream(in, null, opts);
			        in.close();
			        // If the stream cannot be decoded nothing happens and no message is shown.
			        if (bitmapChoose != null) {
			            Bitmap newBit = ImageTools.compressImage(bitmapChoose,100);
			            //recyle bitmap
			            bitmapChoose.recycle();
			            //gc
			            System.gc();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Quality 80 JPEG bytes are passed to the crop screen under the "bitmap"
						// extra.
						newBit.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						byte[] datas = baos.toByteArray();
						Intent intent = new Intent(ReseatHeadportraitActivity.this, CropPicActivity.class);
						intent.putExtra("bitmap", datas);
						startActivityForResult(intent, CROP_PICTURE);
			        }
			    } catch (FileNotFoundException e) {
			        e.printStackTrace();
			        ToastUtils.showShort(getApplicationContext(), "图片读取失败");
			    } catch (IOException e) {
					e.printStackTrace();
					ToastUtils.showShort(getApplicationContext(), "图片读取失败");
			    }
				break;
			case TAKE_PICTURE:
				// strImgPath was set to the full file path when the camera was launched. If the
				// activity was recreated meanwhile, onSaveInstanceState kept it for onCreate.
				imageFile = new File(strImgPath);
				// 构造BitmapFactory.Options 对象  
				BitmapFactory.Options opts1 = new BitmapFactory.Options();  
				// 设置BitmapFactory.Options 对象inSampleSize的值  
				opts1.inSampleSize = getZoomScale(imageFile);
				Bitmap photo1 = BitmapFactory.decodeFile(strImgPath,opts1);
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				photo1.compress(Bitmap.CompressFormat.JPEG, 80, baos1);
				byte[] datas1 = baos1.toByteArray();
				Intent intent1 = new Intent(ReseatHeadportraitActivity.this, CropPicActivity.class);
				intent1.putExtra("bitmap", datas1);
				startActivityForResult(intent1, CROP_PICTURE);
				break;
			case CROP_PICTURE:
				// The crop screen returns its result bytes under the same "bitmap" key used to
				// send them.
				byte[] b = data.getByteArrayExtra("bitmap");
				Bitmap bitmapGet = BitmapFactory.decodeByteArray(b, 0, b.length);
				if(bitmapGet !=null){
					ivHead.setVisibility(View.VISIBLE);
					pRlempty.setVisibility(View.GONE);
					ivHead.setImageBitmap(bitmapGet);
					// Stores the Base64 for upload and sets isPick, which the submit handler
					// requires.
					pictureHand=Untils.bitmapToBase64(bitmapGet);
					isPick=true;
					tvHandIn.setBackgroundColor(Color.parseColor("#050a1d"));
				}
				break;
	    	}
        }  
    }
	
	/**
	 * Reads only the image bounds of strImgPath and returns the smallest power of two that brings
	 * both sides within the maxima. Example: 3264x2448 gives 1632 at 2 and 816 at 4, both over
	 * 540, then 408x306 at 8, so 8 is returned. Integer division means 1080 wide stops at 2, since
	 * 540 is not over 540. If the file cannot be read, outWidth and outHeight are -1 and 1 is
	 * returned.
	 */
	private int getZoomScale(File imageFile){
		int scale = 1;// 设置照片缩小比例
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		// 设置成了true,不占用内存，只获取bitmap宽高  
		opts.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(strImgPath, opts);
		// 当图片的实际宽或者高大于期望宽或者高的时候才进行缩放  
		while (opts.outWidth/scale > IMAGE_MAX_WIDTH || 
				opts.outHeight/scale > IMAGE_MAX_HEIGHT) { 
			scale *= 2;//缩小2的指数倍  
		}  
		return  scale;  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera path so onCreate can restore it if the activity is rebuilt while the
		// camera is open.
		super.onSaveInstanceState(outState);
		// 相机打开期间本页可能被重建，照片路径要留下
		outState.putString("strImgPath", strImgPath);
	}
	
	//底部弹出菜单(popupWindow)点击事件
    private void changePopupWindowState() {
        // Toggles the popup; ivHead only supplies the window to attach to, and the menu is placed
        // at the bottom of the screen.
        if (pop.isShowing()) {
            pop.dismiss();
            myView.setVisibility(View.GONE);
        } else {
            pop.showAtLocation(ivHead, Gravity.BOTTOM, 0, 0);
            myView.setVisibility(View.VISIBLE);
        }
    }
}
