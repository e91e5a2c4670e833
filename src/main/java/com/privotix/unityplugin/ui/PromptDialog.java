package com.privotix.unityplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.unityplugin.R;

/**
 * A message dialog with one button, coloured by its type: 0 info, 1 help, 2 wrong, 3 success,
 * 4 warning. The button calls the positive listener.
 */
public class PromptDialog extends Dialog {

    /**
     * The three arrays are indexed by the dialog type, so they must keep the same order and
     * length; a type outside 0 to 4 throws in onCreate.
     */
    private static final int[] TYPE_COLORS = {R.color.color_type_info, R.color.color_type_help,
            R.color.color_type_wrong, R.color.color_type_success, R.color.color_type_warning};
    private static final int[] TYPE_ICONS = {R.mipmap.ic_info, R.mipmap.ic_help,
            R.mipmap.ic_wrong, R.mipmap.ic_success, R.mipmap.icon_warning};
    private static final int[] TYPE_BUTTONS = {R.drawable.sel_btn_info, R.drawable.sel_btn_help,
            R.drawable.sel_btn_wrong, R.drawable.sel_btn_success, R.drawable.sel_btn_warning};

    private int mDialogType = 0;
    private boolean mAnimationEnable = false;
    private CharSequence mContentText = "";
    /**
     * null makes the button show the platform's "OK".
     */
    private CharSequence mPositiveText = null;
    private OnPositiveListener mPositiveListener = null;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    public PromptDialog(Context context) {
        super(context, R.style.color_dialog);
    }

    public PromptDialog setDialogType(int type) {
        mDialogType = type;
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        mAnimationEnable = enable;
        return this;
    }

    /**
     * The text is resolved at once; only resource ids are taken.
     */
    public PromptDialog setContentText(int resId) {
        mContentText = getContext().getString(resId);
        return this;
    }

    public PromptDialog setPositiveListener(int resId, OnPositiveListener listener) {
        mPositiveText = getContext().getString(resId);
        mPositiveListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setters must be called before show: onCreate reads them once, so later changes do
        // not reach the views.
        setContentView(R.layout.layout_promptdialog);

        findViewById(R.id.llTop).setBackgroundResource(TYPE_COLORS[mDialogType]);
        ((ImageView) findViewById(R.id.logoIv)).setImageResource(TYPE_ICONS[mDialogType]);
        ((TextView) findViewById(R.id.tvTitle)).setText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
        ((TextView) findViewById(R.id.tvContent)).setText(mContentText);

        Button positive = (Button) findViewById(R.id.btnPositive);
        positive.setBackgroundResource(TYPE_BUTTONS[mDialogType]);
        positive.setText(mPositiveText == null ? getContext().getString(android.R.string.ok) : mPositiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is null unless setPositiveListener was called. The button does not
                // dismiss the dialog; the listener gets it to do so.
                mPositiveListener.onClick(PromptDialog.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAnimationEnable) {
            // Grows from 60% to full size around the centre over 300 ms, each time the dialog
            // starts.
            Animation animation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            findViewById(R.id.topLayout).startAnimation(animation);
        }
    }
}
