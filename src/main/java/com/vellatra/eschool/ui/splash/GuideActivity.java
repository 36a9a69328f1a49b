/*
 * Runs a three-page guide pager and animates page-indicator images on each page change. The dot
 * for the page just entered or left travels along a Bézier path, and ivGuide1 slides by dp22 per
 * page. onCreate must run first, because it measures the px distances and the control point that
 * every path reuses. The listener compares the selected index with lastIndex to pick the
 * direction, and startAnimatorPath then drives setGuide2 or setGuide3 through ObjectAnimator.
 */
package com.vellatra.eschool.ui.splash;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.utils.AnimatorPath.AnimatorPath;
import com.vellatra.eschool.utils.AnimatorPath.PathEvaluator;
import com.vellatra.eschool.utils.AnimatorPath.PathPoint;
import com.vellatra.eschool.utils.DensityUtil;
import com.vellatra.eschool.utils.SPUtil;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {


    /**
     * ivGuide1 rests at translationX 0, dp22 or 2·dp22 for pages 0, 1 and 2, while ivGuide2 and
     * ivGuide3 rest at either 0 or -dp36.
     */
    ImageView ivGuide1, ivGuide2, ivGuide3;

    //动画移动距离（px）
    private float dp36, dp22;
    //贝塞尔曲线两点之间的控制点
    private float c0X, c0Y;
    //上一次选中的页面，用来判断移动方向
    private int lastIndex = 0;
    /**
     * Stays false until page 1 is first selected, so a selection of page 0 before that plays no
     * return animation.
     */
    private boolean isMove = false;

    /**
     * Rebuilt on every transition: path1 drives ivGuide2 and path2 drives ivGuide3.
     */
    private AnimatorPath path1, path2;

    //根据页面切换方向，用贝塞尔曲线移动指示点，并平移ivGuide1
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    //从其他页面回到第一页
                    if (isMove && lastIndex != 0) {
                        // Reverse of the page 0→1 move: from -dp36 back to 0 through the shared
                        // control point, while ivGuide1 returns from dp22 to 0.
                        path1 = new AnimatorPath();
                        path1.moveTo(-dp36, 0);
                        path1.secondBesselCurveTo(c0X, c0Y, 0, 0);
                        startAnimatorPath(ivGuide2, "guide2", path1);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivGuide1, "TranslationX", dp22, 0);
                        animator2.setInterpolator(new FastOutSlowInInterpolator());
                        animator2.setDuration(800);
                        animator2.start();
                    }
                    lastIndex = index;
                    break;
                case 1:
                    isMove = true;
                    // A lastIndex below 1 can only be 0, so this is a forward move; otherwise the
                    // move is treated as a return from page 2.
                    if (lastIndex < index) {
                        //从第一页到第二页
                        path1 = new AnimatorPath();
                        path1.moveTo(0, 0);
                        path1.secondBesselCurveTo(c0X, c0Y, -dp36, 0);

                        startAnimatorPath(ivGuide2, "guide2", path1);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ivGuide1, "TranslationX", 0, dp22);
                        animator.setInterpolator(new FastOutSlowInInterpolator());
                        animator.setDuration(800);
                        animator.start();
                    } else {
                        //从第三页回到第二页
                        path2 = new AnimatorPath();
                        path2.moveTo(-dp36, 0);
                        path2.secondBesselCurveTo(c0X, c0Y, 0, 0);

                        startAnimatorPath(ivGuide3, "guide3", path2);
                        // ivGuide1 steps back one slot, from 2·dp22 to dp22.
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivGuide1, "TranslationX", dp22 * 2, dp22);
                        animator2.setInterpolator(new FastOutSlowInInterpolator());
                        animator2.setDuration(800);
                        animator2.start();
                    }
                    lastIndex = index;
                    break;
                case 2:
                    //从第二页到第三页
                    path2 = new AnimatorPath();
                    path2.moveTo(0, 0);
                    path2.secondBesselCurveTo(c0X, c0Y, -dp36, 0);

                    startAnimatorPath(ivGuide3, "guide3", path2);
                    // Page 2 always plays the forward path and moves ivGuide1 from dp22 to 2·dp22,
                    // whatever lastIndex holds.
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(ivGuide1, "TranslationX", dp22, dp22 * 2);
                    animator3.setInterpolator(new FastOutSlowInInterpolator());
                    animator3.setDuration(800);
                    animator3.start();
                    lastIndex = index;
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        //沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets content draw under the status bar, whose color is made transparent below.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, the flags are replaced rather than added: LAYOUT_STABLE is
                // dropped and dark status-bar icons are requested.
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Stores false under "isFirst" through SPUtil as soon as the guide opens, before any page
        // is viewed.
        SPUtil.put(this,"isFirst",false);

        ViewPager viewPager = findViewById(R.id.vpGuide);
        ivGuide1 = findViewById(R.id.ivGuide_1);
        ivGuide2 = findViewById(R.id.ivGuide_2);
        ivGuide3 = findViewById(R.id.ivGuide_3);

        //DensityUtil把dp转成对应手机的px
        //动画移动距离
        dp36 = DensityUtil.dip2px(this, 36);
        dp22 = DensityUtil.dip2px(this, 22);
        //贝塞尔曲线两点之间的控制点
        c0X = dp36 / 2;
        // Every path shares this control point; if dp36 were 108 px, the point would be (54,
        // 86.4), below the 0 line because y grows downward.
        c0Y = dp36 / 5 * 4;

        ArrayList<Fragment> frames = new ArrayList<>();
        frames.add(GuideFragment.newInstance("1", ""));
        frames.add(GuideFragment.newInstance("2", ""));
        frames.add(GuideFragment.newInstance("3", ""));

        FragmentGuideAdapter adapter = new FragmentGuideAdapter(getSupportFragmentManager(), frames);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // With three pages, a limit of 2 keeps every fragment within range, so their views and
        // animators are not torn down while paging.
        viewPager.setOffscreenPageLimit(2);

    }

    /**
     * Called by name through ObjectAnimator for the property "guide2"; each evaluated PathPoint
     * becomes ivGuide2's translation.
     */
    public void setGuide2(PathPoint newLoc) {
        ivGuide2.setTranslationX(newLoc.mX);
        ivGuide2.setTranslationY(newLoc.mY);
    }

    /**
     * Same as setGuide2, for the property "guide3" and ivGuide3.
     */
    public void setGuide3(PathPoint newLoc) {
        ivGuide3.setTranslationX(newLoc.mX);
        ivGuide3.setTranslationY(newLoc.mY);

    }

    //通过属性名调用上面的set方法设置View的位置，沿贝塞尔路径执行动画
    private void startAnimatorPath(View guide, String name, AnimatorPath path) {
        // The target is this activity, so name must match a setter here: "guide2" resolves to
        // setGuide2. The path's points become keyframes that PathEvaluator turns into positions
        // over 1000 ms.
        ObjectAnimator anim = ObjectAnimator.ofObject(
                this, name,
                new PathEvaluator(), path.getPoints().toArray());
        anim.setInterpolator(new FastOutLinearInInterpolator());
        anim.setDuration(1000);
        anim.start();
    }

    //viewpager的内部类
    private class FragmentGuideAdapter extends FragmentPagerAdapter {
        /**
         * Holds the pages in order; getItem and getCount read it directly, so any position must be
         * below its size.
         */
        private ArrayList<Fragment> fragments;

        FragmentGuideAdapter(FragmentManager fm, ArrayList<Fragment> fragments){
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
