/*
 * Checks the three password fields on the device, then sends the current and new passwords through
 * ChangePasswordAPI. onResponse dismisses the progress dialog for every answer and closes the
 * screen only when a change_password answer succeeds.
 */
package com.melvavia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvavia.R;
import com.melvavia.api.ChangePasswordAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

/**
 * Current password, new password and its confirmation; the server checks the current one.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ResponseListener {
    private EditText etCurrentPwd = null, etNewPwd = null, etConfirmPwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        Utils.addActivities("ChangePasswordActivity", this);
        etCurrentPwd = (EditText) findViewById(R.id.etCurrentPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
    }

    public void btnChangePassword(View view) {
        // Only the first failing field is flagged, as on the sign-up screen.
        if (Utils.isEmptyText(etCurrentPwd)) {
            etCurrentPwd.setError(getResources().getString(R.string.changepwd_vCurrentPwd));
        } else if (Utils.isEmptyText(etNewPwd) || (Utils.getTextValue(etNewPwd).length() < 6)) {
            etNewPwd.setError(getResources().getString(R.string.vPwd));
        } else if (!Utils.getTextValue(etNewPwd).equals(Utils.getTextValue(etConfirmPwd))) {
            etConfirmPwd.setError(getResources().getString(R.string.vPwdmatch));
        } else {
            // This dialog stays up until onResponse dismisses it, whatever the result.
            Utils.showProgressDailog(this);
            new ChangePasswordAPI(this, this).execute(Utils.getTextValue(etCurrentPwd), Utils.getTextValue(etNewPwd));
        }
    }

    public void btnIvBack(View view) {
        finish();
    }

    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        // A refused current password is toasted by ChangePasswordAPI and the screen stays open.
        Utils.dismissProgressDailog();
        if (tag == "change_password" && result == Constant.API_RESULT.SUCCESS) {
            Toast.makeText(this, getResources().getString(R.string.changepwd_toast_changed), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
