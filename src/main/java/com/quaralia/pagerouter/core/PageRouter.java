/*
 * Routes path strings to activities, fragments or function objects, using tables built from
 * generated classes. init loads root classes for each group by name into Warehouse.GROUPS_INDEX.
 * transformGroupIndex then instantiates every group class, rewrites routes ending in "/new", and
 * splits the entries into Warehouse.ROUTES and Warehouse.FUNCS. build wraps a path in a Postcard,
 * and navigation resolves it through prepareCard. Depending on the route type, navigation then
 * starts an activity on the main thread, creates a fragment with arguments, or creates and invokes
 * a function object. init must run before navigation, because it fills the tables and sets the
 * application context that navigation falls back on.
 */
package com.quaralia.pagerouter.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.FuncMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.core.callback.NavigationCallback;
import com.quaralia.pagerouter.core.exception.NoRouteFoundException;
import com.quaralia.pagerouter.core.template.IFunc;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageRouter {

    /**
     * 组件tag
     */
    private static final String TAG = "PageRouter";
    /**
     * 父包名
     */
    private static final String ROUTE_ROOT_PAKCAGE = "com.quaralia.pagerouter.routes";
    /**
     * Root classes for function groups use the same naming as route roots but live in this
     * package.
     */
    private static final String FUNC_ROOT_PAKCAGE = "com.quaralia.pagerouter.funcs";
    /**
     * 分隔符
     */
    private static final String SEPARATOR = "_";
    /**
     * sdk名称
     */
    private static final String SDK_NAME = "PageRouter";
    private static final String SUFFIX_ROOT = "Root";

    private static PageRouter sInstance = null;
    /**
     * Set by init. It supplies the package name for the default group and is the fallback context
     * when navigation gets no usable source.
     */
    private static Application mContext;

    private Handler mHandler;

    private PageRouter() {
        // Posts activity starts to the main thread when navigation is called from another thread.
        mHandler = new Handler(Looper.getMainLooper()); // 获取主线程的Handler
    }

    /**
     * For example, "/user/login" gives "user". A null, empty or slash-less path throws out of the
     * method. "/user" (no second slash) and "//x" (empty first segment) print an exception and
     * return null instead, and build(path) then rejects that null group.
     */
    private String extractGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            throw new RuntimeException(path + " : 不能提取group.");
        }
        try {
            String defaultGroup = path.substring(1,
                    path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException(path + " : 不能提取group.");

            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 单例模式
     */
    public static PageRouter getsInstance() {
        // The check is repeated inside the lock, so concurrent first calls create only one
        // instance.
        if (sInstance == null) {
            synchronized (PageRouter.class) {
                if (sInstance == null) {
                    sInstance = new PageRouter();
                }
            }

        }
        return sInstance;
    }


    /**
     * 初始化，必须在应用启动的时候，自动注入组件
     *
     * @param application 全局上下文
     */
    public static void init(Application application,
                            IRouteRoot... iRouteRoots) {
        init(application, iRouteRoots, new String[0]);
    }

    /**
     * 初始化，必须在应用启动的时候，自动注入组件
     */
    public static void init(Application application, String... extraGroups) {
        init(application, new IRouteRoot[0], extraGroups);
    }

    /**
     * 初始化，必须在应用启动的时候，自动注入组件
     */
    public static void init(Application application, IRouteRoot[] iRouteRoots,
                            String... extraGroups) {
        // Must be assigned before loadInfo, which reads the package name from it.
        mContext = application;

        // Load failures are printed and swallowed, so init returns normally with whatever tables
        // were filled.
        try {
            loadInfo(iRouteRoots, extraGroups);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadInfo(IRouteRoot[] iRouteRoots, String[] extraGroups)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {

        // The default group is the last package segment, e.g. package a.b.demo gives "demo" and
        // the route root class com.quaralia.pagerouter.routes.PageRouter_Root_demo.
        String packageName = mContext.getPackageName();
        // 注入默认组件
        String defaultGroupName = packageName
                .substring(packageName.lastIndexOf(".") + 1);

        // 生成完整的根类名称PageRouter_Root_groupName
        List<String> routeGroupNames = new ArrayList<>(
                extraGroups.length + 1);
        // Extra groups are tried first and the default group last.
        routeGroupNames.addAll(Arrays.asList(extraGroups));
        routeGroupNames.add(defaultGroupName);

        for (String groupName : routeGroupNames) {
            // Each group tries two root classes: the routes-package class and the same-named
            // funcs-package class, e.g. com.quaralia.pagerouter.funcs.PageRouter_Root_demo. A
            // missing class prints its exception and skips only that half.
            try {
                // 路由管理
                Class<?> rootClass = Class.forName(ROUTE_ROOT_PAKCAGE
                        + ".PageRouter" + SEPARATOR + SUFFIX_ROOT + SEPARATOR
                        + groupName);
                IRouteRoot iGroupRoot = (IRouteRoot) rootClass.getConstructor()
                        .newInstance();
                iGroupRoot.loadInto(Warehouse.GROUPS_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 功能扩展管理
                Class<?> rootClass = Class.forName(FUNC_ROOT_PAKCAGE + ".PageRouter" + SEPARATOR
                        + SUFFIX_ROOT + SEPARATOR + groupName);
                IRouteRoot iGroupRoot = (IRouteRoot) rootClass.getConstructor()
                        .newInstance();
                iGroupRoot.loadInto(Warehouse.GROUPS_INDEX);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //自定义的routes生成的IRouteRoot 全部load进去
        for (IRouteRoot iRouteRoot : iRouteRoots) {
            // Hand-passed roots are added after the generated ones. Afterwards,
            // transformGroupIndex turns the whole group index into the route and function tables.
            iRouteRoot.loadInto(Warehouse.GROUPS_INDEX);
        }

        //规范化注入的路由信息
        transformGroupIndex();

    }


    /**
     * 准备卡片
     *
     * @param postcard
     */
    private synchronized void prepareCard(Postcard postcard) {

        //path 是个路由地址 如果路由地址中包含参数，则提取参数
        String path = postcard.getPath();
        // The query is stripped only for the lookup; each parameter becomes a string extra. For
        // example, "/shop/detail?id=7" is looked up as "/shop/detail" with id="7", while the
        // postcard keeps its original path.
        if (null != path) {
            Uri pathUri = Uri.parse(path);
            if (null != pathUri) {
                path = pathUri.getPath();
                //提取路由的get请求参数
                Set<String> queryParameterNames = pathUri
                        .getQueryParameterNames();
                for (String queryParameterName : queryParameterNames) {
                    postcard.withString(queryParameterName,
                            pathUri.getQueryParameter(queryParameterName));
                }
            }
        }

        // Routes are checked before functions, so a path present in both tables resolves to the
        // route.
        RouteMeta routeMate = Warehouse.ROUTES.get(path);
        AbsMate lastMeta;
        if (routeMate == null) {
            // 可能是方法，方法在funcs里边
            FuncMate funcMate = Warehouse.FUNCS.get(path);
            if (funcMate == null) {
                // navigation catches this exception, calls onLost and returns null.
                throw new NoRouteFoundException(
                        "没找到对应路由：分组=" + postcard.getGroup() + "   路径="
                                + postcard.getPath());
            }
            lastMeta = funcMate;

        } else {
            lastMeta = routeMate;
        }

        // The type copied here selects the branch navigation takes.
        postcard.setDestination(lastMeta.getDestination());
        postcard.setType(lastMeta.getType());

    }


    /**
     * Called on the main thread only, either directly or through mHandler. source is the caller's
     * original object, and context is the one navigation derived from it.
     */
    private void startActivity(Object source, Context context,
                               final Intent intent, int requestCode, Postcard postcard,
                               NavigationCallback callback) {

        Bundle options = postcard.getOptionsBundle();

        // A requestCode of 0 or less starts without expecting a result. With a result, options
        // become intent extras for Activity and Fragment sources. The fallback instead passes them
        // as start options, and starts without a result when the context is not an Activity.
        if (requestCode > 0) {
            if (source instanceof Activity) {
                if (options != null) {
                    intent.putExtras(options);
                }

                ((Activity) source).startActivityForResult(intent,
                        requestCode);
            } else if (source instanceof Fragment) {
                if (options != null) {
                    intent.putExtras(options);
                }

                ((Fragment) source).startActivityForResult(intent,
                        requestCode);
            } else if (source instanceof android.app.Fragment) {
                if (options != null) {
                    intent.putExtras(options);
                }

                ((android.app.Fragment) source).startActivityForResult(
                        intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(
                        (Activity) context, intent, requestCode,
                        options);
            } else {
                ContextCompat.startActivity(context, intent,
                        options);
            }
        } else {
            ContextCompat.startActivity(context, intent,
                    options);
        }
        // Either non-zero animation applies both, but only when the context is an Activity;
        // otherwise no transition is set.
        if (postcard.getEnterAnim() != 0 || postcard.getExitAnim() != 0) {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(
                        postcard.getEnterAnim(), postcard.getExitAnim());
            }
        }

        //跳转完毕回调
        if (null != callback) {
            // Called once the start request has been made, not when the new page becomes visible.
            callback.onArrival(postcard);
        }
    }

    /**
     * 规范化组索引
     * GROUPS_INDEX  组
     *
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public static void transformGroupIndex()
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        // Every group class is instantiated through its public no-arg constructor. Calling this
        // again re-instantiates all classes and overwrites entries with the same keys.
        for (Map.Entry<String, List<Class<? extends IRouteGroup>>> entry : Warehouse.GROUPS_INDEX
                .entrySet()) {
            String defaultGroupName = entry.getKey();
            //每个组中 路由节点的映射
            List<Class<? extends IRouteGroup>> iRouteGroupsClass = entry
                    .getValue();

            for (Class<? extends IRouteGroup> iRouteGroupClass : iRouteGroupsClass) {
                String rootMapper = "Root映射表[ " + defaultGroupName + " : "
                        + iRouteGroupClass.toString() + "]";

                // A fresh map per group class limits the "/new" replacement to routes of that one
                // class.
                Map<String, AbsMate> routeMetas = new HashMap<>();
                //创建组中包含的路由节点
                IRouteGroup iGroupRoute = iRouteGroupClass.getConstructor()
                        .newInstance();
                //加载组中包含的路由节点
                iGroupRoute.loadInto(routeMetas);

                //以/new结尾的路由替换去掉/new后的原路由
                routeMetas = transformWithNewRoutes(routeMetas);

                for (Map.Entry<String, AbsMate> entryRouteMete : routeMetas
                        .entrySet()) {
                    //分类好 页面跳转的activity或者fragment和自定义方法
                    AbsMate absMete = entryRouteMete.getValue();
                    // Entries that are neither RouteMeta nor FuncMate are dropped.
                    if (absMete instanceof RouteMeta) {
                        Warehouse.ROUTES.put(entryRouteMete.getKey(),
                                (RouteMeta) absMete);
                    } else if (absMete instanceof FuncMate) {
                        Warehouse.FUNCS.put(entryRouteMete.getKey(), (FuncMate) absMete);
                    }
                }

                for (Map.Entry<String, RouteMeta> entryRoute : Warehouse.ROUTES
                        .entrySet()) {
                    String mapper = "Group映射表[ " + entryRoute.getKey() + " : "
                            + entryRoute.getValue().getDestination().toString()
                            + "]";
                }

                for (Map.Entry<String, FuncMate> entryFunc : Warehouse.FUNCS
                        .entrySet()) {
                    String mapper = "Group映射表[ " + entryFunc.getKey() + " : "
                            + entryFunc.getValue().getDestination().toString()
                            + "]";
                }

            }
        }
    }


    /**
     * 将以/new结尾的路由映射到去掉/new后的路径上
     *
     * @param routeMetas 整个组中的所有的路由映射
     */
    private static Map<String, AbsMate> transformWithNewRoutes(
            Map<String, AbsMate> routeMetas) {
        // A null or empty map is returned unchanged.
        if (routeMetas == null || routeMetas.size() == 0) {
            return routeMetas;
        }

        // Matches are collected first and re-inserted after the scan, so the key set is not
        // modified through anything but the iterator while it is being walked.
        Map<String, AbsMate> withAsMap = new HashMap<>();
        //找到所有以 /new结尾的 路由映射
        Iterator<String> iterator = routeMetas.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // For example, "/a/detail/new" is removed and later stored as "/a/detail", replacing
            // any existing "/a/detail" entry because all re-inserts happen after the removals.
            if (key.endsWith("/new")) {
                withAsMap.put(key, routeMetas.get(key));
                //删除自己以new结尾的原生
                iterator.remove();
                routeMetas.remove(key);
            }
        }
        for (Map.Entry<String, AbsMate> entrySet : withAsMap.entrySet()) {
            String key = entrySet.getKey();
            // Because the key ends with "/new", lastIndexOf finds that suffix, so only the final
            // "/new" is cut.
            routeMetas.put(key.substring(0, key.lastIndexOf("/new")),
                    entrySet.getValue());
        }

        return routeMetas;
    }


    public Postcard build(String path, String group) {
        // An empty path or group throws instead of returning a postcard.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("路由地址无效!");
        }
        return new Postcard(path, group);
    }

    public Postcard build(String path) {
        // The group becomes the first path segment; a path from which none can be extracted ends
        // in the RuntimeException from build(path, group).
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("路由地址无效!");
        } else {
            //如果没有组名 则取路由第一节为组名
            return build(path, extractGroup(path));
        }
    }

    /**
     * 匹配页面
     *
     * @param source        页面上下行对象 此项目中可能是Activity 或者Fragment
     * @param postcard      页面组建大礼包
     * @param requestCode   页面返回结果
     * @param navigCallback 回调(只在跳转页面的方法中有效
     */
    public Object navigation(final Object source, final Postcard postcard,
                             final int requestCode, final NavigationCallback navigCallback) {
        // An unknown path calls onLost and returns null without calling onFound.
        try {
            prepareCard(postcard);
        } catch (NoRouteFoundException e) {
            e.printStackTrace();
            if (null != navigCallback) {
                navigCallback.onLost(postcard);
            }
            return null;
        }

        if (null != navigCallback) {
            navigCallback.onFound(postcard);
        }

        switch (postcard.getType()) {
            case ACTIVITY:
            case EXTEND_ACTIVITY:
                // 普通的页面跳转和扩展的页面跳转都走同一个逻辑
                // 判断本地上下文是Application，并且FLAG_ACTIVITY_NEW_TASK
                final Context currentContext;
                // Activities and fragments lead to their host activity, and a View to its own
                // context. Anything else falls back to the application context set by init.
                if (source instanceof Activity) {
                    currentContext = (Activity) source;
                } else if (source instanceof Fragment) {
                    currentContext = ((Fragment) source).getActivity();
                } else if (source instanceof android.app.Fragment) {
                    currentContext = ((android.app.Fragment) source).getActivity();
                } else if (source instanceof View) {
                    currentContext = ((View) source).getContext();
                } else {
                    currentContext = mContext;
                }

                final Intent intent = new Intent(currentContext,
                        postcard.getDestination());
                // Extras include any query parameters that prepareCard copied from the path.
                intent.putExtras(postcard.getExtras());
                int flags = postcard.getFlags();
                // A value of -1 means the postcard set no flags. Explicit flags replace the
                // automatic FLAG_ACTIVITY_NEW_TASK, so callers passing flags from a non-Activity
                // context must include it themselves.
                if (-1 != flags) {
                    intent.addFlags(flags);
                } else if (!(currentContext instanceof Activity)) {
                    // 非Activity上下文启动页面需添加FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // 如果当前线程为主线程 直接执行跳转 否则通过hanlder在主线程中保证跳转线程

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The activity branch returns null whether it starts the page directly or
                    // posts the start to the main thread.
                    startActivity(source, currentContext, intent,
                            requestCode, postcard, navigCallback);
                } else {
                    // 异步线程强制显式去用UI线程处理跳转
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(source, currentContext, intent,
                                    requestCode, postcard, navigCallback);
                        }
                    });
                }

                break;

            case FRAGMENT:
            case EXTEND_FRAGMENT:
                // A new fragment is created through the no-arg constructor on each call, with the
                // postcard extras as its arguments. Objects of other classes are returned without
                // arguments, and construction failures are printed and end in the null return.
                Class<?> destination = postcard.getDestination();
                try {
                    // 获取当前的页面的创建对象 相当于new一个页面对象
                    Object fragment = destination.getConstructor().newInstance();

                    // 如果是android.app.Fragment对象给他添加参数
                    if (fragment instanceof android.app.Fragment) {
                        ((android.app.Fragment) fragment)
                                .setArguments(postcard.getExtras());

                    } else if (fragment instanceof Fragment) {
                        // 如果是androidx.fragment.app.Fragment对象给他添加参数
                        ((Fragment) fragment)
                                .setArguments(postcard.getExtras());
                    }
                    // 返回创建的对象
                    return fragment;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case FUNC:
                // A new object is created on each call. Only IFunc implementations are invoked,
                // with the postcard's target and extras, but the object is returned either way.
                Class<?> destinationFunc = postcard.getDestination();
                // 获取当前方法所在实体类或接口的新的创建对象
                try {

                    Object func = destinationFunc.getConstructor().newInstance();
                    if (func instanceof IFunc) {
                        Object target = postcard.getTarget();
                        Bundle extras = postcard.getExtras();
                        ((IFunc) func).invoke(target, postcard,
                                extras);
                    }
                    //返回创建的对象
                    return func;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
        // Reached after activity starts, construction failures and unknown types.
        return null;
    }
}
