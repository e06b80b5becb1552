package com.pelronix.pxextjava;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Handler of the javassist subclass that PxDynamicListenerMgr makes for an abstract listener
 * class: every handled call goes to native through PxDynamicListenerProxy.globalInvoke.
 */
public class PxDynamicListenerAbstract implements MethodHandler {
    public String str_class_name;
    public String str_listener_name;

    public PxDynamicListenerAbstract(String str_class_name, String str_listener_name) {
        this.str_class_name = str_class_name;
        this.str_listener_name = str_listener_name;
    }

    @Override
    public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
        return PxDynamicListenerProxy.globalInvoke(str_listener_name, self, thisMethod, args);
    }
}
