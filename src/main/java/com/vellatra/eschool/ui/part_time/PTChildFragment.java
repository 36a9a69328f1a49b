/*
 * Shows one tab of part-time job listings: when the view is created it requests the list from the
 * GetJob endpoint and fills a RecyclerView through MainAdapter. Pull-to-refresh and the filter
 * popup's done both reset maxId and page before calling initData again. The sort popup reorders
 * only the list already loaded, on the client. Filter selections (settlement, remark) and the sort
 * choice are kept in fields, so later requests and reopened popups use them. Requests are
 * collected in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.vellatra.eschool.ui.part_time;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainAdapter;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Main;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PTChildFragment extends Fragment implements View.OnClickListener {

    /**
     * 和当前Fragment绑定的数据
     */
    private String id;
    /**
     * Second-level category for this tab. It is null for the 全部 tab, and the request then sends an
     * empty stradeyype.
     */
    private MainSecond second;
    private CompositeDisposable mCompositeDisposable;

    private ArrayList<Main> mains;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MainAdapter adapter;
    private SimpleWindows sortWindows;
    private ScreenWindows screenWindows;
    private LinearLayout lyError;
    /**
     * Paging cursor sent with each request. It is reset to 0 on refresh or filter, then
     * overwritten with the maxId of every parsed response.
     */
    private String maxId = "0";
    private int page = 1;

    /**
     * Fixed options for the sort popup. Their positions 0, 1 and 2 match the cases in the sort
     * listener.
     */
    private ArrayList<MainSecond> rightList;

    /**
     * Last chosen sort position and kind text, passed back to the popup so it reopens with that
     * choice marked.
     */
    private int sortIndex = 0;
    private String sort = "";
    /**
     * Filter values sent in every request. They stay empty until the filter popup sets them and
     * are kept across refreshes.
     */
    private String settlement = "", remark = "";

    private UsersLocalDataSource source;

    public PTChildFragment() {
    }

    /**
     * 传递参数构造
     *
     * @param id 和当前Fragment绑定的数据
     */
    public static PTChildFragment newInstance(String id, MainSecond second) {
        // Keys pid and data are read back in onCreate; data is left out when second is null, so
        // that tab's second field stays null.
        Bundle args = new Bundle();
        args.putString("pid", id);
        if (second != null) {
            args.putParcelable("data", second);
        }
        PTChildFragment fragment = new PTChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("pid");
            if (getArguments().getParcelable("data") != null) {
                second = getArguments().getParcelable("data");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ptchild, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {

        recyclerView = view.findViewById(R.id.rvPT);
        refreshLayout = view.findViewById(R.id.swPartTime_child);
        LinearLayout lySort = view.findViewById(R.id.lyPartTime_sort);
        LinearLayout lyScreen = view.findViewById(R.id.lyPartTime_screen);
        lyError = view.findViewById(R.id.lyError);

        lySort.setFocusable(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());

        mCompositeDisposable = new CompositeDisposable();


        mains = new ArrayList<>();

        // The request starts before the adapter exists. Its result arrives later on the main
        // thread, and because the callback replaces mains with a new list, it passes that list to
        // the adapter through setmDatas after a null check.
        initData();

        adapter = new MainAdapter(getActivity(), R.layout.simple_main_list, mains);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(() -> {
            //下拉刷新
            maxId = "0";
            page = 1;
            initData();
        });
        // Shows the spinner for the first load; the completion or error handler in initData turns
        // it off.
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        //adapter 的点击事件
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Main>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                // hasData on the local user source decides between the detail screen, which gets
                // the listing's id as extra "id", and the login screen.
                if (source.hasData()) {
                    Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                    intent.putExtra("id", o.getId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                return false;
            }
        });

        rightList = new ArrayList<>();
        MainSecond newest = new MainSecond();
        newest.setKind("最新发布");
        rightList.add(newest);
        MainSecond popular = new MainSecond();
        popular.setKind("热门兼职");
        rightList.add(popular);
        MainSecond highestSalary = new MainSecond();
        highestSalary.setKind("薪资最高");
        rightList.add(highestSalary);

        sortWindows = new SimpleWindows(getActivity());
        screenWindows = new ScreenWindows(getActivity());

        sortWindows.setOnSimplePopupListener(new OnSimplePopupListener() {
            @Override
            public void right(int index, Object data) {
                super.right(index, data);
                SimpleDateFormat df;
                // Sorting only reorders the listings already loaded. The chosen sort is never
                // added to the request, so a refresh returns the server's order.
                if (mains != null && mains.size() > 0) {
                    switch (index) {
                        case 0://最新
                            // Newest first, with stamps parsed as yyyy/M/d HH:mm:ss. A stamp that
                            // fails to parse makes that comparison return 0, so the pair counts as
                            // equal.
                            df = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
                            Collections.sort(mains, (o1, o2) -> {
                                int i = 0;
                                try {
                                    i = df.parse(o2.getStamp()).compareTo(df.parse(o1.getStamp()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return i;
                            });
                            adapter.setmDatas(mains);
                            adapter.notifyDataSetChanged();
                            break;

                        case 1://热门兼职
                            // Most viewed first. getpV must hold a decimal integer for
                            // Integer.valueOf to parse it.
                            Collections.sort(mains, (o1, o2) -> Integer.valueOf(o2.getpV()).compareTo(Integer.valueOf(o1.getpV())));
                            adapter.setmDatas(mains);
                            adapter.notifyDataSetChanged();
                            break;

                        case 2://薪资最高
                            Collections.sort(mains, (o1, o2) -> {
                                // The number that the text before the first "元" starts with, e.g.
                                // "150元/天" and "150-200元/天" give 150; text with no number, such as
                                // 面议, gives 0. Sorted descending.
                                int yuan1 = o1.getSalary().indexOf("元");
                                int yuan2 = o2.getSalary().indexOf("元");
                                // replaceAll runs on the substring before the "0" is prepended.
                                // For example, "150-200" becomes "150" and then "0150", which
                                // parses to 150, while 面议 becomes "" and then "0", which parses to
                                // 0.
                                Integer salary1 = Integer.valueOf("0" + (yuan1 != -1 ? (o1.getSalary().substring(0, yuan1)) : o1.getSalary()).replaceAll("\\D.*", ""));
                                Integer salary2 = Integer.valueOf("0" + (yuan2 != -1 ? (o2.getSalary().substring(0, yuan2)) : o2.getSalary()).replaceAll("\\D.*", ""));
                                return salary2.compareTo(salary1);
                            });
                            adapter.setmDatas(mains);
                            adapter.notifyDataSetChanged();
                        default:
                            break;
                    }
                }
                // Recorded even when no listings are loaded, so the popup still shows the choice.
                // data must be a MainSecond, as rightList supplies.
                sortIndex = index;
                MainSecond option = (MainSecond) data;
                sort = option.getKind();
            }

            @Override
            public void dismiss() {

            }
        });

        screenWindows.setOnScreenListener(new OnScreenListener() {
            @Override
            public void areas(List<String> text) {

            }

            @Override
            public void settlements(List<String> text) {
                // Only the first selected settlement is kept; an empty selection leaves the
                // previous value in place.
                if (text.size() > 0) {
                    settlement = text.get(0);
                }
            }

            @Override
            public void sex(String text) {
                super.sex(text);
                // sex and other both write remark, so whichever fires last is the value sent.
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
                // Applying filters restarts paging from the start and shows the spinner while the
                // new list loads.
                maxId = "0";
                page = 1;
                refreshLayout.setRefreshing(true);
                initData();
            }
        });

        lySort.setOnClickListener(this);
        lyScreen.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending requests so their callbacks no longer touch this view's widgets once it
        // is gone.
        mCompositeDisposable.clear();
    }

    /**
     * 请求兼职列表
     */
    private void initData() {
        // Builds the GetJobList request for this tab. It sends the big category id, the optional
        // subcategory id, the saved city and province (default 上海市), the current filters and
        // paging, and a page size of 10.
        HashMap<String, String> map = new HashMap<>();

        String type = "兼职";
        String city = SPUtil.get(getActivity(), "Address_Locality", "上海市");
        String province = SPUtil.get(getActivity(), "Address_AdminArea", "上海市");
        String pageCount = "10";
        String strade = "";
        if (second != null)
            strade = second.getId();

        map.put("maxId", maxId);
        map.put("page", "" + page);
        map.put("pageCount", pageCount);
        map.put("jobtype", type);
        map.put("city", city);
        map.put("province", province);
        map.put("btradetype", id);
        map.put("stradeyype", strade);
        map.put("settlement", settlement);
        map.put("remark", remark);
        // The sign is the MD5 of the parameter values joined in this fixed order, followed by a
        // constant suffix. Changing any value, adding one, or reordering them changes the digest.
        map.put("sign", MD5.stringToMD5(id + city + type + maxId + page + pageCount + province + remark + settlement + strade + "YOUR_SIGN_SALT"));
        map.put("action", "GetJobList");

        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class)
                .getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        try {
                            JSONObject response = new JSONObject(s);
                            Gson gson = new Gson();
                            // maxId is read before ret is checked, so the cursor advances even
                            // when ret is not 1. A missing key throws JSONException, which is only
                            // printed and leaves the list as it was.
                            maxId = response.getString("maxId");
                            if (response.getString("ret").equals("1")) {
                                // The parsed list replaces mains rather than being appended to it,
                                // so each response shows only its own page. An empty list, or a
                                // ret other than 1, shows the error layout instead.
                                mains = gson.fromJson(response.optString("JobInfoList"), new TypeToken<List<Main>>() {
                                }.getType());
                                if (mains.size() > 0) {
                                    lyError.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    if (adapter != null) {
                                        adapter.setmDatas(mains);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    lyError.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                lyError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    //错误
                    lyError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // An error ends the stream without calling the completion handler, so the
                    // spinner must be stopped here too.
                    refreshLayout.setRefreshing(false);
                }, () -> {
                    //完成
                    refreshLayout.setRefreshing(false);
                });

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyPartTime_sort:
                // Passes the saved index and kind so the popup marks the current sort.
                sortWindows.setRightIndex(sortIndex);
                sortWindows.setRight(rightList);
                sortWindows.setRightName(sort);
                sortWindows.showPopupWindow(v, false);
                break;

            case R.id.lyPartTime_screen:
                // The filter popup gets the saved city (default 上海市), read from the same key that
                // initData sends as city.
                screenWindows.showPopupWindow(v, true, SPUtil.get(getActivity(), "Address_Locality", "上海市"));
                break;

            default:
                break;
        }
    }
}
