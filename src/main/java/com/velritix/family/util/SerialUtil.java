/*
 * Keeps a set of app values in memory and on disk, each tied to one fixed file name under the
 * directory that FileUtil.getSerialPath() returns. Every write method first replaces its static
 * field and then serializes the value with Java object serialization. Every read method returns
 * that field, and loads it from its file only while the field still holds its empty mark: null, or
 * 0 for the keyboard height. The private writeSerialFile and readSerialFile do all file work. They
 * print and swallow any failure, so callers get null or 0 instead of an exception.
 */
package com.velritix.family.util;

import com.velritix.family.model.Folder;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterVersionData;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.model.data.ResponseListData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SerialUtil
 *
 * 持久化数据管理
 *
 */
public class SerialUtil {
    /**
     * In-memory copies of the persisted values. Each read method returns the same instance held
     * here, so a caller that changes a returned map or list changes what later reads see. The file
     * is not updated until the matching write method is called again.
     */
    private static LoginData loginData = null;
    private static Map<String, Integer> msgCountCache = null;
    private static Map<String, List<MsgData>> msgCacheMap = null;
    private static Map<String, String> animConfigMd5Cache = null;
    private static Map<String, Boolean> animDownloadCache = null;
    private static List<Folder> animDownloadCacheList = null;
    /**
     * Zero also serves as the not-yet-loaded mark. readKeyboardHeight goes back to the file
     * whenever this is 0, even after 0 itself was written.
     */
    private static int keyboardHeight = 0;
    private static Map<String, MasterVersionData> masterVersionCache = null;
    private static Map<String, List<ResponseListData>> responseListCache;
    private static Map<String, String> masterFeatureCache = null;

