/*
 * Shows a screen of part-time jobs: a five-column grid of job categories above a vertical job
 * list, with a filter bar whose three buttons open popups for category, screening and sort. On
 * creation it fills both lists with local placeholder rows, wires the listeners, then asks the
 * server for the category list and the job list; replies are parsed from raw JSON strings and
 * swapped into the adapters on the main thread. Filter choices are kept in fields (bId, sId,
 * settlement, remark) that getJob sends as request parameters, and each reload resets maxId and
 * page first. Sorting reorders the loaded list in memory with no request. Every subscription goes
 * into one CompositeDisposable, which is cleared in onDestroyView.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.umeng.analytics.MobclickAgent;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainAdapter;
import com.vellatra.eschool.adapter.MainClassifyAdapter;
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
import com.vellatra.eschool.ui.part_time.PartTimeActivity;
import com.vellatra.eschool.utils.DensityUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The three filter-bar layouts share this one OnClickListener; onClick tells them apart by view
 * id.
 */
public class PartTimeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout lyJob;
    private LinearLayout lySort;
    private LinearLayout lyScreen;
    private LinearLayout lyError;
    private TextView tvJob;
    private TextView tvSort;
    private TextView tvScreen;
    private ImageView ivJob;
    private ImageView ivSort;
    private ImageView ivScreen;
    private ImageView[] imageViews;

    private RecyclerView rvList;
    private SimpleWindows sortWindows;
    private SimpleWindows jobWindows;
    private ScreenWindows screenWindows;
    private int lastIndex = 0;

    /**
     * The first settlement choice from the screen popup, sent as the settlement parameter and
     * folded into the request sign.
     */
    private String settlement = "";
    /**
     * Set by both the sex and the other callbacks, so whichever of them runs last decides the
     * remark parameter.
     */
    private String remark = "";
    /**
     * Row positions last picked in the job popup, handed back to it on the next open so it shows
     * the same selection.
     */
    private int leftIndex = 0, rightIndex = 0;
    /**
     * Category ids sent as btradetype and stradeyype. Both are empty when the "全部" row is picked,
     * which leaves the category unfiltered.
     */
    private String bId = "", sId = "";
    private NestedScrollView scrollView;
    private int sortIndex = 0;
    private ArrayList<MainClassify> leftList;
    private ArrayList<MainSecond> rightList;
    /**
     * Display names of the last choices, passed back to the popups so they can mark them.
     */
    private String left = "", right = "", sort = "";
    private List<Main> mains;
    private ArrayList<MainClassify> classifies;
    private MainAdapter adapter;
    private MainClassifyAdapter classifyAdapter;
    private SwipeRefreshLayout refreshLayout;
    private CompositeDisposable mCompositeDisposable;
    private static final String TAG = "兼职";
    private UsersLocalDataSource source;
    /**
     * Paging cursor sent with each job request. It is overwritten by the maxId in every parsed
     * reply and reset to "0", with page reset to 1, before any fresh query.
     */
    private String maxId = "0";
    private int page = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_part_time, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lyJob = view.findViewById(R.id.lyPartTime_job);
        tvJob = view.findViewById(R.id.tvPartTime_job);
        ivJob = view.findViewById(R.id.ivPartTime_job);
        lySort = view.findViewById(R.id.lyPartTime_sort);
        tvSort = view.findViewById(R.id.tvPartTime_sort);
        ivSort = view.findViewById(R.id.ivPartTime_sort);
        lyScreen = view.findViewById(R.id.lyPartTime_screen);
        lyError = view.findViewById(R.id.lyError);
        tvScreen = view.findViewById(R.id.tvPartTime_screen);
        ivScreen = view.findViewById(R.id.ivPartTime_screen);
        scrollView = view.findViewById(R.id.nsPartTime);
        refreshLayout = view.findViewById(R.id.swPartTime);

        RecyclerView rvClassify = view.findViewById(R.id.rvMain_classify);
        rvList = view.findViewById(R.id.rvMain_list);

        rvClassify.setNestedScrollingEnabled(false);
        rvList.setNestedScrollingEnabled(false);
        rvList.setFocusable(false);
        rvClassify.setFocusable(false);
        mCompositeDisposable = new CompositeDisposable();

        sortWindows = new SimpleWindows(getActivity());
        jobWindows = new SimpleWindows(getActivity());
        screenWindows = new ScreenWindows(getActivity());
        // This local user store is checked on each job click to decide between the detail screen
        // and login.
        source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        imageViews = new ImageView[]{ivJob, ivSort};
        // initData has to run before the adapters are built, because they are handed the mains and
        // classifies lists it creates.
        initData();
        adapter = new MainAdapter(getActivity(), R.layout.simple_main_list, mains);
        classifyAdapter = new MainClassifyAdapter(getActivity(), R.layout.simple_main_classify_list, classifies);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Five columns, so the ten placeholder categories fill two rows.
        rvClassify.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvList.setAdapter(adapter);
        rvClassify.setAdapter(classifyAdapter);
        initClick();
        // getClassify must follow initClick, which sets up the spinner and listeners that its
        // callbacks rely on.
        getClassify();
        getJob();
    }

    private void initClick() {
        lyJob.setOnClickListener(this);
        lyScreen.setOnClickListener(this);
        lySort.setOnClickListener(this);
        classifyAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<MainClassify>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, MainClassify o, int position) {
                // Only a category with a non-empty sub-kind list opens the category screen. The
                // placeholders from initData set only a kind.
                if (o.getJobSkindInfo() != null && o.getJobSkindInfo().size() > 0) {
                    Intent intent = new Intent(getActivity(), PartTimeActivity.class);
                    intent.putExtra("data", o);
                    MobclickAgent.onEvent(getActivity(), "Main", o.getKind());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MainClassify o, int position) {
                return false;
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Main>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {

                // A stored user opens the job detail by id; anyone else is sent to login. Either
                // way the analytics event is logged afterwards, keyed by the job name.
                if (source.hasData()) {
                    Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                    intent.putExtra("id", o.getId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                MobclickAgent.onEvent(getActivity(), "Main", o.getName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                return false;
            }
        });
        jobWindows.setOnSimplePopupListener(new OnSimplePopupListener() {
            @Override
            public void dismiss() {
                // Any dismissal reloads the list, even when no choice changed: the arrow turns
                // back, paging resets and the spinner shows until getJob finishes.
                toDown();
                maxId = "0";
                page = 1;
                refreshLayout.setRefreshing(true);
                getJob();
            }

            @Override
            public void left(int index, Object o) {
                super.left(index, o);
                leftIndex = index;
                MainSecond second = (MainSecond) o;
                if (second != null) {
                    if (second.getKind() != null) {
                        left = second.getKind();
                        // Position 0 is the "全部" row that initData and getClassify put first, so
                        // choosing it clears both ids and the label.
                        if (index == 0) {
                            bId = "";
                            sId = "";
                            tvJob.setText("全部");
                        } else {
                            bId = second.getId();
                        }
                    }

                }
            }

            @Override
            public void right(int index, Object o) {
                super.right(index, o);
                // A right-hand pick narrows to a sub-category; its kind becomes the button label
                // and its id the sId parameter.
                rightIndex = index;
                MainSecond second = (MainSecond) o;
                if (second != null) {
                    if (second.getKind() != null) {
                        right = second.getKind();
                        tvJob.setText(right);
                        sId = second.getId();
                    }

                }
            }
        });
        sortWindows.setOnSimplePopupListener(new OnSimplePopupListener() {
            @Override
            public void dismiss() {
                toDown();
            }

            @Override
            public void right(int index, Object o) {
                super.right(index, o);
                // The sort choice sorts only the rows already loaded. Positions 0, 1 and 2 match
                // the three entries in rightList.
                sortIndex = index;
                MainSecond second = (MainSecond) o;
                sort = second.getKind();
                tvSort.setText(sort);
                switch (index) {
                    case 0:
                        // Newest first by stamp. A stamp that fails to parse, such as the
                        // placeholder " ", makes the comparator return 0 for that pair.
                        // Collections.sort is stable, so such rows keep their order relative to
                        // each other.
                        DateFormat df = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
                        Collections.sort(mains, (o1, o2) -> {
                            int compareTo = 0;
                            try {
                                compareTo = df.parse(o2.getStamp()).compareTo(df.parse(o1.getStamp()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return compareTo;
                        });
                        // The sorted list is handed back and the whole list redrawn, since every
                        // row may have moved.
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // pV is parsed as an integer (a blank placeholder as 0), and the most
                        // viewed rows come first.
                        Collections.sort(mains, (o1, o2) -> Integer.valueOf("0" + o2.getpV().replaceAll("\\D.*", "")).compareTo(Integer.valueOf("0" + o1.getpV().replaceAll("\\D.*", ""))));
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Collections.sort(mains, (o1, o2) -> {
                            int yuan1 = o1.getSalary().indexOf("元");
                            int yuan2 = o2.getSalary().indexOf("元");
                            // The salary is sorted on the number that the text before the first
                            // "元" starts with: "150元/天" and "150-200元/天" give 150, and text with
                            // no number, such as 面议, gives 0. Order is highest first.
                            Integer salary1 = Integer.valueOf("0" + (yuan1 != -1 ? o1.getSalary().substring(0, yuan1) : o1.getSalary()).replaceAll("\\D.*", ""));
                            Integer salary2 = Integer.valueOf("0" + (yuan2 != -1 ? o2.getSalary().substring(0, yuan2) : o2.getSalary()).replaceAll("\\D.*", ""));
                            return salary2.compareTo(salary1);
                        });
                        adapter.setmDatas(mains);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        screenWindows.setOnScreenListener(new OnScreenListener() {
            @Override
            public void areas(List<String> text) {

            }

            @Override
            public void settlements(List<String> text) {
                // Only the first selected settlement is kept; an empty selection leaves the
                // earlier value in place.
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
                // Confirming the screen popup starts a fresh query from the first page with the
                // current filters.
                maxId = "0";
                page = 1;
                refreshLayout.setRefreshing(true);
                getJob();
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // A pull reloads the categories as well as the jobs. The spinner is turned off by
        // whichever completion callback runs.
        refreshLayout.setOnRefreshListener(() -> {
            maxId = "0";
            page = 1;
            getClassify();
            getJob();
        });
        // The spinner is shown up front because initView has already started getClassify and
        // getJob.
        refreshLayout.setRefreshing(true);

    }

    private void initData() {
        mains = new ArrayList<>();
        classifies = new ArrayList<>();
        leftList = new ArrayList<>();
        rightList = new ArrayList<>();

        // These local categories fill the grid until getClassify replaces them with the server's
        // list.
        MainClassify training = new MainClassify();
        // Placeholder categories with only a kind set; they fill the grid and the job popup until
        // the server list arrives.
        training.setKind("家教培训");
        classifies.add(training);
        MainClassify marketing = new MainClassify();
        marketing.setKind("营销推广");
        classifies.add(marketing);
        MainClassify restaurant = new MainClassify();
        restaurant.setKind("餐饮服务");
        classifies.add(restaurant);
        MainClassify supermarket = new MainClassify();
        supermarket.setKind("门店超市");
        classifies.add(supermarket);
        MainClassify logistics = new MainClassify();
        logistics.setKind("物流仓库");
        classifies.add(logistics);
        MainClassify exhibition = new MainClassify();
        exhibition.setKind("展会演出");
        classifies.add(exhibition);
        MainClassify partTimeJob = new MainClassify();
        partTimeJob.setKind("宅家兼职");
        classifies.add(partTimeJob);
        MainClassify publicWelfare = new MainClassify();
        publicWelfare.setKind("公益服务");
        classifies.add(publicWelfare);
        MainClassify skill = new MainClassify();
        skill.setKind("才艺技能");
        classifies.add(skill);
        MainClassify customerService = new MainClassify();
        customerService.setKind("客服电话");
        classifies.add(customerService);

        // Ten blank rows fill the list while the first request runs. Their fields are single
        // spaces, which the pV and salary comparators read as 0.
        for (int i = 0; i < 10; i++) {
            Main main = new Main();
            main.setAddress(" ");
            main.setCompanyName(" ");
            main.setSalary(" ");
            main.setName(" ");
            main.setTime(" ");
            main.setpV(" ");
            main.setStamp(" ");
            mains.add(main);
        }


        leftList = new ArrayList<>();

        // "全部" goes first so that left-hand position 0 means all categories, which the popup's
        // left callback relies on.
        MainClassify all = new MainClassify();
        all.setKind("全部");
        leftList.add(all);
        leftList.addAll(classifies);

        // Order matters: newest, popular and highest salary must sit at positions 0, 1 and 2 to
        // match the switch in the sort listener.
        MainSecond newest = new MainSecond();

        newest.setKind("最新发布");
        rightList.add(newest);
        MainSecond popular = new MainSecond();
        popular.setKind("热门兼职");
        rightList.add(popular);
        MainSecond highestSalary = new MainSecond();
        highestSalary.setKind("薪资最高");
        rightList.add(highestSalary);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyPartTime_job://全部兼职
                // Each filter button first scrolls the page to a fixed 184 dp offset, converted to
                // pixels, and then resets all three labels to grey before highlighting its own.
                scrollView.scrollTo(0, DensityUtil.dip2px(getActivity(), 184));
                defaultText();
                tvJob.setTextColor(getResources().getColor(R.color.colorAccent));
                // setImageTintList exists only from Lollipop on, so older devices keep the arrows
                // untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    defaultImage();
                    ivJob.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                // Records index 0 so that the job popup's dismiss turns the job arrow back down.
                toUp(0, ivJob);
                // The popup gets the saved positions, the current left list and the chosen names,
                // so it reopens on the last selection.
                jobWindows.setLeftIndex(leftIndex);
                jobWindows.setRightIndex(rightIndex);
                jobWindows.setLeft(leftList);
                jobWindows.setRightName(right);
                jobWindows.setLeftName(left);
                jobWindows.showPopupWindow(view, true);
                break;
            case R.id.lyPartTime_screen://筛选
                scrollView.scrollTo(0, DensityUtil.dip2px(getActivity(), 184));
                defaultText();
                tvScreen.setTextColor(getResources().getColor(R.color.colorAccent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    defaultImage();
                    ivScreen.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                // The screen popup gets the stored city, or "上海市" if none has been saved.
                screenWindows.showPopupWindow(view, true, SPUtil.get(getActivity(), "Address_Locality", "上海市"));
                break;
            case R.id.lyPartTime_sort://排序
                scrollView.scrollTo(0, DensityUtil.dip2px(getActivity(), 184));
                defaultText();
                tvSort.setTextColor(getResources().getColor(R.color.colorAccent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    defaultImage();
                    ivSort.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                // Records index 1 so that the sort popup's dismiss turns the sort arrow back.
                toUp(1, ivSort);
                sortWindows.setRightIndex(sortIndex);
                sortWindows.setRight(rightList);
                sortWindows.setRightName(sort);
                sortWindows.showPopupWindow(view, false);
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage() {
        // Resets all three arrows to the neutral grey that defaultText uses for the labels.
        ivJob.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivScreen.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivSort.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    private void defaultText() {
        tvScreen.setTextColor(Color.parseColor("#333333"));
        tvSort.setTextColor(Color.parseColor("#333333"));
        tvJob.setTextColor(Color.parseColor("#333333"));
    }

    private void toUp(int index, ImageView imageView) {
        // Turns the arrow from 0° to 180° over 500 ms to mark its popup as open.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f);
        animator.setDuration(500);
        animator.start();
        lastIndex = index;
    }

    private void toDown() {
        // Continues from 180° to 360°, so the arrow ends facing as it started without jumping back
        // through 0°.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180f, 360f);
        animator.setDuration(500);
        animator.start();
    }


    /**
     * 获取职位类型
     */
    private void getClassify() {

        // The sign here is the MD5 of a constant string alone, so it is the same on every call.
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", MD5.stringToMD5("SIGN_SALT_PLACEHOLDER"));
        map.put("action", "GetjobKindList");
        //获取对应的api
        Disposable disposable = HttpRetrofit.getStringRetrofit()
                .create(HttpService.class)
                .getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        try {
                            JSONObject response = new JSONObject(s);
                            Gson gson = new Gson();
                            // Only ret "1" replaces the categories. Any other ret, or a JSON
                            // error, leaves the current grid and left list as they are.
                            if (response.getString("ret").equals("1")) {
                                classifies = gson.fromJson(response.optString("JobKindInfoList"), new TypeToken<List<MainClassify>>() {
                                }.getType());
                                if (classifyAdapter != null) {
                                    // leftList is rebuilt, not appended to, so that repeated
                                    // refreshes do not pile up duplicate "全部" rows and categories.
                                    leftList.clear();
                                    MainClassify mainClassify = new MainClassify();
                                    mainClassify.setKind("全部");
                                    leftList.add(0, mainClassify);
                                    leftList.addAll(classifies);
                                    classifyAdapter.setmDatas(classifies);
                                    classifyAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, Throwable::printStackTrace, () -> {
                    // Runs only on completion. An error is just printed, so this request does not
                    // stop the spinner in that case.
                    refreshLayout.setRefreshing(false);
                });
        mCompositeDisposable.add(disposable);
    }

    private void getJob() {
        HashMap<String, String> map = new HashMap<>();
        // The job type is fixed as part-time. The city and province come from stored location
        // values and default to "上海市", and each request asks for up to 100 rows.
        String type = "兼职";
        String city = SPUtil.get(getActivity(), "Address_Locality", "上海市");
        String province = SPUtil.get(getActivity(), "Address_AdminArea", "上海市");
        String pageCount = "100";
        map.put("maxId", maxId);
        map.put("page", page + "");
        map.put("pageCount", pageCount);
        map.put("jobtype", type);
        map.put("city", city);
        map.put("province", province);
        map.put("btradetype", bId);
        map.put("stradeyype", sId);
        map.put("settlement", settlement);
        map.put("remark", remark);
        // The sign is the MD5 of the parameter values joined in this fixed order, followed by a
        // constant string. Changing any value, or the order, changes the digest.
        map.put("sign", MD5.stringToMD5(bId + city + type + maxId + page + pageCount + province + remark + settlement + sId + "SIGN_SALT_PLACEHOLDER"));
        map.put("action", "GetJobList");

        // Builds its own Retrofit with the scalars converter, so the body arrives as a raw String,
        // and with the RxJava2 adapter, so getDatas returns something that can be subscribed to.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        //获取对应的api
        Disposable disposable = retrofit.create(HttpService.class).getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {

                    if (s != null) {
                        try {
                            JSONObject response = new JSONObject(s);
                            Gson gson = new Gson();
                            // maxId is read before ret is checked. A reply without it throws
                            // JSONException, which is caught, so the list and its visibility stay
                            // as they were.
                            maxId = response.getString("maxId");

                            if (response.getString("ret").equals("1")) {
                                // The parsed list replaces mains outright. It shows in server
                                // order, and a sort is applied only when the sort popup next
                                // reports a choice.
                                mains = gson.fromJson(response.optString("JobInfoList"), new TypeToken<List<Main>>() {
                                }.getType());
                                // A successful but empty result swaps the list for the error
                                // layout.
                                if (mains.size() > 0) {
                                    lyError.setVisibility(View.GONE);
                                    rvList.setVisibility(View.VISIBLE);
                                    if (adapter != null) {
                                        adapter.setmDatas(mains);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    lyError.setVisibility(View.VISIBLE);
                                    rvList.setVisibility(View.GONE);
                                }
                            } else {
                                // Any ret other than "1" counts as a failure and shows the error
                                // layout.
                                lyError.setVisibility(View.VISIBLE);
                                rvList.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    // A network or stream error shows the error layout and stops the spinner
                    // itself, since the completion callback does not run after an error.
                    lyError.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }, () -> {
                    refreshLayout.setRefreshing(false);
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes in-flight requests but keeps the container usable, so later calls to
        // getClassify and getJob can still add to it.
        mCompositeDisposable.clear();
    }
}
