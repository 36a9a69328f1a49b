/*
 * Defines the presenter and view pair for the company screen: the presenter loads a company by id,
 * and the view receives the result or an error.
 */
package com.vellatra.eschool.ui.company;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;
import com.vellatra.eschool.data.Company;

public interface CompanyContract {

    interface Presenter extends BasePresenter {
        void getData(String id);
    }

    interface View extends BaseView<Presenter> {
        void toComplete(Company company);
        void showError();
    }

}
