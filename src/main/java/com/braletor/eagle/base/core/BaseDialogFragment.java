/*
 * Hosts component fragments, built by reflection from a class, inside this dialog's own child
 * FragmentManager. The getInstance factories create the dialog and store a component class and
 * arguments, and onCreateView then inflates the layout and registers that class into the fl_wrap
 * container. onCreateDialog and onStart shape the window from overridable hooks for theme, title
 * and gravity. Components can also be queued with addComponent and added together by commit, or
 * placed one at a time with registerComponent. Both paths record them in a key-to-fragment map
 * that lookup and removal use.
 */
package com.braletor.eagle.base.core;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.utils.DialogUtil;
import com.braletor.eagle.base.utils.L;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class
BaseDialogFragment extends DialogFragment {

    /**
     * Optional callback, told at the start of each onStart before the window is laid out.
     */
    FragmentLifecycleListener mFragmentLifecycler;
    private int layoutId;
    /**
     * Component class that onCreateView registers into fl_wrap; it stays null for instances made
     * by the no-argument constructor or by getInstance(String).
     */
    private Class mClz;
    /**
     * Arguments for that component; getInstance(Class, Bundle) also sets the same bundle as this
     * dialog's own arguments.
     */
    private Bundle bundle;
    /**
     * Holds only the most recently created instance, because every getInstance call overwrites it.
     */
    private static BaseDialogFragment mInstance;

    /**
     * Components added so far. registerComponent keys them by class name plus container id, and
     * commit adds a repeat count to that key.
     */
    private Map<String,Object> childComponents =new HashMap<>();
    /**
     * Number of addComponent calls made for each class-name-plus-id pair, used to keep queued keys
     * distinct.
     */
    private Map<String, Integer> sameCountMap =new HashMap<>();
    /**
     * Queue filled by addComponent and drained by commit; a LinkedHashMap, so commit walks entries
     * in the order they were added.
     */
    private Map<String,Object> tempComponentModels =new LinkedHashMap<>();
    /**
     * Recreates an empty map if the field is null, so callers never receive null.
     */
    private Map<String,Object> getChildComponents() {
        if(childComponents==null){
            childComponents =new HashMap<>();
        }
        return childComponents;
    }

    /**
     * Counts are kept per concatenated string, e.g. a class named a.B with id 5 is counted under
     * "a.B5".
     */
    private void addSame(Class<?> clz,int resID){
        String key=clz.getName()+resID;
        Integer count=sameCountMap.get(key);
        if(count==null){
            sameCountMap.put(key,1);
        }else{
            count++;
            sameCountMap.put(key,count);
        }
    }

    /**
     * A pair that addSame has never seen gives 0.
     */
    private int getSameCount(Class<?> clz,int resID){
        String key=clz.getName()+resID;
        Integer count=sameCountMap.get(key);
        if(count==null){
            return 0;
        }else{
            return count;
        }
    }

    public BaseDialogFragment() { //在Android中所有自定义fragment都必须存在无参构造函数，如果不写自定义fragment时会自动创建一个
    }

    public static final BaseDialogFragment getInstance() {
        return getInstance("");
    }
    /**
     * The string goes under the "data" argument key; no component class is set, so
     * registerComponent gets a null class in onCreateView.
     */
    public static final BaseDialogFragment getInstance(String data) {
        mInstance = new BaseDialogFragment();
        //初始化数据
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    public static BaseDialogFragment getInstance(Class clz, Bundle b) {
        mInstance = new BaseDialogFragment(clz,b);
        mInstance.setArguments(b);
        return mInstance;
    }

    protected boolean hideTitle() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.layout_framelayout_wrap;
    }

    protected void initData(View parent) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass that returns 0 gets no content view, and initData and component registration
        // are both skipped.
        int layoutId = getLayoutId();
        if (layoutId == 0)
            return null;
        View view = inflater.inflate(layoutId, container,false);
        // initData sees the inflated view before any component is registered into it.
        initData(view);
        // When mClz is null, target.getName() inside registerComponent throws; its catch logs the
        // error and the view is still returned.
        registerComponent(mClz,R.id.fl_wrap,bundle);
        return view;
    }

    //view销毁时运行
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFragmentLifecycler != null) {
            mFragmentLifecycler.onStart();
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // Params from DialogUtil take priority. Only when it returns null does the window keep
            // its own attributes, recentred.
            WindowManager.LayoutParams params = DialogUtil.getLayoutParams();
            if (params == null) {
                params = window.getAttributes();
                params.gravity = Gravity.CENTER;
            }
            // Clearing the background removes the window's default background drawable.
            window.setBackgroundDrawable(null);
            window.setAttributes(params);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A theme id of 0 keeps the dialog that DialogFragment builds by default; any other value
        // builds a plain Dialog with that theme.
        int themeId = getThemeId();
        Dialog dialog;
        if (themeId == 0) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            dialog = new Dialog(getActivity(), themeId);
        }

        Window window = dialog.getWindow();
        // A window feature must be requested before the dialog gets its content, which
        // DialogFragment sets after this method returns.
        if (hideTitle()) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        WindowManager.LayoutParams layout = window.getAttributes();
        int gravity = getGravity();
        // A gravity of 0 leaves the window's current gravity; onStart may later replace the whole
        // attribute set.
        if (gravity != 0) {
            layout.gravity = gravity;
        }
        return dialog;
    }

    /**
     * Subclasses override this; 0 selects the default dialog.
     */
    public int getThemeId() {
        return 0;
    }

    /**
     * Subclasses override this; 0 leaves gravity unchanged.
     */
    public int getGravity() {
        return 0;
    }

    public void setFragmentLifecycler(FragmentLifecycleListener fragmentLifecycler) {
        mFragmentLifecycler = fragmentLifecycler;
    }



    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adding a fragment that is already added would fail, so an added dialog is only shown
        // again.
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (! isAdded()) {
            t.add(this, tag);
        } else {
           t.show(this);
        }
        // Commits even after the host has saved its state; such a transaction is not kept if that
        // state is later restored.
        t.commitAllowingStateLoss();
    }

    public interface FragmentLifecycleListener {
        void onStart();

    }
    public BaseDialogFragment(Class clz, Bundle b) {
        this.mClz=clz;
        this.layoutId=layoutId;
        this.bundle = b;
    }


    public BaseDialogFragment addComponent(Class<?> target, int resID) {
        return addComponent(target,resID,null);
    }

    /**
     * The key's count suffix is 0 on the first call for a pair, then 2, 3 and so on. The first
     * call sees count 0, uses suffix 0 and sets the count to 1. The second call sees 1, adds one
     * and uses suffix 2. Entries with equal keys replace each other in the queue.
     */
    public BaseDialogFragment addComponent(Class<?> target, int resID, Bundle extras) {
        int sameCount=getSameCount(target,resID);
        if(sameCount>0){
            sameCount++;
        }else{
            sameCount=0;
        }
        String key=target.getName()+resID+sameCount;

        ActivityRoute m = new ActivityRoute(target,resID,extras);
        tempComponentModels.put(key,m);
        addSame(target,resID);
        return this;
    }

    /**
     * Returns the keys of the components actually added in this call. Each queued entry whose key
     * is not yet in the map is built through its no-argument constructor, given its extras or an
     * empty bundle, and added to its container in one child transaction. Entries that fail to
     * build or cast are printed and left out. The queue is then emptied, so failed entries are not
     * retried.
     */
    public List<String> commit() {
        List<String> result=new ArrayList<>();
        if(!tempComponentModels.isEmpty()) {
            Map<String,Object> tempResult =new HashMap<>();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft= fm.beginTransaction();
            for (Map.Entry<String, Object> entry : tempComponentModels.entrySet()) {
                String key = entry.getKey();
                ActivityRoute value = (ActivityRoute) entry.getValue();
                if(!getChildComponents().containsKey(key)) {
                    Class<?> target=value.getTarget();
                    // getRequestCode carries the container id here, as addComponent stored it.
                    int resID=value.getRequestCode();
                    Bundle extras=value.getExtras();
                    try {
                        Class<?> clazz = target;
                        // setAccessible lets a private no-argument constructor be used; a class
                        // with no such constructor throws and is skipped.
                        Constructor<?> constructor = clazz.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        BaseComponent newFragment = (BaseComponent) constructor.newInstance();
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        newFragment.setArguments(extras);
                        ft.add(resID, newFragment);
                        tempResult.put(key, newFragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // commit schedules the transaction rather than running it at once, so the fragments
            // are in the map before they are attached.
            ft.commit();
            if(!tempComponentModels.isEmpty()){
                // Keys come out in HashMap order, not in queue order.
                for(Map.Entry<String,Object> entry:tempResult.entrySet()){
                    String key=entry.getKey();
                    Object value=entry.getValue();
                    getChildComponents().put(key,value);
                    result.add(key);
                }
                tempComponentModels.clear();
            }
        }
        return result;
    }

    /**
     * Returns the component already stored under class name plus resID if there is one. Otherwise
     * it builds the class through its no-argument constructor and puts it into container resID
     * with replace, which removes fragments already in that container. Any exception, including a
     * class that is not a BaseComponent, is logged and gives null.
     */
    public BaseComponent registerComponent(Class<?> target, int resID, Bundle extras) {
        try {
            String key=target.getName()+resID;
            if(!getChildComponents().containsKey(key)) {
                Class<?> clazz = target;
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                BaseComponent newFragment = (BaseComponent) constructor.newInstance();
                if (extras == null) {
                    extras = new Bundle();
                }
                newFragment.setArguments(extras);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft= fm.beginTransaction();
                ft.replace(resID, newFragment);
                ft.commit();
                // Stored before the scheduled transaction runs, so a second call with the same
                // pair returns this instance instead of building another.
                getChildComponents().put(key, newFragment);
                return newFragment;
            }else{
                Object component=getChildComponents().get(key);
                if(component!=null){
                    return (BaseComponent)component;
                }else{
                    return null;
                }
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return null;
    }

    public BaseComponent registerComponent(Class<?> target, int resID){
        return registerComponent(target,resID,null);
    }

    public Object getChildComponent(String key) {
        if(getChildComponents().containsKey(key)) {
            return getChildComponents().get(key);
        }
        return null;
    }
    /**
     * Matches registerComponent keys only; components added by commit carry a count suffix and
     * must be looked up by the key commit returned.
     */
    public Object getChildComponent(Class<?> target,int resID) {
        String key=target.getName()+resID;
       return getChildComponent(key);
    }

    private void removeChildComponentForMap(String key) {
        if(getChildComponents().containsKey(key)){
            getChildComponents().remove(key);
        }
    }



    /**
     * Removes the fragment in a child transaction and drops its key; an unknown key does nothing.
     */
    public void removeChildComponent(String key) {
        if(getChildComponents().containsKey(key)) {
            BaseComponent frag = (BaseComponent)getChildComponents().get(key);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
            removeChildComponentForMap(key);
        }
    }
}
