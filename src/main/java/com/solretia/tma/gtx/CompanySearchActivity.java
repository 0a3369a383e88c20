/*
 * Text entry screen for a company name. The search button and the keyboard search action both call
 * search, which returns the trimmed text under "companyName" with RESULT_OK and closes the screen.
 * The back icon returns RESULT_CANCELED with no data.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 挂靠公司搜索：输入公司名称，确定后把 companyName 带回（RESULT_OK）；返回则不改变列表
 */
public class CompanySearchActivity extends Activity {

	private EditText companyNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company_search);

		companyNameEdit = (EditText) findViewById(R.id.et_company_name);
		Button searchButton = (Button) findViewById(R.id.btn_search);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		// 键盘上的搜索键
		companyNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					// Returning true consumes the search action. Other actions return false and
					// fall through to the editor's default handling.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 带回输入的公司名称（为空时查全部）
	 */
	private void search() {
		Intent intent = new Intent();
		// Empty when nothing was typed, so the caller receives "" rather than a missing extra.
		intent.putExtra("companyName", companyNameEdit.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
}
