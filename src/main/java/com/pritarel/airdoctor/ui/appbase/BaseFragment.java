/*
 * Gives each fragment the setup that BaseActivity gives screens: onAttach keeps the host as a
 * BaseActivity, onCreateView inflates getLayoutId() without attaching it, and onViewCreated binds
 * the views, then calls initView and initData. Every lifecycle callback pushes its FragmentEvent
 * into one BehaviorSubject read by the RxLifecycle methods. Toasts, toast dialogs and the loading
 * presenter are forwarded to the host activity, so the fragment shares the host's state.
 */
package com.pritarel.airdoctor.ui.appbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritarel.airdoctor.mvp.MessageHandler;
import com.pritarel.airdoctor.mvp.impl.FragmentHandler;
import com.pritarel.airdoctor.mvp.impl.LoadingPresenter;
import com.pritarel.airdoctor.utils.ToastDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the fragments: inflates getLayoutId(), binds the views, then runs initView and
 * initData once the view exists. It is the RxLifecycle provider for bindUntilEvent. Fragments
 * register with EventBus themselves.
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    protected Context mContext;
    /**
     * Set by the cast in onAttach, so a host that is not a BaseActivity throws ClassCastException
     * there; null before attach.
     */
    protected BaseActivity mActivity;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Built with the fragment, on the main thread, so its handler runs on the main looper.
     */
    private final FragmentHandler messageHandler = new FragmentHandler(this);
    private Unbinder unbinder;

    public abstract int getLayoutId();

    /**
     * 0: the fragment has no title bar.
     */
    public int getTitleBarId() {
        return 0;
    }

    public void initView() {
    }

    public void initData() {
    }

    /**
     * Messages sent through getMessageHandler() arrive here.
     */
    public void handleMessage(Message msg) {
    }

    public MessageHandler<Message> getMessageHandler() {
        return messageHandler;
    }

    public LoadingPresenter getUiDelegate() {
        // Returns the host's lazily created presenter, so fragment and activity share one
        // presenter; this works only while attached.
        return mActivity.getUiDelegate();
    }

    public void showToast(String msg) {
        mActivity.showToast(msg);
    }

    public void showToastDialog(String msg, ToastDialog.Type type) {
        mActivity.showToastDialog(msg, type);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mActivity, cls);
        intent.putExtras(bundle);
        // Goes through Fragment.startActivity(Intent), which needs the fragment to be attached.
        startActivity(intent);
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        mContext = context;
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is emitted once the view exists and before binding, so it precedes initView.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // Binds against this fragment's view; the view can be destroyed and made again while the
        // fragment lives, and each new view is bound here again.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        // Runs each time the view is torn down, leaving the bound fields null while the fragment
        // object lives on.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        // Messages are dropped only here, so handleMessage can still run after onDestroyView, with
        // view fields null, until the fragment itself is destroyed.
        messageHandler.removeAllMessages();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // DETACH is the last event; bindToLifecycle streams started at ATTACH end here.
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
