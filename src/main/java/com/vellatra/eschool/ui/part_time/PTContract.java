/*
 * Contract pairing a presenter that loads data with a view that shows an error, moves to the next
 * step, or completes.
 */
package com.vellatra.eschool.ui.part_time;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;

public interface PTContract {

    interface Presenter extends BasePresenter{

        void getData();

    }

    interface PTView extends BaseView<Presenter>{

        void showError();

        void toNext(String[] infoId);

        void toComplete();


    }
}
