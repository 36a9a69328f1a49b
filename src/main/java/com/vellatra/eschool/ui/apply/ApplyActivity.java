/*
 * Shows the progress of one job application passed in through the intent. From this screen the
 * user can cancel the application, review the job, open the job's details or send a reminder.
 * handleIntent stores the application record in collection. onCreate then fills the text and logo
 * views, turns the job type and state codes into a status label, and calls setState to colour the
 * step tracker. Clicks go through onClick. Cancelling passes through a confirmation dialog to
 * onCancel, which sends a signed request that compositeDisposable holds until onPause clears it.
 */
package com.vellatra.eschool.ui.apply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Collection;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the cancel request's subscription. It is created in onCreate and cleared, not
     * disposed, in onPause, so it can still take new requests after the screen resumes.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Application record read from the "data" extra. When it is null, onCreate fills no views and
     * attaches no click listeners, so onClick and onCancel never run against a null record.
     */
    private Collection collection;
    /**
     * Kept as fields rather than locals because the cancel button is disabled later from
     * onCancel's callback, and the evaluation button's visibility is set inside the state switch.
     */
    private TextView tvCancel;
    private TextView tvEva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the layout extends behind a transparent status bar. On M and later
        // the flag set is replaced rather than extended, so LAYOUT_STABLE is left out and
        // LIGHT_STATUS_BAR asks for dark status icons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView tvState=findViewById(R.id.tvApply_state);
        TextView tvTime=findViewById(R.id.tvApply_time);
        TextView tvContent=findViewById(R.id.tvApply_content);
        TextView tvTitle=findViewById(R.id.tvApply_title);
        TextView tvMoney=findViewById(R.id.tvApply_money);
        TextView tvAddress=findViewById(R.id.tvApply_address);
        tvCancel = findViewById(R.id.tvApply_cancel);
        tvEva = findViewById(R.id.tvApply_eva);
        TextView tvRemind = findViewById(R.id.tvApply_remind);
        ImageView ivLogo=findViewById(R.id.ivApply_logo);
        RelativeLayout job=findViewById(R.id.rlApply_job);

        Toolbar toolbar=findViewById(R.id.toolbar_apply);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v->finish());

        compositeDisposable=new CompositeDisposable();
        // Everything below depends on handleIntent having stored collection before this check.
        // Otherwise the screen stays as the layout defines it.
        if(collection!=null){
            // Runs before the labels are filled. It only recolours the tracker views and does not
            // touch the views set below.
            setState();

            tvAddress.setText(collection.getAddress());
            tvContent.setText(collection.getNcontent());
            tvTitle.setText(collection.getCompanyname());
            tvMoney.setText(collection.getSalary());

            Glide.with(this).load(collection.getLogo()).into(ivLogo);

            // Only the two type strings "实习" and "兼职" get state labels, and any other type shows
            // "暂无". State codes are compared as exact strings, so "1" matches but "01" or " 1"
            // falls to the default label "结束".
            switch (collection.getJobType()){
                case "实习":   //根据type和state来确定状态
                    switch (collection.getJobstate()) {
                        case "1":
                            tvState.setText("已投递");
                            break;
                        case "2":
                            tvState.setText("通知面试");
                            break;
                        case "3":
                            tvState.setText("不合适");
                            break;
                        default:
                            tvState.setText("结束");
                            break;
                    }
                    break;
                case "兼职":
                    switch (collection.getJobstate()) {
                        case "1":
                            tvState.setText("申请中");
                            break;
                        case "2":
                            tvState.setText("录取");
                            break;
                        case "3":
                            tvState.setText("工资支付");
                            break;
                        case "4":
                            tvState.setText("完成");
                            // The evaluation button is revealed only for a part-time job in state
                            // "4". In every other case it keeps whatever visibility the layout
                            // gives it.
                            tvEva.setVisibility(View.VISIBLE);
                            break;
                        default:
                            tvState.setText("结束");
                            break;
                    }
                    break;
                default:
                    tvState.setText("暂无");
                    break;
            }

            // Listeners are attached only inside the null check, so a screen without a record
            // ignores taps.
            tvCancel.setOnClickListener(this);
            tvEva.setOnClickListener(this);
            tvRemind.setOnClickListener(this);
            job.setOnClickListener(this);
        }
    }

    /**
     * Colours a four-step tracker: four icons with four labels, joined by six connector views. For
     * part-time state n, the first n icons and labels are highlighted. Connectors light up as
     * follows: "1" lights v1, "2" lights v1 to v3, "3" lights v1 to v5, and "4" lights all six.
     * Any other state greys everything. For any job type other than "兼职", nothing here changes,
     * and the tracker keeps its layout defaults.
     */
    private void setState(){
        ImageView iv1=findViewById(R.id.ivApply_1);
        ImageView iv2=findViewById(R.id.ivApply_2);
        ImageView iv3=findViewById(R.id.ivApply_3);
        ImageView iv4=findViewById(R.id.ivApply_4);
        TextView tv1=findViewById(R.id.tvApply_1);
        TextView tv2=findViewById(R.id.tvApply_2);
        TextView tv3=findViewById(R.id.tvApply_3);
        TextView tv4=findViewById(R.id.tvApply_4);
        View v1=findViewById(R.id.vApply_1);
        View v2=findViewById(R.id.vApply_2);
        View v3=findViewById(R.id.vApply_3);
        View v4=findViewById(R.id.vApply_4);
        View v5=findViewById(R.id.vApply_5);
        View v6=findViewById(R.id.vApply_6);
        if(collection.getJobType().equals("兼职")) {
            switch (collection.getJobstate()) {
                case "1":
                    tv1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv2.setTextColor(getResources().getColor(R.color.text_gray));
                    tv3.setTextColor(getResources().getColor(R.color.text_gray));
                    tv4.setTextColor(getResources().getColor(R.color.text_gray));
                    iv1.setImageResource(R.mipmap.apply_select);
                    iv2.setImageResource(R.mipmap.apply_normal);
                    iv3.setImageResource(R.mipmap.apply_normal);
                    iv4.setImageResource(R.mipmap.apply_normal);
                    v1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v2.setBackgroundColor(getResources().getColor(R.color.gray));
                    v3.setBackgroundColor(getResources().getColor(R.color.gray));
                    v4.setBackgroundColor(getResources().getColor(R.color.gray));
                    v5.setBackgroundColor(getResources().getColor(R.color.gray));
                    v6.setBackgroundColor(getResources().getColor(R.color.gray));
                    break;
                case "2":
                    tv1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv2.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv3.setTextColor(getResources().getColor(R.color.text_gray));
                    tv4.setTextColor(getResources().getColor(R.color.text_gray));
                    iv1.setImageResource(R.mipmap.apply_select);
                    iv2.setImageResource(R.mipmap.apply_select);
                    iv3.setImageResource(R.mipmap.apply_normal);
                    iv4.setImageResource(R.mipmap.apply_normal);
                    v1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v4.setBackgroundColor(getResources().getColor(R.color.gray));
                    v5.setBackgroundColor(getResources().getColor(R.color.gray));
                    v6.setBackgroundColor(getResources().getColor(R.color.gray));
                    break;
                case "3":
                    tv1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv2.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv3.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv4.setTextColor(getResources().getColor(R.color.text_gray));
                    iv1.setImageResource(R.mipmap.apply_select);
                    iv2.setImageResource(R.mipmap.apply_select);
                    iv3.setImageResource(R.mipmap.apply_select);
                    iv4.setImageResource(R.mipmap.apply_normal);
                    v1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v5.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v6.setBackgroundColor(getResources().getColor(R.color.gray));
                    break;
                case "4":
                    tv1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv2.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv3.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv4.setTextColor(getResources().getColor(R.color.colorAccent));
                    iv1.setImageResource(R.mipmap.apply_select);
                    iv2.setImageResource(R.mipmap.apply_select);
                    iv3.setImageResource(R.mipmap.apply_select);
                    iv4.setImageResource(R.mipmap.apply_select);
                    v1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v5.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    v6.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    break;
                default:
                    tv1.setTextColor(getResources().getColor(R.color.text_gray));
                    tv2.setTextColor(getResources().getColor(R.color.text_gray));
                    tv3.setTextColor(getResources().getColor(R.color.text_gray));
                    tv4.setTextColor(getResources().getColor(R.color.text_gray));
                    iv1.setImageResource(R.mipmap.apply_normal);
                    iv2.setImageResource(R.mipmap.apply_normal);
                    iv3.setImageResource(R.mipmap.apply_normal);
                    iv4.setImageResource(R.mipmap.apply_normal);
                    v1.setBackgroundColor(getResources().getColor(R.color.gray));
                    v2.setBackgroundColor(getResources().getColor(R.color.gray));
                    v3.setBackgroundColor(getResources().getColor(R.color.gray));
                    v4.setBackgroundColor(getResources().getColor(R.color.gray));
                    v5.setBackgroundColor(getResources().getColor(R.color.gray));
                    v6.setBackgroundColor(getResources().getColor(R.color.gray));
                    break;
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Reads the parcelable under the key "data". If that extra is absent, collection becomes
        // null.
        collection=intent.getParcelableExtra("data");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply;
    }

    @Override
    public void onClick(View v) {
        // The four IDs matched here are exactly the views given this listener in onCreate.
        switch (v.getId()) {
            case R.id.tvApply_cancel:
                showCancel();
                break;
            case R.id.rlApply_job:
                Intent intent = new Intent(this, PartTimeDetailActivity.class);
                // The detail screen receives the record's job ID under the key "id".
                intent.putExtra("id", collection.getJId());
                startActivity(intent);
                break;
            case R.id.tvApply_eva:
                Intent evaluationIntent = new Intent(this, EvaluationActivity.class);
                // Sends getId() under "jId" and getuId() under "uId". These are the keys
                // EvaluationActivity.handleIntent reads back.
                evaluationIntent.putExtra("jId", collection.getId());
                evaluationIntent.putExtra("uId", collection.getuId());
                startActivity(evaluationIntent);
                break;
            case R.id.tvApply_remind:
                // Only a local toast is shown, with no request behind it.
                Toast.makeText(this,"提醒成功",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The positive button, labelled "取消", just dismisses the dialog. Only the negative button,
     * labelled "确定", goes on to onCancel.
     */
    private void showCancel(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("确认取消报名");
        builder.setPositiveButton("取消",null);
        builder .setNegativeButton("确定", (dialog, which) -> onCancel());
        builder.show();
    }

    private void onCancel(){
        // Posts the "DelJobReg" action for this user and job to the "GetJob" endpoint, with a
        // signature built from the same two IDs.
        HttpService service= HttpRetrofit.getStringRetrofit().create(HttpService.class);
        HashMap<String,String> map=new HashMap<>();
        map.put("uId",collection.getuId());
        map.put("jId",collection.getJId());
        map.put("action","DelJobReg");
        // The digest covers jId, then uId, then a fixed suffix. For example, jId "12" and uId "7"
        // hash "127" followed by the suffix. Swapping the order gives a different digest, even
        // though the map itself has no order.
        String sign=MD5.stringToMD5(collection.getJId()+collection.getuId()+"SIGN_SALT_PLACEHOLDER");
        map.put("sign",sign);

        // The request runs on a new thread and its result is delivered on the main thread, because
        // the callback shows a toast and changes a view.
        compositeDisposable.add(service.getDatas("GetJob",map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        JSONObject object=new JSONObject(s);
                        // The server's "msg" is shown whatever "ret" holds, so failure messages
                        // also reach the user.
                        Toast.makeText(this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                        // The cancel button is disabled only when "ret" is "1", which keeps a
                        // second cancel from being sent. Any other answer leaves it enabled so the
                        // user can retry.
                        if(object.getString("ret").equals("1")){
                            tvCancel.setEnabled(false);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                },Throwable::printStackTrace));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing drops any cancel request still in flight. If the user leaves mid-request, no
        // toast appears and the button stays enabled.
        compositeDisposable.clear();
    }
}
