/*
 * A concrete BaseLoginHolder with empty initComp, initData and onClick, so BaseFragmentHolder can
 * delegate onMessage and checkParams to its inherited behaviour.
 */
package com.gensee.ui.sitemanage.fragment;

import android.view.View;

import com.gensee.ui.sitemanage.holder.login.BaseLoginHolder;

public class HandlerFragmentHolder extends BaseLoginHolder {

        public HandlerFragmentHolder(View view, Object data) {
                super(view, data);
        }

        @Override
        protected void initComp(Object data) {

        }

        @Override
        protected void initData(Object data) {

        }

        @Override
        public void onClick(View v) {

        }
}
