/*
 * Copies a bundled asset out to a file while reporting copy progress, and reads text assets into
 * strings, including JSON name lists. readNames picks a JSON asset and passes it through
 * readAsset, which opens it and hands the stream to copyStreamToBuffer. Failures are printed and
 * become a false or null return, not an exception.
 */
package com.velritix.family.util;

import android.content.res.AssetFileDescriptor;

import com.velritix.family.GlobalApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class AssetUtil {

    /**
     * Deletes any existing target and creates missing parent directories, then copies the asset in
     * 1024-byte chunks. Returns true on success. On any exception it returns false and deletes the
     * partly written file. openFd only works for assets stored uncompressed, so a compressed asset
     * fails here and takes the false path.
     */
    public static boolean releaseFile(String assetName, String targetName, final FrameAnimationUtil.OnLoadingListener onLoadingListener) {
        File file = null;
        boolean result = true;
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            file = new File(targetName);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            MLog.logd(file + " not exists.");
            AssetFileDescriptor assetFd = GlobalApplication.mApp.getAssets().openFd(assetName);
            // The asset length read from the descriptor is the denominator of the progress
            // fraction. The descriptor is closed before the copy stream is opened.
            double size = assetFd.getLength();
            assetFd.close();
            myOutput = new FileOutputStream(file);
            myInput = GlobalApplication.mApp.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            int length = 0;
            double copySize = 0;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
                copySize += length;
                // copying covers the first half (0..50) of the loading progress
                int copyString = (int) ((copySize / size) * 50);
                // Example: after 512 of 1024 bytes, copyString is (int)(0.5 * 50) = 25. The clamp
                // keeps the value at 50 or below if more bytes arrive than the reported length.
                if (copyString > 50) {
                    copyString = 50;
                }
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadingChanged(copyString);
                }
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            try {
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 读取素材名字
     */
    public static List<String> readNames(int type) {
        // Type 1 reads names.json, 2 reads sensorNames.json and 3 reads masters.json. Any other
        // type leaves the JSON string empty before parsing. Returns null if reading or parsing
        // throws.
        List<String> names = null;
        try {
            String jsonString = "";
            if (2 == type) {
                jsonString = AssetUtil.readAsset("json/sensorNames.json");
            } else if (1 == type) {
                jsonString = AssetUtil.readAsset("json/names.json");
            } else if (3 == type) {
                jsonString = AssetUtil.readAsset("json/masters.json");
            }
            JsonUtil.getList(jsonString);
            names = JsonUtil.getList(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * 通用读取assets文件内容
     */
    public static String readAsset(String filePath) {
        // Returns null when the asset cannot be opened. Otherwise it returns the text with every
        // line ending as "\n", including the last line.
        String text = null;
        try {
            StringBuffer buffer = new StringBuffer();
            InputStream in = GlobalApplication.mApp.getAssets().open(filePath);
            AssetUtil.copyStreamToBuffer(in, buffer);
            text = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return text;

        }
        return text;
    }

    /**
     * 读取InputStream数据
     */
    private static void copyStreamToBuffer(InputStream in, StringBuffer buffer) {
        // A null stream leaves the buffer unchanged. Closing the BufferedReader also closes the
        // wrapped reader and the asset stream, and the finally block repeats the closes for the
        // exception path.
        BufferedReader bf = null;
        InputStreamReader ir = null;
        try {
            if (in != null) {
                if (in != null) {
                    ir = new InputStreamReader(in);
                    bf = new BufferedReader(ir);
                    String line = null;
                    while ((line = bf.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    bf.close();
                    ir.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null)
                    bf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (ir != null)
                    ir.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
