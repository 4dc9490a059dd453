/*
 * Each lifecycle callback pushes its ActivityEvent into one BehaviorSubject that the RxLifecycle
 * methods read, so streams composed with bindUntilEvent or bindToLifecycle end with the screen.
 * onDestroy undoes what onCreate set up: it drops pending handler messages, unregisters from
 * EventBus when registered, and unbinds the views. On top of this sit helpers for toasts, dialogs,
 * starting activities and click streams, plus a lazily created loading presenter.
 */
package com.pritarel.airdoctor.ui.appbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.mvp.BaseView;
import com.pritarel.airdoctor.mvp.MessageHandler;
import com.pritarel.airdoctor.mvp.impl.ActivityHandler;
import com.pritarel.airdoctor.mvp.impl.LoadingPresenter;
import com.pritarel.airdoctor.utils.DialogHelper;
import com.pritarel.airdoctor.utils.ToastDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the screens: sets the layout, binds the views, then runs initView, initData and
 * setListener (the BaseView contract). It registers with EventBus when the screen declares
 * {@code @Subscribe} methods, and is the RxLifecycle provider for bindUntilEvent.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView, LifecycleProvider<ActivityEvent> {

    /**
     * Both are set to this in onCreate, so they are null before it runs.
     */
    protected Context mContext;
    protected BaseActivity mActivity;
    /**
     * True when the screen starts fresh, false when it is recreated from saved state.
     */
    protected boolean hasNullInstance;
    /**
     * Set by the screens that host fragments (tabs).
     */
    private boolean containFragment;

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a stream bound after
     * CREATE still sees the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Built with the activity, on the main thread, so its handler runs on the main looper.
     */
    private final ActivityHandler messageHandler = new ActivityHandler(this);
    private final DialogHelper mActivityDialogHelper = new DialogHelper(this);
    private LoadingPresenter uiDelegate;
    /**
     * Holds the ButterKnife binding made in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE is emitted right after super.onCreate, so subscribers see it before initView
        // runs.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        mContext = this;
        mActivity = this;
        // On a first launch savedInstanceState is null and this is true; after a rotation the
        // bundle carries saved state and this is false.
        hasNullInstance = savedInstanceState == null;
        if (useFullScreenMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must be set before ButterKnife.bind and findViewById below, which search the
        // inflated content.
        setContentView(getLayoutId());
        if (statusBarDarkFont()) {
            // setSystemUiVisibility replaces all the decor view's system UI flags with this one
            // rather than adding to them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        unbinder = ButterKnife.bind(this);
        // The header of the layouts both generations share: its back image goes back.
        View back = findViewById(R.id.leftImage);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // EventBus throws on register when a class has no @Subscribe method.
        if (hasSubscriberMethods()) {
            EventBus.getDefault().register(this);
        }
        // These hooks run after binding and registration, so they can use bound fields and already
        // receive posted events.
        initView();
        initData();
        setListener();
    }

    private boolean hasSubscriberMethods() {
        // Walks from the runtime class up to, but not including, BaseActivity, so the unannotated
        // onEventMainThread here is never counted; a screen whose parent screen declares
        // @Subscribe still returns true.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }

    /**
     * 0: the screen has no title bar.
     */
    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public boolean useFullScreenMode() {
        return false;
    }

    /**
     * Dark status bar icons, for screens with a light top.
     */
    protected boolean statusBarDarkFont() {
        return true;
    }

    public void setContainFragment(boolean containFragment) {
        this.containFragment = containFragment;
    }

    /**
     * Click on the right of the title bar.
     */
    public void onRightClick(View view) {
    }

    /**
     * Receives the String[] actions; a screen that wants them overrides this with
     * {@code @Subscribe(threadMode = ThreadMode.MAIN)}.
     */
    public void onEventMainThread(String[] action) {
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
        // The first call creates the presenter, and later calls return the same one.
        if (uiDelegate == null) {
            uiDelegate = LoadingPresenter.create(this);
        }
        return uiDelegate;
    }

    public DialogHelper getmActivityDialogHelper() {
        return mActivityDialogHelper;
    }

    public void dismissAllDialog() {
        // Closes the DialogHelper dialogs and the presenter's dialog; this creates the presenter
        // if none exists yet.
        mActivityDialogHelper.dismissDialogs();
        getUiDelegate().dismissDialog();
    }

    public void showToast(String msg) {
        getUiDelegate().toastShort(msg);
    }

    public void showToastDialog(String msg, ToastDialog.Type type) {
        new ToastDialog.Builder(this).setMessage(msg).setType(type).show();
    }

    public void showLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityFinish(Class<?> cls) {
        startActivity(cls);
        finish();
    }

    /**
     * Clicks on the view, each emitted as the clicked view.
     */
    public Observable<Object> rxClickById(final View view) {
        // Nothing is wired until a subscription is made; each subscription replaces the view's
        // click listener, and disposing sets the listener to null, removing any listener set
        // elsewhere as well.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }

    public Observable<Object> rxClickById(int id) {
        // findViewById returns null for an id not in the layout, and subscribing then throws when
        // setOnClickListener is called.
        return rxClickById(findViewById(id));
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // hide() stops callers from casting back to the subject and pushing their own events.
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        // For example, with ActivityEvent.PAUSE a stream subscribed in onResume completes when
        // onPause emits PAUSE.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // The stream ends at the event paired with the latest one: subscribed after RESUME it ends
        // at PAUSE, and after CREATE at DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Closing events are emitted before super and opening events after it, so streams end
        // while the activity is still in its earlier state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Pending messages are dropped so handleMessage is not called on a destroyed screen.
        messageHandler.removeAllMessages();
        // Checked because registration in onCreate depends on hasSubscriberMethods.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Sets the bound view fields to null; a second unbind throws, so this must be the only
        // call.
        unbinder.unbind();
        super.onDestroy();
    }
}
