/*
 * Presenter for PTContract that registers itself with its view when constructed. start, stop and
 * getData have empty bodies, and the private initData builds twenty Main items that share one
 * fixed address.
 */
package com.vellatra.eschool.ui.part_time;

import com.vellatra.eschool.data.Main;

import java.util.ArrayList;

public class PTPresenter implements PTContract.Presenter {

    private PTContract.PTView view;

    PTPresenter(PTContract.PTView view) {
        this.view = view;

        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void getData() {

    }

    private ArrayList<Main> initData() {
        ArrayList<Main> mains = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            Main main = new Main();
            main.setAddress("地址:哈哈");
            mains.add(main);
        }
        return mains;
    }
}
