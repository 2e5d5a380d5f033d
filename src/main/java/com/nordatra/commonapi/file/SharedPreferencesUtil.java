/*
 * Wraps one Android SharedPreferences file, named by fileName (share_data by default) and opened
 * in private mode on every call. put and get choose the typed accessor from the runtime class of
 * the value or the default. The typed getters, remove, clear, contains and getAll pass straight
 * through. Every write goes through EditorCompat, which calls apply when it can be found and
 * invoked and otherwise commits.
 */
package com.nordatra.commonapi.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtil {
    public static final String FILE_NAME = "share_data";

    /**
     * Set per instance, so two instances with different names read and write separate preference
     * files.
     */
    private String fileName = FILE_NAME;

    public SharedPreferencesUtil() {
    }

    public SharedPreferencesUtil(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 存储
     */
    public void put(Context context, String key, Object object) {
        // The preferences are looked up on each call rather than cached, so the instance holds no
        // Context.
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Set) {
            editor.putStringSet(key, (Set<String>) object);
        } else {
            // Any other type is stored as its toString text, so a Double 3.5 is saved as the
            // String "3.5". A null object reaches this branch and throws NullPointerException.
            editor.putString(key, object.toString());
        }

        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 获取
     */
    public Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // The default's class decides which getter runs. A Double or null default matches no
        // branch and returns null without reading, so the "3.5" stored by put cannot be read back
        // through get with 0.0d. If the stored value has a different type from the default, the
        // Android getter throws ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultObject);
        } else {
            return null;
        }
    }


    /**
     * The typed getters skip the class dispatch and call the matching SharedPreferences getter
     * directly.
     */
    public boolean getBoolean(Context context, String key, boolean defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultObject);
    }

    public String getString(Context context, String key, String defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultObject);
    }

    public int getInt(Context context, String key, int defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultObject);
    }

    public long getLong(Context context, String key, long defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultObject);
    }

    public float getFloat(Context context, String key, float defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultObject);
    }

    public Set<String> getStringSet(Context context, String key, Set<String> defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getStringSet(key, defaultObject);
    }

    /**
     * 移除某个key值已经对应的值
     */
    public void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The removal only takes effect once applyOrCommit runs.
        editor.remove(key);
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 清除所有数据
     */
    public void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    static class EditorCompat {
        /**
         * Resolved once when EditorCompat is first used; it is null when the Editor class has no
         * public apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;   // 把目标类的字节码文件对象赋值给 clz
                return clz.getMethod("apply");   // 得到 SharedPreferences.Editor 类中的 apply 方法，并返回
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * apply updates memory at once and writes to disk in the background. If applyMethod is
         * null, or its reflective call throws one of the caught exceptions, the commit fallback
         * writes synchronously instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;   // 如果反射异常了就走 editor.commit(); 这行代码
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();      // 直接把数据写到文件中
        }
    }

}
