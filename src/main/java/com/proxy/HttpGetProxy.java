package com.proxy;

import android.content.Context;
import android.util.Log;

import com.baidu.video.download.JNIP2P;
import com.baidu.video.download.JNIP2PHadler;
import com.baidu.video.download.JNITaskCreateParam;
import com.baidu.video.download.JNITaskInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 本地代理服务器类，在127.0.0.1上监听播放器的HTTP请求，
 * 并将P2P任务下载的数据（以及预缓冲文件中的数据）返回给播放器。
 */
public class HttpGetProxy {
    private static final String TAG = "HttpGetProxy";
    /**
     * Segment size used by readFromLocal, 2097152 bytes; an offset of 5,000,000 falls in segment 2
     * at position 805,696 inside it.
     */
    private static final long FILESIZE = 1024*1024*2;
    private JNITaskCreateParam jniTaskCreateParam;
    private Entity entity;
    private String bdhdUrl;
    private HttpGetProxyUtils utils;
    private ServerSocket localServer = null;
    private int localPort;
    private String localHost;
    /**
     * Only when true at construction is prebufferTask created; startProxy also checks it before
     * submitting prebuffer and before serving from the cache file.
     */
    private boolean isPrebuffer = true;
    /**
     * Byte count prebuffer copies to the cache file; prebufferTask reads the field when it runs,
     * so setPrebufferSize before that point changes the amount.
     */
    private int PREBUDDERSIZE =1024*1024;
    private ExecutorService executorService;
    private String filename;
    private Runnable downloadTask;
    private String cachePath;
    /**
     * Last nonzero createTask result, passed to onCreatError.
     */
    private int ret;
    /**
     * Set false when createTask fails; then the player gets a 404 header, the cache-file stage is
     * skipped and prebuffer writes nothing.
     */
    private boolean isCreaceTaskSuccess = true;
    private Runnable prebufferTask;

    /**
     * Current player connection; closed before each new accept and in stopProxy.
     */
    private Socket sckPlayer = null;
    /**
     * Reused for every response header; entity.toBytes() must fit in 1024 bytes, otherwise put
     * throws BufferOverflowException, which the per-connection catch logs.
     */
    private ByteBuffer head = ByteBuffer.allocate(1024);
    /**
     * URL the current task was created for; startProxy compares it with bdhdUrl on every pass to
     * detect a new video.
     */
    private String preBdhdUrl;
    private Context context;
    private HttpParser httpParser;


    /**
     * The handler is static, so it is created once and shared by all instances; the server socket
     * binds loopback port 5001 with a backlog of 3, and any failure is rethrown as one Exception
     * carrying the cause text.
     */
    public HttpGetProxy(Context context) throws Exception {
        try {
        	if(jHadler==null){
        		jHadler= new JNIP2PHadler(context);
        	}
            localPort = 5001;
            localHost = "127.0.0.1";
            localServer = new ServerSocket(localPort, 3,InetAddress.getByName(localHost));
            localServer.setReuseAddress(true);
            executorService = Executors.newCachedThreadPool();
            this.context=context;
            if(isPrebuffer)
                prebufferTask=new Runnable() {
                    @Override
                    public void run() {
                        prebuffer(PREBUDDERSIZE);
                    }
                };
            downloadTask = new Runnable() {
                @Override
                public void run() {
                    startProxy();
                }
            };
        } catch (Exception e) {
            throw new Exception("HttpGetProxy constructor fail:" + e.toString());
        }
    }

    public String getLocalURL(String bdhdUrl) {
        this.bdhdUrl = bdhdUrl;
        String localAddress = null;
        if (bdhdUrl != null && isValidate(bdhdUrl)) {
            filename = getFilename(bdhdUrl);
            // 换了视频，预缓冲文件按新的文件名重新定
            cachePath = null;
            localAddress ="http://" + localHost + ":" + localPort + "/" + filename;
        }
        return localAddress;
    }