    /**
     * The cache is updated before the file is written, so readers get the new value even if the
     * file write fails. Passing null clears the cache and deletes the file.
     */
    public static void writeLoginData(LoginData loginData) {
        try {
            SerialUtil.loginData = loginData;
            writeSerialFile(loginData, "login_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call loads login_data.ser. A missing file or failed read leaves the cache null, so
     * the next call tries the file again. If the file holds something other than a LoginData, the
     * cast throws, the catch prints it and null is returned.
     */
    public static LoginData readLoginData() {
        LoginData loginData = null;
        try {
            if (SerialUtil.loginData == null) {
                SerialUtil.loginData = (LoginData) readSerialFile("login_data.ser");
            }
            loginData = SerialUtil.loginData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginData;
    }

    public static void writeMsgCount(Map<String, Integer> map) {
        try {
            SerialUtil.msgCountCache = map;
            writeSerialFile(map, "msg_count_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Integer> readMsgCountMap() {
        Map<String, Integer> result = null;
        try {
            if (SerialUtil.msgCountCache == null) {
                // This generic cast is unchecked. It only checks that the object is a Map, so key
                // and value types are checked only where the entries are later used.
                SerialUtil.msgCountCache = (Map<String, Integer>) readSerialFile("msg_count_data.ser");
            }
            result = SerialUtil.msgCountCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeMsgCache(Map<String, List<MsgData>> map) {
        try {
            SerialUtil.msgCacheMap = map;
            writeSerialFile(map, "msg_cache_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, List<MsgData>> readMsgCacheMap() {
        Map<String, List<MsgData>> result = null;
        try {
            if (SerialUtil.msgCacheMap == null) {
                SerialUtil.msgCacheMap = (Map<String, List<MsgData>>) readSerialFile("msg_cache_data.ser");
            }
            result = SerialUtil.msgCacheMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeAnimConfigMd5Cache(Map<String, String> map) {
        try {
            SerialUtil.animConfigMd5Cache = map;
            writeSerialFile(map, "anim_config_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, String> readAnimConfigMd5Cache() {
        Map<String, String> result = null;
        try {
            if (SerialUtil.animConfigMd5Cache == null) {
                SerialUtil.animConfigMd5Cache = (Map<String, String>) readSerialFile("anim_config_data.ser");
            }
            result = SerialUtil.animConfigMd5Cache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeAnimDownloadCache(Map<String, Boolean> map) {
        try {
            SerialUtil.animDownloadCache = map;
            writeSerialFile(map, "anim_download_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Boolean> readAnimDownloadCache() {
        Map<String, Boolean> result = null;
        try {
            if (SerialUtil.animDownloadCache == null) {
                SerialUtil.animDownloadCache = (Map<String, Boolean>) readSerialFile("anim_download_data.ser");
            }
            result = SerialUtil.animDownloadCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void writeAnimDownloadCacheList(List<Folder> list) {
        try {
            SerialUtil.animDownloadCacheList = list;
            writeSerialFile(list, "anim_download_list_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Folder> readAnimDownloadCacheList() {
        List<Folder> result = null;
        try {
            if (SerialUtil.animDownloadCacheList == null) {
                SerialUtil.animDownloadCacheList = (List<Folder>) readSerialFile("anim_download_list_data.ser");
            }
            result = SerialUtil.animDownloadCacheList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The int is boxed to an Integer before serialization, and readKeyboardHeight casts it back to
     * Integer.
     */
    public static void writeKeyboardHeight(int keyboardHeight) {
        try {
            SerialUtil.keyboardHeight = keyboardHeight;
            writeSerialFile(keyboardHeight, "keyboard_height_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int readKeyboardHeight() {
        int result = 0;
        try {
            if (SerialUtil.keyboardHeight == 0) {
                // With no file, readSerialFile returns null. Unboxing it throws a
                // NullPointerException that the catch absorbs, so the method returns 0 and the
                // field stays 0.
                SerialUtil.keyboardHeight = (Integer) readSerialFile("keyboard_height_data.ser");
            }
            result = SerialUtil.keyboardHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeMasterVersion(Map<String, MasterVersionData> map) {
        try {
            SerialUtil.masterVersionCache = map;
            writeSerialFile(map, "master_version_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, MasterVersionData> readMasterVersion() {
        Map<String, MasterVersionData> result = null;
        try {
            if (SerialUtil.masterVersionCache == null) {
                SerialUtil.masterVersionCache = (Map<String, MasterVersionData>) readSerialFile("master_version_data.ser");
            }
            result = SerialUtil.masterVersionCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeResponseList(Map<String, List<ResponseListData>> map) {
        try {
            SerialUtil.responseListCache = map;
            writeSerialFile(map, "response_list_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, List<ResponseListData>> readResponseList() {
        Map<String, List<ResponseListData>> result = null;
        try {
            if (SerialUtil.responseListCache == null) {
                SerialUtil.responseListCache = (Map<String, List<ResponseListData>>) readSerialFile("response_list_data.ser");
            }
            result = SerialUtil.responseListCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeMasterFeature(Map<String, String> map) {
        try {
            SerialUtil.masterFeatureCache = map;
            writeSerialFile(SerialUtil.masterFeatureCache, "master_feature_data.ser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When nothing throws, this read method never returns null, unlike the others. A missing or
     * unreadable file gives a new empty HashMap that is kept as the cache. Entries added to it
     * show up in later reads, and they are saved by passing the map to writeMasterFeature.
     */
    public static Map<String, String> readMasterFeature() {
        Map<String, String> result = null;
        try {
            if (SerialUtil.masterFeatureCache == null) {
                SerialUtil.masterFeatureCache = (Map<String, String>) readSerialFile("master_feature_data.ser");
            }
            if (SerialUtil.masterFeatureCache == null) {
                SerialUtil.masterFeatureCache = new HashMap<String, String>();
            }
            result = SerialUtil.masterFeatureCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serializes object into the named file, and deletes any earlier file first so the old
     * contents are never kept. A null object only removes the file, and after that readSerialFile
     * returns null. The name is appended to FileUtil.getSerialPath() with no separator added. If
     * the object graph is not Serializable, writeObject throws, and the exception is printed and
     * not rethrown.
     */
    private static void writeSerialFile(Object object, String filename) {
        ObjectOutputStream out = null;
        try {
            String serialPath = FileUtil.getSerialPath();
            File file = new File(serialPath + filename);
            if (file.exists()) {
                file.delete();
            }
            if (object == null) return;
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also flushes buffered data and closes the
            // FileOutputStream under it.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the deserialized object, or null when the file does not exist or when opening or
     * reading it throws. Each caller casts the result to the type it expects.
     */
    private static Object readSerialFile(String filename) {
        ObjectInputStream in = null;
        FileInputStream fis = null;
        Object o = null;
        try {
            String serialPath = FileUtil.getSerialPath();
            File file = new File(serialPath + filename);
            if (!file.exists()) return null;
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            o = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream it wraps. fis is
            // closed on its own only when the ObjectInputStream constructor failed, for example on
            // a file too short to hold a stream header.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return o;
    }
}
