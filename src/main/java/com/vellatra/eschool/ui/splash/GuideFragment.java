/*
 * Builds one guide page whose images and texts depend on the type argument, then plays a staggered
 * fly-in: a cloud, two lines and a record slide in from the right while a star scales up. initView
 * creates the AnimatorSet once. setUserVisibleHint starts it when the page becomes visible and
 * snaps the views back to the animators' start values when the page is hidden, so the next visit
 * replays it. On page "3" the join button posts a delayed task that cancels the set, opens
 * MainActivity and finishes the host activity.
 */
package com.vellatra.eschool.ui.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.ui.MainActivity;

public class GuideFragment extends Fragment {

    private static final String ARG_TYPE = "type";
    private static final String ARG_PARAM = "param";

    /**
     * Created in initView, so it stays null until the view exists; setUserVisibleHint checks for
     * that.
     */
    private AnimatorSet set;

    private ImageView ivRecord, ivCloud, ivStar, ivLine1, ivLine2;

    /**
     * Type "2" or "3" selects that page's content in initView; any other value, including this
     * default, gets the first page's content.
     */
    private String mType = "0";
    private Handler mHandler = new Handler();
    /**
     * Runs 200 ms after a tap, by which time the fragment may be detached, so getActivity is
     * checked; onDetach also removes the task.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //进入应用前取消动画
            if (set != null)
                set.cancel();
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();//销毁当前
            }
        }
    };


    /**
     * Factory that GuideActivity calls with types "1" to "3"; the arguments bundle survives
     * fragment re-creation.
     */
    public static GuideFragment newInstance(String type, String param) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivRecord = view.findViewById(R.id.ivSplash_record);
        ivCloud = view.findViewById(R.id.ivSplash_cloud);
        ivStar = view.findViewById(R.id.ivSplash_astro);

        ivLine1 = view.findViewById(R.id.ivSplash_line1);
        ivLine2 = view.findViewById(R.id.ivSplash_line2);

        TextView tvTitle = view.findViewById(R.id.tvGuide_title);
        TextView tvContent = view.findViewById(R.id.tvGuide_content);
        TextView tvJoin = view.findViewById(R.id.tvGuide_join);

        // Only page "3" shows the join button, so only that page can lead into MainActivity.
        switch (mType) {
            case "2":
                ivRecord.setImageResource(R.mipmap.splash_record2);
                ivCloud.setImageResource(R.mipmap.splash_cloud2);
                ivStar.setImageResource(R.mipmap.splash_astro2);
                tvTitle.setText("简单高效  安全保障");
                tvContent.setText("真实的兼职，沟通更方便");
                tvJoin.setVisibility(View.GONE);
                break;
            case "3":
                ivRecord.setImageResource(R.mipmap.splash_record3);
                ivCloud.setImageResource(R.mipmap.splash_cloud3);
                ivStar.setImageResource(R.mipmap.splash_astro3);
                tvTitle.setText("在线报名  轻松赚钱");
                tvContent.setText("足不出户，懒人必备技能");
                tvJoin.setVisibility(View.VISIBLE);
                break;
            default:
                ivRecord.setImageResource(R.mipmap.splash_record);
                ivCloud.setImageResource(R.mipmap.splash_cloud);
                ivStar.setImageResource(R.mipmap.splash_astro);
                tvTitle.setText("海量任务  日赚百元");
                tvContent.setText("在家、在校、闲时均可做海量任务");
                tvJoin.setVisibility(View.GONE);
                break;
        }

        //ObjectAnimator
        ObjectAnimator recordAnimator = ObjectAnimator.ofFloat(ivRecord, "translationX", 760, 0);
        recordAnimator.setDuration(810);
        recordAnimator.setInterpolator(new BigBounceInterpolator());

        // Extra values act as evenly spaced keyframes: the cloud passes -140 px at the halfway
        // fraction, then settles at 0.
        ObjectAnimator cloudAnimator = ObjectAnimator.ofFloat(ivCloud, "translationX", 880, -140, 0);
        cloudAnimator.setDuration(1353);
        cloudAnimator.setInterpolator(new BounceInterpolator());

        // Four values put keyframes at fractions 0, 1/3, 2/3 and 1: 860, -180, -80 and 0.
        ObjectAnimator line1Animator = ObjectAnimator.ofFloat(ivLine1, "translationX", 860, -180, -80, 0);
        line1Animator.setDuration(708);
        line1Animator.setInterpolator(new BounceInterpolator());

        ObjectAnimator line2Animator = ObjectAnimator.ofFloat(ivLine2, "translationX", 860, -80, 0);
        line2Animator.setDuration(590);
        line2Animator.setInterpolator(new BounceInterpolator());


        ObjectAnimator starXAnimator = ObjectAnimator.ofFloat(ivStar, "scaleX", 0, 1);
        starXAnimator.setDuration(800);
        starXAnimator.setInterpolator(new FastOutLinearInInterpolator());

        ObjectAnimator starYAnimator = ObjectAnimator.ofFloat(ivStar, "scaleY", 0, 1);
        starYAnimator.setDuration(800);
        starYAnimator.setInterpolator(new FastOutLinearInInterpolator());


        set = new AnimatorSet();
        // after(delay) offsets each start from the set's start: cloud at 0 ms, line1 at 500, line2
        // and the star at 600, record at 700. The record ends last, at 700 + 810 = 1510 ms.
        set.play(cloudAnimator);
        set.play(line1Animator).after(500);
        set.play(line2Animator).after(600);
        set.play(recordAnimator).after(700);
        set.play(starXAnimator).after(600);
        set.play(starYAnimator).after(600);

        //进入应用入口
        tvJoin.setOnClickListener(v -> {
            // Removing the task before posting again means rapid taps only restart the 200 ms
            // delay, so MainActivity is started once.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 200);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        /**
         * 移除未执行的Runnable，防止内存泄漏
         */
        mHandler.removeCallbacks(mRunnable);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setUserVisibleHint can arrive before onCreateView, while set is still null, so the first
        // page repeats it here once set exists to start its animation.
        if (mType.equals("1")) {
            setUserVisibleHint(true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the views exist, hence the null checks on both branches.
        if (isVisibleToUser) {
            //可见时
            if (set != null)//第一页在onActivityCreated中设为可见
                set.start();
        } else {
            //不可见时
            if (ivRecord != null) {
                //重置到动画起始位置，再次可见时重新播放
                ivRecord.setTranslationX(760);
                // Each value must equal its animator's first keyframe, or the replay would jump at
                // its start.
                ivCloud.setTranslationX(880);
                ivStar.setScaleX(0);
                ivStar.setScaleY(0);
                ivLine1.setTranslationX(860);
                ivLine2.setTranslationX(860);
            }
        }
    }
}
