package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

/**
 * @~Chinese
 * @brief 动态监听器 <br>
 *
 * @details 此类用于定义产生动态监听器的类 <br>
 *
 * @note 通过调用该类的方法,实现动态监听器中方法的添加,以及设置动态监听器 <br>
 *
 * @~English
 * @brief Dynamic Listener <br>
 *
 * @details This class is used to generate dynamic listener classes <br>
 *
 * @note calls the method of this class to add the method to the dynamic listener and set the dynamic listoner <br>
 *
 **/
public class PxDynamicListenerMgr {
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
    /**
     * Holds every listener returned by NewDynamicListener so it stays strongly reachable until
     * RemoveDxDynamicObj drops it; access is guarded by sListLock.
     */
    private static List<Object> sPxDynamicObject = new ArrayList<Object>();
    private static ReentrantLock sListLock = new ReentrantLock();

    /**
     * @~Chinese
     * @details 注册一个监听器 <br>
     *
     * @note 接口通过动态代理实现，抽象类通过 javassist 生成子类实现。
     *
     * @~param [in] str_class_name    指动态监听器的类名。 <br>
     * @~param [in] str_listener_name 指动态监听器的名字。 <br>
     *
     * @return Object 返回创建的 Java 监听器，失败时返回 null。 <br>
     **/
    public static Object NewDynamicListener(String str_class_name, String str_listener_name) {
        Object dynObject = null;

        // Any failure, such as an unknown class name or an abstract class without a usable
        // no-argument constructor, is logged and yields null.
        try {
            Class<?> clz = Class.forName(str_class_name);
            // Interfaces get a java.lang.reflect.Proxy and abstract classes get a javassist
            // subclass; a concrete class matches neither branch, so null is returned with no log
            // line.
            if (clz.isInterface()) {
                PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_listener_name);
                dynObject = Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, proxy);
            } else if (Modifier.isAbstract(clz.getModifiers())) {
                ProxyFactory factory = new ProxyFactory();
                factory.setSuperclass(clz);
                // only abstract methods are routed to the handler
                MethodFilter filter = new MethodFilter() {
                    // Unlike the interface proxy, equals, hashCode and toString keep their
                    // inherited behavior here and never reach the handler.
                    public boolean isHandled(Method m) {
                        return Modifier.isAbstract(m.getModifiers());
                    }
                };
                factory.setFilter(filter); 
                // Calls the no-argument constructor, so the abstract class must declare one that
                // the generated subclass can reach.
                dynObject = factory.createClass().newInstance();
                ((ProxyObject) dynObject).setHandler(new PxDynamicListenerAbstract(str_class_name, str_listener_name));
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(Tag, "SetStaticListener Exception " + e.getMessage());
        }

        if (dynObject != null) {
            sListLock.lock();
            sPxDynamicObject.add(dynObject);
            sListLock.unlock();
        }

