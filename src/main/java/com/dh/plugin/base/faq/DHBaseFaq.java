/*
 * Supplies empty bodies for every IDHFaq method, so a concrete FAQ plugin can extend this base and
 * override only the calls it supports, while the rest do nothing.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import java.util.HashMap;

public abstract class DHBaseFaq extends com.dh.plugin.base.common.DHBasePlugin implements IDHFaq {

    @Override
    public void showFaqs(Activity activity) {
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> conf) {
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> conf,
                         String[] tag) {
    }

    @Override
    public void setUid(String uid, HashMap<String, String> data) {

    }

}
