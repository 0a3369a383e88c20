/*
 * Builds the payment-password panel from a layout: it shows the amount, keeps the confirm button
 * disabled until six characters are typed, checks for digits on click, and reports to an
 * OnPayListener. It never shows itself; the caller takes getView() and places it, for example in a
 * dialog, and decides when to close it.
 */
package com.solretia.tma.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solretia.tma.gtx.R;

/**
 * 支付密码输入框：显示支付金额，输入6位数字支付密码，确定/取消回调 OnPayListener
 */
public class PayPasswordView {

	/** 支付密码位数 */
	public static final int PASSWORD_LENGTH = 6;

	private View mView;
	private Activity mContext;
	private OnPayListener listener;
	private EditText passwordEdit;

	/**
	 * Each call inflates a new view; nothing is cached or shared between instances.
	 */
	public static PayPasswordView getInstance(String amount, Activity mContext, OnPayListener listener) {
		return new PayPasswordView(amount, mContext, listener);
	}

	private PayPasswordView(String amount, Activity mContext, OnPayListener listener) {
		this.mContext = mContext;
		this.listener = listener;
		// Inflated with a null parent, so the layout's root layout params take effect only once
		// the caller adds the view to a container.
		mView = mContext.getLayoutInflater().inflate(R.layout.pay_password_view, null);

		TextView amountView = (TextView) mView.findViewById(R.id.pay_amount);
		// The amount string is shown as given, with no formatting: "12.5" appears as ￥12.5.
		amountView.setText("￥" + amount);

		passwordEdit = (EditText) mView.findViewById(R.id.pay_password);
		final Button sure = (Button) mView.findViewById(R.id.pay_sure);
		Button cancel = (Button) mView.findViewById(R.id.pay_cancel);
		// Starts disabled because only the watcher below turns it on, and the watcher runs only
		// when the text changes.
		sure.setEnabled(false);

		// 输满6位才能确定
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters of any kind: "12ab56" enables the button and is rejected only
				// later, by the digit check on click.
				sure.setEnabled(s.length() == PASSWORD_LENGTH);
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming happens after the length gate: "12345 " enables the button, trims to
				// five characters, fails the regex and shows the toast.
				String password = passwordEdit.getText().toString().trim();
				if (!password.matches("\\d{" + PASSWORD_LENGTH + "}")) {
					Toast.makeText(PayPasswordView.this.mContext, "请输入6位数字支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// A null listener is allowed; the click then does nothing, and this class never
				// closes the panel itself.
				if (PayPasswordView.this.listener != null) {
					PayPasswordView.this.listener.onSurePay(password);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PayPasswordView.this.listener != null) {
					PayPasswordView.this.listener.onCancelPay();
				}
			}
		});
	}

	public View getView() {
		return mView;
	}

	/**
	 * 支付密码输入的回调
	 */
	public interface OnPayListener {
		/**
		 * Receives the trimmed password, already checked to be exactly PASSWORD_LENGTH digits.
		 */
		void onSurePay(String password);

		void onCancelPay();
	}
}