        return dynObject;
    }

    /**
     * @~Chinese
     * @details 释放动态 Obj <br>
     *
     * @~param [in] obj Java 的监听器 <br>
     *
     * @return None <br>
     *
     **/
    public static void RemoveDxDynamicObj(Object obj) {
        int i;
        sListLock.lock();
        for (i = 0; i < sPxDynamicObject.size(); i++) {
            // Identity comparison, because List.remove(Object) would call equals, which on an
            // interface proxy is routed to the native listener. Only the first match is removed.
            if (sPxDynamicObject.get(i) == obj) {
                sPxDynamicObject.remove(i);
                sListLock.unlock();
                return;
            }
        }
        sListLock.unlock();
        // An object that is not in the list, such as null or a listener made by SetStaticListener,
        // only produces this log line.
        Log.e(Tag, "RemoveDxDynamicObj error! ");
    }

    /**
     * @~Chinese
     * @details 通过反射注册静态监听器 <br>
     *
     * @note 创建一个监听器代理，然后通过反射调用宿主类的静态方法把监听 <br>
     * 器设置给宿主类。 <br>
     *
     * @~param [in] str_class_name    指静态监听器所在的类的名称。 <br>
     * @~param [in] str_listener_class_name    指动态监听器的类的名称。 <br>
     * @~param [in] str_set_listening_method_name    指宿主对象中设置监听的方法名称。 <br>
     * @~param [in] str_listener_name 指动态监听器的名字。 <br>
     *
     *@return None <br>
     **/
    public static void SetStaticListener(String str_class_name,
                                              String str_listener_class_name,
                                              String str_set_listening_method_name,
                                              String str_listener_name) {
        try {
            // The listener class must be an interface, or Proxy.newProxyInstance throws
            // IllegalArgumentException, which none of the catches below handle.
            Class<?> Listener_clz = Class.forName(str_listener_class_name);
            PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_listener_name);
            // This proxy is not added to sPxDynamicObject; once set, the host's reference is what
            // keeps it alive.
            Object dynObject = Proxy.newProxyInstance(Listener_clz.getClassLoader(), new Class[]{Listener_clz}, proxy);
            
            try {
                Class<?> Host_clz = Class.forName(str_class_name);
                // Finds only a method declared on that class itself, not an inherited one, whose
                // single parameter type is exactly the listener class; setAccessible lets a
                // private setter be used.
                Method setListenerMethod = Host_clz.getDeclaredMethod(str_set_listening_method_name, Listener_clz);
                setListenerMethod.setAccessible(true);

                try {
                    // The receiver is ignored for a static method, so passing the Class object
                    // works; an instance setter fails here with IllegalArgumentException, which is
                    // not caught.
                    setListenerMethod.invoke(Host_clz, dynObject);
                } catch(IllegalAccessException ie) {
                    ie.printStackTrace();

                    Log.e(Tag, "SetStaticListener IllegalAccessException " + ie.getMessage());
                } catch(InvocationTargetException e) {
                    e.printStackTrace();

                    Log.e(Tag, "SetStaticListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();

                Log.e(Tag, "SetStaticListener NoSuchMethodException " + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            Log.e(Tag, "SetStaticListener ClassNotFoundException " + e.getMessage());
        }
    }

    /**
     * @~Chinese
     * @details 通过反射注册动态监听器 <br>
     *
     * @note 创建一个监听器代理，然后通过反射调用用户对象的方法把监听 <br>
     * 器设置给用户对象。 <br>
     *
     * @~param [in] obj    指定传入的用户的对象。 <br>
     * @~param [in] str_class_name    指用户对象所在的类的名称。 <br>
     * @~param [in] str_listener_class_name    指动态监听器的类的名称。 <br>
     * @~param [in] str_set_listening_method_name    指宿主对象中设置监听的方法名称。 <br>
     * @~param [in] str_listener_name 指动态监听器的名字。 <br>
     *
     *@return None <br>
     **/
    public static void SetStaticObjListener(Object obj,
                                            String str_class_name,
                                            String str_listener_class_name,
                                            String str_set_listening_method_name,
                                            String str_listener_name) {
        try {
            Class<?> Listener_clz = Class.forName(str_listener_class_name);
            PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_listener_name);
            Object dynObject = Proxy.newProxyInstance(Listener_clz.getClassLoader(), new Class[]{Listener_clz}, proxy);

            try {
                Class<?> Host_clz = Class.forName(str_class_name);
                Method setListenerMethod = Host_clz.getDeclaredMethod(str_set_listening_method_name, Listener_clz);
                setListenerMethod.setAccessible(true);

                try {
                    // obj must be an instance of the named class, or invoke throws
                    // IllegalArgumentException, which is not caught; for a static setter obj is
                    // ignored.
                    setListenerMethod.invoke(obj, dynObject);
                } catch(IllegalAccessException ie) {
                    ie.printStackTrace();

                    Log.e(Tag, "SetStaticObjListener IllegalAccessException " + ie.getMessage());
                } catch(InvocationTargetException e) {
                    e.printStackTrace();

                    Log.e(Tag, "SetStaticObjListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();

                Log.e(Tag, "SetStaticObjListener NoSuchMethodException " + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            Log.e(Tag, "SetStaticObjListener ClassNotFoundException " + e.getMessage());
        }
    }
}
