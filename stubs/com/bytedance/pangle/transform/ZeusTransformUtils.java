// Stand-in for outside code: the plug-in framework's byte-code rewrite helpers (com.bytedance.pangle.transform.ZeusTransformUtils),
// a plain stand-in that lets the project's code run in one class loader and one package.
package com.bytedance.pangle.transform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The calls the plug-in build puts in place of casts, instanceof checks, context and resource look-ups,
 * inflation and class loading. With the plug-in inside the app they act in place: casts and checks
 * are the plain Java ones, contexts and resources are the object's own, resource ids map to themselves,
 * inflation goes to the given inflater or context, and activity stubs are recorded.
 */
public final class ZeusTransformUtils {

    /** Host-manifest stub activity name to the plug-in activities it stands for, in registration order. */
    private static final Map<String, String[]> sActivityStubs = new LinkedHashMap<>();

    private ZeusTransformUtils() {
    }

    /**
     * Checks the cast the caller is about to make and returns the object; a null passes.
     */
    public static Object preCheckCast(Object obj, Class<?> clazz, String pluginPkg) {
        if (obj != null && clazz != null && !clazz.isInstance(obj)) {
            throw new ClassCastException(obj.getClass().getName() + " cannot be cast to " + clazz.getName());
        }
        return obj;
    }

    public static boolean instanceOf(Object obj, Class<?> clazz) {
        return clazz.isInstance(obj);
    }

    public static Object wrapperContextForParams(Object obj, Class<?> clazz, String pluginPkg) {
        return obj;
    }

    public static Context wrapperContext(Context context, String pluginPkg) {
        return context;
    }

    public static Activity wrapperContext2Activity(Activity activity, String pluginPkg) {
        return activity;
    }

    /**
     * The object's own context: a view's, a fragment's, a dialog's, or what the object's public
     * {@code getContext()} returns (the plug-in's context while that is none yet, as for a page not
     * shown yet). A context without such a method is its own.
     */
    public static Context getContext(Object obj, String pluginPkg) {
        if (obj == null) {
            throw new NullPointerException("getContext on null");
        }
        if (obj instanceof View) {
            return ((View) obj).getContext();
        }
        if (obj instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) obj).getContext();
        }
        if (obj instanceof Dialog) {
            return ((Dialog) obj).getContext();
        }
        Method method = findNoArgMethod(obj.getClass(), "getContext");
        if (method != null) {
            Context own = (Context) invoke(method, obj);
            return own != null ? own : com.bytedance.pangle.ZeusApplication.getPlugin();
        }
        if (obj instanceof Context) {
            return (Context) obj;
        }
        throw new IllegalArgumentException(obj.getClass().getName() + " has no context");
    }

    /**
     * The object's own resources: a view's, a fragment's, a context's, or what the object's public
     * {@code getResources()} returns.
     */
    public static Resources getResources(Object obj, String pluginPkg) {
        if (obj == null) {
            throw new NullPointerException("getResources on null");
        }
        if (obj instanceof View) {
            return ((View) obj).getResources();
        }
        if (obj instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) obj).getResources();
        }
        if (obj instanceof Context) {
            return ((Context) obj).getResources();
        }
        Method method = findNoArgMethod(obj.getClass(), "getResources");
        if (method != null) {
            return (Resources) invoke(method, obj);
        }
        throw new IllegalArgumentException(obj.getClass().getName() + " has no resources");
    }

    /**
     * Resources are the app's own, so an id maps to itself.
     */
    public static int mapRes(int id, String type, String name) {
        return id;
    }

    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot, String pluginPkg) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, String pluginPkg) {
        return inflater.inflate(layoutId, root);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, String pluginPkg) {
        return View.inflate(context, layoutId, root);
    }

    public static void startActivity(Context context, Intent intent, String pluginPkg) {
        context.startActivity(intent);
    }

    public static Class<?> forName(String className, String pluginPkg) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Records that the host-manifest activity {@code stubName} stands for {@code activities}. A later
     * call for the same stub replaces the earlier one.
     */
    public static void registerZeusActivityStub(String stubName, String[] activities, String pluginPkg) {
        synchronized (sActivityStubs) {
            sActivityStubs.put(stubName, activities == null ? new String[0] : activities.clone());
        }
    }

    private static Method findNoArgMethod(Class<?> clazz, String name) {
        try {
            Method method = clazz.getMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method method, Object obj) {
        try {
            return method.invoke(obj);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
