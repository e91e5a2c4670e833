/*
 * Shows a near full-width dialog with a text body, usually a log file's contents, plus close and
 * delete controls. Builder collects the context, the body text and the cancel flags; readFile
 * loads the file into the body and records its path. show() then constructs DroidDialog, whose
 * constructor builds, wires and displays the dialog at once. Static fields remember the latest
 * dialog and log path so the button handlers and dismiss() can reach them. Deleting asks for
 * confirmation, then truncates the file to empty rather than removing it.
 */
package com.weltara.sdk.deviceutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltara.sdk.mufsdk.R;
import com.weltara.sdk.tools.ActivityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 *  日志显示对话框类
 *
 */
public class DroidDialog {
	/**
	 * Holds the most recently constructed dialog. The constructor sets it; the close button and
	 * dismiss() clear it.
	 */
	public static Dialog mStaticCurrentDialog = null;
	/**
	 * Set by readFile even when reading fails. The delete confirmation truncates whatever file
	 * this names at the moment YES is pressed.
	 */
	public static String mStaticLogFilePath = "";
    /**
     * The Dialog object
     */
	public Dialog dialog = null;

    /**
     * The builder class, that is used to create the dialog class
     */
    public static class Builder {
        private Context context;

        private boolean isCancelable = true;
        private boolean isCancelableTouchOutside = false;
        /**
         * Shown as is when neither content nor readFile is called.
         */
        private String content = "Content Description";

        /**
         * Constructor
         * @param context Context class
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * To create the dialog class
         * @return DroidDialog class
         */
        public DroidDialog show() {
            return new DroidDialog(this);
        }

        /**
         * Use to set the content
         * @param content Content (hidden when null or empty)
         * @return Builder class
         */
        public Builder content(final String content) {
            this.content = content;
            return this;
        }


        /**
         * 读取日志文件内容并显示在对话框中
         * @param logFilePath 日志文件路径
         * @return Builder class
         */
        public Builder readFile(final String logFilePath) {

            // Stored before the read is attempted.
            mStaticLogFilePath = logFilePath;

            File file = new File(logFilePath);

            StringBuilder temp = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));

                String line;

                int iLineCount = 0;

                // readLine strips line endings, so each line is re-terminated with a single
                // newline.
                while ((line = reader.readLine()) != null) {
                    temp.append(line);
                    temp.append('\n');

                    iLineCount++;
                }

                reader.close();

                // 行数不足时补足空行
                if (iLineCount <= 30){
                    // Pads short files so the body keeps a minimum height. A 10-line file gets 21
                    // extra newlines (counts 10 through 30), an empty file gets 31, and a 30-line
                    // file gets 1. Files of 31 lines or more get none.
                    for (; iLineCount <= 30; ++iLineCount){
                        temp.append('\n');
                    }
                }

                content = temp.toString();
            } catch (IOException e) {
                // The exception message becomes the body; if that message is null, the body view
                // is hidden.
                content = e.getMessage();
            }

            return this;
        }

        /**
         * Set if the Dialog class is cancelable or not
         * @param value True (cancelable) / False (not cancelable)
         * @return Builder class
         */
        //cancelable
        public Builder cancelable(boolean value, boolean cancelableTouchOutside) {
            // The first flag controls cancelling with the back key, the second cancelling by
            // touching outside.
            isCancelable = value;
            isCancelableTouchOutside = cancelableTouchOutside;
            return this;
        }
    }

    /**
     * Constructor
     * @param builder Builder class
     */
    public DroidDialog(final Builder builder) {
        dialog = new Dialog(builder.context);
        // Overwrites any previous reference, even if that dialog is still showing.
        mStaticCurrentDialog = dialog;
        // 去除系统默认的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 文件内容显示区域
        View InflatedView = LayoutInflater.from(builder.context).inflate(R.layout.layout_dialog,null);
        // 得到加载view
        dialog.setContentView(InflatedView);
        // 设置窗口参数
        WindowManager.LayoutParams DropDialogContentView = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width, height and gravity change.
        DropDialogContentView.copyFrom(dialog.getWindow().getAttributes());
        DropDialogContentView.width = ViewGroup.LayoutParams.MATCH_PARENT;
        DropDialogContentView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DropDialogContentView.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(DropDialogContentView);

        // 关闭
        TextView CloseButton = (TextView)InflatedView.findViewById(R.id.closelogview);
        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mStaticCurrentDialog = null;
            }
        });

        // 删除文件
        TextView DeleteButton = (TextView)InflatedView.findViewById(R.id.deletefile);
        DeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // The confirmation is built on ActivityUtil's current activity, not the
                    // builder's context. Any failure here is swallowed and nothing happens.
                    new AlertDialog.Builder(ActivityUtil.getInstance().getCurrentActivity())
                            .setTitle("DELETE")
                            .setMessage("Are u sure to delete the log file?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    File file = new File(mStaticLogFilePath);

                                    try {
                                        // A missing file is created, so YES leaves an empty file
                                        // at the path whenever the IO succeeds.
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }
                                        // Opening the writer without append truncates the file.
                                        // The text already shown in the open dialog is not
                                        // refreshed.
                                        FileWriter fileWriter = new FileWriter(file);
                                        fileWriter.write("");
                                        fileWriter.flush();
                                        fileWriter.close();
                                    } catch(IOException e) {
                                        e.printStackTrace();
                                    }

                                    return;
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                } catch (Throwable localThrowable)
                {
                }

                return;
            }
        });

        // 设置背景颜色与日志内容background
        RelativeLayout topLayout = (RelativeLayout)InflatedView.findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(Color.rgb(230,230,230));
        RelativeLayout bottomLayout = (RelativeLayout)InflatedView.findViewById(R.id.bottomLayout);
        bottomLayout.setBackgroundColor(Color.rgb(230,230,230));
        TextView txtContentView = (TextView) InflatedView.findViewById(R.id.txtContent);

        // Hides the text view for null or empty content.
        if (TextUtils.isEmpty(builder.content)) {
            txtContentView.setVisibility(View.GONE);
        } else {
            txtContentView.setVisibility(View.VISIBLE);
            txtContentView.setText(builder.content);
        }

        dialog.setCancelable(builder.isCancelable);
        dialog.setCanceledOnTouchOutside(builder.isCancelableTouchOutside);
        // Showing happens inside the constructor, so Builder.show() returns a dialog that is
        // already visible.
        dialog.show();
    }

    /**
     * Used to dismiss the dialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Cleared unconditionally, even if the reference now points at a dialog created later.
        mStaticCurrentDialog = null;
    }
}
