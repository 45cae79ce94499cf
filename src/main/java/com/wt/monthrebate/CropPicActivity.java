package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 头像裁剪: 取传入 JPEG ("bitmap") 居中的正方形, 确定后以不大于 300x300 的 JPEG 返回;
 * 取消或返回键为 RESULT_CANCELED
 */
public class CropPicActivity extends Activity implements View.OnClickListener {
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_pic);
		byte[] b = getIntent().getByteArrayExtra("bitmap");
		Bitmap src = BitmapFactory.decodeByteArray(b, 0, b.length);
		int side = Math.min(src.getWidth(), src.getHeight());
		square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.id_clipImageLayout)).setImageBitmap(square);
		findViewById(R.id.pRlBack).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			int size = Math.min(square.getWidth(), 300);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(square, size, size, true).compress(Bitmap.CompressFormat.JPEG, 80, baos);
			setResult(RESULT_OK, new Intent().putExtra("bitmap", baos.toByteArray()));
		}
		finish();
	}
}
