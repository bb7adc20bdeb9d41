/*
 * Abstract base fragment that drives a fixed setup order for subclasses. onCreateView builds the
 * view from an optional data binding or the bound layout, and onActivityCreated then runs init,
 * prepareFragment, refreshFragment and createRegister in that order. Resume, pause and hide
 * changes are mapped onto onVisible and onHidden. State is saved and restored through
 * ActivityStateHelper, and permission results are passed to PermissionManager. A keyed map of
 * reflection-built component fragments is placed through getFragmentManager, and helpers cover
 * navigation, a loading dialog, a floating bar and an app-settings prompt.
 */
package com.braletor.eagle.base.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.enums.FloatColor;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.widget.FloatingBar;

import fragment.state.saver.ActivityStateHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements FragmentLifecycle,BindingFactory, RegisterCreator {

    /**
     * Set to the class name by init, so logs written before onActivityCreated show it empty.
     */
    protected String TAG="";

    /**
     * Set to null in onDestroy; after that, getChildComponents hands back a fresh empty map.
     */
    private Map<String,Object> childComponents =new HashMap<>();
    private Map<String, Integer> sameCountMap =new HashMap<>();
    /**
     * Ordered queue filled by addComponent and emptied by commit.
     */
    private Map<String,Object> tempComponentModels =new LinkedHashMap<>();

    private Map<String,Object> getChildComponents() {
       if(childComponents==null){
            childComponents =new HashMap<>();
        }
        return childComponents;
    }

    /**
     * Counted per concatenated string, e.g. a class named a.B with id 5 is counted under "a.B5".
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

    private int getSameCount(Class<?> clz,int resID){
        String key=clz.getName()+resID;
        Integer count=sameCountMap.get(key);
        if(count==null){
            return 0;
        }else{
            return count;
        }
    }

    private void removeChildComponentForMap(String key) {
        if(getChildComponents().containsKey(key)){
            getChildComponents().remove(key);
        }
    }

    public BaseFragment addComponent(Class<?> target, int resID) {
        return addComponent(target,resID,null);
    }

    /**
     * The count suffix in the key runs 0, 2, 3 and so on. The first call for a pair reads 0 and
     * keeps 0, while the second reads 1 and uses 2. A repeated key replaces the earlier queued
     * entry.
     */
    public BaseFragment addComponent(Class<?> target, int resID, Bundle extras) {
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
     * Builds each queued component whose key is not already mapped, through its no-argument
     * constructor, and adds it to its container id in one transaction. Failures are printed and
     * dropped, the queue is cleared, and the keys actually added are returned in HashMap order.
     */
    public List<String> commit() {
        List<String> result=new ArrayList<>();
        if(!tempComponentModels.isEmpty()) {
            Map<String,Object> tempResult =new HashMap<>();
            // getFragmentManager is the manager this fragment itself belongs to, so the components
            // become siblings of this fragment rather than its children.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft= fm.beginTransaction();
            for (Map.Entry<String, Object> entry : tempComponentModels.entrySet()) {
                String key = entry.getKey();
                ActivityRoute value = (ActivityRoute) entry.getValue();
                if(!getChildComponents().containsKey(key)) {
                    Class<?> target=value.getTarget();
                    int resID=value.getRequestCode();
                    Bundle extras=value.getExtras();
                    try {
                        Class<?> clazz = target;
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
            ft.commit();
            if(!tempComponentModels.isEmpty()){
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
     * Returns the stored component for class name plus resID if present. Otherwise the view with
     * id resID gets a freshly generated id, and the new component replaces whatever is in that
     * view. The key keeps the original resID, so later calls still find the stored component even
     * though no view carries resID any more. getView() must be non-null, that is, after
     * onCreateView.
     */
    public BaseComponent registerComponent(Class<?> target,int resID,Bundle extras) {
        if(getChildComponents().containsKey(target.getName()+resID)) {
            return (BaseComponent)getChildComponents().get(target.getName()+resID);
        }
        View root= findView(resID);
        // generateViewId gives an id that no resource id uses, so the transaction on the shared
        // manager targets this exact view even if another view in the host also has resID.
        int newID=View.generateViewId();
        root.setId(newID);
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
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft= fm.beginTransaction();
                ft.replace(newID, newFragment);
                ft.commit();
                // Stored before the scheduled transaction runs, so a repeat call returns this
                // instance.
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
            // On failure the view keeps its new id, and null is returned.
            L.e(e.getMessage());
        }
         return null;
    }

    /**
     * Matches registerComponent keys only; commit keys carry a count suffix.
     */
    public Object getChildComponent(Class<?> target,int resID) {
        String key=target.getName()+resID;
        if(getChildComponents().containsKey(key)) {
            return getChildComponents().get(key);
        }
        return null;
    }


    /**
     * Removes the component through the same manager it was added with; an unknown key is ignored.
     */
    public void removeChildComponent(String key) {
        if(getChildComponents().containsKey(key)) {
            BaseComponent frag = (BaseComponent)getChildComponents().get(key);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
            removeChildComponentForMap(key);
        }
    }

    /**
     * This fragment's arguments, captured by init; null until onActivityCreated.
     */
    private Bundle intentData=null;
    /**
     * Created in every onCreateView and unsubscribed in onDestroyView, so each view has its own
     * action.
     */
    protected BaseRxAction mAction;

    //let's go to another Fragment.
    public Fragment navigateTo(String url){
        return navigateTo(url,-1,null);
    }

    public Fragment navigateTo(String url,Bundle bundle){
        return navigateTo(url,-1,bundle);
    }

    public Fragment navigateTo(String url,int requestCode){
        return navigateTo(url,requestCode,null);
    }

    //let's go to another Activity with Fragment.
    public Fragment navigateTo(String url,int requestCode,Bundle bundle){
        // The url overloads end here, with -1 standing for no request code and null for no bundle;
        // the result is whatever ActivityStack returns for the url.
        return ActivityStack.getInstance().navigateTo(getActivity(),url,bundle,requestCode);
    }

    public void navigateTo(String module,String target){
        navigateTo(module,target,null);
    }

    public void navigateTo(String module,String target,int requestCode){
        navigateTo(module,target,null,requestCode);
    }

    public void navigateTo(String module,String target,Bundle bundle){
        navigateTo(module,target,bundle,-1);
    }

    //let's go to another Activity with Activity.
    public void navigateTo(String module,String target,Bundle bundle,int requestCode){
        // The module and target overloads end here, with -1 when no request code is given.
        ActivityStack.getInstance().navigateTo(getActivity(),module,target,bundle,requestCode);
    }

    /**
     * Runs in onActivityCreated before prepareFragment, so a subclass's prepare code can already
     * read TAG and getIntentData.
     */
    protected void init(Bundle savedInstanceState) {
        TAG = StringUtil.getClassName(this);
        intentData = getArguments();
    }

    public Bundle getIntentData(){
        return intentData;
    }

    /**
     * Null until initFloatLayout runs, and setFloatLayout needs it to be set.
     */
    FloatingBar mFloatingBar;
    public FloatingBar getFloatingBar(){
        return mFloatingBar;
    }


    public void initFloatLayout(ViewGroup.LayoutParams layoutParams, int resID, String msg, FloatingBar.OnFloatBtnCLickListener onFloatBtnTClickListener) {
        if(mFloatingBar==null) {
            // Built once over the current root view; later calls only reinitialise its content.
            mFloatingBar = new FloatingBar(getContext(),getView());
        }
        mFloatingBar.initFloatLayout(layoutParams,resID,msg,onFloatBtnTClickListener);
    }

    public void setFloatLayout(boolean isShow,FloatColor color,String msg){
        mFloatingBar.setFloatLayout(isShow,color,msg);
    }

    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with saveState in onSaveInstanceState, and release in onDestroy ends the pairing.
        ActivityStateHelper.restoreState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityStateHelper.saveState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mAction=new BaseRxAction();
        // createBinding returns null by default, so the plain inflate path is taken unless a
        // subclass supplies a binding for bindLayoutID().
        ViewDataBinding binding=createBinding(inflater,bindLayoutID(),container);
        if(binding!=null){
            return binding.getRoot();
        }else{
            return inflater.inflate(bindLayoutID(), container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init comes first so TAG and intentData are set before the subclass hooks run;
        // createRegister comes last, after the refresh.
        init(savedInstanceState);
        prepareFragment();
        refreshFragment();
        createRegister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // closeLoading also drops the dialog instance, so the next showLoading builds a new one.
        mAction.unSubscribe();
        closeLoading();
    }

    @Override
    public void onDestroy() {
        // Cleared before super runs; any later access through getChildComponents yields an empty
        // map.
        childComponents=null;
        super.onDestroy();
        ActivityStateHelper.release(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is hidden when its activity resumes does not report onVisible.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        // isVisible needs the fragment to be added, not hidden and with a view on screen, so
        // onHidden runs only for a fragment that was showing.
        if ( isVisible()) {
            onHidden();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide transactions arrive here, so the visibility hooks fire from this method as
        // well as from onResume and onPause.
        super.onHiddenChanged(hidden);
        L.e("FragmentLifecycle", TAG + " onHiddenChanged hidden?:" + hidden);
        if (!hidden) {
            onVisible();
        } else {
            onHidden();
        }
    }

    /**
     * 当用户当前处于Fragment所在的页面或Activity时执行
     */
    protected void onVisible() {
        L.e("FragmentLifecycle", TAG + "  onVisible");
    }

    /**
     * 当用户离开当前Fragment不可见时执行
     */
    protected void onHidden() {
        L.e("FragmentLifecycle", TAG + " onHidden");
    }

    /**
     * 刷新Fragment时执行
     */
    @Override
    public void refreshFragment(Bundle bundle) {

    }


    ///////////////////////////////////////////showLoading//////////////////////////////////////////
    private HHProgressAlertDialog progressAlertDialog;

    /**
     * 显示加载窗，局告诉用户正在进行耗时操作，此时用户无需切出当前窗界面
     */
    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(cancelable, null);
    }

    /**
     * The cancelable flag applies only when the dialog is created; while an instance exists, a
     * later call with another flag keeps the first one. msg takes effect only when the dialog is
     * not already showing.
     */
    public void showLoading(boolean cancelable, String msg) {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(cancelable);
        }
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show(msg);
        }
    }

    public void closeLoading() {
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
            // A dialog that exists but is not showing is kept; once dismissed here, the next
            // showLoading builds a fresh one with its own flag.
            progressAlertDialog = null;
        }
    }

    AlertDialog appSettingDialog;
    public void showAppSettingDialog(String title, String content) {
        // A new prompt is built only when none is on screen, so repeated calls while one is
        // showing do nothing.
        if (appSettingDialog == null || !appSettingDialog.isShowing()) {
            appSettingDialog = new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system details screen for this app's package, with the
                            // result returned under request code 7354.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 7354);
                            appSettingDialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            appSettingDialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int resID, ViewGroup container) {
         // Returning null makes onCreateView inflate the layout directly.
         return null;
    }

    @Override
    public void createRegister() {

    }

    protected <T extends View> T findView(int viewId) {
        // Unchecked cast to the caller's expected type, which fails at the caller's assignment if
        // the type is wrong; getView() must be non-null.
        return (T) getView().findViewById(viewId);
    }



}
