/*
 * Shows a title-less dialog with a message and two actions: one opens the system Wi-Fi settings
 * screen, the other closes the dialog. The caller sets the message, then shows the fragment, and
 * the view is built from that stored text.
 */
package com.calrezo.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class HJSetWiFiDialogFragment extends HJADialogFragment {
    /**
     * Read only once, when onCreateView builds the view, so setMessage must be called before the
     * dialog is shown.
     */
    private String message;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vMessage = inflater.inflate(R.layout.update_dialog,container,false);
        // The window feature has to be requested here, while onCreateView runs and before the
        // dialog gets its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        // Only the two buttons close the dialog, because taps outside it are ignored.
        getDialog().setCanceledOnTouchOutside(false);

        final TextView tvQuit = (TextView) vMessage.findViewById(R.id.quit);
        tvQuit.setVisibility(View.VISIBLE);
        final View Line = (View) vMessage.findViewById(R.id.view);
        vMessage.setVisibility(View.VISIBLE);
        Line.setVisibility(View.VISIBLE);

        final TextView know = (TextView) vMessage.findViewById(R.id.know);
        // The layout's acknowledge button is relabelled to act as the go-to-settings action.
        know.setText("去设置");

        final TextView txt = (TextView) vMessage.findViewById(R.id.dialog_txt_1);
        txt.setText(message);

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到系统WiFi设置页面
                Intent intent = new Intent();
                // This is the standard Android settings action for the Wi-Fi screen.
                intent.setAction("android.settings.WIFI_SETTINGS");
                getActivity().startActivity(intent);
                // Unlike dismiss(), this variant does not throw if the host has already saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return vMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
