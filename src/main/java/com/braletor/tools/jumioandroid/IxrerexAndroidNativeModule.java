package com.braletor.tools.jumioandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletor.eagle.base.module.NativeModule;

/**
 * Module screen with two buttons. The module is their click listener and routes each click by view
 * id.
 */
public class IxrerexAndroidNativeModule extends NativeModule implements View.OnClickListener{

	private Button						button1;
	private Button						button2;

	@Override
	public int bindLayoutID() {
		return R.layout.module_jumioandroid;
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void findViews() {
        button1 = findView(R.id.iButton1);
        button2 = findView(R.id.iButton2);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
	}

	/**
	 * 获取上一个传来的值
	 * @param savedInstanceState
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * view的点击事件
	 */
	@Override
	protected void initListener() {

	}

	/**
	 * 设置需要注册事件的项目 例如在fragment, listview 的 adapter的 convert无法使用
	 * 自定义observer,在createRegister 要使用
	 */
	@Override
	public void createRegister() {
	}

	/**
	 * 在获取数据的时候要刷新的view
	 */
	@Override
	public void refreshModule(){

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iButton1){
			// The first button starts the default verification through the shared IxrerexManager,
			// using the hosting activity.
			IxrerexManager.getInstance().identityVerify(getActivity(), IxrerexManager.DEFAULT);
		}else if(v.getId() == R.id.iButton2){
			// no action for the second button
		}
	}
}
