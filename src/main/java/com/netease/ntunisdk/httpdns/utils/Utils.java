/*
 * Whole-file read and write helpers for UTF-8 text that log I/O failures instead of throwing them.
 */
package com.netease.ntunisdk.httpdns.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils
{
    private static final String TAG = "Utils";

    //读取文件内容，失败时返回null
    public static String file2Info(String path)
    {
        try (FileInputStream in = new FileInputStream(path))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of file, which ends the loop; an empty file yields an empty
            // string, not null.
            for (int n; (n = in.read(buf)) > 0; )
            {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "Utils [file2Info] Exception=" + e.toString());
            return null;
        }
    }

    //写入文件：cover为true时覆盖原内容，否则追加
    public static void info2File(String info, String path, boolean cover)
    {
        // The second argument is the append flag, so cover true truncates the file. A missing file
        // is created, but a missing directory fails and is only logged. A null info throws
        // NullPointerException, which the IOException catch does not handle.
        try (FileOutputStream out = new FileOutputStream(path, !cover))
        {
            out.write(info.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "Utils [info2File] Exception=" + e.toString());
        }
    }
}
