/*
 * Builds plain Android Dialogs for three cases: a text-input prompt, a message with up to two
 * buttons, and a Bluetooth device list. All three share the remindDialog field, and each returns
 * without building anything while that dialog is still showing. Every dialog is sized to four
 * fifths of the screen width, which is cached in static fields. Button presses are reported
 * through ButtonCallback: leftButton for cancel, and rightButton for confirm.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.adapter.MyBluetoothAdapter;
import com.braletor.blockchains.bclwallet.util.ClsUtils;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.utils.L;

import java.util.List;

public class WalletDialog {
    private static final String TAG = "MessageDialog";

    /**
     * Holds the dialog that was built last. The remind and Bluetooth paths reset it to null after
     * use; the text prompt leaves it set, and because isShowing then returns false, a new dialog
     * can still be built.
     */
    private Dialog remindDialog = null;

    private Context mContext;

    /**
     * The screen size is written to static fields, so every WalletDialog instance shares the
     * values from the most recently constructed one.
     */
    public WalletDialog(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        mContext = context;
    }

    private static int screenWidth;
    private static int screenHeight;

    /**
     * maxLength 0 means no length limit. canceledOnTouchOutside controls both outside taps and the
     * back key.
     */
    public void showEditTextDialog(String title, String content, boolean canceledOnTouchOutside, int maxLength, final WalletDialog.ButtonCallback callBack) {
        if (remindDialog != null && remindDialog.isShowing()) {
            return;
        }

        remindDialog = new Dialog(mContext, R.style.commondialogstyle);
        View remindDialogV = View.inflate(mContext, R.layout.layout_dialog_edtext, null);
        remindDialogV.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        TextView dialog_input_cancle = remindDialogV.findViewById(R.id.dialog_input_cancle);
        TextView dialog_input_confirm = remindDialogV.findViewById(R.id.dialog_input_confirm);
        TextView dialog_input_text_title = remindDialogV.findViewById(R.id.dialog_input_text_title);
        final EditText text_content = remindDialogV.findViewById(R.id.dialog_input_text_content);
        if (maxLength != 0) {
            // The length filter is added after the field's existing filters instead of replacing
            // them. For example, one existing filter gives a new array of two, with the
            // LengthFilter at index 1.
            InputFilter[] originalFilters = text_content.getFilters();
            InputFilter[] newFilters = new InputFilter[originalFilters.length + 1];
            for (int i = 0; i < originalFilters.length; i++) {
                newFilters[i] = originalFilters[i];
            }
            newFilters[originalFilters.length] = new InputFilter.LengthFilter(maxLength);
            text_content.setFilters(newFilters);
        }

        dialog_input_text_title.setText(title);
        // The content argument becomes the hint, not the text, so confirming an untouched field
        // passes "" to rightButton.
        text_content.setHint(content);

        dialog_input_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes null; confirm passes the typed text.
                callBack.leftButton(null);
                remindDialog.dismiss();
            }
        });
        dialog_input_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.rightButton(text_content.getText().toString());
                remindDialog.dismiss();
            }
        });
        remindDialog.setContentView(remindDialogV);
        try {
            /*
             * 自定义Dialog宽度
             */
            WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
            // Reloads the width if the cached static value is still 0.
            if (screenWidth == 0) {
                screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            }
            // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
            lp.width = screenWidth * 4 / 5; // 宽度
            remindDialog.getWindow().setAttributes(lp);
            remindDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);// 点击加载框以外的区域
            remindDialog.setCancelable(canceledOnTouchOutside);

            // Any exception while sizing or showing is only logged, and the dialog then does not
            // appear.
            remindDialog.show();
        } catch (Exception e) {
            L.e("showEditTextDialog: " + e.getMessage());
        }
    }


    /**
     * The dialog is built with the context argument, while the width fallback reads mContext.
     */
    public void showRemindDialog(Context context, String title, CharSequence contentStr, final ButtonCallback callBack, boolean canceledOnTouchOutside, boolean showTitle,
                                 boolean showCancleButton, String cancleText, boolean showCenterBtn, String centerText) {
        if (remindDialog != null && remindDialog.isShowing()) {
            return;
        }
        remindDialog = new Dialog(context, R.style.commondialogstyle);
        View remindDialogV = View.inflate(context, R.layout.layout_dialog_normal, null);
        View l2 = remindDialogV.findViewById(R.id.dialog_lin2);
        remindDialogV.setBackgroundResource(R.drawable.bg_radio5_white);
        TextView dialog_normal_cancle = remindDialogV.findViewById(R.id.dialog_normal_cancle);
        TextView dialog_normal_confirm = remindDialogV.findViewById(R.id.dialog_normal_confirm);
        TextView dialog_normal_text_title = remindDialogV.findViewById(R.id.dialog_normal_text_title);
        TextView dialog_normal_text_content = remindDialogV.findViewById(R.id.dialog_normal_text_content);
        if (!showTitle) {
            dialog_normal_text_title.setVisibility(View.GONE);
        }
        // The cancel button and its divider are hidden together.
        if (!showCancleButton) {
            l2.setVisibility(View.GONE);
            dialog_normal_cancle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancleText)) {
            dialog_normal_cancle.setText(cancleText);
        }
        // centerText labels the confirm button.
        if (!TextUtils.isEmpty(centerText)) {
            dialog_normal_confirm.setText(centerText);
        }
        // A false showCenterBtn hides the same cancel button and divider as showCancleButton. The
        // confirm button stays visible in every case.
        if (!showCenterBtn) {
            l2.setVisibility(View.GONE);
            dialog_normal_cancle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog_normal_text_title.setText(title);
        }

        // A CharSequence is accepted so the content can carry styled text.
        dialog_normal_text_content.setText(contentStr);
        dialog_normal_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons pass null and then clear remindDialog, so the next call always
                // builds a fresh dialog.
                callBack.leftButton(null);
                remindDialog.dismiss();
                remindDialog = null;
            }
        });

        dialog_normal_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.rightButton(null);
                remindDialog.dismiss();
                remindDialog = null;
            }
        });
        remindDialog.setContentView(remindDialogV);
        try {
            /*
             * 自定义Dialog宽度
             */
            WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
            if (screenWidth == 0) {
                screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            }
            lp.width = screenWidth * 4 / 5; // 宽度
            remindDialog.getWindow().setAttributes(lp);
            remindDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);// 点击加载框以外的区域
            remindDialog.setCancelable(canceledOnTouchOutside);

            remindDialog.show();
        } catch (Exception e) {
            L.e("showRemindDialog: " + e.getMessage());
        }
    }

    /**
     * The BluetoothDialog constructor does all the work by building and showing the shared
     * remindDialog. The BluetoothDialog object itself is not shown here.
     */
    public void showBluetoothDialog(Context context, List<BluetoothDevice> list, ButtonCallback callBack) {
        BluetoothDialog bluetoothDialog = new BluetoothDialog(context, list, callBack);

    }

    /**
     * An inner, non-static class, so it can read and replace the enclosing WalletDialog's
     * remindDialog and screenWidth.
     */
    public class BluetoothDialog extends Dialog {

        public BluetoothDialog(Context context, final List<BluetoothDevice> list, ButtonCallback callBack) {
            super(context);
            // If another dialog is showing, the constructor returns without building a device
            // list.
            if (remindDialog != null && remindDialog.isShowing()) {
                return;
            }

            remindDialog = new Dialog(context);
            View view = View.inflate(context, R.layout.activity_bluetooth, null);
            RecyclerView rv_recyclerview = view.findViewById(R.id.rv_recyclerview);
            rv_recyclerview.setLayoutManager(new LinearLayoutManager(context));
            MyBluetoothAdapter adapter = new MyBluetoothAdapter(list, context);
            rv_recyclerview.setAdapter(adapter);
            // Tapping a device starts bonding only if it is not bonded. A bonded or bonding device
            // just closes the list. Bonding errors are printed, and the list still closes.
            adapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    BluetoothDevice device = (BluetoothDevice) list.get(position);
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            ClsUtils.createBond(device.getClass(), device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    remindDialog.dismiss();
                }
            });
            remindDialog.setContentView(view);
            try {
                /*
                 * 自定义Dialog宽度
                 */
                if (remindDialog.getWindow() == null || remindDialog.getWindow().getAttributes().height == 0 || remindDialog.getWindow().getAttributes().width == 0) {
                    remindDialog.dismiss();
                    remindDialog = null;
                }
                WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
                if (screenWidth == 0) {
                    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                }
                // Same four-fifths sizing as the other dialogs, with the width fallback read from
                // the constructor's context.
                lp.width = screenWidth * 4 / 5; // 宽度
                remindDialog.getWindow().setAttributes(lp);
                // Unlike the other two dialogs, this list can always be closed by an outside tap
                // or the back key.
                remindDialog.setCanceledOnTouchOutside(true);// 点击加载框以外的区域
                remindDialog.setCancelable(true);
                remindDialog.show();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Both callbacks receive null, except the text prompt's rightButton, which receives the typed
     * string.
     */
    public interface ButtonCallback<T> {
        void leftButton(T arg);

        void rightButton(T arg);
    }
}
