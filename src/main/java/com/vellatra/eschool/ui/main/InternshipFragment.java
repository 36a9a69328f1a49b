/*
 * Shows a pull-to-refresh list of "实习" job postings and lets the user narrow it with three header
 * buttons: a two-level category popup, a sort popup and a filter popup. The popup callbacks write
 * the user's choices into fields such as bId, sId, settlement, remark and sortIndex. getData reads
 * those fields to build a signed request, and each successful response replaces mains and the
 * adapter's rows. getClassify separately fills leftList for the category popup. Closing the
 * category popup or confirming the filter popup resets maxId and page and reloads; the sort popup
 * only reorders the rows already held.
 */
package com.vellatra.eschool.ui.main;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainAdapter;
import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Main;
import com.vellatra.eschool.data.MainClassify;
import com.vellatra.eschool.data.MainSecond;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.interfaces.OnScreenListener;
import com.vellatra.eschool.interfaces.OnSimplePopupListener;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.SPUtil;
import com.vellatra.eschool.utils.ScreenWindows;
import com.vellatra.eschool.utils.SimpleWindows;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 实习
 */

public class InternshipFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MainAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * getData shows this layout and hides recyclerView when the request fails, when ret is not
     * "1", or when the list comes back empty, and does the reverse when rows arrive.
     */
    private LinearLayout lyError;

    /**
     * Two separate SimpleWindows instances, so the category popup and the sort popup each keep
     * their own listener and selection.
     */
    private SimpleWindows sortWindows, jobWindows;
    private ScreenWindows screenWindows;

    /**
     * 数据
     */
    private ArrayList<MainClassify> leftList;
    /**
     * The three sort options built in initData; their order matches cases 0, 1 and 2 in the sort
     * popup's right callback.
     */
    private ArrayList<MainSecond> rightList;
    private int lastIndex = 0; // 保存lastIndex [0 类型 1 排序]
    /**
     * Positions chosen in the category popup, passed back to jobWindows before each show so it
     * reopens on the last choice.
     */
    private int leftIndex = 0, rightIndex = 0;
    /**
     * Sent as btradetype and included in the sign; reset to "" when entry 0 of the left list is
     * chosen.
     */
    private String bId = "";
    private String sId = ""; // 选择的右边的id
    /**
     * Passed back to sortWindows before each show so the popup marks the current sort.
     */
    private int sortIndex = 0;  // 排序的索引

    /**
     * Names of the chosen entries, handed to the popups as their current names; sort is also shown
     * on tvSort.
     */
    private String left = "", right = "", sort = "";
    /**
     * Set by the filter popup and sent, along with being signed, on every request; remark holds
     * whichever of sex or other reported last.
     */
    private String settlement = "", remark = "";

    /**
     * 查询数据
     */
    private String maxId = "0";
    /**
     * Every reload path sets page back to 1 and maxId back to "0"; nothing here increments page,
     * while maxId is overwritten from each response.
     */
    private int page = 1;

    private TextView tvJob, tvSort, tvScreen;
    private ImageView ivJob, ivSort, ivScreen;

    /**
     * Holds both request subscriptions so onDestroyView can drop any that are still running.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Checked on each item tap to choose between the detail screen and the login screen.
     */
    private UsersLocalDataSource source;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internship, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rvMain_list);
        refreshLayout = view.findViewById(R.id.swInternship);
        lyError = view.findViewById(R.id.lyError);
        /**
         * 添加点击
         */
        LinearLayout lyJob = view.findViewById(R.id.lyPartTime_job);
        LinearLayout lySort = view.findViewById(R.id.lyPartTime_sort);
        LinearLayout lyScreen = view.findViewById(R.id.lyPartTime_screen);
        /**
         * 图标
         */
        tvJob = view.findViewById(R.id.tvPartTime_job);
        ivJob = view.findViewById(R.id.ivPartTime_job);
        tvSort = view.findViewById(R.id.tvPartTime_sort);
        ivSort = view.findViewById(R.id.ivPartTime_sort);
        tvScreen = view.findViewById(R.id.tvPartTime_screen);
        ivScreen = view.findViewById(R.id.ivPartTime_screen);

        mCompositeDisposable = new CompositeDisposable();
        sortWindows = new SimpleWindows(getActivity());
        jobWindows = new SimpleWindows(getActivity());
        screenWindows = new ScreenWindows(getActivity());

        // Order matters: position 0 is the category arrow and 1 the sort arrow, matching the
        // values toUp stores in lastIndex.
        imageViews = new ImageView[]{ivJob, ivSort};

        /**
         * 本地数据源
         */
        source = UsersLocalDataSource.getInstance(getActivity(),SchedulerProvider.getInstance());

        // Must run before the adapter is built, because the adapter is given mains; its twenty
        // blank rows show until the first response arrives.
        initData();
        // getData later calls setmDatas because it replaces mains with a new list object instead
        // of filling this one.
        adapter = new MainAdapter(getActivity(),R.layout.simple_main_list, mains);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull to refresh restarts from page 1 and maxId "0" but keeps the current category and
        // filter choices.
        refreshLayout.setOnRefreshListener(() -> {
            maxId = "0";
            page = 1;
            getData();
        });
        // Setting the spinner by hand does not fire the refresh listener, so getData is called
        // explicitly below.
        refreshLayout.setRefreshing(true); // 首次加载
        // Both requests start together. Either one's completion handler calls
        // setRefreshing(false), so the spinner can stop before the job list arrives.
        getClassify();
        getData();

        // Needs the adapter created above, because it attaches the item click listener to it.
        initClick();
        lyJob.setOnClickListener(this);
        lySort.setOnClickListener(this);
        lyScreen.setOnClickListener(this);
    }

    private void initClick() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Main>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                // If the local user source has data, the tap opens PartTimeDetailActivity with the
                // item id under "id"; otherwise it opens LoginActivity.
                if(source.hasData()) {
                    Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                    intent.putExtra("id",o.getId());
                    startActivity(intent);
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                return false;
            }
        });

        /**
         * 类型的点击事件
         */
        jobWindows.setOnSimplePopupListener(new OnSimplePopupListener() {
            @Override
            public void dismiss() {
                // Closing the category popup always reloads from page 1, even if the choice did
                // not change.
                toDown();
                maxId = "0";
                page = 1;
                refreshLayout.setRefreshing(true);
                getData();
            }

            @Override
            public void left(int index, Object o) {
                super.left(index, o);
                leftIndex = index;
                MainSecond second = (MainSecond) o;
                if(second!=null){
                    if(second.getKind()!=null){
                        left = second.getKind();
                        // Entry 0 of the category list is the "全部" item that initData and
                        // getClassify place first, so picking it clears both ids. Any other entry
                        // changes only bId, and sId keeps its old value until right fires.
                        if(index == 0){
                            bId = "";
                            sId = "";
                            tvJob.setText("全部");
                        }else{
                            bId = second.getId();
                        }
                    }
                }
            }

            @Override
            public void right(int index, Object o) {
                super.right(index, o);
                rightIndex = index;
                MainSecond second = (MainSecond) o;
                if(second!=null){
                    if(second.getKind()!=null){
                        // Picking a second-level entry sets sId and shows that entry's name on the
                        // job button.
                        right = second.getKind();
                        tvJob.setText(right);
                        sId = second.getId();
                    }
                }
            }
        });

        /**
         * 排序的点击事件
         */
        sortWindows.setOnSimplePopupListener(new OnSimplePopupListener() {
            @Override
            public void dismiss() {
                // Only the arrow is turned back; no reload happens, so a sort applies just to the
                // rows already held.
                toDown();
            }

            @Override
            public void right(int index, Object o) {
                super.right(index, o);
                sortIndex = index;
                MainSecond item = (MainSecond) o;
                sort = item.getKind();
                tvSort.setText(sort);
                DateFormat df;
                switch (index) {
                    // Newest first. Each stamp is parsed with the pattern yyyy/M/d HH:mm:ss. If
                    // either stamp of a pair fails to parse, as the " " placeholders do, that pair
                    // compares as equal.
                    case 0:
                        // 发布时间
                        df = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
                        Collections.sort(mains,(o1, o2) -> {
                            try {
                                return df.parse(o2.getStamp()).compareTo(df.parse(o1.getStamp()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        });
                        // mains is sorted in place and then handed to the adapter again so the new
                        // order is redrawn.
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                    // replaceAll("\\D.*", "") drops everything from the first non-digit, so
                    // "1200次" becomes "1200" and "0" + "1200" parses to 1200; the leading "0"
                    // keeps an empty result parseable.
                    case 1:
                        // pV is compared as an integer, highest first; a blank placeholder counts as 0.
                        Collections.sort(mains, (o1, o2) -> Integer.valueOf("0" + o2.getpV().replaceAll("\\D.*", "")).compareTo(Integer.valueOf("0" + o1.getpV().replaceAll("\\D.*", ""))));
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Collections.sort(mains,((o1, o2) -> {
                            // The number that the text before the first "元" starts with is compared,
                            // so "150元/天" and "150-200元/天" count as 150; no number, as in 面议, is 0.
                            int yuan1 = o1.getSalary().indexOf("元");
                            int yuan2 = o2.getSalary().indexOf("元");

                            // Example: for "150-200元/天", the substring before "元" is "150-200",
                            // the regex cuts it at "-" to leave "150", and "0150" parses to 150.
                            Integer salary1 = Integer.valueOf("0" + (yuan1!= -1?o1.getSalary().substring(0,yuan1):o1.getSalary()).replaceAll("\\D.*", ""));
                            Integer salary2 = Integer.valueOf("0" + (yuan2!=-1?o2.getSalary().substring(0,yuan2):o2.getSalary()).replaceAll("\\D.*", ""));

                            // salary2 is compared against salary1, so the highest salary comes
                            // first.
                            return salary2.compareTo(salary1);
                        }));
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        /**
         * 筛选点击事件
         */
        screenWindows.setOnScreenListener(new OnScreenListener() {
            @Override
            public void areas(List<String> text) {

            }

            @Override
            public void settlements(List<String> text) {
                // Only the first chosen settlement is kept; an empty list leaves the previous
                // value in place.
                if (text.size() > 0) {
                    settlement = text.get(0);
                }
            }

            @Override
            public void sex(String text) {
                super.sex(text);
                remark = text;
            }

            @Override
            public void other(String text) {
                super.other(text);
                remark = text;
            }

            @Override
            public void done() {
                super.done();
                maxId = "0";
                page = 1;
                refreshLayout.setRefreshing(true);
                getData();
            }
        });
    }
    /**
     * Shared by getData, the sort comparators and the adapter; each successful response replaces
     * the whole list.
     */
    private ArrayList<Main> mains;

    /**
     * Fills twenty blank placeholder rows. leftList holds only "全部" until getClassify replaces it,
     * and rightList lists the three sort names in the order the sort cases expect.
     */
    private void initData() {
        mains = new ArrayList<>();
        Main main;
        for (int i = 0; i < 20; i++) {
            main = new Main();
            main.setAddress("");
            main.setName(" ");
            main.setSalary(" ");
            main.setpV(" ");
            main.setStamp(" ");
            mains.add(main);
        }

        leftList = new ArrayList<>();
        rightList = new ArrayList<>();

        MainClassify mainClassify;
        mainClassify = new MainClassify();
        mainClassify.setKind("全部");
        leftList.add(mainClassify);

        MainSecond second;
        second = new MainSecond();
        second.setKind("最新发布");
        rightList.add(second);
        second = new MainSecond();
        second.setKind("热门兼职");
        rightList.add(second);
        second = new MainSecond();
        second.setKind("薪资最高");
        rightList.add(second);
    }

    /**
     * 加载分类
     */
    private void getClassify(){
        HashMap<String,String> map = new HashMap<>();
        map.put("sign", MD5.stringToMD5("YOUR_SIGN_SALT"));
        map.put("action","GetjobKindList");
        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class)
                .getDatas("GetJob",map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s!=null) {
                        JSONObject response;
                        try {
                            response = new JSONObject(s);
                            Gson gson = new Gson();
                            if(response.getString("ret").equals("1")){
                                List<MainClassify> list = gson.fromJson(response.optString("JobKindInfoList"),
                                        new TypeToken<List<MainClassify>>(){}.getType());
                                leftList.clear();
                                MainClassify mainClassify = new MainClassify();
                                mainClassify.setKind("全部");
                                leftList.add(0,mainClassify);
                                leftList.addAll(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },Throwable::printStackTrace,
                ()-> refreshLayout.setRefreshing(false));
        mCompositeDisposable.add(disposable);
    }

    private void getData(){
        Map<String,String> map = new HashMap<>();
        String type = "实习"; // 实习
        // City and province come from SPUtil, defaulting to "上海市" when nothing is stored.
        String city = SPUtil.get(getActivity(),"Address_Locality","上海市"); // 市
        String province = SPUtil.get(getActivity(),"Address_AdminArea","上海市"); // 省
        String pageCount = "100";

        map.put("maxId",maxId);
        map.put("page",page+"");
        map.put("pageCount",pageCount);
        map.put("jobtype",type);
        map.put("city",city);
        map.put("province",province);
        // Unset ids go out as empty strings rather than being left out, and the sign below
        // includes them as empty.
        map.put("btradetype",bId);
        map.put("stradeyype",sId);
        map.put("settlement",settlement);
        map.put("remark",remark);
        // The sign covers the values joined in this fixed order with the salt appended. With bId
        // "", city "上海市", maxId "0", page 1, pageCount "100", province "上海市", and empty remark,
        // settlement and sId, the values join to "上海市实习01100上海市". Changing a value or the
        // order changes the sign.
        map.put("sign", MD5.stringToMD5(bId+city+type+maxId+page+pageCount+province+remark+settlement+sId + "YOUR_SIGN_SALT"));
        map.put("action","GetJobList");
        // A fresh Retrofit is built on each call with the scalars converter, so the body arrives
        // as a raw String that is parsed with JSONObject.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        Disposable disposable = retrofit.create(HttpService.class)
                .getDatas("GetJob",map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s!=null) {
                        JSONObject response;
                        try {
                            response = new JSONObject(s);
                            Gson gson = new Gson();
                            // maxId is read before ret is checked. If it is missing, getString
                            // throws JSONException, which skips the rest and leaves both the list
                            // and the error layout as they were.
                            maxId = response.getString("maxId");
                            if(response.getString("ret").equals("1")){
                                // mains is replaced, not appended to, so the sort popup always
                                // works on the latest page. An empty list shows the error layout.
                                mains = gson.fromJson(response.optString("JobInfoList"),
                                        new TypeToken<List<Main>>(){}.getType());
                                if(mains.size()>0){
                                    lyError.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    if(adapter!=null){
                                        adapter.setmDatas(mains);
                                        adapter.notifyDataSetChanged();
                                    }
                                }else{
                                    lyError.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }else{
                                lyError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },throwable -> {
                    refreshLayout.setRefreshing(false);
                    lyError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                },()-> refreshLayout.setRefreshing(false));

        mCompositeDisposable.add(disposable);
    }

    /**
     * setImageTintList needs API 21, hence the annotation and the SDK checks in onClick before
     * each call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage(){
        ivJob.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivScreen.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivSort.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    /**
     * Resets all three labels so that onClick can then highlight only the button that was tapped.
     */
    private void defaultText(){
        tvScreen.setTextColor(Color.parseColor("#333333"));
        tvSort.setTextColor(Color.parseColor("#333333"));
        tvJob.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Holds just the category and sort arrows; the filter arrow is never rotated.
     */
    private ImageView[] imageViews;

    /**
     * @param index 记录索引
     * @param imageView 图标
     */
    private void toUp(int index, ImageView imageView){
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView,"rotation",0,180);
        animator.setDuration(500);
        animator.start();
        lastIndex = index;
    }

    /**
     * Rotating from 180 to 360 looks the same as 0, so the next toUp, which starts explicitly at
     * 0, shows no jump.
     */
    private void toDown(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex],"rotation",180,360);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCompositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lyPartTime_job:
                defaultText();
                tvJob.setTextColor(getResources().getColor(R.color.colorAccent));

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    defaultImage();
                    ivJob.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                toUp(0,ivJob);

                /**
                 * 显示弹窗
                 */
                jobWindows.setLeftIndex(leftIndex);
                jobWindows.setRightIndex(rightIndex);
                jobWindows.setLeft(leftList);
                jobWindows.setRightName(right);
                jobWindows.setLeftName(left);
                jobWindows.showPopupWindow(v,true);
                break;
            case R.id.lyPartTime_screen:
                defaultText();
                tvScreen.setTextColor(getResources().getColor(R.color.colorAccent));
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    defaultImage();
                    ivScreen.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                // The filter button does not call toUp, so lastIndex keeps its previous value.
                screenWindows.showPopupWindow(v,false,null);
                break;
            case R.id.lyPartTime_sort:
                defaultText();
                tvSort.setTextColor(getResources().getColor(R.color.colorAccent));
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    defaultImage();
                    ivSort.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                toUp(1,ivSort);
                /**
                 * 显示弹窗
                 */
                sortWindows.setRightIndex(sortIndex);
                sortWindows.setRight(rightList);
                sortWindows.setRightName(sort);
                sortWindows.showPopupWindow(v,false);
                break;
        }
    }
}