    private static JNIP2PHadler jHadler;
    /**
     * Takes the text after the later of the last '|' or last '/' up to the first '?';
     * "x|y/z.mkv?t=1" gives "z.mkv", and with neither separator it starts at index 0. If the first
     * '?' comes before the separator, substring throws StringIndexOutOfBoundsException.
     */
    private String getFilename(String path){
        int barIndex=path.lastIndexOf("|");
        int slash=path.lastIndexOf("/");
        int start=barIndex;
        if(slash>barIndex)
            start=slash;
        int end=path.indexOf("?");
        if(end < 0)
            end=path.length();
        return path.substring(start+1,end);
    }

    /**
     * Returns true for every input, so getLocalURL rejects only null.
     */
    private boolean isValidate(String bdhdUr) {
        return true;

    }

    /**
     * 以异步方式开启代理服务。
     */

    public void asynStartProxy() {
        // Keeps the caller off the blocking accept; each call submits one more startProxy.
        executorService.execute(downloadTask);
    }

    /**
     * Threshold in getOnloadState at which byte counting is switched off again.
     */
    private static int NEEDTOREADSIZE = 1024*1024*2;

    /**
     * Bytes sent to the player on the current connection, counted only while isReadState is set;
     * reset to 0 for every connection.
     */
    private volatile int loadedSize;
    private volatile boolean isReadState=false;
    /**
     * 停止代理服务
     */
    public void stopProxy() {
        // The flag is set first so the loops in startProxy and prebuffer can exit; shutdown blocks
        // new submissions, and closing the server socket makes a pending accept throw so
        // startProxy can reach its flag check.
        if (executorService != null) {
            isPlayStopped = true;
            executorService.shutdown();
            try {
                if (localServer != null) {
                    localServer.close();
                    localServer = null;
                    Log.e(TAG, "close serverSocket");

                }
                if (sckPlayer != null) {
                    sckPlayer.close();
                    sckPlayer = null;
                }

            } catch (IOException e) {
                 e.printStackTrace();
            }

            // Only stops the task; removing it is done separately through deleteTask.
            if (jHadler != null) {
                 jHadler.stopTask();
                 jHadler.setP2PPlaying(false);
                Log.e(TAG, "stop and delete the task");
            }
            try {
                // 等代理的线程结束，它们关掉的端口才能给下一个代理用
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

     /**
      * Public and private pass-throughs below return whatever the shared handler returns.
      */
     public int deleteTask() {
         return jHadler.deleteTask();
     }
    private int stopTask() {
        return jHadler.stopTask();
    }

    private int startTask() {
        return jHadler.startTask();
    }

    private int deleteP2PNet() {
 return jHadler.destroyNet();
    }

    public void queryTaskInfo(JNITaskInfo jniTaskInfo) {
        jHadler.queryTaskInfo(jniTaskInfo);
    }

    /**
     * Volatile because stopProxy writes it on the caller's thread while startProxy and prebuffer
     * read it on pool threads.
     */
    private volatile boolean isPlayStopped = false;
    private void startProxy() {
        httpParser = null;
        utils = null;
        byte[] local_request = new byte[1024];
        JNIP2P.Block b;
        long startPos;
        boolean sentResponseHeader = false;
        isPlayStopped = false;
        Log.i(TAG, "start creart...");
        jniTaskCreateParam = new JNITaskCreateParam();
        jniTaskCreateParam.setUrl(bdhdUrl);
        preBdhdUrl = bdhdUrl;
        // A failed creation notifies the listener and marks the task failed, but the code still
        // starts the task and keeps accepting connections.
        if ((ret = jHadler.createTask(jniTaskCreateParam)) != 0) {
            if (listen != null)
                listen.onCreatError(ret);
            isCreaceTaskSuccess = false;
        }
        // A nonzero start result leads to one more attempt, whose result is not checked.
        if ( jHadler.startTask() != 0) {
            jHadler.startTask();
        }
        // Prebuffer runs alongside the accept loop, so the cache file may still be growing while
        // it is served.
        if(isPrebuffer&&prebufferTask!=null){
            executorService.execute(prebufferTask);
        }
        Log.i(TAG, "createTask:" + jniTaskCreateParam.toString());
        while (true) {
            // Checked only between connections; stopProxy ends a blocked accept by closing the
            // server socket.
            if (isPlayStopped) {
                break;
            }
            // 播放新的视频
            if (!preBdhdUrl.equals(bdhdUrl)) {
                // A URL set through getLocalURL is picked up only here, after the previous
                // connection is done, and goes through the same create, start and prebuffer steps
                // as the first task.
                preBdhdUrl = bdhdUrl;
                isCreaceTaskSuccess = true;
                Log.i(TAG, "start creart--------------------------Task");
                jniTaskCreateParam = new JNITaskCreateParam();
                jniTaskCreateParam.setUrl(bdhdUrl);
                preBdhdUrl = bdhdUrl;
                if ((ret = jHadler.createTask(jniTaskCreateParam)) != 0) {
                    if (listen != null)
                        listen.onCreatError(ret);
                    isCreaceTaskSuccess = false;
                }
                if ( jHadler.startTask() != 0) {
                    jHadler.startTask();
                }
                if(isPrebuffer&&prebufferTask!=null)
                    executorService.execute(prebufferTask);
                Log.i(TAG, "createTask:" + jniTaskCreateParam.toString());
            }
            Log.i(TAG, "start handle request from mediaplay....");

            // sentResponseHeader is reset here and never set true, so every connection gets a
            // header.
            sentResponseHeader = false;
            loadedSize=0;

            try {
                try {
                    // Each connection serves one request with "Connection: close", so the previous
                    // socket is closed before waiting for the next.
                    if (sckPlayer!=null) {
                        sckPlayer.close();
                    }
                } catch (IOException e1) {
                }
                Log.i(TAG, "startProxy before the localServer.accept...");
                // Throws once stopProxy has closed the server socket; the catch below logs it and
                // the next pass sees isPlayStopped.
                sckPlayer = localServer.accept();
                // A fresh parser per connection keeps partial header bytes from an earlier
                // connection out of this request.
                httpParser = new HttpParser(localHost, localPort);
                utils = new HttpGetProxyUtils(sckPlayer);
                int bytes_read;
                byte[] remote_reply = null;
                HttpParser.ProxyRequest request = null;
                byte[] buffer = null;
                // Reads 1024-byte chunks until the parser holds a full GET header ending in a
                // blank line.
                while ((bytes_read = (sckPlayer.getInputStream().read(local_request))) != -1) {
                    if ((buffer = httpParser.getRequestBody(local_request, bytes_read)) == null) {
                        continue;
                    } else {
                        request = httpParser.getProxyRequest(buffer);
                        Log.i(TAG, request._body);
                        break;
                    }
                }

                // A request with no Connection header is treated as a disconnect: no response is
                // written and the loop goes back to accept.
                if (request._isDisconnect) {
                    throw new Exception("http disconnection...");
                }
                long handler =jHadler.getHandler();
                   b=JNIP2PHadler.jnip2p.new Block();
                // One block buffer of the handler's block size serves both the cache-file reads
                // and seekRead.
                b.szBuffer= new byte[jHadler.getBlockSize(handler)];
                RandomAccessFile rAccessFile = null;
                File file;
                // Start offset from the Range header, or 0 without one; it advances as bytes are
                // sent.
                startPos = request._rangePosition;
                if (!sentResponseHeader) {
                    if (isCreaceTaskSuccess) {
                        entity = new Entity();
                        if (request._isContainRange) {

                            entity.setEntity("HTTP_HEAD",
                                    "HTTP/1.1 206 Partial Content");
                        } else {
                            entity.setEntity("HTTP_HEAD",
                                    "HTTP/1.1 200 OK");
                        }
                        // Length runs from the range start to the end; with totalSize 10,000,000
                        // and "bytes=4000000-" this gives 6000000 and Content-Range "bytes
                        // 4000000-9999999/10000000".
                        entity.setEntity("Content-Length", (jHadler.totalSize - request._rangePosition) + "");
                        entity.setEntity("Server", "httpserver");
                        entity.setEntity("Accept-Ranges", " bytes");
                        entity.setEntity("Connection", "close");
                        entity.setEntity("Content-Type",ContentType.getType(bdhdUrl));
                        if (request._isContainRange) {
                            entity.setEntity("Content-Range", "bytes "
                                    + request._rangePosition + "-"
                                    + (jHadler.totalSize - 1)
                                    + "/" + jHadler.totalSize);
                        }
                    } else {
                        // Sent when task creation failed; the cache-file stage below is skipped
                        // because isCreaceTaskSuccess is false.
                        entity = new Entity();
                        entity.setEntity("HTTP_HEAD",
                                "HTTP/1.0 404 Not Found");
                        entity.setEntity("Content-Length", "0");
                        entity.setEntity("Server", "httpserver");
                        entity.setEntity("Connection", "close");
                    }
                    head.put(entity.toBytes());
                    remote_reply = head.array();
                    // The buffer position is the header length, which is what gets sent; clear()
                    // readies the buffer for the next connection.
                    bytes_read = head.position();
                    head.clear();
                    utils.sendToMP(remote_reply, bytes_read);
                }
                boolean isExists;
                int readV;
                // cachePath is null until prebuffer or setCachePath sets it, so no file is used
                // before then.
                file=cachePath==null?null:new File(cachePath);

                isExists=file!=null&&file.exists();
                // The file is used only if it reaches past startPos: a 1,048,576-byte cache with
                // startPos 0 is sent whole and seekRead resumes at 1,048,576, while startPos
                // 2,000,000 skips the file.
                if(isPrebuffer&&isExists&&file.length()>startPos&&isCreaceTaskSuccess){
                    rAccessFile = new RandomAccessFile(file, "r");
                    rAccessFile.seek(startPos);
                    try {
                        Log.i(TAG,"read data from prebuffer start...");
                        // Reads up to the file's current end, which may be short of the final size
                        // while prebuffer is still writing.
                        while((readV=rAccessFile.read(b.szBuffer,0,b.szBuffer.length))>0){
                            utils.sendToMP(b.szBuffer, readV);
                            if(isReadState)loadedSize +=readV;

                            startPos +=readV;
                        }
                        Log.i(TAG,"read data fromg prebuffer end...");
                    } catch (Exception e) {
                        Log.e(TAG, Utils.getExceptionMessage(e));
                    }finally {
                        if (rAccessFile != null)
                            rAccessFile.close();
                    }
                }
                // Negative ends streaming, zero means no data yet and retries at once, and a
                // positive value is the byte count in b.szBuffer.
                while ((readV = jHadler.seekRead( handler, startPos, b)) >= 0) {
                    if (readV == 0) {
                        continue;
                    }
                    Log.i("read data", startPos + "");
                    try {
                        utils.sendToMP( b.szBuffer, readV);
                        startPos += readV;
                        if(isReadState)loadedSize +=readV;
                    } catch (Exception e) {
                        // A failed send, such as a closed player socket, ends streaming for this
                        // connection.
                        break;
                    }
                    // Stops at the task's total size and returns to accept.
                    if (startPos >= jHadler.totalSize) {
                        break;
                    }
                }
                Log.e(TAG, ".........over..........");
            } catch (Exception e) {
                // Any failure for this connection is logged, and the outer loop waits for the next
                // one.
                Log.e(TAG, Utils.getExceptionMessage(e));
            }
        }
    }

    /**
     * Segment file path and the offset inside it, built by readFromLocal.
     */
    private class FileInfo{
        public String path;
        public long seek;
    }

    /**
     * One listener set by addTaskInfoListen; every callback site checks it for null.
     */
    private TaskInfoListen listen;
    /**
     * Writes the first size bytes of the task into a cache file under the external cache
     * directory's "pps" folder, named after filename. An existing file is reported as complete
     * with its length and is not rewritten. Otherwise it polls the task state every second until
     * it is 4, then copies blocks through seekRead and reports progress. Returns the path, or null
     * when stopped or when the file cannot be opened.
     */
    public String prebuffer(int size) {
        Log.i(TAG, "start prebuffer");
        if (cachePath == null){
            File file = new File(context.getExternalCacheDir()+File.separator+ "pps"+File.separator);
            // mkdir creates only this last directory level.
            if (!file.exists())file.mkdir();
            cachePath =file.getAbsolutePath() + File.separator+filename;
        }
        File file = new File(cachePath);
        JNITaskInfo jniTaskInfo = new JNITaskInfo();
        jHadler.queryTaskInfo( jniTaskInfo);
        int readSize = 0;
        if (!file.exists()) {
            long handler = jHadler.getHandler();
            // Nothing is written unless the task handle exists and creation succeeded; the path is
            // still returned.
            if (jHadler.isExist(handler)&&isCreaceTaskSuccess) {
                // 等待任务进入已启动状态(4)
                while (jniTaskInfo.getState() != 4) {
                    // The stop flag is checked once per second, so stopProxy ends the wait.
                    if (isPlayStopped) {
                        return null;
                    }
                    try {
                        Thread.sleep(1000);
                        Log.i(TAG, "wait for task start...");
                        jHadler.queryTaskInfo( jniTaskInfo);
                    } catch (InterruptedException e) {
                         // An interrupt is logged and waiting continues.
                         e.printStackTrace();
                    }
                }
                JNIP2P.Block b;
                b=JNIP2PHadler.jnip2p.new Block();
                b.szBuffer=new byte[jHadler.getBlockSize(handler)];
                BufferedOutputStream buStream = null;
                try {
                    buStream = new BufferedOutputStream(new FileOutputStream(cachePath));
                } catch (FileNotFoundException e1) {
                    Log.e(TAG, Utils.getExceptionMessage(e1));
                    return null;
                }
                // startPos counts bytes read from the task; endPos is the target size.
                int startPos = 0;
                int endPos = size;
                int retValue;
                 while ((retValue = jHadler.seekRead( handler, startPos, b)) >= 0) {
                    if (retValue == 0) {
                        continue;
                    }
                    startPos += retValue;
                    // A block crossing the target is trimmed: with size 300,000 and 131,072-byte
                    // blocks, two whole blocks give 262,144, and the third writes only 37,856
                    // bytes before completion is reported.
                    if (startPos > endPos) {
                        if (readSize < endPos) {
                            try {
                                buStream.write(b.szBuffer, 0, endPos - readSize);
                                buStream.flush();
                                readSize = endPos;
                                if (listen != null) {
                                    listen.prebufferInfo(PREBUDDERSIZE,PREBUDDERSIZE, true);
                                }
                                break;
                            } catch (IOException e1) {
                                Log.e(TAG, Utils.getExceptionMessage(e1));
                                if (listen != null) {
                                    listen.prebufferInfo(readSize,PREBUDDERSIZE, true);
                                }
                                try {
                                    buStream.close();
                                } catch (IOException e) {
                                    Log.e(TAG, Utils.getExceptionMessage(e));
                                    buStream = null;
                                }
                                break;
                            }
                        }
                        // Reached when the previous block ended exactly on the target: with size
                        // 262,144 and 131,072-byte blocks, the second block is written whole and
                        // the third only reports completion.
                        if (readSize == endPos) {
                            if (listen != null) {
                                listen.prebufferInfo(readSize,PREBUDDERSIZE, true);
                            }
                            break;
                        }
                    } else {
                        try {
                            // Whole block written and flushed; progress is reported with readEnd
                            // false.
                            buStream.write( b.szBuffer, 0, retValue);
                            buStream.flush();
                            readSize += retValue;
                            if (listen != null) {
                                listen.prebufferInfo(readSize,PREBUDDERSIZE, false);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, Utils.getExceptionMessage(e));
                            if (listen != null) {
                                listen.prebufferInfo(readSize,PREBUDDERSIZE, true);
                            }
                            try {
                                buStream.close();
                                buStream = null;
                            } catch (IOException e1) {
                                Log.e(TAG, Utils.getExceptionMessage(e1));
                            }
                            break;
                        }
                    }
                }
                // Closes the stream on the normal path; the error paths may have closed it
                // already.
                if (buStream != null) {
                    try {
                        buStream.close();
                        buStream=null;
                    } catch (IOException e) {
                        Log.e(TAG, Utils.getExceptionMessage(e));
                    }
                }
            }
        }else{
            // A cache file from an earlier run counts as done, whatever its length.
            if(listen!=null){
                listen.prebufferInfo((int)file.length(),PREBUDDERSIZE,true);
            }
        }
        Log.i(TAG, "prebuffer end:"+jniTaskInfo.getState());
        return cachePath;
    }
    /**
     * 用于从文件中读取下载的数据
     * @param start 开始位置
     * @return 文件信息
     */
    public  FileInfo readFromLocal(long start) {
        FileInfo fileInfo=null;
        String path =jHadler.getSavedir();
        File file=new File(path);
        StringBuilder suffix=new StringBuilder("_");
        if(file.exists()){
            int segmentIndex=0;
            if(JNIP2PHadler.DOWNLOADTYPE == 3){
                path+=File.separator+this.filename;
            }else
                path+=File.separator;
            fileInfo=new FileInfo();
            // Offset 0 always maps to the first segment at position 0.
            if(start==0){
                fileInfo.path =path + "_0000";
                fileInfo.seek=start;
                return fileInfo;
            }
            segmentIndex=(int)(start/FILESIZE);
            if(segmentIndex==0){
                fileInfo.path =path + "_0000";
                fileInfo.seek=start;
            }else{
                suffix.append(segmentIndex);
                // Pads the index to four digits: "_2" gets "000" inserted to become "_0002" and
                // "_12" becomes "_0012"; an index of 10000 or more stays unpadded.
                if(suffix.length()<5){
                    suffix.insert(1, "0000".substring(suffix.length()-1));
                }
                fileInfo.path =path + suffix;
                // For 5,000,000 the index is 2 and the seek is 5,000,000 − 4,194,304 = 805,696.
                fileInfo.seek=start%FILESIZE;
            }
        }
        if(fileInfo==null)return null;
        file=new File(fileInfo.path);
        return file.exists()?fileInfo:null;
    }

    public void addTaskInfoListen(TaskInfoListen listen) {
        this.listen = listen;
    }

    /**
     * Takes effect only if prebufferTask has not yet read the field.
     */
    public void setPrebufferSize(int prebufferSize) {
        this.PREBUDDERSIZE = prebufferSize;
    }

    /**
     * setIsPrebuffer and setIsBuffer both set the same flag.
     */
    public void setIsPrebuffer(boolean isPrebuffer) {
        this.isPrebuffer=isPrebuffer;
    }

    public void setIsBuffer(boolean isPrebuffer) {
        this.isPrebuffer=isPrebuffer;
    }

    /**
     * Overridden by getLocalURL, which resets cachePath to null.
     */
    public void setCachePath(String cachePath) {
        this.cachePath=cachePath;
    }

    /**
     * This class calls only onCreatError and prebufferInfo, and it ignores the int that
     * prebufferInfo returns.
     */
    public interface TaskInfoListen {
        /**
         * 创建task回调
         * @param errorCode
         */
        void onCreatError(int errorCode);

        /**
         * 缓冲回调
         * @param readSiz 已经缓冲大小
         * @param prebufferSize 缓冲大小
         * @param readEnd 缓冲是否结束
         */
        int prebufferInfo(int readSiz,int prebufferSize,boolean readEnd);

        void onCommpleteInit();

        void getOnloadState(int obloadSize,int needReadSize);
    }

    /**
     * Switches byte counting on and returns the count; once loadedSize reaches NEEDTOREADSIZE the
     * finally block switches counting off. Example: 1,500,000 is returned with counting left on,
     * while 2,200,000 is returned and counting stops.
     */
    public int getOnloadState(){
        isReadState=true;

        if (loadedSize < NEEDTOREADSIZE) {
            return loadedSize;
        }
        try {
            Log.i(TAG,loadedSize+"");
           return loadedSize;
        }finally {
            Log.i(TAG,loadedSize+"");
            isReadState=false;
        }
    }
    /**
     * 获取当前任务信息
     * @param jniTaskInfo
     *            存放任务的信息
     */
    public void getTaskInfo(JNITaskInfo jniTaskInfo) {
         jHadler.queryTaskInfo(jniTaskInfo);
    }



}
