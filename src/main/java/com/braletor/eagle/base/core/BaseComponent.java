/*
 * Fragment base for nested UI components that carry a data map, show a progress dialog, and place
 * child components into placeholder views of their own layout. On first creation,
 * onActivityCreated runs prepareComponent, refreshComponent and createRegister in that order; a
 * restored instance skips all three. Children are stored in a map keyed by class name plus
 * placeholder id, refreshAllComponent pushes new data down that tree, and deferred registration
 * runs through a DelayedRegisterTask posted on a Handler. Navigation calls are forwarded to
 * ActivityStack with getActivity as the source.
 */
package com.braletor.eagle.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.L;

import lifecycle.state.helper.ActivityStateHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseComponent extends Fragment implements BindingFactory, RegisterCreator, ComponentLifecycle {
    /**
     * START and STOP are the values of componentStatus, which starts at START.
     */
    public static final int START = 1;

    public static final int STOP = 0;

    /**
     * Created anew for each view in onCreateView and unsubscribed in onDestroy.
     */
    protected BaseRxAction mAction;
    protected String TAG = "BaseComponent";
    /**
     * view container
     */
    private ViewGroup container;
    /**
     * default:false
     */
    private Boolean mustStop = false;
    /**
     * need timer delay ,default:false
     */
    private Boolean needTimer = mustStop;
    /**
     * Each flag copies the one declared before it, so mustStop, needTimer, hasStartTimer and
     * needLoading all start false.
     */
    private Boolean hasStartTimer = needTimer;
    private Boolean needLoading = hasStartTimer;

    /**
     * delay time for a deferred registerComponent
     */
    private int defferTime = 50;
    private String refreshTime = "";
    private Activity _activity = null;
    /**
     * component refresh,default:false
     */
    private boolean isRefresh = false;
    /**
     * component stop or start,default:START
     */
    private int componentStatus = START;
    private Activity mActivity;
    private Bundle intentData = null;
    private HHProgressAlertDialog progressAlertDialog;
    private Handler handler = new Handler();

    /**
     * Turns needLoading off, then refreshes with the current componentData.
     */
    private Runnable timerTask = new Runnable() {
        public void run() {
            setNeedLoading(Boolean.valueOf(false));
            refreshComponent(componentData, getNeedLoading());

        }
    };
    /**
     * Keyed by class name plus placeholder id. onDestroy sets it to null, and getChildComponents
     * recreates it when needed.
     */
    private Map<String, Object> childComponents = new HashMap<String, Object>();
    /**
     * Null after the no-arg constructor until setComponentData is called; the map constructor
     * turns a null argument into an empty map.
     */
    private Map<String, Object> componentData;
    private int layoutId;
    public BaseComponent(Map<String, Object> map) {

        if (map == null) componentData = new HashMap<String, Object>();
        else componentData = map;
    }

    public BaseComponent() {

    }

    private Map<String, Object> getChildComponents() {
        if (childComponents == null) {
            childComponents = new HashMap<String, Object>();
        }
        return childComponents;
    }

    public void closeLoading() {
        // The reference is dropped so the next showLoading builds a new dialog with its own
        // cancelable value.
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
            progressAlertDialog = null;
        }
    }

    protected <T extends View> T findView(int paramInt) {
        return (T) getView().findViewById(paramInt);
    }

    public Object getChildComponent(Class componentClass, int id) {
        // For example, class "a.B" and id 7 give the key "a.B7"; registerComponent and
        // removeChildComponent build keys the same way.
        String key = componentClass.getName() + id;
        if (getChildComponents().containsKey(key))
            return getChildComponents().get(key);
        return null;
    }

    public Activity getComponentActivity() {
        // Prefers the activity captured in onAttach or onCreate, because getActivity returns null
        // once the fragment is detached.
        if (mActivity != null) {
            return mActivity;
        } else {
            return getActivity();
        }
    }

    public Map<String, Object> getComponentData() {
        return componentData;
    }

    public int getComponentStatus() {
        return componentStatus;
    }

    public ViewGroup getComponentView() {
        return container;
    }

    public Bundle getIntentData() {
        return intentData;
    }

    public Boolean getNeedLoading() {
        return needLoading;
    }

    public Boolean getNeedTimer() {
        return needTimer;
    }

    public abstract ViewDataBinding createBinding(LayoutInflater inflater,
                                                  int layoutId, ViewGroup container);

    public Fragment navigateTo(String path) {
        return navigateTo(path, -1, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs only on fresh creation; a restored fragment does not prepare, refresh or register
        // its children again.
        if (bundle == null) {
            prepareComponent();
            refreshComponent();
            createRegister();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // begin lifecircle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStateHelper.onCreate(this, savedInstanceState);
        mActivity = getActivity();
        intentData = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAction = new BaseRxAction();
        this.container = container;
        ViewDataBinding binding = createBinding(inflater, bindLayoutID(), container);
        // Subclasses that return null from createBinding get a plain inflate of the same layout.
        return binding != null ? binding.getRoot() : inflater.inflate(bindLayoutID(), container, false);
    }

    // 此方法触发时，fragment视图已经被销毁
    @Override
    public void onDestroy() {
        // After this, child lookups start from an empty map, because getChildComponents recreates
        // it.
        BaseComponent.this.childComponents = null;
        mAction.unSubscribe();
        if (progressAlertDialog != null) {
            closeLoading();
        }
        super.onDestroy();
        ActivityStateHelper.onDestroy(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The result is whatever the host activity returns for the key.
        ret = getComponentActivity().onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityStateHelper.onSaveInstanceState(this, outState);
    }

    /**
     * Sets the new data, refreshes this component, then recurses into every child; each stored
     * child must be a BaseComponent.
     */
    public void refreshAllComponent(Map<String, Object> map) {
        setComponentData(map);
        refreshComponent(map, needLoading);
        Iterator iter = getChildComponents().values().iterator();
        while (iter.hasNext()) {
            BaseComponent component = (BaseComponent) iter.next();
            component.refreshAllComponent(map);
        }
    }

    @Override
    public void refreshComponent() {
        // After the no-arg constructor this passes null unless setComponentData was called.
        refreshComponent(componentData);
    }

    @Override
    public void refreshComponent(Map<String, Object> map) {
        refreshComponent(map, needLoading);
    }

    public BaseComponent registerComponent(Class componentClass, int id, Bundle arguments) {
        return registerComponent(componentClass, id, arguments, false);
    }

    public BaseComponent registerComponent(Class componentClass, int id, Bundle arguments,
                                           Boolean deferred) {

        // the deferred task looks the view up again by its original id
        if (deferred) {
            // Waits defferTime (50 ms) and then registers without deferral. The current needTimer
            // is stored in the task's deferred field, and null is returned at once.
            handler.postDelayed(new DelayedRegisterTask(this, componentClass, id,
                            arguments, needTimer), defferTime
            );
            return null;
        }

        try {
            String key = componentClass.getName() + id;

            // An already-registered key returns null rather than the existing child.
            if (!getChildComponents().containsKey(key)) {
                View view = (getView().findViewById(id));
                // The placeholder's id is swapped for a generated one before the child replaces
                // into it. A later registration with the same id but a different class therefore
                // finds no view, fails, and returns null.
                int containerId = View.generateViewId();
                view.setId(containerId);

                // The component class must declare a no-arg constructor; a private one also works
                // because it is made accessible.
                Constructor<?> constructor = componentClass.getDeclaredConstructor();

                constructor.setAccessible(true);
                BaseComponent newComponent = (BaseComponent) constructor.newInstance();
                if (arguments == null)
                    arguments = new Bundle();
                newComponent.setArguments(arguments);

                // The child is added through this fragment's own FragmentManager, so it sits
                // beside this component, not in its child manager.
                FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
                beginTransaction.replace(containerId, newComponent);
                // Allowing state loss lets registration proceed after the state is saved, at the
                // cost of losing the transaction on restore.
                beginTransaction.commitAllowingStateLoss();

                getChildComponents().put(key, newComponent);
                return newComponent;
            }
        } catch (Exception e1) {

        }
        // Any exception during registration also ends here and returns null.
        return null;

    }

    public void removeChildComponent(Class componentClass, int id) {

        String key = componentClass.getName() + id;
        // Only the map entry is removed; the fragment itself stays in the FragmentManager.
        if (getChildComponents().containsKey(key))
            getChildComponents().remove(key);
    }

    public void setComponentData(Map<String, Object> componentData) {
        this.componentData = componentData;
    }

    public void setNeedLoading(Boolean needLoading) {
        this.needLoading = needLoading;
    }

    public void showLoading() {
        showLoading(true, null);
    }

    public void showLoading(boolean cancelable, String message) {
        // The cancelable value takes effect only when the dialog is created; an existing dialog
        // keeps its earlier setting.
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(cancelable);

        }
        if (!progressAlertDialog.isShowing())
            progressAlertDialog.show(message);
        L.e(TAG, "showProgress show");
    }

    public Fragment navigateTo(String path, Bundle data) {
        return navigateTo(path, -1, data);
    }

    public Fragment navigateTo(String path, int requestCode) {
        return navigateTo(path, requestCode, null);
    }

    public Fragment navigateTo(String path, int requestCode, Bundle data) {
        // The shorter overloads pass -1 as requestCode and null as data.
        return ActivityStack.getInstance().navigateTo(getActivity(), path, data, requestCode);
    }

    public void navigateTo(String path, String target) {
        navigateTo(path, target, null);
    }

    public void navigateTo(String path, String target, int requestCode) {
        navigateTo(path, target, null, requestCode);
    }

    public void navigateTo(String path, String target, Bundle data) {
        navigateTo(path, target, data, -1);
    }

    public void navigateTo(String path, String target, Bundle data, int requestCode) {
        ActivityStack.getInstance().navigateTo(getActivity(), path, target, data, requestCode);
    }

    public abstract class RegisterTask implements Runnable {

        /**
         * RegisterTask is an inner class, so every instance is bound to an owning BaseComponent.
         */
        public Class componentClass;
        public int id;
        public Bundle arguments;
        public Boolean deferred;

        public RegisterTask(Class componentClass, int id, Bundle arguments,
                            Boolean deferred) {
            this.componentClass = componentClass;
            this.id = id;
            this.arguments = arguments;
            this.deferred = deferred;
        }
    }

}
