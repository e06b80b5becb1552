package com.pelronix;

import android.util.Log;

/**
 * @~Chinese
 * @brief JNI 基础类 <br>
 * @details 定义了JNI基础类。
 *
 * @~English
 * @brief JNI base class <br>
 * @details Define the JNI base class.
 */
public class PxNative {
    private static String PxExt_Version = "0.2.0";
    private static String Tag = "Tag pelronix PxExtJava PxNative";

    private static PxNative instance;

    static {
        // A failed load is only logged, so the class still initializes; every native method below
        // then throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("PxExtJava");
        } catch (UnsatisfiedLinkError e) {
            Log.e(Tag, e.toString());
            Log.e(Tag, "PxExtJava library not loaded and required!");
        }
    }

    /**
     * @~Chinese
     * @details 返回 pxExt 当前版本信息 <br>
     * @note 开发者可以通过该接口查看当前版本 pxExt 版本信息 <br>
     *
     * @~English
     * @details Returns the version information of the current pxExt <br>
     * @note developers can use this interface to view the version information of the current pxExt <br>
     *
     * @~ @return pxExt 的版本号<br>
     **/
    public static String Version() {
        return PxExt_Version;
    }

    /**
     * @~Chinese
     * @details 获取 PxNative 单例<br>
     *
     * @note 通过该方法获取 PxNative 单例对象<br>
     *
     * @~English
     * @details Get the PxNative singleton <br>
     *
     * @note obtains the PxNative singleton object through this method <br>
     *
     * @~ @return PxNative 单例对象<br>
     **/
    public static PxNative getInstance() {
        // Created on the first call and returned unchanged afterwards; every other member is
        // static, so the instance holds no state of its own.
        if (instance == null) {
            instance = new PxNative();
        }
        return instance;
    }

    /**
     * @~Chinese
     * @details 从 java 调用到 native<br>
     *
     * @note 您传递的 key 和参数，将以引用的方式传递到 Native 端。请注意变量做好入参保护。<br>
     *
     * @~English
     * @details Native method call from java<br>
     *
     * @note The key and parameters you pass are passed to Native by reference. Note that the variables are protected into the parameters.<br>
     *
     * @~param [in] str_listener  监听器的唯一 key<br>
     * @~param [in] str_method_name  方法名称<br>
     * @~param [in] n_param_count  用户传入参数的个数<br>
     * @~param [in] str_param_type_value  用户传递的参数类型和值<br>
     * @~param [in] objArray  用户传递的对象<br>
     * @~param [in] objTypeNameArray  用户传递的对象的类名<br>
     * @~param [in] n_obj_count  用户传递的对象的个数, 对象数最大为 objArray 的长度<br>
     *
     * @return None<br>
     **/
    public static native void nativeListenerInvoke(String str_listener,
                                              String str_method_name,
                                              int n_param_count,
                                              String str_param_type_value,
                                              Object[] objArray,
                                              Object[] objTypeNameArray,
                                              int n_obj_count);

    /**
     * @~Chinese
     * @details native 方法调用返回的内容<br>
     *
     * @return 返回调用到 Native 的结果<br>
     **/

    public static native Object nativeListenerResultObject();

    /**
     * The listener proxy reads one of these getters right after pxListenerInvoke, chosen by the
     * proxied method's return type; every numeric return type comes back through the double
     * getter.
     */
    public static native String nativeListenerResultString();

    public static native boolean nativeListenerResultBoolean();

    public static native double nativeListenerResultNumber();

    /**
     * @~param [in] n_msg_behaviour 消息的行为 <br>
     * @~param [in] n_msg_type      消息的类型 <br>
     * @~param [in] str_msg_value   消息的值（字符串） <br>
     *
     * @return None<br>
     **/
    public static native void nativePostMessage(int n_msg_behaviour, int n_msg_type, String str_msg_value);

    /**
     * Always returns 0.
     */
    public static int pxInvokeResultType() {
        return 0;
    }

    public static void pxPostMessage(int n_msg_behaviour, int n_msg_type, String str_msg_value) {
        // UnsatisfiedLinkError from a missing library is an Error, not an Exception, so it passes
        // this catch and reaches the caller.
        try {
            nativePostMessage(n_msg_behaviour, n_msg_type, str_msg_value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call nativePostMessage exception");
        }
    }

    public static void pxListenerInvoke(String str_listener,
                                   String str_method_name,
                                   int n_param_count,
                                   String str_param_type_value,
                                   Object[] objArray,
                                   Object[] objTypeNameArray,
                                   int n_obj_count) {
        // As in pxPostMessage, only Exception is caught; a failure is logged and the caller cannot
        // tell it from a completed call.
        try {

            nativeListenerInvoke(str_listener,
                    str_method_name,
                    n_param_count,
                    str_param_type_value,
                    objArray,
                    objTypeNameArray,
                    n_obj_count);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call pxListenerInvoke exception");
        }
    }
}
