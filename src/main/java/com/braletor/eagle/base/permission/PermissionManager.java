package com.braletor.eagle.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.utils.L;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Requests runtime permissions for an Activity or a Fragment and reports the outcome to the
 * target's methods annotated with {@link PermissionGranted} or {@link PermissionDenied} whose
 * requestCode matches. The host must forward onRequestPermissionsResult here (BaseActivity and
 * BaseFragment do).
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    /** Request code of {@link #requestBluetoothPermission(Object, String)}. */
    private static final int REQUEST_BLUETOOTH = 6;
    /** Request code of {@link #requestExternalPermission(Object, String)}. */
    private static final int REQUEST_EXTERNAL = 3;

    /**
     * Requests the permissions for target (an Activity or a Fragment). When all of them are
     * already granted, the @PermissionGranted methods run at once.
     */
    public static void requestPermissions(Object target, int requestCode, String... permissions) {
        request(target, null, requestCode, permissions);
    }

    /**
     * Permissions needed to scan for Bluetooth LE devices; result under request code 6.
     */
    public static void requestBluetoothPermission(Object target, String rationale) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        request(target, rationale, REQUEST_BLUETOOTH, permissions);
    }

    /**
     * Permissions to read and write external storage; result under request code 3.
     */
    public static void requestExternalPermission(Object target, String rationale) {
        request(target, rationale, REQUEST_EXTERNAL,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    /**
     * A rationale, when given, is shown first if the system says the user should see one;
     * cancelling it counts as a denial.
     */
    private static void request(final Object target, String rationale, final int requestCode, final String... permissions) {
        final Activity activity = getActivity(target);
        if (activity == null) {
            L.e(TAG, "request: no activity for " + target);
            return;
        }
        if (allGranted(activity, permissions)) {
            invokeAnnotated(target, PermissionGranted.class, requestCode);
            return;
        }
        if (!TextUtils.isEmpty(rationale) && shouldShowRationale(target, permissions)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_apply)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRequest(target, activity, requestCode, permissions);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invokeAnnotated(target, PermissionDenied.class, requestCode);
                        }
                    })
                    .show();
            return;
        }
        startRequest(target, activity, requestCode, permissions);
    }

    @SuppressWarnings("deprecation")
    private static void startRequest(Object target, Activity activity, int requestCode, String[] permissions) {
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static Activity getActivity(Object target) {
        if (target instanceof Activity) {
            return (Activity) target;
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        throw new IllegalArgumentException("target must be an Activity or a Fragment: " + target);
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean shouldShowRationale(Object target, String[] permissions) {
        for (String permission : permissions) {
            boolean show = target instanceof Fragment
                    ? ((Fragment) target).shouldShowRequestPermissionRationale(permission)
                    : ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission);
            if (show) {
                return true;
            }
        }
        return false;
    }

    /**
     * Granted only when there is at least one result and all of them are granted; an empty
     * result (the request was interrupted) counts as denied.
     */
    private static void dispatchResult(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        invokeAnnotated(target, granted ? PermissionGranted.class : PermissionDenied.class, requestCode);
    }

    /**
     * Calls every no-argument method of target (own class and superclasses) that carries the
     * annotation with the given request code. An overridden method runs once.
     */
    private static void invokeAnnotated(Object target, Class<? extends Annotation> annotationClass, int requestCode) {
        if (target == null) {
            return;
        }
        Set<String> invoked = new HashSet<>();
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(annotationClass);
                if (annotation == null || method.getParameterTypes().length != 0) {
                    continue;
                }
                int code = annotation instanceof PermissionGranted
                        ? ((PermissionGranted) annotation).requestCode()
                        : ((PermissionDenied) annotation).requestCode();
                if (code != requestCode || !invoked.add(method.getName())) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    L.e(TAG, "cannot invoke " + method.getName() + ": " + e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
