/*
 * Runs one HTTP request on a low-priority background thread, sends optional body data taken from
 * the definition, and passes the response body to a content handler chosen by the type of the
 * destination object. start marks the task Started and launches a worker that runs doTask, which
 * opens a fresh connection on each pass, follows 301/302 redirects, retries failed passes after a
 * delay and finally reports to the listener. stop and cancel change the shared status under
 * statusRWLock and disconnect the live connection, and the worker checks that status between steps
 * so it can leave early. getResponse reads response data from the last connection.
 */
package com.sf.flat.http;

import com.sf.flat.support.utils.ByteBufferOutputStream;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.PacketWriter;
import com.sf.flat.support.utils.PacketWriterOutputStream;
import com.sf.flat.support.utils.StreamHelper;
import com.sf.flat.support.utils.XFramework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class HttpDownloadTask implements IDownloadTask {

    public static final int BUFFERSIZE=32*1024;

    private static final String CONTENT_LENGTH = new String(new byte[]{67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104});
    private static final String LOCATION = new String(new byte[]{76, 111, 99, 97, 116, 105, 111, 110});

    private static final String CMWAP_PROXY=new String(new byte[]{49,48,46,48,46,48,46,49,55,50});
    private static final String CMWAP=new String(new byte[]{99,109,119,97,112});
    private static final String UNIWAP=new String(new byte[]{117,110,105,119,97,112});



    public DownloadTaskDefinition definition;
    private IHttpContentHandler contentHandler;

    /**
     * Starts as Stopped so a new task can be started. Reads go through getStatus and writes
     * through setStatus, both under statusRWLock, because the worker and the controlling thread
     * both use it.
     */
    private DownloadTaskStatus status=DownloadTaskStatus.Stopped;

    /**
     * Replaced on every pass of doTask and never cleared, so stop and cancel on another thread can
     * disconnect the live attempt and getResponse can read from the last one.
     */
    private HttpURLConnection connection;
    private DownloadTaskStatusListenerInvoker listener;
    /**
     * Identifies the current worker; doTask compares it with Thread.currentThread to find out
     * whether a later start replaced it. It is volatile so the worker sees the assignment made in
     * start.
     */
    private volatile Thread downloadThread;

    private URL currentURL;
    /**
     * Stays null until a response code has been read.
     */
    private Integer responseCode;
    /**
     * Counts finished passes that did not succeed, redirects included. It is never reset, so a
     * task started again continues from its earlier count.
     */
    private int retryCount;
    private int retryLimit=6;
    private int retryDelay=1000;
    private int redirectLimit=30;
    /**
     * Also never reset, so it limits redirects over all passes together.
     */
    private int redirectCount;
    private boolean handleRedirect=true;

    private int prevPercent=0;

    private Object statusRWLock=new Object();

    /**
     * The prefix includes the thread priority, so lines from the worker (MIN_PRIORITY, which is 1)
     * can be told apart from lines from the caller's thread.
     */
    private void Log(String msg){
        LogHelper.log("[HTTP:"+Thread.currentThread().getPriority()+"]"+msg);
    }

    private void setStatus(DownloadTaskStatus status){
        synchronized (statusRWLock){
            this.status=status;
        }
    }

    /**
     * Reads the settings with defaults of 3 retries, a 100 ms delay, a redirect limit of 30 and
     * redirect handling on. A bad url throws MalformedURLException here, before any thread exists.
     * contentHandler is null when the destination is null or of an unsupported type.
     */
    public HttpDownloadTask(DownloadTaskDefinition definition)
            throws MalformedURLException, IOException {
        this.definition=definition;
        this.currentURL=new URL(definition.url);
        contentHandler=createContentHandler(this.definition);
        this.retryLimit=definition.getParameter("@RETRY",3);
        this.retryDelay=definition.getParameter("@RETRY_DELAY",100);
        this.redirectLimit=definition.getParameter("@REDIRECT_LIMIT",30);
        this.handleRedirect=definition.getParameter("@HANDLE_REDIRECT",true);
        listener=new DownloadTaskStatusListenerInvoker(this.definition.listener,this.definition.handler);
    }

    /**
     * Computes the percent in long arithmetic, so for 512 of 2048 bytes it gets 51200/2048 = 25.
     * The listener hears only when the integer percent changes, which gives at most one event per
     * percent step however many writes there are.
     */
    private void updateProgress(){
        final int percent=(int)((contentHandler.getCurrentSize()*100)/contentHandler.getTotalSize());
        if(prevPercent!=percent){
            prevPercent=percent;
            if(listener!=null) listener.invoke(this, DownloadTaskStatus.Progressing,prevPercent);
        }
    }

    /**
     * Picks a handler by the destination's type. String and File destinations write to a file and
     * report progress through updateProgress; the other supported types go through
     * HttpContentOutputStreamHandler. A byte[] is wrapped, so the body lands in the caller's own
     * array. Any other type gives null, and then the request is sent but no body is read.
     */
    public IHttpContentHandler createContentHandler(DownloadTaskDefinition definition){
        Object dest=definition.destObject;
        if(dest==null) return null;
        if(dest instanceof String){
            return new HttpContentFileHandler(new File((String)dest)
                    ,new IDownloadProgress(){

                @Override
                public void updateSize() {
                    updateProgress();
                }});
        }
        if(dest instanceof File){
            return new HttpContentFileHandler(((File)dest).getAbsoluteFile()
                    ,new IDownloadProgress(){

                @Override
                public void updateSize() {
                    updateProgress();
                }});
        }
        if(dest instanceof OutputStream){
            return new HttpContentOutputStreamHandler((OutputStream)dest,false);
        }

        if(dest instanceof PacketWriter){
            return new HttpContentOutputStreamHandler(new PacketWriterOutputStream((PacketWriter)dest),true);
        }

        if(dest instanceof ByteBuffer){
            return new HttpContentOutputStreamHandler(new ByteBufferOutputStream((ByteBuffer)dest),true);
        }

        if(dest instanceof byte[]){
            return new HttpContentOutputStreamHandler(new ByteBufferOutputStream(ByteBuffer.wrap((byte[])dest)),true);
        }


        return null;
    }

    /**
     * Does nothing when already Stopped. The connection is disconnected only if the task was
     * Started, so a blocked read or write in the worker fails, and the worker then sees Stopped
     * and exits without setting Error. Exceptions are caught, so stop never throws.
     */
    @Override
    public void stop() {
        DownloadTaskStatus old=getStatus();

        if(old==DownloadTaskStatus.Stopped) return;
        try{
            Log("stop");
            boolean isStarted=old==DownloadTaskStatus.Started;
            setStatus(DownloadTaskStatus.Stopped);
            if(isStarted&&connection!=null) connection.disconnect();
            if(listener!=null) listener.invoke(this, getStatus(), null);
        }catch(Exception e){
            Log("stop err");
        }
    }

    private boolean hasPostData(){
        return getPostData(definition)!=null;
    }

    /**
     * Works only from Stopped, so a task that is Finished, in Error or Canceled is not started
     * again by this method.
     */
    @Override
    public void start(){
        if(getStatus()==DownloadTaskStatus.Stopped){
            downloadThread = new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        doTask();
                    }catch(Exception ex){

                    }catch(Error e){

                    }
                    // Clearing the reference lets a finished task drop its worker thread. A worker
                    // that a later start replaced leaves the new worker's reference alone.
                    if(downloadThread==Thread.currentThread()) downloadThread=null;
                }
            });

            // The status must be Started before the thread runs, because doTask leaves its loop at
            // once if it sees Stopped.
            setStatus(DownloadTaskStatus.Started);
            downloadThread.setPriority(Thread.MIN_PRIORITY);
            listener.invoke(this, getStatus(), null);

            downloadThread.start();

        }
    }

    /**
     * Runs after every pass, whether it succeeded or failed. It leaves the field set, so the last
     * connection can still be queried.
     */
    private void cleanUp(){
        if(connection!=null){
            try{
                connection.disconnect();
            }catch(Exception e){
            }catch(Error ee){
            }
        }
    }

    private String getRequestMethod(){
        String method=definition.getParameter("@HTTP_METHOD");
        if(method==null){
            if(hasPostData()){
                method="POST";
            }else{
                method="GET";
            }
        }
        return method;
    }

    /**
     * Each parameter whose key does not start with "@" becomes a request header. Keys with "@" are
     * task settings, and null values are skipped. Values are cast to String.
     */
    private void prepareUserHeaders(HttpURLConnection connection,DownloadTaskDefinition definition){
        Iterator<String> keys = definition.parameters.keySet().iterator();
        while(keys.hasNext()){
            String current = keys.next();
            if(current.startsWith("@")) continue;
            final String value=(String)definition.parameters.get(current);
            if(value!=null) connection.setRequestProperty(current, value);
        }
    }

    private <T> T getPostData(DownloadTaskDefinition definition){
        return definition.getParameter("@DATA");
    }

    /**
     * Must run before connect, since setDoOutput and headers can't change after that. For an
     * IStreamDataProvider, a negative length means the length is unknown, and the header is left
     * out.
     */
    private void preparePostDataContentLength(HttpURLConnection connection,DownloadTaskDefinition definition) throws IOException{
        Object postData = getPostData(definition);

        if(postData!=null){
            connection.setDoOutput(true);

            if(postData instanceof byte[]){
                byte[] data=(byte[])postData;
                connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(data.length));
            }else if(postData instanceof File){
                File f=(File)postData;
                connection.addRequestProperty(CONTENT_LENGTH, Long.toString(f.length()));
            }else if(postData instanceof ByteBuffer){
                ByteBuffer data=(ByteBuffer)postData;
                connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(data.remaining()));
            }else if(postData instanceof PacketWriter){
                PacketWriter data=(PacketWriter) postData;
                connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(data.getLength()));
            }else if(postData instanceof IStreamDataProvider){
                IStreamDataProvider p=(IStreamDataProvider) postData;
                final long len=p.provideDataLengthToStream();
                if(len>=0){
                    connection.addRequestProperty(CONTENT_LENGTH, Long.toString(len));
                }
            }
        }
    }

    /**
     * Writes the body after connect and closes the stream, which ends the body before the response
     * is read. A ByteBuffer is written from its backing array without moving its position, so a
     * retry sends the same bytes again; it needs an accessible array, because array() throws
     * otherwise. A File is copied in 4096-byte chunks and closed in finally.
     */
    private void preparePostData(HttpURLConnection connection,DownloadTaskDefinition definition) throws IOException{

        Object postData=getPostData(definition);
        if(postData!=null){
            OutputStream os = connection.getOutputStream();
            if(postData instanceof byte[]){
                byte[] data=(byte[])postData;
                os.write(data);
            }else if(postData instanceof File){
                File f=(File)postData;
                FileInputStream fis=new FileInputStream(f);
                try{
                    StreamHelper.dumpStreamToStream(fis, -1, os, 4096, null);
                }finally{
                    fis.close();
                }
            }else if(postData instanceof ByteBuffer){
                ByteBuffer data=(ByteBuffer)postData;
                os.write(data.array(),data.arrayOffset()+data.position(),data.remaining());
            }else if(postData instanceof PacketWriter){
                PacketWriter data=(PacketWriter) postData;
                data.writeTo(os);
            }else if(postData instanceof IStreamDataProvider){
                ((IStreamDataProvider) postData).provideDataToStream(os);
            }
            os.close();
        }
    }

    /**
     * With the default retryLimit of 3, the loop runs passes at retryCount 0 to 3, which makes
     * four attempts; a limit of -1 keeps retrying until the task succeeds, stops or is replaced.
     */
    public void doTask(){

        boolean ok=false;
        while(retryCount<=retryLimit||retryLimit==-1){
            // A worker that a stop and a new start replaced leaves the loop, as a stopped one does.
            if(getStatus() == DownloadTaskStatus.Canceled||getStatus() == DownloadTaskStatus.Stopped
                    ||downloadThread!=Thread.currentThread()) break;
            try{
                Log("C "+currentURL+" R "+retryCount+"/"+retryLimit+" s:"+getStatus());
                connection = (HttpURLConnection)currentURL.openConnection();
                // The read timeout defaults to 60000 ms, and the connect timeout defaults to the
                // read timeout.
                final int dataTimeout=definition.getParameter("@DATA_TIMEOUT", 60*1000);
                connection.setReadTimeout(dataTimeout);
                connection.setConnectTimeout(definition.getParameter("@CONNECT_TIMEOUT", dataTimeout));
                connection.setRequestMethod(getRequestMethod());

                if(contentHandler!=null){
                    connection.setDoInput(true);
                    contentHandler.prepareContent(connection, definition,currentURL);
                }

                prepareUserHeaders(connection,definition);

                // Headers are set before connect, because a connected HttpURLConnection rejects
                // new request properties.
                preparePostDataContentLength(connection,definition);
                connection.connect();

                if(hasPostData()){
                    preparePostData(connection,definition);
                }

                responseCode=connection.getResponseCode();
                Log("RC "+responseCode+" "+currentURL);

                // redirects and unexpected codes fall through to the retry step below
                if(responseCode==HttpURLConnection.HTTP_MOVED_PERM
                        ||responseCode==HttpURLConnection.HTTP_MOVED_TEMP){
                    // A redirect does not break the loop, so it uses up a retry and the delay.
                    // With a limit of 30, the 30th redirect ends the loop, so at most 29 are
                    // followed. A missing Location header repeats the same URL, and a relative one
                    // fails URL parsing and counts as a failed pass.
                    if(handleRedirect){
                        redirectCount++;
                        if(redirectCount>=redirectLimit){
                            Log("ERL "+redirectLimit);
                            break;
                        }
                        String location=connection.getHeaderField(LOCATION);
                        if(location!=null){
                            final URL old=currentURL;
                            try{
                                currentURL=new URL(location);
                            }catch(MalformedURLException e){
                                currentURL=old;
                                Log("BLU "+location);
                                throw e;
                            }
                        }
                    }
                }else if(responseCode==HttpURLConnection.HTTP_NOT_MODIFIED){
                    Log("F "+currentURL);
                    ok=true;
                    setStatus(DownloadTaskStatus.Finished);
                    break;
                }else if(responseCode==HttpURLConnection.HTTP_OK
                        ||responseCode==HttpURLConnection.HTTP_PARTIAL){
                    if(contentHandler!=null){
                        contentHandler.handleContent(connection);
                    }
                    // stop or cancel may have run while the content was being read; in that case
                    // the loop ends without marking the task Finished.
                    if(getStatus() == DownloadTaskStatus.Canceled) break;
                    if(getStatus() == DownloadTaskStatus.Stopped||downloadThread!=Thread.currentThread()) break;

                    Log("F "+currentURL);
                    ok=true;
                    setStatus(DownloadTaskStatus.Finished);
                    break;
                }
            }catch(Throwable e){
                Log("E "+e.toString());
            }finally{
                cleanUp();
            }

            retryCount++;
            Log("R "+retryCount+"/"+retryLimit);
            try{
                // An interrupt during the delay is ignored; the next loop check decides whether to
                // go on.
                if(retryDelay>0) Thread.sleep(retryDelay);
            }catch(InterruptedException ie){

            }
        }
        // A replaced worker leaves the status and the last word to the worker that replaced it.
        if(downloadThread!=Thread.currentThread()) return;
        // Only Started becomes Error, so a Stopped or Canceled status set by another thread stays
        // as it is.
        if(!ok&&getStatus()==DownloadTaskStatus.Started){
            Log("E11");
            setStatus(DownloadTaskStatus.Error);
        }

        listener.invoke(this,getStatus(),null);
    }

    /**
     * Unlike stop, this leaves the status Canceled, which start does not accept, so the task can't
     * be restarted. The connection is disconnected only if the task was Started, and the listener
     * always receives 0 as the extra value.
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        DownloadTaskStatus old=getStatus();
        if(old==DownloadTaskStatus.Canceled) return;
        boolean wasStarted=old==DownloadTaskStatus.Started;
        setStatus(DownloadTaskStatus.Canceled);
        if(wasStarted){
            Log("cancel");
            if(connection!=null) connection.disconnect();
        }
        listener.invoke(this, getStatus(),0);
    }



    /**
     * Gives -1 when there is no handler, so the size is unknown.
     */
    @Override
    public long getTotalSize(){
        if(contentHandler==null)return -1;

        return contentHandler.getTotalSize();
    }
    @Override
    public long getCurrentSize(){
        if(contentHandler==null)return 0;

        return contentHandler.getCurrentSize();
    }
    @Override
    public DownloadTaskStatus getStatus() {
        synchronized (statusRWLock){
            return status;
        }
    }

    @Override
    public <T> T getResponse(String key) {
        if(key==null) return null;
        if(key.startsWith("@")){
            if(key.equals(HTTP_RESPONSE_CODE)) return (T)responseCode;
            if(key.equals(HTTP_CONTENT_TYPE)) return (T)connection.getContentType();
            if(key.equals(HTTP_CONTENT_ENCODING)) return (T)connection.getContentEncoding();
            if(key.equals(HTTP_LAST_MODIFIED)) return (T)Long.valueOf(connection.getLastModified());

            if(key.startsWith("@@")) try {
                return (T) connection.getClass().getMethod(key.substring(2)).invoke(connection);
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        return (T)connection.getHeaderField(key);
    }

    /**
     * Disconnects a connection that is still Started when the task is collected.
     */
    @Override
    public void finalize(){
        if(connection!=null){
            if(this.status==DownloadTaskStatus.Started){
                try{
                    connection.disconnect();
                }catch(Throwable e){

                }
            }
        }
    }

    /**
     * Replaces the listener, so later status events go only to the returned future and the earlier
     * listener is no longer called. It does not start the download itself; start still has to be
     * called.
     */
    @Override
    public DownloadTaskFuture startForFuture() {

        DownloadTaskFuture f=new DownloadTaskFuture(getStatus());
        listener=new DownloadTaskStatusListenerInvoker(f, XFramework.ANY_HANDLER);
        return f;
    }

}
