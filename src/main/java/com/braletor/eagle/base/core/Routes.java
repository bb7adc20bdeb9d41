package com.braletor.eagle.base.core;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the route tables that ARouter's compiler generates. ARouter finds them on a device by
 * scanning the dex files or through its Gradle plugin; neither exists in this build, so the
 * application registers them itself before ARouter.init.
 */
public class Routes {

    private static final String[] ROOTS = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$yologo"};

    public static void register() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        try {
            for (String root : ROOTS) {
                ((IRouteRoot) Class.forName(root).getConstructor().newInstance()).loadInto(groups);
            }
            for (Map.Entry<String, Class<? extends IRouteGroup>> e : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(e.getKey(), e.getValue().getConstructor().newInstance());
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("ARouter route tables missing", ex);
        }
    }
}
