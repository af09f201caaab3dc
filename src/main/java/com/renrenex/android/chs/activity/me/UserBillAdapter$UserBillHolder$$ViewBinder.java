/*
 * Finds each view that UserBillAdapter.UserBillHolder declares with @Bind in a row view and
 * assigns it to the holder's field, and clears those fields again in unbind. The UserBillHolder
 * constructor triggers bind through ButterKnife.bind, so the fields are set before the adapter
 * reads them. findRequiredView fails if an id is missing from the source view, and the quoted
 * field name identifies the field in that error.
 */
package com.renrenex.android.chs.activity.me;

import android.view.View;

import butterknife.ButterKnife;

import com.renrenex.android.chs.R;

public class UserBillAdapter$UserBillHolder$$ViewBinder<T extends UserBillAdapter.UserBillHolder>  implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair finds the view by id inside source and then casts it to the field's declared
        // type, so a layout view of the wrong class fails here rather than later in getView.
        view = finder.findRequiredView(source, R.id.txt_BillName, "field 'txt_BillName'");
        target.txt_BillName = finder.castView(view, R.id.txt_BillName, "field 'txt_BillName'");
        view = finder.findRequiredView(source, R.id.img_BillHead, "field 'img_BillHead'");
        target.img_BillHead = finder.castView(view, R.id.img_BillHead, "field 'img_BillHead'");
        view = finder.findRequiredView(source, R.id.img_BillHead1, "field 'img_BillHead1'");
        target.img_BillHead1 = finder.castView(view, R.id.img_BillHead1, "field 'img_BillHead1'");
        view = finder.findRequiredView(source, R.id.txt_Get, "field 'txt_Get'");
        target.txt_Get = finder.castView(view, R.id.txt_Get, "field 'txt_Get'");
        view = finder.findRequiredView(source, R.id.txt_Get1, "field 'txt_Get1'");
        target.txt_Get1 = finder.castView(view, R.id.txt_Get1, "field 'txt_Get1'");
        view = finder.findRequiredView(source, R.id.txt_HSMoney, "field 'txt_HSMoney'");
        target.txt_HSMoney = finder.castView(view, R.id.txt_HSMoney, "field 'txt_HSMoney'");
        view = finder.findRequiredView(source, R.id.txt_charm, "field 'txt_charm'");
        target.txt_charm = finder.castView(view, R.id.txt_charm, "field 'txt_charm'");
        view = finder.findRequiredView(source, R.id.txt_Money, "field 'txt_Money'");
        target.txt_Money = finder.castView(view, R.id.txt_Money, "field 'txt_Money'");
        view = finder.findRequiredView(source, R.id.txt_Time, "field 'txt_Time'");
        target.txt_Time = finder.castView(view, R.id.txt_Time, "field 'txt_Time'");
        // Here the field name rl_item differs from its id rl_BillItem; the description string
        // follows the field name, matching the @Bind on rl_item.
        view = finder.findRequiredView(source, R.id.rl_BillItem, "field 'rl_item'");
        target.rl_item = finder.castView(view, R.id.rl_BillItem, "field 'rl_item'");
    }

    @Override public void unbind(T target) {
        // Nulling the references lets the holder drop the row's views; the fields stay null until
        // bind runs again.
        target.txt_BillName = null;
        target.img_BillHead = null;
        target.img_BillHead1 = null;
        target.txt_Get = null;
        target.txt_Get1 = null;
        target.txt_HSMoney = null;
        target.txt_charm = null;
        target.txt_Money = null;
        target.txt_Time = null;
        target.rl_item = null;
    }
}
