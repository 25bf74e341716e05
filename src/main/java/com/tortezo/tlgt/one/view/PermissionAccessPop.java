package com.tortezo.tlgt.one.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortezo.tlgt.one.R;

/**
 * The notice shown over the splash on first launch: what the app's permissions are for, with an
 * allow and a reject button.
 */
public class PermissionAccessPop extends PopupWindow {

    /** What the notice may show in place of its default text; null shows the default. */
    public static class PermissionConfig {
    }

    /** Told which button the user pressed. */
    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }

    private IPermissionAccessListener mListener;

    public PermissionAccessPop(Activity activity, PermissionConfig config) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_permission_access, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View content = getContentView();
        content.findViewById(R.id.btn_permission_allow).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickAllow();
            }
        });
        content.findViewById(R.id.btn_permission_reject).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickReject();
            }
        });
    }

    public void setClickListener(IPermissionAccessListener listener) {
        mListener = listener;
    }
}
