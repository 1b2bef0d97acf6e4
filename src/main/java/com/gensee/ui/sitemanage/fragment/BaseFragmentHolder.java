/*
 * Base fragment that turns Handler messages into onMessage calls, which reach a
 * HandlerFragmentHolder built on the fragment's root view. Subclasses post results with
 * sendEmptyMessage, sendMessage or sendMessageBundle and override onMessage, calling super so the
 * holder also sees each message. The holder is created only in onActivityCreated, so any message
 * handled or checkParams call made before then finds it null. It also offers helpers to start
 * activities, show toasts and show a blocking error dialog that finishes the host activity.
 */
package com.gensee.ui.sitemanage.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.webcast.R;

public abstract class BaseFragmentHolder extends Fragment implements View.OnClickListener {
        /**
         * Null until onActivityCreated; onMessage and checkParams dereference it without a check.
         */
        private HandlerFragmentHolder handlerHolder;

        protected void removeRunnable(Runnable r) {
                if (r != null) {
                        handler.removeCallbacks(r);
                }

        }

        protected void sendEmptyMessage(int what) {
                handler.sendEmptyMessage(what);
        }

        protected void sendMessage(int what, Object msg) {
                sendMessageBundle(what, msg, null);
        }

        /**
         * obtainMessage carries what and the object. The bundle is attached only when non-null, so
         * otherwise the handler's getData call yields an empty Bundle rather than null.
         */
        protected void sendMessageBundle(int what, Object msg, Bundle bundle) {
                Message handlerMsg = handler.obtainMessage(what, msg);
                if (bundle != null) {
                        handlerMsg.setData(bundle);
                }

                handler.sendMessage(handlerMsg);
        }

        protected void startIntent(Class<?> toActivity, Bundle bunble) {
                Intent intent = new Intent(getActivity(), toActivity);
                intent.putExtras(bunble);
                getActivity().startActivity(intent);
        }

        protected void startIntent(Class<?> toActivity) {
                Intent intent = new Intent(getActivity(), toActivity);
                getActivity().startActivity(intent);
        }

        public void showErrMsg(String title, String errMsg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A null or empty title falls back to R.string.tip, so the two-argument showErrMsg
                // below always gets a titled dialog.
                if(title == null || "".equals(title)) {
                        title = this.getString(R.string.tip);
                }

                builder.setTitle(title);
                builder.setMessage(errMsg);
                // Not cancelable, so back or an outside tap cannot close it; the only exit is the
                // button, which dismisses and finishes the host activity.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseFragmentHolder.this.getActivity().finish();
                        }
                });

                AlertDialog dlg = builder.create();
                dlg.show();
        }

        public void showErrMsg(String errMsg) {
                this.showErrMsg("", errMsg);
        }

        /**
         * Created with the fragment instance. The no-argument Handler uses the looper of the
         * constructing thread, and sent messages are processed on a later pass of that looper
         * rather than inside the send call.
         */
        private Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                        int what      = msg.what;
                        Object object = msg.obj;
                        Bundle bundle = msg.getData();
                        BaseFragmentHolder.this.onMessage(what, object, bundle);
                }
        };
        
        /**
         * Subclass overrides call super first so the login holder sees every message before the
         * list logic runs.
         */
        protected void onMessage(int what, Object msg, Bundle bundle) {
                handlerHolder.onMessage(what, msg, bundle);
        }

        public boolean checkParams(RespBase base) {
                return handlerHolder.checkParams(base);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                // The holder gets the fragment's root view and null data; its initComp and
                // initData are empty, so it only contributes the inherited BaseLoginHolder
                // behaviour.
                handlerHolder = new HandlerFragmentHolder(this.getView(), null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        protected void showToast(Context context, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        protected void showToast(Context context, int msgId) {
                showToast(context, getString(msgId));
        }
}
