/*
 * Runs one tab of the job search, for the job type given in its "type" argument. When its view is
 * built, it fetches recommended labels from the server into a flexbox list and shows the stored
 * search history in a second list. search() stores the keyword in local history, requests matching
 * jobs and then reuses the history list to show them. Each request is kept in a
 * CompositeDisposable that is cleared on pause. The host activity must implement OnSearchListener
 * and is told when a search request ends or when a history entry is tapped.
 */
package com.vellatra.eschool.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainAdapter;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Main;
import com.vellatra.eschool.data.SearchLabel;
import com.vellatra.eschool.data.local.SearchDataSource;
import com.vellatra.eschool.ui.WebActivity;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.ui.resume.ResumeLabelAdapter;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.SPUtil;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private TextView tvClean;
    private TextView tvHistory;
    private TextView tvRecommend;
    private RecyclerView rvHistory;
    private RecyclerView rvLabel;

    /**
     * Set in onAttach, so it is always the host activity.
     */
    private OnSearchListener mListener;
    /**
     * Created in onCreateView, so getData and search can add requests only after the view exists.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * One of the host's tab titles; it is sent as jobtype and included in the search sign.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here, before onCreateView, so type is set by the time search builds its
            // request.
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        // Created before getData, which adds its request to it straight away.
        mCompositeDisposable = new CompositeDisposable();

        rvLabel = root.findViewById(R.id.rvSearch_recommend);
        rvHistory = root.findViewById(R.id.rvSearch_history);
        tvClean = root.findViewById(R.id.tvSearch_clean);
        tvHistory = root.findViewById(R.id.tvSearch_history);
        tvRecommend = root.findViewById(R.id.tvSearch_recommend);

        tvRecommend.setFocusable(true);
        rvHistory.setNestedScrollingEnabled(false);
        rvLabel.setNestedScrollingEnabled(false);
        rvHistory.setFocusable(false);
        rvLabel.setFocusable(false);

        // Labels wrap like tags in a flexbox, while history is a plain vertical list.
        rvLabel.setLayoutManager(new FlexboxLayoutManager(getActivity()));
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        getData();
        showHistory();

        tvClean.setOnClickListener(v -> delete());
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchListener) {
            mListener = (OnSearchListener) context;
        } else {
            // Throwing on attach means the fragment can only live inside an activity that
            // implements OnSearchListener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Fetches the recommended search labels with action GetSearchList; the sign here is the MD5 of
     * the salt constant alone. The reply is used only when ret is "1". Each SearchLabel is reduced
     * to its title, and tapping a label opens WebActivity with that title as its url extra. A
     * JSONException thrown while parsing goes to the error consumer, which only prints it, so the
     * label list stays empty.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("sign", MD5.stringToMD5("YOUR_SIGN_SALT"));
        map.put("action", "GetSearchList");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(service.getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        JSONObject object = new JSONObject(s);
                        if (object.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            ArrayList<SearchLabel> list = gson.fromJson(object.optString("searchInfoList"), new TypeToken<List<SearchLabel>>() {
                            }.getType());
                            ArrayList<String> strings = new ArrayList<>();
                            for (SearchLabel label : list) {
                                strings.add(label.getTitle());
                            }
                            ResumeLabelAdapter adapter = new ResumeLabelAdapter(getActivity(), R.layout.simple_record_label_list, strings, 2);
                            rvLabel.setAdapter(adapter);
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    intent.putExtra("url", o);
                                    startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                                    return false;
                                }
                            });
                        }
                    }
                },Throwable::printStackTrace));
    }

    /**
     * Reads history from SearchDataSource and shows the clean button only when at least one entry
     * exists; otherwise the history list keeps whatever adapter it had. Tapping an entry hands its
     * text to the activity's search box without searching.
     */
    public void showHistory() {
        SearchDataSource source = new SearchDataSource(getActivity());
        if (source.hasData()) {
            ArrayList<String> strings = source.getText();
            if (strings.size() > 0) {
                tvClean.setVisibility(View.VISIBLE);
                ResumeLabelAdapter adapter = new ResumeLabelAdapter(getActivity(), R.layout.simple_text, strings, 2);
                rvHistory.setAdapter(adapter);
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                        if (mListener != null) {
                            mListener.setSearchText(o);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                        return false;
                    }
                });
            } else {
                tvClean.setVisibility(View.GONE);
            }
        } else {
            tvClean.setVisibility(View.GONE);
        }
    }

    public void search(String keyword) {
        // Ignored for null or empty keywords, and also until onCreateView has run, since tvHistory
        // is null before then.
        if (keyword != null && !keyword.equals("")) {
            if (tvHistory != null) {
                SearchDataSource source = new SearchDataSource(getActivity());
                // Duplicates are found by exact equality. A new keyword is saved once, and the
                // history list is then rebuilt from storage so it includes that keyword.
                boolean isHave = false;
                for (String s : source.getText()) {
                    if (s.equals(keyword)) {
                        isHave = true;
                    }
                }

                if (!isHave) {
                    source.saveText(keyword);
                }

                ResumeLabelAdapter mAdapter = new ResumeLabelAdapter(getActivity(), R.layout.simple_text, source.getText(), 2);
                rvHistory.setAdapter(mAdapter);

                HashMap<String, String> map = new HashMap<>();
                // Location comes from stored preferences, with the same default for city and
                // province when nothing is saved.
                String city = SPUtil.get(getActivity(), "Address_Locality", "上海市");
                String province = SPUtil.get(getActivity(), "Address_AdminArea", "上海市");
                String settlement = "";
                String pageCount = "10";
                String strade = "";
                String maxId = "0";
                // Always requests the first page of ten, starting at maxId 0, with no trade or
                // settlement filter.
                int page = 1;
                map.put("maxId", maxId);
                map.put("page", page + "");
                map.put("pageCount", pageCount);
                map.put("jobtype", type);
                map.put("city", city);
                map.put("province", province);
                map.put("btradetype", "");
                map.put("stradeyype", strade);
                map.put("settlement", settlement);
                map.put("remark", keyword);
                // The sign hashes the values in a fixed order that differs from the map's order,
                // with the salt last. With maxId "0", page 1 and pageCount "10", the middle reads
                // "0110". Any change to a request field must be mirrored in this concatenation.
                map.put("sign", MD5.stringToMD5("" + city + type + maxId + page + "" + pageCount + province + keyword + settlement + strade + "YOUR_SIGN_SALT"));
                map.put("action", "GetJobList");
                HttpService httpService = HttpRetrofit.getStringRetrofit().create(HttpService.class);

                // Subscribed on the io scheduler and observed on the main thread, so the callback
                // can update the views below.
                Disposable job = httpService.getDatas("GetJob", map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            if (s != null) {
                                try {
                                    JSONObject response = new JSONObject(s);
                                    Gson gson = new Gson();
                                    // When ret is "1", the recommend and history headers and the
                                    // label list are hidden and rvHistory is reused to list the
                                    // returned jobs. Any other ret leaves the screen as it was.
                                    if (response.getString("ret").equals("1")) {
                                        tvRecommend.setVisibility(View.GONE);
                                        tvHistory.setVisibility(View.GONE);
                                        rvLabel.setVisibility(View.GONE);

                                        List<Main> mains = gson.fromJson(response.optString("JobInfoList"), new TypeToken<List<Main>>() {
                                        }.getType());
                                        MainAdapter adapter = new MainAdapter(getActivity(), R.layout.simple_main_list, mains);
                                        rvHistory.setAdapter(adapter);
                                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Main>() {
                                            @Override
                                            public void onItemClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                                                Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                                                intent.putExtra("id", o.getId());
                                                startActivity(intent);
                                            }

                                            @Override
                                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Main o, int position) {
                                                return false;
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only printed; since the exception is
                                    // caught here, the completion callback below still runs and
                                    // dismisses the dialog.
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                            // Both error and completion report onComplete, so the host's loading
                            // dialog closes either way.
                            throwable.printStackTrace();
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        }, () -> {
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        });
                // Added to the shared container so that onPause cancels the request if it is still
                // running.
                mCompositeDisposable.add(job);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes all stored history and shows an empty history list.
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除记录");
        builder.setMessage("确认删除?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", (dialog, which) -> {
            SearchDataSource source = new SearchDataSource(getActivity());
            source.deleteAll();
            ArrayList<String> strings = new ArrayList<>();
            ResumeLabelAdapter adapter = new ResumeLabelAdapter(getActivity(), R.layout.simple_text, strings, 2);
            rvHistory.setAdapter(adapter);
        });
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() disposes pending requests but keeps the container usable for later adds.
        mCompositeDisposable.clear();
    }

    /**
     * Implemented by the host activity: setSearchText fills the search box, and onComplete signals
     * that a search request has ended.
     */
    interface OnSearchListener {
        void setSearchText(String text);

        void onComplete();
    }
}
