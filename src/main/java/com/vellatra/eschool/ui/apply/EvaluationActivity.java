/*
 * Lets the user write a text review and a star rating for a job and submit them. handleIntent
 * takes the job and user IDs from the intent. onCreate wires the toolbar, a live character counter
 * and compositeDisposable. The send menu item checks the text length and the rating in
 * onOptionsItemSelected before send posts a signed request. The screen closes when the server
 * answers with ret "1".
 */
package com.vellatra.eschool.ui.apply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {
    private TextView tvNumber;
    private EditText editText;
    private RatingBar bar;
    /**
     * These empty defaults are replaced in handleIntent. getStringExtra returns null for a missing
     * extra, so an absent key turns the field into null.
     */
    private String jId="";
    private String uId="";
    private CompositeDisposable compositeDisposable;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        jId=intent.getStringExtra("jId");
        uId=intent.getStringExtra("uId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Toolbar toolbar=findViewById(R.id.toolbar_evaluation);
        tvNumber=findViewById(R.id.tvEvaluation_number);
        editText=findViewById(R.id.etEvaluation_content);
        bar=findViewById(R.id.rbEvaluation_score);

        compositeDisposable=new CompositeDisposable();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v->finish());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 140. For example, 23 characters display
                // "23/140". The watcher only reports the count and does not trim the text.
                tvNumber.setText(String.format("%s/140", "" + editable.length()));
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_evaluation;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing drops a submission still in flight, so the success toast and finish are skipped
        // if the user leaves first.
        compositeDisposable.clear();
    }

    private void send(){
        HashMap<String,String> map=new HashMap<>();
        map.put("action","SetCompany");
        map.put("jId",jId);
        map.put("uId",uId);
        map.put("review",editText.getText().toString());
        map.put("score",bar.getRating()+"");
        // The digest covers jId, the review, the rating and uId, in that order, then a fixed
        // suffix. A float rating prints with a decimal, so jId "12", review "great", 4 stars and
        // uId "7" give "12great4.07" before the suffix.
        map.put("sign",MD5.stringToMD5(jId+editText.getText().toString()+bar.getRating()+uId+"SIGN_SALT_PLACEHOLDER"));
        HttpService service= HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The request runs on an io thread and its result comes back on the main thread for the
        // toast and finish.
        compositeDisposable.add(service.getDatas("GetJob",map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(s -> {
                    try {
                        JSONObject object=new JSONObject(s);
                        // Only ret "1" gives feedback, closing the screen after the toast. Any
                        // other answer, or a malformed reply, leaves the screen open with no
                        // message.
                        if(object.getString("ret").equals("1")){
                            Toast.makeText(this,"评论成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                },Throwable::printStackTrace,()-> {}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_send:
                // Length must be above 4, so at least 5 characters pass. The text is checked
                // before the rating, so a short text reports only the length message, even when no
                // rating is given.
                if(editText.getText().length()>4) {
                    if(bar.getRating()>0) {
                        send();
                    }else {
                        Toast.makeText(this,"请添加评分",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(this,"请输入不小于5个字的评价",Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // The item is still passed to the superclass after handling, rather than returning true.
        return super.onOptionsItemSelected(item);
    }
}
