/*
 * Downloads an update file over HTTP to external storage and reports its progress either to a
 * DownLoadListener or, when none is given, through broadcasts that carry the DataUpdateVersion.
 * downLoadFile skips a URL already in the static urls list, streams the response into a ".tmp"
 * file, then renames it to version.mFileName. The version object is shared, mutated state:
 * mTotalLength and mCompleteLength hold the progress, and mCompleteLength becomes -1 on failure.
 * Helpers format byte counts as megabyte text and create the update directory.
 */
package com.branoro.msmartsdk.middleware.device.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.entity.BasicHttpEntity;

public class HttpDownLoader {

    /**
     * Read buffer size in bytes (4096), used for each read from the response stream.
     */
    public static final int CACHE = 1024 * 4;

    public static final String DOWNLOAD_PROGRESS="download.recevice.progress";

    public static final String DOWNLOAD_COMPLETE="download.recevice.complete";

    public static final String DOWNLOAD_UPDATE_CARD="download.recevice.update.card";

    //begin download.
    public static final String DOWNLOAD_BEGIN="download.recevice.begin";

    //download error.
    public static final String DOWNLOAD_ERROR="download.recevice.error";

    //sdcard is unmounted.
    public static final String DOWNLOAD_SDCARD_UNMOUNTED="download.recevice.sdcard.unmounted";

    /**
     * URLs whose download is in progress; a URL is added before connecting and removed on
     * completion or on any exception, so while it is present a repeat call for it returns at once.
     */
    public static ArrayList<String> urls=new ArrayList<String>();

    /**
     * The version is nested in a Bundle stored under "versionInfo", so receivers must read that
     * Bundle extra and then the parcelable with the same key.
     */
    public static void sendBoradCast(Context mContext,String action,DataUpdateVersion version){
        Intent intent=new Intent(action);
        Bundle bundle=new Bundle();
        bundle.putParcelable("versionInfo", version);
        intent.putExtra("versionInfo", bundle);
        mContext.sendBroadcast(intent);
    }

    protected static HttpURLConnection createConnection(URL url)
            throws IOException {
        return (HttpURLConnection)url.openConnection();
    }

    public static void downLoadFile(String url,Context context,DataUpdateVersion version){
        downLoadFile(url,context,version,null);
    }

    public static void downLoadFile(String url,Context context,DataUpdateVersion version,DownLoadListener listener){
        if(urls.contains(url)){
            return;
        }
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            if(listener != null) {
                listener.unmount();
            }
            sendBoradCast(context, DOWNLOAD_SDCARD_UNMOUNTED, version);
            return;
        }
        // For mFileName "a.bin" and mVersion 3 this is "a.bin_3.tmp"; it is deleted first because
        // the stream below opens in append mode and would otherwise keep stale bytes.
        File file=new File(version.mFileName+"_"+version.mVersion+".tmp");
        if (file.exists()) {
            file.delete();
        }
        version.mTotalLength = 0;
        version.mCompleteLength = 0;
        try{
            urls.add(url);
            URL url0 = new URL(url);
            HttpURLConnection conn = createConnection(url0);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);  // Allow Inputs
            // The entity only carries the connection's length, encoding and type; the loop reads
            // from ins directly.
            BasicHttpEntity entity = new BasicHttpEntity();
            InputStream ins = conn.getInputStream();
            entity.setContent(ins);
            entity.setContentLength(conn.getContentLength());
            entity.setContentEncoding(conn.getContentEncoding());
            entity.setContentType(conn.getContentType());
            FileOutputStream outputStream = new FileOutputStream(file,true);

            int totalSize = 0;
            byte[] tmp = new byte[CACHE];
            int mCount = 0;
            int size0 = 0;
            int completeSize = 0;
            // Content length is -1 when the server sends no length header; that case is resolved
            // after the loop.
            totalSize = (int)entity.getContentLength();

            version.mTotalLength = totalSize;
            LogUtils.i("download:"," total_size =  " + version.mTotalLength);
            version.mCompleteLength = 0;
            LogUtils.i("download", "begining");

            if(listener != null) {
                listener.startDownload(version.mTotalLength);
            }else {
                sendBoradCast(context, DOWNLOAD_BEGIN, version);
            }

            // read may return fewer than CACHE bytes, so completeSize sums the actual counts
            // rather than chunks times 4096.
            while ((size0 = ins.read(tmp, 0, CACHE)) != -1) {
                mCount += 1;
                completeSize += size0;
                version.mCompleteLength = completeSize;
                outputStream.write(tmp, 0, size0);
                // report progress every 30 chunks
                if(mCount % 30==0) {
                    if(listener != null) {
                        listener.download(version.mCompleteLength);
                    }else {
                        sendBoradCast(context, DOWNLOAD_PROGRESS, version);
                    }
                }
            }
            LogUtils.i("downloading", mCount + " " + completeSize + "  " + url);
            outputStream.flush();
            outputStream.close();
            // The final file takes the downloaded content by renaming the temporary file onto
            // mFileName.
            File realFile = new File(version.mFileName);
            realFile.createNewFile();
            file.renameTo(realFile);
            urls.remove(url);
            // With no length header, e.g. -1 and 500000 bytes read, the total becomes 500000 so
            // finish reports a full download.
            if (version.mTotalLength < 0) {
                version.mTotalLength = completeSize;
            }
            version.mCompleteLength = version.mTotalLength;
            if(listener != null) {
                listener.finish(version);
            }else {
                sendBoradCast(context, DOWNLOAD_COMPLETE, version);
            }
            LogUtils.i("download", url + "completed");
        }catch (IOException er){
            LogUtils.i("download","error:"+Log.getStackTraceString(er));
            version.mCompleteLength = -1;
            urls.remove(url);
            if(listener != null) {
                listener.error(version);
            }
            sendBoradCast(context, DOWNLOAD_ERROR, version);

        } catch (Exception e) {
            LogUtils.i("download","error:"+Log.getStackTraceString(e));
            version.mCompleteLength = -1;
            urls.remove(url);
            if(listener != null) {
                listener.error(version);
            }
            sendBoradCast(context, DOWNLOAD_ERROR, version);
        }
    }


    /**
     * Returns the path of a "mideaUpdate" folder under external storage, creating it if needed, or
     * null when storage is not mounted.
     */
    public static String createSDCardDir(){
        String mUpdateRootPath=null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            mUpdateRootPath = Environment.getExternalStorageDirectory().getPath() + File.separator+"mideaUpdate";
            File file=new File(mUpdateRootPath);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        return mUpdateRootPath;
    }

    /**
     * 1572864 bytes gives 1.5 and formats as "1.50MB".
     */
    public static String convert2MB(float bytes){
        return String.format("%1$.2f",bytes/1024/1024)+"MB";
    }

    public static String convertKB2MB(float KB){
        return String.format("%1$.2f",KB/1024)+"MB";
    }

    /**
     * For 524288 and 1048576 this yields "0.50MB/1.00MB".
     */
    public static String convertToProgress(int completeLength,int totalLength){

        return convert2MB(completeLength)+"/"+convert2MB(totalLength);
    }

    public interface DownLoadListener{
        void startDownload(long length);
        void download(long length);
        void finish(DataUpdateVersion version);
        void unmount();
        void error(DataUpdateVersion version);
    }
}
