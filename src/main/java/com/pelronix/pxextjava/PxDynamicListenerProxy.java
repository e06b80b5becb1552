/*
 * Forwards each call made on a Java listener proxy to native code through PxNative. globalInvoke
 * packs the call's arguments into one typed text string plus an array of at most ten plain
 * objects. It passes these, with the listener name and method name, to PxNative.pxListenerInvoke.
 * Right after that call returns, it reads the result through the native getter that matches the
 * method's declared return type. invoke supplies the stored listener name, so each handler
 * instance stands for one named listener.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * @~Chinese
 * @brief 监听代理 <br>
 *
 * @~English
 * @brief Listening proxy <br>
 *
 **/
public class PxDynamicListenerProxy implements InvocationHandler {
    /**
     * Public and changed by SetListenerName; every later call through invoke sends whatever name
     * is held at that moment.
     */
    public String str_listener_name;
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerProxy";

    public PxDynamicListenerProxy(String str_listener_name) {
        SetListenerName(str_listener_name);
    }

    public void SetListenerName(String str_listener_name) {
        this.str_listener_name = str_listener_name;
    }

    /**
     * Static, so any caller can route a call under any listener name without a handler instance.
     * The encoded arguments go to native first, and the return value is read afterwards, in that
     * order.
     */
    public static Object globalInvoke(String str_listener_name, Object proxy, Method method, Object[] args)
            throws Throwable {
        try {
            String str_method_name = method.getName();
            // Both arrays are passed whole, always length 10, and n_obj_count tells how many
            // leading slots are filled.
            Object[] objectList = new Object[10];
            Object[] objectTypeNameList = new Object[10];
            int n_obj_max = 10;
            int n_obj_count = 0;
            // Stays empty when the method has no arguments. Otherwise each argument adds one
            // field, and fields are joined by "@|@". For example, (true, 5, "hi") gives
            // "Z:true@|@I:5@|@L:hi".
            String str_param_type_value = "";
            int n_param_count = 0;
            // The reflection proxy passes null for a method with no parameters, so n_param_count
            // stays 0 then.
            if (args != null) {
                n_param_count = args.length;
                int nIndex = 0;
                for (Object obj : args) {
                    // Puts the separator before every field except the first.
                    if (!str_param_type_value.isEmpty()) {
                        str_param_type_value += "@|@";
                    }
                    if (obj instanceof Boolean) {
                        str_param_type_value += "Z:" + obj;
                    } else if (obj instanceof Boolean[]) {
                        Boolean[] b_obj_ = (Boolean[]) obj;
                        // Array fields are the type letter, "A", the length, a colon and the
                        // comma-joined elements. For example, Integer[]{1, 2} gives "IA2:1,2".
                        // Only boxed arrays match here: an int[] is not an Integer[], so it falls
                        // to the object branch.
                        str_param_type_value += "ZA" + b_obj_.length + ":";
                        for (int i = 0; i < b_obj_.length; i++) {
                            str_param_type_value += b_obj_[i];
                            if ((i + 1) != b_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Byte) {
                        str_param_type_value += "B:" + obj;
                    } else if (obj instanceof Byte[]) {
                        Byte[] b_obj_ = (Byte[]) obj;
                        str_param_type_value += "BA" + b_obj_.length + ":";
                        for (int i = 0; i < b_obj_.length; i++) {
                            str_param_type_value += b_obj_[i];
                            if ((i + 1) != b_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Character) {
                        str_param_type_value += "C:" + obj;
                    } else if (obj instanceof Character[]) {
                        Character[] c_obj_ = (Character[]) obj;
                        str_param_type_value += "CA" + c_obj_.length + ":";
                        for (int i = 0; i < c_obj_.length; i++) {
                            str_param_type_value += c_obj_[i];
                            if ((i + 1) != c_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Short) {
                        str_param_type_value += "S:" + obj;
                    } else if (obj instanceof Short[]) {
                        Short[] s_obj_ = (Short[]) obj;
                        str_param_type_value += "SA" + s_obj_.length + ":";
                        for (int i = 0; i < s_obj_.length; i++) {
                            str_param_type_value += s_obj_[i];
                            if ((i + 1) != s_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Integer) {
                        str_param_type_value += "I:" + obj;
                    } else if (obj instanceof Integer[]) {
                        Integer[] i_obj_ = (Integer[]) obj;
                        str_param_type_value += "IA" + i_obj_.length + ":";
                        for (int i = 0; i < i_obj_.length; i++) {
                            str_param_type_value += i_obj_[i];
                            if ((i + 1) != i_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Long) {
                        str_param_type_value += "J:" + obj;
                    } else if (obj instanceof Long[]) {
                        Long[] l_obj_ = (Long[]) obj;
                        str_param_type_value += "JA" + l_obj_.length + ":";
                        for (int i = 0; i < l_obj_.length; i++) {
                            str_param_type_value += l_obj_[i];
                            if ((i + 1) != l_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Float) {
                        str_param_type_value += "F:" + obj;
                    } else if (obj instanceof Float[]) {
                        Float[] f_obj_ = (Float[]) obj;
                        str_param_type_value += "FA" + f_obj_.length + ":";
                        for (int i = 0; i < f_obj_.length; i++) {
                            str_param_type_value += f_obj_[i];
                            if ((i + 1) != f_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof Double) {
                        str_param_type_value += "D:" + obj;
                    } else if (obj instanceof Double[]) {
                        Double[] d_obj_ = (Double[]) obj;
                        str_param_type_value += "DA" + d_obj_.length + ":";
                        for (int i = 0; i < d_obj_.length; i++) {
                            str_param_type_value += d_obj_[i];
                            if ((i + 1) != d_obj_.length) {
                                str_param_type_value += ",";
                            }
                        }
                    } else if (obj instanceof String) {
                        // String fields use the letter L.
                        str_param_type_value += "L:" + obj;
                    } else if (obj instanceof String[]) {
                        String[] str_obj_ = (String[]) obj;
                        str_param_type_value += "LA" + str_obj_.length + ":";
                        for (int i = 0; i < str_obj_.length; i++) {
                            str_param_type_value += str_obj_[i];
                            if ((i + 1) != str_obj_.length) {
                                // String elements are joined by "]|[" rather than a comma, so
                                // {"a", "b"} gives "LA2:a]|[b".
                                str_param_type_value += "]|[";
                            }
                        }
                    } else if (obj instanceof Object) {
                        // Every non-null value not matched above lands here, primitive arrays
                        // included. The field holds only the slot index, e.g. "O:0". The object
                        // and its runtime class name, with slashes for dots, are placed in that
                        // slot, so an ArrayList is recorded as "java/util/ArrayList".
                        if (n_obj_count < n_obj_max) {
                            str_param_type_value += "O:" + n_obj_count;
                            objectList[n_obj_count] = obj;
                            objectTypeNameList[n_obj_count] = obj.getClass().getName().replace('.', '/');
                            n_obj_count++;
                        } else {
                            // From the eleventh object on, the value gets no slot and is only
                            // logged.
                            Log.e(Tag, "PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
                        }
                    } else {
                        // Only null reaches this branch, because any non-null reference passes
                        // instanceof Object. Null is sent as the integer field "I:0".
                        if (null == obj) {
                            str_param_type_value += "I:0";
                        } else {
                            Log.e(Tag, "PxDynamicListenerProxy  nIndex: " + nIndex + " do not support type " + obj);
                            str_param_type_value += "L:" + nIndex + "_error_type";
                        }
                    }
                    nIndex = nIndex + 1;
                }
            }
            // The wrapper catches and logs any Exception from the native call, so execution still
            // goes on to read a result.
            PxNative.pxListenerInvoke(str_listener_name, str_method_name, n_param_count, str_param_type_value, objectList, objectTypeNameList, n_obj_count);
            // The boxed and primitive forms of each type are handled alike. Numeric returns all
            // come from one double getter and are narrowed by a cast. For example, 3.7 becomes 3
            // for an int return.
            Class<?> returnType = method.getReturnType();
            if (returnType == void.class) {
                return null;
            } else if ((returnType == Boolean.class) || (returnType == boolean.class)) {
                return PxNative.nativeListenerResultBoolean();
            } else if ((returnType == Byte.class) || (returnType == byte.class)) {
                // The double is cast to int and then to byte, so 300.0 becomes 300 and then 44.
                return (byte) PxNative.nativeListenerResultNumber();
            } else if ((returnType == Character.class) || (returnType == char.class)) {
                // The number is narrowed through int, e.g. 65.0 gives 'A' and 200.0 gives char 0xC8.
                return (char) PxNative.nativeListenerResultNumber();
            } else if ((returnType == Short.class) || (returnType == short.class)) {
                return (short) PxNative.nativeListenerResultNumber();
            } else if ((returnType == Integer.class) || (returnType == int.class)) {
                return (int) PxNative.nativeListenerResultNumber();
            } else if ((returnType == Long.class) || (returnType == long.class)) {
                // The cast truncates toward zero, and values beyond the long range clamp to its
                // limits.
                return (long) PxNative.nativeListenerResultNumber();
            } else if ((returnType == Float.class) || (returnType == float.class)){
                return (float) PxNative.nativeListenerResultNumber();
            }  else if ((returnType == Double.class) || (returnType == double.class)) {
                // Returned unchanged, with no narrowing.
                return PxNative.nativeListenerResultNumber();
            } else if (returnType == String.class) {
                return PxNative.nativeListenerResultString();
            } else if (returnType == Object.class) {
                // Object and every other return type, including arrays and other classes, are read
                // through the object getter.
                return PxNative.nativeListenerResultObject();
            } else {
                return PxNative.nativeListenerResultObject();
            }
        } catch (Exception e) {
            // After an exception null is returned, but a primitive return type can't take null,
            // so there the exception itself goes on to the caller.
            e.printStackTrace();
            // A void return type is primitive too, but it is excluded, so a void method swallows
            // the exception.
            if (method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                throw e;
            }
        }
        // Reached only after a caught exception for a void or reference return type, which then
        // sees null.
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Called by the reflection proxy for every interface method, including toString, equals
        // and hashCode, so those calls are forwarded to native as well.
        return globalInvoke(str_listener_name, proxy, method, args);
    }


}
