/*
 * Shows the company's rating and the first page of user reviews, and lets the user like a review.
 * The job detail and user id arrive as fragment arguments. The score comes straight from the
 * detail, while reviews are fetched from the GetJob service with the GetCompanyReview action and
 * an MD5 sign over the request fields. A like sends AddSupport and, on success, marks the review
 * as liked and raises its count in place. Both requests share one CompositeDisposable that onPause
 * clears.
 */
package com.vellatra.eschool.ui.company;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.CompanyEvaAdapter;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Evaluation;
import com.vellatra.eschool.data.PartTimeDetail;
import com.vellatra.eschool.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListFragment extends Fragment {

    private RatingBar rbScore;
    private TextView tvScore;
    private TextView tvNormal;
    private RecyclerView rvList;

    /**
     * Job detail from the arguments; it supplies the company id and the score.
     */
    private PartTimeDetail detail;

    private CompositeDisposable mCompositeDisposable;
    private HttpService service;

    /**
     * Paging cursor sent with each review request; it starts at "0" and is replaced by the
     * server's maxId on every successful reply.
     */
    private String maxId = "0";
    /**
     * User id sent as uId and mixed into both signatures; onCreate replaces it with the "id"
     * argument.
     */
    private String userId = "0";
    private int page = 1;

    /**
     * Current review adapter; addFabulous edits its data, so a like can only be applied after a
     * non-empty page has created it.
     */
    private CompanyEvaAdapter adapter;


    /**
     * The detail goes into the Bundle as a Parcelable under "data" and the user id under "id", and
     * onCreate reads both back.
     */
    public static CompanyListFragment newInstance(PartTimeDetail detail, String id) {

        Bundle args = new Bundle();
        args.putParcelable("data", detail);
        args.putString("id", id);
        CompanyListFragment fragment = new CompanyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detail = getArguments().getParcelable("data");
            userId = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_company_list, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes pending review and like requests, while the container itself stays usable for
        // later ones.
        mCompositeDisposable.clear();
    }

    private void initView(View view) {
        tvScore = view.findViewById(R.id.tvCompany_score);
        tvNormal = view.findViewById(R.id.tvCompany_normal);
        rbScore = view.findViewById(R.id.rbCompany_score);
        rvList = view.findViewById(R.id.rvCompany_evaluate);

        tvScore.setFocusable(true);
        rvList.setFocusable(false);
        rvList.setNestedScrollingEnabled(false);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mCompositeDisposable = new CompositeDisposable();
        // The service returns raw strings, so each reply below is parsed by hand as JSON.
        service = HttpRetrofit.getStringRetrofit().create(HttpService.class);

        // Without a detail, neither the score nor the reviews are loaded.
        if (detail != null) {
            if (detail.getCompanyscore() != null) {
                if (!detail.getCompanyscore().equals("")) {
                    // The text always shows the raw score string, but the bar takes only values up
                    // to 5.0; for example, "4.5" sets both, while "6" sets the text and leaves the
                    // bar unchanged.
                    Float score = Float.parseFloat(detail.getCompanyscore());
                    tvScore.setText(detail.getCompanyscore());
                    if (score <= 5.0) rbScore.setRating(score);
                } else {
                    // An empty score shows as 0.0 with an empty bar, while a null score leaves
                    // both views untouched.
                    tvScore.setText("0.0");
                    rbScore.setRating(0f);
                }

            }
            getData(detail.getCompanyid(), userId);
        }

    }

    /**
     * Requests one page of reviews and replaces the list with it; tvNormal is shown when the page
     * is empty, ret is not "1", or the request fails.
     */
    private void getData(String id, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "GetCompanyReview");
        map.put("companyid", id);
        map.put("uId", userId);
        map.put("maxId", maxId);
        map.put("page", page + "");
        // The page size is fixed at 20 and is also part of the signature.
        int pageCount = 20;
        map.put("pageCount", pageCount + "");
        // The sign is the MD5 of id, maxId, page, pageCount and userId joined in that order, plus
        // a fixed suffix; for example, id "7", maxId "0", page 1 and userId "3" hash "701203"
        // followed by the suffix.
        map.put("sign", MD5.stringToMD5(id + maxId + page + pageCount + userId + "SIGN_SALT_PLACEHOLDER"));

        // Network work runs on the IO scheduler, and the reply is handled on the main thread,
        // where the views are updated.
        Disposable disposable = service.getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        JSONObject response = new JSONObject(s);
                        if (response.getString("ret").equals("1")) {
                            // maxId is stored before the list is checked, so even an empty page
                            // moves the cursor.
                            maxId = response.getString("maxId");
                            Gson gson = new Gson();
                            List<Evaluation> evaluations = gson.fromJson(response.optString("ReviewInfoList"), new TypeToken<List<Evaluation>>() {
                            }.getType());
                            // Each non-empty page gets a fresh adapter, with its like button wired
                            // to addFabulous.
                            if (evaluations.size() > 0) {
                                adapter = new CompanyEvaAdapter(getActivity(), R.layout.simple_evaluation_list, evaluations);
                                adapter.setOnFabulousClickListener(this::addFabulous);
                                rvList.setAdapter(adapter);
                                tvNormal.setVisibility(View.GONE);
                            } else tvNormal.setVisibility(View.VISIBLE);
                        } else {
                            tvNormal.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, leaving the list and tvNormal as they
                        // were.
                        e.printStackTrace();
                    }
                }, throwable -> tvNormal.setVisibility(View.VISIBLE));

        mCompositeDisposable.add(disposable);
    }

    /**
     * 点赞
     */
    private void addFabulous(String id, Evaluation evaluation, int position) {
        // Sends a like for the review id and, when ret is "1", marks the review as liked, adds one
        // to its support count and redraws the list; for example, support "12" becomes "13".
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "AddSupport");
        map.put("jId", id);
        map.put("uId", userId);
        // This sign covers only the review id and the user id, plus the same fixed suffix.
        map.put("sign", MD5.stringToMD5(id + userId + "SIGN_SALT_PLACEHOLDER"));
        // Unlike the review load, this call subscribes on a new thread, but the result is still
        // handled on the main thread.
        Disposable disposable = service.getDatas("GetJob", map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        if (s != null) {
                            JSONObject response = new JSONObject(s);
                            if (response.getString("ret").equals("1")) {
                                evaluation.setLike(true);
                                int support = Integer.parseInt(evaluation.getSupport());
                                evaluation.setSupport(support + 1 + "");
                                // The changed review is written back at its adapter position, and
                                // a full refresh then redraws every row.
                                adapter.getDatas().set(position, evaluation);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors and request failures are only logged, so the review stays
                        // unliked.
                        e.printStackTrace();
                    }
                }, e -> e.printStackTrace());
        mCompositeDisposable.add(disposable);
    }

}
