/*
 * Drives a resend-code countdown on a button once the caller starts it. Each tick makes the button
 * unclickable and shows the whole seconds left, and finishing restores the original prompt and
 * clickability.
 */
package com.solretia.tma.util;

import android.os.CountDownTimer;
import android.widget.Button;

//计时器
public class TimeCount extends CountDownTimer {
    private Button checkButton;

    public TimeCount(long millisInFuture, long countDownInterval, Button checkButton) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.checkButton =checkButton;
    }

    @Override
    public void onFinish() {//计时完毕时触发
    	checkButton.setText("获取验证码");
    	checkButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
    	checkButton.setClickable(false);
    	// Integer division: 59500 ms left shows 59.
    	checkButton.setText("重发验证码" + millisUntilFinished / 1000 + "秒");
    }
}
