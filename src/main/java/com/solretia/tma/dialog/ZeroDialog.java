/*
 * Builder-style dialog. Setters record in boolean flags which parts were asked for and return this
 * for chaining, and show applies those flags in setLayout just before displaying. The message,
 * both buttons and the divider start hidden in initView; setLayout makes visible only the parts
 * asked for. It also supplies a default title, and a single dismissing OK button when no button
 * was configured. The window is 300dp wide with wrap-content height and cannot be cancelled unless
 * setCancelable(true) is called.
 */
package com.solretia.tma.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

public class ZeroDialog {
    private Dialog dialog;
    private TextView tvMsg;
    private View line;

    private ViewGroup dialogContent;
    private LinearLayout btnLayout;
    private TextView tvTitle;
    private Button btnPositive, btnNegative;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean noBtn = false;
    private View viewLine;
    private Context context;
    /**
     * Screen metrics, used only to turn the 300dp width into pixels.
     */
    private DisplayMetrics outMetrics;

    public ZeroDialog(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        initView();
    }

    public void initView() {
        View view = View.inflate(context, R.layout.layout_dialog_test, null);
        dialogContent = (ViewGroup) view.findViewById(R.id.dialog_content);
        tvTitle = (TextView) view.findViewById(R.id.text_title);
        tvMsg = (TextView) view.findViewById(R.id.text_msg);
        tvMsg.setVisibility(View.GONE);
        btnNegative = (Button) view.findViewById(R.id.btn_neg);
        btnNegative.setVisibility(View.GONE);
        btnPositive = (Button) view.findViewById(R.id.btn_pos);
        btnLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
        viewLine = view.findViewById(R.id.view_line);
        btnPositive.setVisibility(View.GONE);
        line = view.findViewById(R.id.img_line);
        line.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.ZeroDialogStyle);
        dialog.setContentView(view);
        // 300dp is converted using the display density, so 300 × 2.0 gives 600 px at density 2.
        dialog.getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, outMetrics), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

    }

    /**
     * Null is ignored; each non-null view is appended, so repeated calls stack views inside
     * dialogContent.
     */
    public ZeroDialog addContentView(View contentView) {
        if (contentView != null) {
            dialogContent.setVisibility(View.VISIBLE);
            dialogContent.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }


    /**
     * A null or empty title falls back to the default label, and setting showTitle stops setLayout
     * from overwriting it.
     */
    public ZeroDialog setTitle(String title) {
        showTitle = true;
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("提示");
        } else {
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * The string resource id goes straight to setText, so it must be valid.
     */
    public ZeroDialog setTitle(int strId) {
        showTitle = true;
        tvTitle.setText(strId);
        return this;
    }

    /**
     * The message becomes visible only in setLayout; a null or empty message shows placeholder
     * text.
     */
    public ZeroDialog setMsg(String message) {
        showMsg = true;
        if (TextUtils.isEmpty(message)) {
            tvMsg.setText("内容");
        } else {
            tvMsg.setText(message);
        }
        return this;
    }

    //设置dialog是否可以点击外部和back键，取消
    public ZeroDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public ZeroDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if (TextUtils.isEmpty(text)) {
            btnPositive.setText("确定");
        } else {
            btnPositive.setText(text);
        }
        // The button always dismisses after the optional listener runs, so listeners need not
        // close the dialog; calling the setter again replaces the earlier listener.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return this;
    }

    public ZeroDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if (TextUtils.isEmpty(text)) {
            btnNegative.setText("取消");
        } else {
            btnNegative.setText(text);
        }

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }


    /**
     * Runs on every show, so flags changed between shows take effect. It only ever makes buttons
     * visible and never hides one shown earlier.
     */
    private void setLayout() {
        if (!showTitle) {
            tvTitle.setText("提示");
        }
        if (showMsg) {
            tvMsg.setVisibility(View.VISIBLE);
        }
        // noBtn hides the whole button row and its divider, overriding any buttons that were set.
        if (noBtn) {
            btnLayout.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // With nothing configured, a single OK button appears that only dismisses, using the
        // single-button background.
        if (!showPosBtn && !showNegBtn && !noBtn) {
            btnPositive.setText("确定");
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setBackgroundResource(R.drawable.zero_dialog_single_selector);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // With both buttons configured, both are shown along with the divider between them.
        if (showPosBtn && showNegBtn && !noBtn) {
            btnPositive.setVisibility(View.VISIBLE);
            btnNegative.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // A lone button, positive here and negative below, gets the single-button background.
        if (showPosBtn && !showNegBtn && !noBtn) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setBackgroundResource(R.drawable.zero_dialog_single_selector);
        }
        if (!showPosBtn && showNegBtn && !noBtn) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setBackgroundResource(R.drawable.zero_dialog_single_selector);
        }
    }

    /**
     * Read only in setLayout, so it must be set before show to have effect.
     */
    public void setNoBtn(boolean noBtn) {
        this.noBtn = noBtn;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        // The layout is applied before showing, so the flags take effect on this display.
        setLayout();
        dialog.show();
    }
}
