/*
 * Loads and shows one list of the current user's jobs, chosen by the tab title passed to
 * newInstance. onCreate reads that title, and onCreateView calls initView, which loads the stored
 * user and starts a refresh. onRefresh maps the title either to the favorites request
 * (getCollection) or to a job list request with a type and state code (getJobs). Both requests
 * sign their parameters with an MD5 digest, run on an IO thread and parse the JSON reply on the
 * main thread. Each reply installs a new CollectionAdapter and shows either the list or the error
 * panel; subscriptions live in a CompositeDisposable cleared when the view is destroyed.
 */
package com.vellatra.eschool.ui.internship_record;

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
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Collection;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.apply.ApplyActivity;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InternshipRecordFragment extends Fragment {
    /**
     * Tab title taken from the arguments; it decides which request onRefresh sends.
     */
    private String type;
    private LinearLayout lyError;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Loaded once per view in initView; every request sends its id as uId.
     */
    private User user;
    /**
     * Holds in-flight request subscriptions so onDestroyView can dispose them together.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Storing the title in the arguments bundle lets it survive when the system recreates the
     * fragment, which a constructor parameter would not.
     */
    public static InternshipRecordFragment newInstance(String type) {
        Bundle args = new Bundle();
        InternshipRecordFragment fragment = new InternshipRecordFragment();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays null and onRefresh sends no request.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_internship_record, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {

        lyError = root.findViewById(R.id.lyInternship_error);
        recyclerView = root.findViewById(R.id.rvInternship);
        refreshLayout = root.findViewById(R.id.swRecord);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The user must be loaded before onRefresh at the end of this method, since every request
        // reads user.getId().
        UsersLocalDataSource source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        user = source.getUser(getActivity());
        // A new container is made for each created view; the previous one was cleared in
        // onDestroyView.
        mCompositeDisposable = new CompositeDisposable();

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Qualified with InternshipRecordFragment.this because the listener's own method
                // has the same name and would otherwise call itself.
                InternshipRecordFragment.this.onRefresh();
            }
        });

        // The spinner is switched on by hand because the refresh listener fires only on a user
        // swipe. The request's completion or error callback switches it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void onRefresh() {
        if (type == null)
            return;
        // For example, "已报名" (signed up) becomes getJobs("兼职", "1") and "已完成" (done) becomes state
        // "4", while "全部" (all) sends an empty state. A title with no case sends nothing and
        // leaves the spinner running.
        switch (type) {
            case "兼职":
            // These two titles come from the favorites tabs, so they go to the favorites request
            // rather than to a state-filtered job list.
            case "实习":
                getCollection(type, user.getId());
                break;
            case "全部":
                getJobs("兼职", "", user.getId());
                break;
            case "已报名":
                getJobs("兼职", "1", user.getId());
                break;
            case "进行中":
                getJobs("兼职", "2", user.getId());
                break;
            case "已完成":
                getJobs("兼职", "4", user.getId());
                break;
            case "已投递":
                getJobs("实习", "1", user.getId());
                break;
            case "通知面试":
                getJobs("实习", "2", user.getId());
                break;
            case "不合适":
                getJobs("实习", "3", user.getId());
                break;
        }
    }


    /**
     * @param type 兼职或者实习
     * @param id   用户id
     */
    private void getCollection(String type, String id) {
        // A new service proxy is created for each request from the string-returning Retrofit
        // instance.
        final HttpService httpService = HttpRetrofit.getStringRetrofit()
                .create(HttpService.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("uId", id);
        map.put("jobtype", type);
        map.put("action", "GetMyFavoriteJobList");
        // The sign is MD5 of type, then user id, then a fixed suffix, and the order must match
        // what the server hashes; for example, type "实习" and id "42" hash "实习42" followed by the
        // suffix.
        String sign = MD5.stringToMD5(type + id + "SIGN_SALT_PLACEHOLDER");
        map.put("sign", sign);
        // The three subscribe callbacks handle the raw reply string, an error and completion. The
        // completion callback is what turns the spinner off after a successful reply.
        mCompositeDisposable.add(httpService.getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Only ret "1" counts as success and any other value shows the error
                            // panel. A reply without "ret", or malformed JSON, throws
                            // JSONException, which is only printed and leaves the views as they
                            // were.
                            if (object.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // MyJobInfoList holds the JSON array text that Gson turns into
                                // Collection objects through the TypeToken's generic type.
                                ArrayList<Collection> collections = gson.fromJson(
                                        object.optString("MyJobInfoList"),
                                        new TypeToken<List<Collection>>() {
                                        }.getType());
                                // Passing "收藏" makes CollectionAdapter show salary instead of a
                                // status label on these rows.
                                CollectionAdapter adapter = new CollectionAdapter(getActivity(), R.layout.simple_record_list, collections, "收藏");
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Collection>() {
                                    @Override
                                    public void onItemClick(View view, RecyclerView.ViewHolder holder, Collection o, int position) {
                                        Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                                        // Favorites rows open the part-time detail screen keyed by
                                        // the row's JId.
                                        intent.putExtra("id", o.getJId());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Collection o, int position) {
                                        return false;
                                    }
                                });
                                recyclerView.setVisibility(View.VISIBLE);
                                lyError.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                lyError.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    // The spinner is stopped here because RxJava never calls the completion
                    // callback after an error.
                    throwable.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    lyError.setVisibility(View.VISIBLE);
                }, () -> refreshLayout.setRefreshing(false)));
    }


    /**
     * @param type  兼职或者实习
     * @param state 进行中.已完成等
     * @param id    用户id
     */
    private void getJobs(String type, String state, String id) {
        final HttpService httpService = HttpRetrofit.getStringRetrofit()
                .create(HttpService.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("uId", id);
        map.put("jobtype", type);
        map.put("jobstate", state);
        map.put("action", "GetMyJobList");
        // Here the state comes first, then type, then id; for example, state "2", type "兼职" and id
        // "42" hash "2兼职42" plus the suffix. For "全部", the empty state adds nothing to the string.
        String sign = MD5.stringToMD5(state + type + id + "SIGN_SALT_PLACEHOLDER");
        map.put("sign", sign);
        mCompositeDisposable.add(
                httpService.getDatas("GetJob", map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            if (s != null) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    if (object.getString("ret").equals("1")) {
                                        Gson gson = new Gson();
                                        ArrayList<Collection> collections = gson.fromJson(
                                                object.optString("MyJobInfoList"),
                                                new TypeToken<List<Collection>>() {
                                                }.getType());

                                        // This type is the method parameter ("兼职" or "实习"), not
                                        // the field, so the adapter turns each jobstate into a
                                        // status label.
                                        CollectionAdapter adapter = new CollectionAdapter(getActivity(),
                                                R.layout.simple_record_list, collections, type);
                                        recyclerView.setAdapter(adapter);
                                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Collection>() {
                                            @Override
                                            public void onItemClick(View view, RecyclerView.ViewHolder holder, Collection o, int position) {
                                                Intent intent = new Intent(getActivity(), ApplyActivity.class);
                                                // The whole Collection is passed as the "data"
                                                // extra, which this putExtra overload accepts only
                                                // for a Serializable or Parcelable object.
                                                intent.putExtra("data", o);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Collection o, int position) {
                                                return false;
                                            }
                                        });
                                        recyclerView.setVisibility(View.VISIBLE);
                                        lyError.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        lyError.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            recyclerView.setVisibility(View.GONE);
                            lyError.setVisibility(View.VISIBLE);
                        }, () -> refreshLayout.setRefreshing(false)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes in-flight requests so their callbacks never touch views that are gone,
        // while keeping the container reusable.
        mCompositeDisposable.clear();
    }
}
