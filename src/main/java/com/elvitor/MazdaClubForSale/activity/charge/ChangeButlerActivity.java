/*
 * Shows one butler-change application and, while it is still pending, lets the manager approve it
 * here or open a separate screen to reject it. The application comes in through the static bean
 * field, which the launching code must set before starting the activity. onResume draws the bean
 * by its status, and bindListener wires the buttons only for a pending one. agree posts the
 * approval, then moves the same bean from the pending list to the top of the handled list in
 * ChangeButlerListActivity's fragments, and redraws this page.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elvitor.MazdaClubForSale.utils.mLoad;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChangeButlerActivity extends BaseActivity {

    private static final String TAG = "ChangeButlerActivity";
    /**
     * DisagreeChangeButlerActivity is handed this same object, and agree changes its status in
     * place.
     */
    public static ChangeButlerBean bean;

    private Button btnAgree, btnDisagree;
    private TextView name, time, content, reason;
    private ImageView head, imageStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_change_butler, getString(R.string.title_activity_change_butler), true);
        // With no application to show, the activity asks to finish.
        if (bean == null) finish();
        findViews();

        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_change_butler));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawing here instead of in onCreate redraws the page each time it returns to the
        // foreground, so any change made to the shared bean while another screen was on top shows
        // up.
        displayView();
    }

    private void findViews() {
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        reason = (TextView) findViewById(R.id.disReason);
        head = (ImageView) findViewById(R.id.image);
        imageStatus = (ImageView) findViewById(R.id.imageStatus);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        btnDisagree = (Button) findViewById(R.id.btnDisagree);
    }

    private void displayView() {
        // Status 0 is pending, 1 approved and 2 rejected. Any other value leaves the layout's
        // default visibility as it is, but the common fields below are still filled.
        switch (bean.getStatus()) {
            case 0://0未处理
                findViewById(R.id.layout_nohandle).setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                reason.setVisibility(View.GONE);
                imageStatus.setVisibility(View.GONE);
                // The buttons get listeners only in the pending case, the only case where their
                // layout is visible.
                bindListener();
                break;
            case 1://1已处理(同意)
                findViewById(R.id.layout_nohandle).setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                imageStatus.setVisibility(View.VISIBLE);
                reason.setVisibility(View.GONE);
                imageStatus.setImageResource(R.drawable.agreed);
                break;
            case 2://2拒绝
                findViewById(R.id.layout_nohandle).setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                imageStatus.setVisibility(View.VISIBLE);
                // Only a rejection shows the rejection reason; the applicant's own reason goes
                // into content in every case.
                reason.setText(bean.getDisReason());
                reason.setVisibility(View.VISIBLE);
                imageStatus.setImageResource(R.drawable.disagreed);
                break;
        }
        // The stored time string is parsed, reformatted in Chinese date style and followed by a
        // fixed suffix.
        time.setText(DateUtils.getDateToStringChina(DateUtils.getStringToDateSmall(bean.getTime())) + "提交申请");
        // The bean holds a relative image path, so the fixed server host is put in front of it
        // before the image loads into the head view.
        mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), head, mLoad.getInstance().options);
        content.setText(bean.getReason());
        name.setText(bean.getButlerName());

    }

    private void bindListener() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rejection screen receives the application through its own static field,
                // pointing at this same object.
                DisagreeChangeButlerActivity.bean = bean;
                baseStart(DisagreeChangeButlerActivity.class);
            }
        });

    }

    private void agree() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", RSA.encoder(ApplicationHelper.getToken()));
        // Type "1" is sent for approval, the same value the status is set to on success.
        map.put("type", "1");
        map.put("applyID", bean.getId());
        CircleDialog.getInstance().showDialog(this, "正在处理", false);
        VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/adviser/applyAudit", map, new VolleyListener(this) {
            @Override
            public void success(JSONObject result) {
                CircleDialog.getInstance().dismiss();
                if (AnalyzeJson.isSuccess(result)) {
                    ToastUtil.showToast(context, "处理成功");
                    bean.setStatus(1);
                    List<ChangeButlerBean> newList = new ArrayList<ChangeButlerBean>();
                    newList.add(bean);
                    // The new list puts the approved bean first and the earlier handled items
                    // after it, so the latest decision is at the top. This needs
                    // ChangeButlerListActivity to have been created so that getInstance returns
                    // it.
                    newList.addAll(ChangeButlerListActivity.getInstance().handledView.list);
                    ChangeButlerListActivity.getInstance().handledView.list = newList;
                    ChangeButlerListActivity.getInstance().handledView.adapter.refresh(ChangeButlerListActivity.getInstance().handledView.list);
                    // The pending list drops the same bean. displayView then redraws this page in
                    // the approved state, which hides the buttons.
                    ChangeButlerListActivity.getInstance().noHandleView.list.remove(bean);
                    ChangeButlerListActivity.getInstance().noHandleView.adapter.refresh(ChangeButlerListActivity.getInstance().noHandleView.list);
                    displayView();
                } else {
                    ClspDialog.getInstance().show(context,
                            AnalyzeJson.getMessage(result) + "是否重试？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClspDialog.getInstance().dismiss();
                                    // Retry repeats the whole request for the same bean.
                                    agree();
                                }
                            });
                }
            }

            @Override
            public void error(String error) {
                CircleDialog.getInstance().dismiss();
                ClspDialog.getInstance().show(context,
                        error + "是否重试？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClspDialog.getInstance().dismiss();
                                agree();
                            }
                        });
            }
        });
    }
}
