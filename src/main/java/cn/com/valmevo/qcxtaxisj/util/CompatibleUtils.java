/*
 * Copies bean properties between objects of possibly different classes by pairing each public
 * getter on the source with a same-named setter on the destination, and does the same element by
 * element for lists.
 */
package cn.com.valmevo.qcxtaxisj.util;

import java.lang.reflect.Method;
import java.util.List;

public class CompatibleUtils {

    /**
     * Each public is/get method of src, other than those from Object, maps to set plus the rest of
     * its name, e.g. isActive() to setActive(boolean). The setter's parameter must match the
     * getter's return type exactly, so boolean versus Boolean finds no setter; each failing
     * property, including getters that take arguments, is printed and skipped while the rest still
     * copy.
     */
    public static void copy(Object dest, Object src) {
        try {
            Class aClass = src.getClass();
            Class eClass = dest.getClass();
            Method[] methods = aClass.getMethods();

            for (Method method : methods) {
                try {
                    String temp;
                    String methodName = method.getName();
                    if (!methodName.startsWith("is") && !methodName.startsWith("get")) {continue;}
                    if (method.getDeclaringClass() == Object.class) {continue;}
                    if (method.getName().startsWith("is")) {
                        temp = method.getName().substring(2);
                    } else if (method.getName().startsWith("get")) {
                        temp = method.getName().substring(3);
                    }else{
                        continue;
                    }
                    methodName = "set" + temp;
                    Method eMethod = eClass.getMethod(methodName, method.getReturnType());
                    Object result = method.invoke(src);
                    eMethod.invoke(dest,result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * dest is cleared first and refilled with one new destCls instance per src element; destCls
     * needs an accessible no-argument constructor, and elements whose instance cannot be created
     * are left out.
     */
    public static void copy(List dest,Class destCls,List src){
        dest.clear();
        for (Object o : src) {
            try {
                Object d =  destCls.newInstance();
                copy(d,o);
                dest.add(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
