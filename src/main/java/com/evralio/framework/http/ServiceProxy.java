/*
 * Creates dynamic proxies for service interfaces, so each call to an interface method is turned
 * into a built Call through a cached ServiceMethod. The cache is keyed by Method and guarded by
 * its own lock, so each method's description is built once and reused for later calls. Builder
 * carries no settings and only constructs the proxy.
 */
package com.evralio.framework.http;

import com.evralio.framework.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 创建代理
 */
public class ServiceProxy {
    /**
     * 缓存方法
     */
    private final Map<Method, ServiceMethod> serviceMethodCache = new LinkedHashMap<Method, ServiceMethod>();

    public ServiceProxy(Builder builder) {
    }

    /**
     * 创建代理
     */
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as toString or equals run on the handler itself,
                            // not as a service call.
                            return method.invoke(this, args);
                        }
                        return loadMethod(method).bind(args).build();
                    }
                });
    }

    private ServiceMethod loadMethod(Method method) {
        synchronized (serviceMethodCache) {
            ServiceMethod serviceMethod = serviceMethodCache.get(method);
            if (serviceMethod == null) {
                serviceMethod = new ServiceMethod.Builder(method).build();
                serviceMethodCache.put(method, serviceMethod);
            }
            return serviceMethod;
        }
    }

    /**
     * 创建构造对象
     */
    public static final class Builder {
        public ServiceProxy build() {
            return new ServiceProxy(this);
        }
    }

    /**
     * 判断返回值 是否成功
     */
    public static boolean isSuccess(int code) {
        // Only 200 counts as success; other codes, including other 2xx codes, do not.
        return 200 == code;
    }

    /**
     * 判断返回结果
     */
    public static boolean isSuccess(Response response) {
        // A null response counts as failure.
        if (response == null || 200 != response.getCode()) {
            return false;
        }
        return true;
    }
}
