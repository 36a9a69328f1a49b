/*
 * Builds each settings page into a container supplied by the view. start switches on the type set
 * through setType and calls the matching view method. That method calls back into a show method
 * here, which titles the toolbar, inflates a layout into the container and wires its clicks.
 * Subscriptions on local user data and on the feedback request all go into one
 * CompositeDisposable, which stop clears. Feedback passes from the button's length check through
 * getUser, which reads the stored user's mobile, into submitFeedback, which signs the parameters
 * and sends them.
 */
package com.vellatra.eschool.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.test.espresso.core.internal.deps.guava.base.Optional;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.login.UpdatePasswordActivity;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SimplePresenter implements SimpleContract.Presenter {
    private SimpleContract.View view;
    /**
     * Defaults to 0, which matches no page constant, so start shows nothing unless setType is
     * called first.
     */
    private int type;
    public static final int WECHAT = 1;
    public static final int ABOUT = 2;
    public static final int CONTACT = 3;
    public static final int SECURITY = 4;
    public static final int FEEDBACK = 5;
    /**
     * Collects every subscription made here so that stop can cancel them together; clear leaves it
     * usable for later adds.
     */
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Registers itself with the view, so building the presenter is what gives the fragment its
     * presenter.
     */
    SimplePresenter(SimpleContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {
        switch (type){
            case WECHAT: view.showWeChat(); break;
            case ABOUT: view.showAbout(); break;
            case CONTACT: view.showContact(); break;
            case SECURITY: view.showSecurity(); break;
            case FEEDBACK: view.showFeedback(); break;
            default: break;
        }
    }

    @Override
    public void stop() {
        mCompositeDisposable.clear();
    }

    @Override
    public void showWeChat(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout) {
        toolbar.setTitle("关注微信");
        // Passing false for attachToRoot and then calling addView applies the container's layout
        // params and appends the page. Calling a show method twice adds the page twice.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wechat, linearLayout,false);
        linearLayout.addView(view);
        TextView tvCopy = view.findViewById(R.id.tvShape_copy);
        // Copies the id to the clipboard and logs an analytics event. It then shows a snackbar
        // whose action launches the app with package com.tencent.mm if it is installed, or shows a
        // toast if not.
        tvCopy.setOnClickListener(v -> {
            copyWeChatId(context);
            MobclickAgent.onEvent(context, "My", "关注微信-复制微信号");
            Snackbar.make(linearLayout, "微信公众号复制成功", Snackbar.LENGTH_LONG)
                    .setAction("打开微信", actionView -> {
                        if (isInstalled(context, "com.tencent.mm")){
                            openApp("com.tencent.mm", context);
                        }else {
                            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        });
    }

    @Override
    public void showAbout(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout) {
        toolbar.setTitle("关于我们");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_about, linearLayout,false);
        linearLayout.addView(view);
        TextView tvVersion = view.findViewById(R.id.tvAbout_version);
        tvVersion.setText("1.1.0");
    }

    @Override
    public void showContact(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout) {
        toolbar.setTitle("联系客服");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contact, linearLayout,false);
        linearLayout.addView(view);
        RelativeLayout rlPhone = view.findViewById(R.id.rlContact_phone);
        RelativeLayout rlWe = view.findViewById(R.id.rlContact_weixin);
        // dialPhoneNumber only opens the dialer with the number filled in; it never places the
        // call.
        rlPhone.setOnClickListener(v -> dialPhoneNumber(context,"010-12345678"));
        rlWe.setOnClickListener(v -> {
            copyWeChatId(context);
            Snackbar.make(linearLayout, "微信公众号复制成功", Snackbar.LENGTH_LONG)
                    .setAction("打开微信", actionView -> {
                        if (isInstalled(context, "com.tencent.mm")){
                            openApp("com.tencent.mm", context);
                        }else {
                            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        });
    }

    @Override
    public void showSecurity(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout) {
        toolbar.setTitle("账户和安全");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_security, linearLayout,false);
        linearLayout.addView(view);
        LinearLayout lyPassword = view.findViewById(R.id.lyLayout_password);
        LinearLayout lyWe = view.findViewById(R.id.lyLayout_wechat);
        TextView textView = view.findViewById(R.id.tvSimple_phone);

        UsersLocalDataSource source = UsersLocalDataSource.getInstance(context, SchedulerProvider.getInstance());
        // Empty Optionals are dropped, so with no stored user the phone field keeps its layout
        // text. The read runs on a new thread and setText runs on the main thread. The
        // subscription is held in the composite so that stop cancels it if the page closes first.
        mCompositeDisposable.add(source.getUsers().filter(Optional::isPresent).map(Optional::get)
        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                user -> textView.setText(user.getMobile()),Throwable::printStackTrace,()->{}
        ));

        lyPassword.setOnClickListener(v -> context.startActivity(new Intent(context, UpdatePasswordActivity.class)));
        lyWe.setOnClickListener(v -> Toast.makeText(context, "暂未开放，敬请期待", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showFeedback(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout) {
        toolbar.setTitle("意见反馈");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feedback, linearLayout,false);
        linearLayout.addView(view);
        EditText editText = view.findViewById(R.id.etFeedback);
        TextView textView = view.findViewById(R.id.tvFeedback);
        Button button = view.findViewById(R.id.btnFeedback);
        button.setOnClickListener(v -> {
            // length > 4 means at least 5 characters, matching the toast: 4 characters are
            // rejected and 5 are accepted.
            if (editText.getText().length() > 4){
                getUser(context, editText.getText().toString());
            }else{
                Toast.makeText(context, "请输入至少5个字", Toast.LENGTH_SHORT).show();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length over 100, for example 37/100 after 37 characters. The
                // format itself does not cap the input.
                textView.setText(String.format("%s/100", "" + editable.length()));
            }
        });
    }

    private void dialPhoneNumber(Context context, @NonNull String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity returns null when no app handles ACTION_DIAL, so the click then does
        // nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private void copyWeChatId(Context context){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is the clip's label; the second is the text placed on the clipboard.
        ClipData clip = ClipData.newPlainText("simple text","acmefinance");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Scans every installed package, comparing names exactly; a null packageName always returns
     * false.
     */
    private boolean isInstalled(Context context,String packageName){
        boolean hasInstalled = false;
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi: pkgList) {
            if (packageName!=null && packageName.equals(pi.packageName)){
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }

    /**
     * Looks up the package's launcher activities, takes the first one, and starts it by explicit
     * component in a new task.
     */
    private void openApp(String packageName, Context context){
        PackageInfo pi = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            pi = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.iterator().next();
        if (ri != null ) {
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    public void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
                                String imgPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            shareIntent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                shareIntent.setType("image/*");
                Uri u = FileProvider.getUriForFile(context, "com.vellatra.eschool.provider", f);
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, activityTitle));
    }

    /**
     * Writes the bitmap to Acme/Image/acmefinance.jpg under external storage, creating folders as
     * needed. If the file already exists it is returned untouched, so a later bitmap never
     * replaces it. The bitmap is PNG-encoded, which ignores the quality value 90. Write errors are
     * printed and the file is still returned.
     */
    private File saveBitmap(Bitmap bitmap){
        File dir = new File(Environment.getExternalStorageDirectory() + "/Acme");
        if(!dir.exists()){
            dir.mkdirs();
        }
        File imageDir = new File(dir.getAbsolutePath() + "/Image");
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }

        File file = new File(imageDir.getAbsolutePath() + "/acmefinance.jpg");
        if(!file.exists()){
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * With a stored user, its mobile is read on a new thread and the feedback is sent from the
     * main thread. Without one, the login screen opens and the typed text stays in the field.
     */
    private void getUser(Context context, String content){
        UsersLocalDataSource mLocal = UsersLocalDataSource.getInstance(context, SchedulerProvider.getInstance());
        if (mLocal.hasData()){
            mCompositeDisposable.add(mLocal.getUsers().filter(Optional::isPresent).map(Optional::get)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            data -> submitFeedback(context, data.getMobile(), content),
                            throwable -> Log.d("My", "onResume: throwable"), () -> Log.d("My", "onResume: 结束")
                    )
            );
        }else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    private void submitFeedback(Context context, String mobile, String content){
        TreeMap<String, String> params = new TreeMap<>();
        params.put("device", "Android");
        params.put("fContent", content);
        params.put("mobile", mobile);
        params.put("userId", Constants.getAndroidId(context));
        // A TreeMap iterates keys in ascending order, so the values join as device, fContent,
        // mobile, userId. For example, "Android" + text + mobile + androidId, followed by a fixed
        // suffix, is MD5-hashed into sign.
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            stringBuilder.append(params.get(key));
        }
        String sign = MD5.stringToMD5(stringBuilder.toString() + "SIGN_SALT_PLACEHOLDER");

        // sign and action are added after hashing, so neither is part of the signed string.
        params.put("sign", sign);
        params.put("action", "GetFeedback");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(service.getDatas("GetFeedback", params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    // Only a ret of "1" shows the server's msg; other ret values stay silent. A
                    // non-JSON body or a missing key throws inside the consumer, and RxJava routes
                    // that to the error handler, which prints the trace.
                    if (object.getString("ret").equals("1")) {
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }, Throwable::printStackTrace, ()->{}));
    }
}
