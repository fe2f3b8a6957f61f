/*
 * Lets a manager reject a butler-change application by giving a written reason. The application
 * arrives through the static field bean, which the caller must set before starting the activity.
 * Submitting checks that a reason was typed, then disagree posts it with the encoded token and the
 * application id while a progress dialog is shown. On success the same bean object is marked with
 * the reason and status 2 before the screen closes. On a server or network failure, a dialog
 * offers to resend.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.ChangeButlerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class DisagreeChangeButlerActivity extends BaseActivity {

    private static final String TAG = "DisagreeChangeButlerActivity";
    /**
     * Static handoff from the caller: it is read for the id and, after success, changed in place,
     * so any code holding the same object sees the new status and reason.
     */
    public static ChangeButlerBean bean;

    private EditText reason;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_disagree_change_butler, getString(R.string.title_activity_disagree_change_butler), true);
        // Without a bean there is no application to act on, so the screen is closed.
        if (bean == null) {
            finish();
        }
        findViews();

        UserBehaviorCount.AccessPage(getApplicationContext(),
                DateUtils.getDateToString(System.currentTimeMillis()),
                getString(R.string.title_activity_disagree_change_butler));
    }

    private void findViews() {
        reason = (EditText) findViewById(R.id.edReason);
        submit = (Button) findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only an empty field is blocked; any non-empty text, including spaces, is sent as
                // the reason.
                if (reason.getText().toString().length() == 0) {
                    ToastUtil.showToast(DisagreeChangeButlerActivity.this, "请先填写拒绝该申请的原因");
                    return;
                }
                disagree();
            }
        });
    }


    // Rejects the change request (type 2) with the entered reason
    private void disagree() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        map.put("type", "2");
        map.put("reason", reason.getText().toString());
        // Identifies which application the server should update.
        map.put("applyID", bean.getId());

        // The progress dialog is dismissed first in both callbacks, so it never stays up behind
        // the result toast or the retry dialog.
        CircleDialog.getInstance().showDialog(this, "正在处理", false);

        VolleyHelper.post(TAG,
                "http://203.0.113.10/app/manage/adviser/applyAudit", map, new VolleyListener(this) {

                    @Override
                    public void success(JSONObject result) {
                        CircleDialog.getInstance().dismiss();
                        if (AnalyzeJson.isSuccess(result)) {
                            ToastUtil.showToast(context,"处理成功");
                            // The bean is updated only after the server confirms, so a failed
                            // request leaves its status and reason as they were.
                            bean.setDisReason(reason.getText().toString());
                            bean.setStatus(2);
                            finish();
                        } else {
                            // Retrying calls disagree again, which reads the reason field anew and
                            // shows the progress dialog once more.
                            ClspDialog.getInstance().show(
                                    context,
                                    AnalyzeJson.getMessage(result) + "是否重试？",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            ClspDialog.getInstance().dismiss();
                                            disagree();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void error(String error) {
                        // The network error text is shown with a retry button that resends the
                        // same rejection.
                        CircleDialog.getInstance().dismiss();
                        ClspDialog.getInstance().show(context,
                                error + "是否重试？", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        ClspDialog.getInstance().dismiss();
                                        disagree();
                                    }
                                });
                    }
                });
    }
}
